/*
 * Spawns one squad member per SquadRole in a horizontal row centred on the base point and
 * initializes each member with SquadLogic. It reports success only if every spawn returns an
 * actor.
 */
package game.render;

import java.util.ArrayList;
import java.util.List;

public final class EntityFormation {

  @FunctionalInterface
  public interface EntitySpawner {
    GameObject spawn(SquadRole role, float x, float y, long seed);
  }

  private EntityFormation() {}

  public static boolean spawnFormation(
      List<GameObject> out,
      float baseX,
      float baseY,
      long spawnSeed,
      long squadSeed,
      float supportMechRate,
      EntitySpawner spawner) {
    if (out == null || spawner == null) return false;
    final SquadRole[] roles = SquadRole.values();
    final List<GameObject> created = new ArrayList<GameObject>(roles.length);
    for (int i = 0; i < roles.length; i++) {
      final SquadRole role = roles[i];
      // Offsets centre the row: with five roles, i = 0..4 gives x offsets -6.4, -3.2, 0, 3.2 and
      // 6.4, and odd indices sit 0.2 higher.
      float ox = (i - (roles.length - 1) * 0.5f) * 3.2f;
      float oy = (i & 1) == 0 ? 0.0f : 0.2f;
      // Each member gets its own seed mixed from squadSeed and its index, so the same squad seed
      // reproduces the same members.
      long seed = squadSeed ^ (0x6D2B79F5L + i * 0x9E3779B97F4A7C15L);
      GameObject actor = spawner.spawn(role, baseX + ox, baseY + oy, seed);
      if (actor == null) {
        // Roll back the members already added so no partial squad remains.
        out.removeAll(created);
        return false;
      }
      SquadLogic.initSquadMember(
          actor,
          spawnSeed,
          role,
          SquadLogic.shouldFlank(role, squadSeed),
          supportMechRate);
      created.add(actor);
    }
    return true;
  }
}
