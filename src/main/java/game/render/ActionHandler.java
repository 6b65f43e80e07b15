/*
 * Routes one inventory click or drag step to an ActionListener and reports the outcome through a
 * caller-supplied ActionState. runAction chooses which listener callbacks fire from the input
 * flags, and setFlags writes the two result flags on every path past the null check. The callbacks
 * run in a fixed order: select, then either dropAt or cancel, then finish, then applyFilter. The
 * state object is owned by the caller and is overwritten rather than merged.
 */
package game.render;

public final class ActionHandler {
    private ActionHandler() {
    }

    private static ActionState runWithNewState(float delta,
                                               int destIdx, int selectedIdx,
                                               boolean selectedEmpty, boolean dragging,
                                               boolean leftClickHeld, boolean sortMode, boolean spaceHeld,
                                               boolean mouseClicked,
                                               boolean alreadyConsumed,
                                               ActionListener listener) {
        ActionState state = new ActionState(false, false);
        runAction(delta, destIdx, selectedIdx, selectedEmpty, dragging,
                leftClickHeld, sortMode, spaceHeld, mouseClicked, alreadyConsumed, listener, state);
        return state;
    }

    public interface ActionListener {
        void select(int destIdx, int selectedIdx, boolean selectedEmpty);

        boolean hasSpace();

        void dropAt(float delta, int destIdx, int selectedIdx, boolean selectedEmpty, boolean sortMode, boolean spaceHeld);

        void cancel();

        void finish();

        void applyFilter(int destIdx, int selectedIdx, Material filter);
    }

    /**
     * Result holder whose fields start false; runAction overwrites both flags through setFlags on
     * every path past its null check.
     */
    public static final class ActionState {
        public boolean consumed = false;
        public boolean stopped = false;

        public ActionState(boolean consumed, boolean stopped) {
        }
    }

    private static void setFlags(ActionState out, boolean consumed, boolean stopped) {
        out.consumed = consumed;
        out.stopped = stopped;
    }

    public static void runAction(float delta,
                                 int destIdx, int selectedIdx,
                                 boolean selectedEmpty, boolean dragging,
                                 boolean leftClickHeld, boolean sortMode, boolean spaceHeld,
                                 boolean mouseClicked,
                                 boolean alreadyConsumed,
                                 ActionListener listener, ActionState out) {
        // With a null listener or output nothing is called and out keeps whatever flags it held
        // before.
        if (listener == null || out == null) {
            return;
        }

        if (dragging && leftClickHeld) {
            listener.select(destIdx, selectedIdx, selectedEmpty);
        }

        // Early exit: for example dragging=false, leftClickHeld=true, selectedEmpty=false,
        // hasSpace()=true and sortMode=true gives consumed=true and stopped=true, and dropAt,
        // finish and applyFilter are all skipped.
        if (!dragging && leftClickHeld && !selectedEmpty) {
            if (listener.hasSpace()) {
                setFlags(out, true, sortMode);
                return;
            }
        }

        // Exactly one of dropAt and cancel runs on this path: dropAt when not dragging, cancel
        // when dragging.
        if (!dragging) {
            listener.dropAt(delta, destIdx, selectedIdx, selectedEmpty, sortMode, spaceHeld);
        } else {
            listener.cancel();
        }

        if (alreadyConsumed) {
            listener.finish();
        }

        // Both filter calls can run in one step, first with null and then with Material.EMPTY,
        // when sortMode and mouseClicked are both set.
        if (dragging) {
            if (sortMode && !selectedEmpty) {
                listener.applyFilter(destIdx, selectedIdx, null);
            }
            if (mouseClicked && !selectedEmpty) {
                listener.applyFilter(destIdx, selectedIdx, Material.EMPTY);
            }
        }

        // Normal completion always reports consumed=false and passes sortMode through as stopped.
        setFlags(out, false, sortMode);
    }


}
