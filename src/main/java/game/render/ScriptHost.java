/*
 * Runs one console command payload against a ScriptApi by wrapping the API in a ConsoleSink and
 * handing both to CommandDispatcher. ScriptApi lists every operation that the sink forwards to.
 */
package game.render;

public final class ScriptHost {
    private ScriptHost() {
    }

    public static void register(String payload, ScriptApi api) {
        // A null API makes register a no-op: no sink is built and the payload is never dispatched.
        if (api == null) {
            return;
        }
        ConsoleSink sink = new ConsoleSink(api);
        CommandDispatcher.dispatch(payload, sink);
    }

    /**
     * In ScriptBridge, int-returning player methods use -1 for no player, and missing callbacks
     * yield false or 0. ConsoleSink passes these values straight back to the commands.
     */
    public interface ScriptApi {
        void log(String text);
        int healToFull();
        int killUnit();
        void runStartHook();
        void runEndHook();
        boolean isEnabled();
        boolean isHidden();
        void setPaused(boolean enabled);
        boolean isLocked();
        void setLocked(boolean enabled);
        void runCleanupHook();
        int countFreeSlots();
        int countFilledSlots();
        float getSpeed();
        void setSpeed(float speed);
        boolean hasPlayer();
        Item findItem(String name);
        int addItem(Item item, int amount);
        void runHelpCommand(String[] args);
        void runInfoCommand(String[] args);
        boolean isReady();
        float getCenterX();
        float getCenterY();
        int spawnUnits(String unitType, int count, float x, float y);
        boolean spawnPoint(String pointType, float x, float y);
        boolean spawnNamed(String entityType, String value, float x, float y);
    }
}
