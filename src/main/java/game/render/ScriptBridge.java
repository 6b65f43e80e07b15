/*
 * Implements ScriptHost.ScriptApi by delegating each call to a functional object passed to the
 * constructor: suppliers for queries, consumers and runnables for actions, and small spawner
 * interfaces for world changes. Any of these may be null, and the method then falls back to a
 * no-op, false, 0, 0.0f or a null item. Player-based methods fetch the player anew on each call
 * and return -1 when there is none; addItem instead returns the amount.
 */
package game.render;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

public final class ScriptBridge implements ScriptHost.ScriptApi {
    private final Consumer<String> messageSink;
    private final Supplier<Player> playerSupplier;
    private final IntConsumer healCallback;
    private final UnitKiller unitKiller;
    private final Runnable startHook;
    private final Runnable endHook;
    /**
     * isEnabled reads freecamSupplier, isHidden reads hiddenSupplier and setPaused writes
     * pausedSetter. isLocked and setLocked use the debug-aura pair.
     */
    private final BooleanSupplier freecamSupplier;
    private final BooleanSupplier hiddenSupplier;
    private final Consumer<Boolean> pausedSetter;
    private final BooleanSupplier debugAuraSupplier;
    private final Consumer<Boolean> debugAuraSetter;
    private final Runnable cleanupHook;
    private final DoubleSupplier speedSupplier;
    private final SpeedSetter speedSetter;
    private final Function<String, Item> itemFinder;
    private final Consumer<String[]> helpCommand;
    private final Consumer<String[]> infoCommand;
    private final BooleanSupplier readySupplier;
    private final DoubleSupplier centerXSupplier;
    private final DoubleSupplier centerYSupplier;
    private final UnitSpawner unitSpawner;
    private final PointSpawner pointSpawner;
    private final NamedSpawner namedSpawner;

    /**
     * Stores every collaborator as given, with no null checks. Nulls are tolerated later by the
     * per-method guards.
     */
    public ScriptBridge(Consumer<String> messageSink, Supplier<Player> playerSupplier, IntConsumer healCallback, UnitKiller unitKiller, Runnable startHook, Runnable endHook,
                        BooleanSupplier freecamSupplier, BooleanSupplier hiddenSupplier, Consumer<Boolean> pausedSetter, BooleanSupplier debugAuraSupplier,
                        Consumer<Boolean> debugAuraSetter, Runnable cleanupHook, DoubleSupplier speedSupplier, SpeedSetter speedSetter,
                        Function<String, Item> itemFinder, Consumer<String[]> helpCommand, Consumer<String[]> infoCommand, BooleanSupplier readySupplier,
                        DoubleSupplier centerXSupplier, DoubleSupplier centerYSupplier, UnitSpawner unitSpawner, PointSpawner pointSpawner, NamedSpawner namedSpawner) {
        this.messageSink = messageSink;
        this.playerSupplier = playerSupplier;
        this.healCallback = healCallback;
        this.unitKiller = unitKiller;
        this.startHook = startHook;
        this.endHook = endHook;
        this.freecamSupplier = freecamSupplier;
        this.hiddenSupplier = hiddenSupplier;
        this.pausedSetter = pausedSetter;
        this.debugAuraSupplier = debugAuraSupplier;
        this.debugAuraSetter = debugAuraSetter;
        this.cleanupHook = cleanupHook;
        this.speedSupplier = speedSupplier;
        this.speedSetter = speedSetter;
        this.itemFinder = itemFinder;
        this.helpCommand = helpCommand;
        this.infoCommand = infoCommand;
        this.readySupplier = readySupplier;
        this.centerXSupplier = centerXSupplier;
        this.centerYSupplier = centerYSupplier;
        this.unitSpawner = unitSpawner;
        this.pointSpawner = pointSpawner;
        this.namedSpawner = namedSpawner;
    }

    @Override
    public void log(String text) {
        if (messageSink != null) {
            messageSink.accept(text);
        }
    }

    @Override
    public int healToFull() {
        Player player = getPlayer();
        if (player == null) {
            return -1;
        }
        // Health is set straight to the profile maximum, and the reported amount is the gain,
        // clamped at 0. Example: at 35 of 100 it heals 65 and passes 65 to healCallback. A player
        // above max is lowered to max and reports 0.
        int before = player.health;
        player.health = player.profile.maxHealth;
        int healed = Math.max(0, player.health - before);
        if (healed > 0 && healCallback != null) {
            healCallback.accept(healed);
        }
        return healed;
    }

    @Override
    public int killUnit() {
        Player player = getPlayer();
        if (player == null) {
            return -1;
        }
        // 0 means already dead or no killer. Otherwise the killer's own return value is passed
        // through.
        if (player.isDead()) {
            return 0;
        }
        return unitKiller == null ? 0 : unitKiller.kill(player);
    }

