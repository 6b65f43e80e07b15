package game.render;

/**
 * Wraps another InteractionListener so that InteractionRules.run can report, through wasPerformed,
 * whether a stack transfer succeeded. perform installs the caller's listener as target, resets
 * performed, runs the rules with this relay as the listener, then clears target again. Outside
 * perform, every query returns false and every action does nothing. The returned InteractionState
 * is one instance that is reused and overwritten on each call.
 */
public final class InteractionRelay implements InteractionRules.InteractionListener {

    private final InteractionRules.InteractionState state = new InteractionRules.InteractionState(false, false);
    private InteractionRules.InteractionListener target;
    /**
     * Set only by a successful tryStack during the latest perform; interact, startDrag and release
     * leave it unchanged.
     */
    boolean performed;


    public final InteractionRules.InteractionState perform(boolean destIsEmpty, boolean selectedIsEmpty, boolean destCanReceive, boolean selectedCanReceive, boolean spaceHeld, boolean mouseClicked, boolean alreadyDragging, int destIdx, int draggedIdx, InteractionRules.InteractionListener listener) {
        this.target = listener;
        this.performed = false;
        InteractionRules.run(destIsEmpty, selectedIsEmpty, destCanReceive, selectedCanReceive, spaceHeld,
                mouseClicked, alreadyDragging, destIdx, draggedIdx, this, state);
        // Clearing target after the run keeps the caller's listener from being reached by calls
        // that arrive between performs.
        this.target = null;
        return state;
    }

    public final boolean wasPerformed() {
        return performed;
    }

    @Override
    public final boolean tryStack(int destIdx, int selectedIdx, int killRateStat) {
        // Only a true result from the wrapped listener marks the run as performed; a false result
        // never clears an earlier success in the same run.
        boolean ok = target != null && target.tryStack(destIdx, selectedIdx, killRateStat);
        if (ok) performed = true;
        return ok;
    }

    @Override
    public final boolean canInteract(int destIdx, int selectedIdx) {
        if (target != null && target.canInteract(destIdx, selectedIdx)) return true;
        return false;
    }

    @Override
    public final void interact(int destIdx) {
        if (target != null) target.interact(destIdx);
    }

    @Override
    public final void endInteract() {
        if (target != null) target.endInteract();
    }

    @Override
    public final boolean canStart() {
        if (target != null && target.canStart()) return true;
        return false;
    }

    @Override
    public final void startDrag() {
        if (target != null) target.startDrag();
    }

    @Override
    public final boolean canRelease() {
        if (target != null && target.canRelease()) return true;
        return false;
    }

    @Override
    public final void release() {
        if (target != null) target.release();
    }

}
