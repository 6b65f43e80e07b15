/*
 * Maps spawn keywords to a Faction and to a numeric slot, using a WorldQuery for every
 * world-dependent choice. resolveSpawnType first tries an EnemyType key, then fixed keywords that
 * either ask the world for a dedicated slot or search for a free one. findFreeSlot probes for a
 * slot of a wanted slot type. Both it and unmatched keywords fall back to findFallbackSlot, which
 * probes linearly from a seed hash.
 */
package game.render;

/** Central mapping: command-line spawn keyword → numeric slot type. */
public final class SpawnResolver {
  private SpawnResolver() {}

  /** Normalize party/human type strings to supported Factions. */
  public static Faction parseFaction(String raw) {
    if (raw == null) return Faction.ENEMY;
    // Matching is exact and case-sensitive; null and any unlisted word, including "Friend" written
    // with a capital, yield ENEMY.
    switch (raw) {
      case "friend":
      case "ally":
        return Faction.FRIEND;
      case "neutral":
      case "trader":
      case "worker":
      case "wanderer":
      case "hermit":
        return Faction.NEUTRAL;
      case "enemy":
      case "raider":
      case "scout":
      case "brute":
      case "ninja":
      case "spider":
      case "heli":
      case "helicopter":
      case "drone":
      case "mimic":
      case "joker":
      case "shield":
      case "boss":
      case "random":
      case "squad":
      default:
        return Faction.ENEMY;
    }
  }

  public static int resolveSpawnType(String raw, long spawnSeed, WorldQuery world) {
    if (raw == null) return findFallbackSlot(spawnSeed, world);
    // An EnemyType key wins over every keyword below, so a key that is also listed in the switch
    // never reaches its case.
    EnemyType e = EnemyType.fromKey(raw);
    if (e != null) return e.typeId;
    switch (raw) {
      case "enemy":
      case "random":
        return findFallbackSlot(spawnSeed, world);
      case "boss":
        return world.bossSlot(spawnSeed);
      case "drone":
        return EnemyTypes.droneVariant(spawnSeed);
      case "trader":
      case "wanderer":
        return findFreeSlot(0, spawnSeed, world);
      case "worker":
        return findFreeSlot(1, spawnSeed, world);
      case "scout":
        return findFreeSlot(2, spawnSeed, world);
      case "raider":
        return findFreeSlot(3, spawnSeed, world);
      case "brute":
        return findFreeSlot(4, spawnSeed, world);
      case "hermit":
        return findFreeSlot(5, spawnSeed, world);
      case "friend":
      case "ally":
      case "neutral":
        return findFallbackSlot(spawnSeed, world);
      case "heli":
      case "helicopter":
        return world.heliSlot();
      case "spider":
        return world.spiderSlot();
      case "ninja":
        return world.ninjaSlot();
      case "joker":
        return world.jokerSlot();
      case "shield":
        return world.shieldSlot();
      case "mimic":
        return world.mimicSlot();
      default:
        return findFallbackSlot(spawnSeed, world);
    }
  }

  /** Finds an eligible slot of the preferred slot type, else falls back to any eligible slot. */
  public static int findFreeSlot(int preferredSlotType, long spawnSeed, WorldQuery world) {
    // floorMod keeps the wanted type in 0..5 even for negative input, so -1 becomes 5 and 7
    // becomes 1.
    preferredSlotType = Math.floorMod(preferredSlotType, 6);
    int slotCount = Math.max(1, world.slotCount());
    // At most twice the slot count probes are made, stepping by 7 from a start taken from the seed
    // shifted right by 7. With 10 slots and a start of 3, the order is 3, 0, 7, 4, 1, 8, 5, 2, 9,
    // 6, then it repeats.
    int steps = slotCount << 1;
    for (int step = 0; step < steps; step++) {
      int slot =
          Math.floorMod((int) (spawnSeed >>> 7) + step * 7, slotCount);
      if (world.isPlayerSlot(slot)) continue;
      if (world.isNearSpawn(slot)) continue;
      if (world.isWaterSlot(slot)) continue;
      if (world.isRoadSlot(slot)) continue;
      if (world.isShelterSlot(slot)) continue;
      if (world.isLootSlot(slot)) continue;
      if (world.isBossArenaSlot(slot)) continue;
      // Slot indices that are also valid enemy type ids are skipped, both here and in isEligible.
      if (EnemyType.isValidTypeId(slot)) continue;
      if (world.slotTypeOf(slot) == preferredSlotType) return slot;
    }
    return findFallbackSlot(spawnSeed, world);
  }

  public static int findFallbackSlot(long spawnSeed, WorldQuery world) {
    int slotCount = Math.max(1, world.slotCount());
    // The search starts at the seed's hash slot and walks upward with wraparound; if no slot
    // passes isEligible, the method returns 0.
    int base = Math.floorMod(world.hashSlot(spawnSeed), slotCount);
    if (isEligible(world, base)) return base;
    for (int i = 0; i < slotCount; i++) {
      int slot = Math.floorMod(base + i + 1, slotCount);
      if (isEligible(world, slot)) return slot;
    }
    return 0;
  }

  private static boolean isEligible(WorldQuery w, int slot) {
    return !w.isPlayerSlot(slot)
        && !w.isNearSpawn(slot)
        && !w.isWaterSlot(slot)
        && !w.isRoadSlot(slot)
        && !w.isShelterSlot(slot)
        && !w.isLootSlot(slot)
        && !w.isBossArenaSlot(slot)
        && !EnemyType.isValidTypeId(slot);
  }

  public interface WorldQuery {
    int slotCount();
    boolean isPlayerSlot(int slot);
    boolean isNearSpawn(int slot);
    boolean isWaterSlot(int slot);
    boolean isRoadSlot(int slot);
    boolean isShelterSlot(int slot);
    boolean isLootSlot(int slot);
    boolean isBossArenaSlot(int slot);
    int slotTypeOf(int slot);
    int hashSlot(long seed);
    int bossSlot(long seed);
    int heliSlot();
    int spiderSlot();
    int ninjaSlot();
    int jokerSlot();
    int shieldSlot();
    int mimicSlot();
  }
}