    @Override
    public void runStartHook() {
        runHook(startHook);
    }

    @Override
    public void runEndHook() {
        runHook(endHook);
    }

    @Override
    public boolean isEnabled() {
        return evalBool(freecamSupplier);
    }

    @Override
    public boolean isHidden() {
        return evalBool(hiddenSupplier);
    }

    @Override
    public void setPaused(boolean enabled) {
        acceptValue(pausedSetter, enabled);
    }

    @Override
    public boolean isLocked() {
        return evalBool(debugAuraSupplier);
    }

    @Override
    public void setLocked(boolean enabled) {
        acceptValue(debugAuraSetter, enabled);
    }

    @Override
    public void runCleanupHook() {
        runHook(cleanupHook);
    }

    @Override
    public int countFreeSlots() {
        Player player = getPlayer();
        if (player == null) {
            return -1;
        }
        // Passes hotbarSize and the slots length as range bounds, while countFilledSlots passes 0
        // and hotbarSize. Both return clearRange's result unchanged.
        return InventoryRangeUtil.clearRange(player.hotbar, player.hotbar.hotbarSize, player.hotbar.slots.length);
    }

    @Override
    public int countFilledSlots() {
        Player player = getPlayer();
        if (player == null) {
            return -1;
        }
        return InventoryRangeUtil.clearRange(player.hotbar, 0, player.hotbar.hotbarSize);
    }

    @Override
    public float getSpeed() {
        // The supplier's double is narrowed to float, and speed reads as 0 with no supplier.
        return speedSupplier == null ? 0.0f : (float) speedSupplier.getAsDouble();
    }

    @Override
    public void setSpeed(float speed) {
        if (speedSetter != null) {
            speedSetter.set(speed);
        }
    }

    @Override
    public boolean hasPlayer() {
        return getPlayer() != null;
    }

    @Override
    public Item findItem(String name) {
        return itemFinder == null ? null : itemFinder.apply(name);
    }

    @Override
    public int addItem(Item item, int amount) {
        Player player = getPlayer();
        // The whole amount comes back when there is no player, no item or a non-positive amount.
        // Otherwise the hotbar's addItems result is returned as is.
        if (player == null || item == null || amount <= 0) {
            return amount;
        }
        return player.hotbar.addItems(item, amount);
    }

    @Override
    public void runHelpCommand(String[] args) {
        acceptValue(helpCommand, args);
    }

    @Override
    public void runInfoCommand(String[] args) {
        acceptValue(infoCommand, args);
    }

    @Override
    public boolean isReady() {
        return evalBool(readySupplier);
    }

    @Override
    public float getCenterX() {
        return centerXSupplier == null ? 0.0f : (float) centerXSupplier.getAsDouble();
    }

    @Override
    public float getCenterY() {
        return centerYSupplier == null ? 0.0f : (float) centerYSupplier.getAsDouble();
    }

    @Override
    public int spawnUnits(String unitType, int count, float x, float y) {
        return unitSpawner == null ? 0 : unitSpawner.spawn(unitType, count, x, y);
    }

    @Override
    public boolean spawnPoint(String pointType, float x, float y) {
        // The short-circuit && keeps a null spawner from being called and reports false.
        return pointSpawner != null && pointSpawner.spawn(pointType, x, y);
    }

    @Override
    public boolean spawnNamed(String entityType, String value, float x, float y) {
        return namedSpawner != null && namedSpawner.spawn(entityType, value, x, y);
    }

    private Player getPlayer() {
        // A supplier that returns null is treated the same as having no supplier.
        return playerSupplier == null ? null : playerSupplier.get();
    }

    private static boolean evalBool(BooleanSupplier supplier) {
        return supplier != null && supplier.getAsBoolean();
    }

    private static void runHook(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Generic, so the same null guard serves the Boolean setters and the String[] commands.
     */
    private static <T> void acceptValue(Consumer<T> consumer, T value) {
        if (consumer != null) {
            consumer.accept(value);
        }
    }

    /**
     * Single-method callbacks supplied to the constructor, so callers can pass lambdas or method
     * references.
     */
    @FunctionalInterface public interface UnitKiller { int kill(Player p); }
    @FunctionalInterface public interface SpeedSetter { void set(float speed); }
    @FunctionalInterface public interface UnitSpawner { int spawn(String unitType, int count, float x, float y); }
    @FunctionalInterface public interface PointSpawner { boolean spawn(String pointType, float x, float y); }
    @FunctionalInterface public interface NamedSpawner { boolean spawn(String entityType, String value, float x, float y); }
}
