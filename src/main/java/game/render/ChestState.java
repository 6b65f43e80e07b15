/*
 * Keeps a loot chest's cover state on a GameObject: the material ordinal in targetId, the maximum
 * in ticks and the remaining amount in health. initChest sets these fresh from a seed, and
 * initSlots restores them from stored values. absorbDamage drains health by material-scaled
 * damage, and hasCoverFor gates it.
 */
package game.render;

public final class ChestState {
    private ChestState() {
    }

    public static void initChest(GameObject chest, long spawnSeed, int worldSeed) {
        if (!isLootChest(chest)) {
            return;
        }
        ChestMaterial material = chest.depth == 20 ? ChestMaterial.REINFORCED_STEEL : ChestMaterial.rollFromSeed(spawnSeed);
        chest.targetId = material.ordinal();
        ChestMaterial materialCopy = material;
        chest.ticks = material.capacity;
        chest.health = chest.ticks;
    }

    public static void initSlots(GameObject chest, int chestTypeOrdinal, int lootSeed, int remainingTicks, int targetId) {
        if (!isLootChest(chest)) {
            return;
        }
        ChestMaterial material = chestTypeOrdinal < 0 ? materialFromSeed(chest, 20) : ChestMaterial.fromIndex(chestTypeOrdinal);
        chest.targetId = material.ordinal();
        ChestMaterial materialCopy = material;
        // A positive lootSeed is taken as the stored maximum; otherwise the material's capacity is
        // used. Remaining health is clamped into 0..ticks, so lootSeed 100 with remainingTicks 150
        // gives health 100.
        chest.ticks = Math.max(1, lootSeed > 0 ? lootSeed : material.capacity);
        chest.health = lootSeed > 0 ? Math.max(0, Math.min(chest.ticks, remainingTicks)) : chest.ticks;
    }

    public static int absorbDamage(GameObject chest, int incoming, DamageType damageType, int depth) {
        if (!hasCoverFor(chest, 20)) {
            return 0;
        }
        if (incoming <= 0) {
            return 0;
        }
        ChestMaterial material = materialOf(chest);
        // Scales damage by the material multiplier, rounds it with a floor of 1, then caps it by
        // remaining health. For WOOD hit by 10 fire with 20 health: 10 × 2.4 = 24 is capped to 20,
        // so health drops to 0 and 20 is returned.
        int mitigated = Math.max(1, Math.round((float) incoming * material.resistanceTo(damageType)));
        int absorbed = Math.min(chest.health, mitigated);
        chest.health -= absorbed;
        return absorbed;
    }

    public static boolean hasCoverFor(GameObject chest, int playerLayer) {
        return isLootChest(chest) && chest.depth != playerLayer && chest.active && chest.health > 0;
    }

    public static ChestMaterial materialOf(GameObject chest) {
        return chest == null ? ChestMaterial.WOOD : ChestMaterial.fromIndex(chest.targetId);
    }

    // Mixes the id with the depth to pick a material
    private static ChestMaterial materialFromSeed(GameObject chest, int depth) {
        if (chest.depth == depth) {
            return ChestMaterial.REINFORCED_STEEL;
        }
        // The long multiply wraps modulo 2^64, which spreads id bits before the depth is
        // mixed in.
        long mixed = chest.id * -7046029254386353131L;
        // Shifting depth into the high half means rollFromSeed's fold XORs it into the low bits
        // that pick the bucket.
        return ChestMaterial.rollFromSeed(mixed ^ ((long) chest.depth << 32));
    }

    public static boolean isLootChest(GameObject chest) {
        return chest != null && chest.kind == EntityType.LOOT_CHEST;
    }
}
