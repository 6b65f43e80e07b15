/*
 * Both entry points follow the same order: run the caller's updater, then the ensurer, then verify
 * the slots array, then set the output slot. selectRecipe picks the item by index into
 * allowedOutputs, while setPreview takes it directly from a Previewer. Each leaves active true
 * only when the output slot ends holding a one-count stack of the wanted item. Each clears the
 * slot when no valid choice exists.
 */
package game.render;

/**
 * Keeps a workbench's output slot (outSlot: 2, or 4 on the advanced workbench) showing exactly one of the
 * chosen item.
 */
public final class RecipeSelector {

    private RecipeSelector() {
    }

    @FunctionalInterface
    public interface Updater {
        void update(GameObject entity, float dt);
    }

    @FunctionalInterface
    public interface Ensurer {
        void ensure(GameObject entity);
    }

    @FunctionalInterface
    public interface Selector {
        int select(GameObject entity);
    }

    @FunctionalInterface
    public interface Previewer {
        Item preview(GameObject entity);
    }

    public static void selectRecipe(GameObject workbench,
                                    float dt,
                                    int outSlot,
                                    int worldSeed,
                                    Item[] allowedOutputs,
                                    Updater updater,
                                    Ensurer ensurer,
                                    Selector selector) {
        // A missing callback or output list returns before touching anything, leaving active
        // unchanged.
        if (workbench == null || updater == null || ensurer == null || selector == null) {
            return;
        }
        if (allowedOutputs == null) {
            return;
        }

        // The updater and ensurer run before the slot check, so any slots array they create or
        // replace is what this call sees.
        updater.update(workbench, dt);
        ensurer.ensure(workbench);

        // Too few slots for the output slot marks the bench inactive and leaves the slots untouched.
        if (workbench.slots == null || workbench.slots.length <= Math.max(2, outSlot)) {
            // Math.max(2, outSlot) requires at least three slots even when outSlot is below 2;
            // outSlot 4 needs five.
            workbench.active = false;
            return;
        }

        int idx = selector.select(workbench);
        ItemStack out = workbench.slots[outSlot];

        // Any index below 0 or at or past the list's length clears a non-empty output and
        // deactivates the bench.
        if (idx < 0 || idx >= allowedOutputs.length) {
            if (out != null && !out.isEmpty()) {
                workbench.slots[outSlot] = null;
            }
            workbench.active = false;
            return;
        }

        Item want = allowedOutputs[idx];

        // The stack is replaced only when it differs, so a correct one-count stack keeps its
        // object across calls. A stack of the right item with count 3 becomes a fresh stack of 1.
        if (out == null || out.isEmpty() || out.type != want || out.count != 1) {
            workbench.slots[outSlot] = new ItemStack(want, 1);
        }

        workbench.active = true;
    }

    /**
     * Same steps as selectRecipe, but the wanted item comes straight from the previewer, and a
     * null answer means nothing to show.
     */
    public static void setPreview(GameObject workbench,
                                  float dt,
                                  int outSlot,
                                  int worldSeed,
                                  Updater updater,
                                  Ensurer ensurer,
                                  Previewer previewer) {
        if (workbench == null || updater == null || ensurer == null || previewer == null) {
            return;
        }

        updater.update(workbench, dt);
        ensurer.ensure(workbench);

        if (workbench.slots == null || workbench.slots.length <= Math.max(2, outSlot)) {
            workbench.active = false;
            return;
        }

        Item want = previewer.preview(workbench);
        ItemStack out = workbench.slots[outSlot];

        if (want == null) {
            if (out != null && !out.isEmpty()) {
                workbench.slots[outSlot] = null;
            }
            workbench.active = false;
            return;
        }

        if (out == null || out.isEmpty() || out.type != want || out.count != 1) {
            workbench.slots[outSlot] = new ItemStack(want, 1);
        }

        workbench.active = true;
    }
}
