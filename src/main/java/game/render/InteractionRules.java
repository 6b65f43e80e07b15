/*
 * Decides how a click or drag between a destination slot and a selected or dragged slot resolves,
 * by calling an InteractionListener. run tries a fixed priority of outcomes and stops at the first
 * that succeeds. The result goes into a caller-owned InteractionState: handled is set only on the
 * empty-destination path, and changed marks whether any listener action took effect.
 */
package game.render;

public final class InteractionRules {
    private InteractionRules() {
    }

    private static InteractionState runNew(boolean destIsEmpty, boolean selectedIsEmpty,
                                           boolean destCanReceive, boolean selectedCanReceive,
                                           boolean spaceHeld, boolean mouseClicked, boolean alreadyDragging,
                                           int destIdx, int draggedIdx,
                                           InteractionListener listener) {
        InteractionState state = new InteractionState(false, false);
        run(destIsEmpty, selectedIsEmpty, destCanReceive, selectedCanReceive,
                spaceHeld, mouseClicked, alreadyDragging, destIdx, draggedIdx, listener, state);
        return state;
    }

    public interface InteractionListener {
        boolean tryStack(int destIdx, int selectedIdx, int killRateStat);

        boolean canInteract(int destIdx, int selectedIdx);

        void interact(int destIdx);

        void endInteract();

        boolean canStart();

        void startDrag();

        boolean canRelease();

        void release();
    }

    /**
     * Output of run; both flags start false and are overwritten on every path past the null check
     * in run.
     */
    public static final class InteractionState {
        public boolean handled = false;
        public boolean changed = false;

        public InteractionState(boolean handled, boolean changed) {
        }
    }

    private static void setFlags(InteractionState out, boolean handled, boolean changed) {
        out.handled = handled;
        out.changed = changed;
    }

    public static void run(boolean destIsEmpty, boolean selectedIsEmpty,
                           boolean destCanReceive, boolean selectedCanReceive,
                           boolean spaceHeld, boolean mouseClicked, boolean alreadyDragging,
                           int destIdx, int draggedIdx,
                           InteractionListener listener, InteractionState out) {
        if (listener == null || out == null) {
            return;
        }

        // handled starts as true only when nothing is selected, and it is what the
        // empty-destination branch reports unless that branch overrides it.
        boolean handled = selectedIsEmpty;

        // Empty destination: first a stack, then an interaction, then a fallback interaction that
        // is used only when the selection is empty.
        if (destIsEmpty) {
            if (selectedCanReceive) {
                if (listener.tryStack(destIdx, draggedIdx, 0)) {
                    // A successful stack reports handled as selectedIsEmpty, not as true.
                    setFlags(out, handled, true);
                    return;
                }
                if (listener.canInteract(destIdx, draggedIdx)) {
                    listener.interact(destIdx);
                    setFlags(out, true, true);
                    return;
                }
            }

            // Example: selectedIsEmpty=true, selectedCanReceive=false, destCanReceive=true calls
            // interact(destIdx) and yields handled=true, changed=false; with destCanReceive=false
            // it yields handled=false with no call.
            if (handled) {
                if (destCanReceive) {
                    listener.interact(destIdx);
                } else {
                    handled = false;
                }
            }

            setFlags(out, handled, false);
            return;
        }

        // From here on the destination is occupied, and every outcome reports handled=false.
        if (mouseClicked && alreadyDragging) {
            listener.endInteract();
            setFlags(out, false, true);
            return;
        }

        if (selectedCanReceive) {
            if (listener.tryStack(destIdx, draggedIdx, 0)) {
                setFlags(out, false, true);
                return;
            }
        }
        // The third tryStack argument is 1 only on this spaceHeld path; every other call passes 0.
        // tryStack can therefore run up to three times in one call with the same indices.
        if (spaceHeld) {
            if (listener.tryStack(destIdx, draggedIdx, 1)) {
                setFlags(out, false, true);
                return;
            }
        }

        // A click tries, in order, start drag, release, a stack with 0, and then an interaction;
        // only the first one that succeeds runs.
        if (mouseClicked) {
            if (listener.canStart()) {
                listener.startDrag();
                setFlags(out, false, true);
                return;
            }
            if (listener.canRelease()) {
                listener.release();
                setFlags(out, false, true);
                return;
            }
            if (listener.tryStack(destIdx, draggedIdx, 0)) {
                setFlags(out, false, true);
                return;
            }
            if (listener.canInteract(destIdx, draggedIdx)) {
                listener.interact(destIdx);
                setFlags(out, false, true);
                return;
            }
        }

        // Nothing applied: both flags are reported false.
        setFlags(out, false, false);
    }


}
