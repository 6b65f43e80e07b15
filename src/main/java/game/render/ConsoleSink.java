/*
 * Adapts a ScriptHost.ScriptApi to the CommandDispatcher.CommandHost interface, so dispatched
 * console commands act through the script API. Most host methods forward to a single API call with
 * a different name. giveItems and spawnEntities each build a small context whose callbacks also
 * route back into the same API, then hand control to GiveCommand or SpawnCommand.
 */
package game.render;

import java.util.Locale;

public final class ConsoleSink implements CommandDispatcher.CommandHost {
    /**
     * Every host call goes through this API, and the sink holds no other state.
     */
    private final ScriptHost.ScriptApi api;

    public ConsoleSink(ScriptHost.ScriptApi api) {
        this.api = api;
    }

    @Override public void print(String text) { api.log(text); }

    @Override public int healPlayer() { return api.healToFull(); }
    @Override public int killPlayer() { return api.killUnit(); }
    /**
     * Save and load map to the API's start and end hooks. The fog pair maps to the hidden getter
     * and paused setter, and the freecam pair maps to the enabled and locked methods. Keep these
     * pairings when renaming either side.
     */
    @Override public void saveGame() { api.runStartHook(); }
    @Override public void loadGame() { api.runEndHook(); }
    @Override public boolean isFreecamLocked() { return api.isEnabled(); }
    @Override public boolean isFogOn() { return api.isHidden(); }
    @Override public void setFog(boolean enabled) { api.setPaused(enabled); }
    @Override public boolean isFreecamOn() { return api.isLocked(); }
    @Override public void setFreecam(boolean enabled) { api.setLocked(enabled); }
    @Override public void clearConsoleOutput() { api.runCleanupHook(); }
    /**
     * clearInventory and clearHotbar return whatever count the API's slot methods produce.
     * ScriptBridge reports -1 there when no player exists.
     */
    @Override public int clearInventory() { return api.countFreeSlots(); }
    @Override public int clearHotbar() { return api.countFilledSlots(); }
    @Override public float getRuntime() { return api.getSpeed(); }
    @Override public void setRuntime(float value) { api.setSpeed(value); }

    @Override
    public void giveItems(String[] args) {
        // A fresh anonymous context is built on each call, so GiveCommand always reaches the API's
        // current player and item lookup.
        GiveCommand.execute(args, new GiveCommand.GiveContext() {
            @Override public boolean hasPlayer() { return api.hasPlayer(); }
            @Override public void reply(String text) { api.log(text); }
            @Override public Item findItem(String name) { return api.findItem(name); }
            @Override public int addItem(Item item, int amount) { return api.addItem(item, amount); }
        });
    }

    @Override public void teleportPlayer(String[] args) { api.runHelpCommand(args); }
    @Override public void teleportBiome(String[] args) { api.runInfoCommand(args); }

    @Override
    public void spawnEntities(String[] args) {
        SpawnCommand.SpawnContext spawnContext = new SpawnCommand.SpawnContext() {
            @Override public boolean isWorldReady() { return api.isReady(); }
            @Override public void reply(String text) { api.log(text); }
            @Override public float getPlayerX() { return api.getCenterX(); }
            @Override public float getPlayerY() { return api.getCenterY(); }
            @Override public int spawnNpcs(String unitType, int count, float x, float y) { return api.spawnUnits(unitType, count, x, y); }
            @Override public boolean spawnAt(String pointType, float x, float y) { return api.spawnPoint(pointType, x, y); }
            @Override public boolean spawnContainerAt(String entityType, String value, float x, float y) { return api.spawnNamed(entityType, value, x, y); }
        };
        // Readiness is checked before any argument parsing. When the world isn't ready, even a
        // bare or malformed spawn command gets only the not-ready reply.
        if (!spawnContext.isWorldReady()) { spawnContext.reply("World not ready."); return; }
        if (args == null || args.length < 2) {
            SpawnCommand.printSpawnUsage(spawnContext);
            return;
        }
        // The subtype is args[1], trimmed and lower-cased with Locale.ROOT so matching doesn't
        // depend on the default locale. A null element becomes the empty string and falls through
        // to the usage message. Example: " Anvil " becomes "anvil" and goes to spawnStructure.
        String type = args[1] == null ? "" : args[1].trim().toLowerCase(Locale.ROOT);
        switch (type) {
            case "npc":      SpawnCommand.spawnNpc(args, spawnContext); break;
            // Each workbench spelling is passed to spawnStructure exactly as normalised here, not
            // as one shared name.
            case "furnace", "ammopress", "anvil", "workbench",
                 "advworkbench", "advancedworkbench", "advanced_workbench", "advanced-workbench":
                             SpawnCommand.spawnStructure(type, args, spawnContext); break;
            case "container":SpawnCommand.spawnContainer(args, spawnContext); break;
            default:         SpawnCommand.printSpawnUsage(spawnContext); break;
        }
    }
}
