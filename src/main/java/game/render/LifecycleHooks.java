package game.render;

/** Runs an optional flagged hook followed by three optional plain hooks. */
public final class LifecycleHooks {
    /** Callback without arguments. */
    @FunctionalInterface
    public interface Action {
        void run();
    }

    /** Callback that receives a boolean flag. */
    @FunctionalInterface
    public interface FlaggedAction {
        void run(boolean highDetail);
    }

    /**
     * Any hook may be null and is then skipped.
     */
    private final FlaggedAction frameHook;
    private final Action setupHook;
    private final Action updateHook;
    private final Action disposeHook;

    public LifecycleHooks(FlaggedAction frameHook, Action setupHook, Action updateHook, Action disposeHook) {
        this.frameHook = frameHook;
        this.setupHook = setupHook;
        this.updateHook = updateHook;
        this.disposeHook = disposeHook;
    }

    /** Execute each hook if present, forwarding parameters where required. */
    public void runHooks(boolean highDetail) {
        if (frameHook != null) {
            frameHook.run(highDetail);
        }
        if (setupHook != null) {
            setupHook.run();
        }
        if (updateHook != null) {
            updateHook.run();
        }
        if (disposeHook != null) {
            disposeHook.run();
        }
    }
}
