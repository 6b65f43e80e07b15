/*
 * Holds a private predicate that decides whether an object may stop, using three callbacks. Any
 * null argument or a blocked blocker rejects, and a finished completion accepts. Otherwise the
 * current cost must be within maxCost plus 0.6.
 */
package game.render;

public final class SightRules {
    private SightRules() {
    }

    private static boolean isAcceptableStop(GameObject obj, int radius, int reach, float maxCost, int maxSteps,
                                            Blocker blocker, Completion completion, CostSource costSource) {
        if (obj == null || blocker == null || completion == null || costSource == null) {
            return false;
        }
        float width = obj.width;
        float height = obj.height;
        if (blocker.isBlocked()) {
            return false;
        }
        if (completion.isFinished()) {
            return true;
        }
        Math.max(1, maxSteps);
        // With maxCost 2.0 the limit is 2.6, so a cost of 2.5 still passes.
        float costLimit = maxCost + 0.6F;
        if (costSource.getCost() <= costLimit) {
            return true;
        }
        return false;
    }

    @FunctionalInterface
    public interface Blocker {
        boolean isBlocked();
    }

    @FunctionalInterface
    public interface Completion {
        boolean isFinished();
    }

    @FunctionalInterface
    public interface CostSource {
        float getCost();
    }
}
