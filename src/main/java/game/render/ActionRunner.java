/*
 * Runs ActionHandler.runAction against a single ActionState owned by this runner and returns that
 * same instance on every call. Callers must read the flags before the next call, because each run
 * overwrites them. With a null listener runAction returns early, so the returned flags are left
 * over from the previous call.
 */
package game.render;

public final class ActionRunner {

    private final ActionHandler.ActionState result = new ActionHandler.ActionState(false, false);

    public final ActionHandler.ActionState performAction(float delta,
                                                          int destIdx, int selectedIdx,
                                                          boolean selectedEmpty, boolean dragging,
                                                          boolean leftClickHeld, boolean sortMode, boolean spaceHeld,
                                                          boolean mouseClicked,
                                                          boolean alreadyConsumed,
                                                          ActionHandler.ActionListener listener) {
        ActionHandler.runAction(delta, destIdx, selectedIdx, selectedEmpty, dragging,
                leftClickHeld, sortMode, spaceHeld, mouseClicked, alreadyConsumed, listener, result);
        return result;
    }

}
