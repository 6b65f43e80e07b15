/*
 * Runs a hold-to-activate trigger for an actor. updateTrigger starts a timed window on the first
 * held call, reports whether the window is active, and resets on release. It keeps its state on
 * the actor's sprinting, dashTime and spawn position fields. TriggerResult supplies the two int
 * codes it returns.
 */
package game.render;

/**
 * Pure time-window trigger logic for abilities like dash/sprint.
 */
public final class TimedTrigger {
    private TimedTrigger() {}

    public static final class TriggerResult {
        public static final int NOT_TRIGGERED = 1;
        public static final int TRIGGERED = 2;
        private static final int[] VALUES = { NOT_TRIGGERED, TRIGGERED };

        private TriggerResult() {}

        public static int[] values() {
            // Returns a copy, so callers cannot change the shared array.
            return VALUES.clone();
        }

    private static int[] all() {
        return new int[] { NOT_TRIGGERED, TRIGGERED };
    }
    }

    public static void resetTrigger(GameObject actor) {
        if (actor == null) return;
        actor.sprinting = false;
        actor.dashTime = 0.0f;
    }

    /**
     * Time-window based trigger. Active while the input is held and the dash timer is positive.
     * Returns one of TriggerResult.
     */
    public static int updateTrigger(GameObject actor,
                                    boolean allow,
                                    boolean held,
                                    float posX,
                                    float posY,
                                    float window) {
        if (actor == null) return TriggerResult.NOT_TRIGGERED;
        // A disallowed call returns before any reset, so sprinting and dashTime keep their earlier
        // values.
        if (!allow) return TriggerResult.NOT_TRIGGERED;
        if (!held) {
            resetTrigger(actor);
            return TriggerResult.NOT_TRIGGERED;
        }
        // The position is recorded on every held call, not only the first.
        actor.spawnX = posX;
        actor.spawnY = posY;
        if (!actor.sprinting) {
            actor.sprinting = true;
            // A negative window becomes zero. The first held call still reports TRIGGERED even
            // when the window is zero.
            actor.dashTime = Math.max(0.0f, window);
            return TriggerResult.TRIGGERED;
        }
        // This method never lowers dashTime, so later held calls report TRIGGERED only while it
        // stays above zero.
        return (actor.dashTime > 0.0f) ? TriggerResult.TRIGGERED : TriggerResult.NOT_TRIGGERED;
    }

}
