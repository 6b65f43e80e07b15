/*
 * Collision helpers for moving objects in a tile world. Tile and point tests are supplied as
 * callbacks. Entities and the player are treated as axis-aligned boxes, with x at the horizontal
 * center and y at the bottom. slideMover resolves one movement step axis by axis.
 * overlapsSolidOrEntity checks tiles and then containers. The sweep methods sample a segment and
 * report the first fraction of it that hits, using a shared test for the distance from a circle to
 * the nearest point of a box.
 */
package game.render;

import java.util.List;

public final class HitTests {
  private HitTests() {
  }

  /**
   * Moves X first, then tests Y at the possibly updated x, so a diagonal step into a wall can
   * still slide along it. A blocked axis keeps its position and reverses velocity with loss: 0.42
   * on X, 0.3 on Y. Afterwards only X is damped by 0.88, and either component below 0.24 in
   * magnitude snaps to zero. For example, a free velocityX of 0.25 becomes 0.22 and then 0.
   */
  public static void slideMover(Projectile projectile, float nextX, float nextY, PointTest blockedPointTest) {
    if (projectile == null || blockedPointTest == null) {
      return;
    }
    boolean blockedX = blockedPointTest.test(nextX, projectile.y);
    if (!blockedX) {
      projectile.x = nextX;
    } else {
      projectile.velocityX *= -0.42F;
    }

    boolean blockedY = blockedPointTest.test(projectile.x, nextY);
    if (!blockedY) {
      projectile.y = nextY;
    } else {
      projectile.velocityY *= -0.3F;
    }

    projectile.velocityX *= 0.88F;
    if (Math.abs(projectile.velocityX) < 0.24F) {
      projectile.velocityX = 0.0F;
    }
    if (Math.abs(projectile.velocityY) < 0.24F) {
      projectile.velocityY = 0.0F;
    }
  }

  /**
   * The tile range uses a fixed 0.2 margin. With x 3.1 it spans floor(2.9)=2 through floor(3.3)=3,
   * so at most four tiles are checked. With no solidTest the method returns false before any
   * entity check.
   */
  public static boolean overlapsSolidOrEntity(float x, float y, float radius, TileTest solidTest, List<GameObject> entities) {
    if (solidTest == null) {
      return false;
    }
    int tileMinX = (int) Math.floor(x - 0.2F);
    int tileMaxX = (int) Math.floor(x + 0.2F);
    int tileMinY = (int) Math.floor(y - 0.2F);
    int tileMaxY = (int) Math.floor(y + 0.2F);

    for (int ty = tileMinY; ty <= tileMaxY; ty++) {
      for (int tx = tileMinX; tx <= tileMaxX; tx++) {
        if (solidTest.test(tx, ty)) {
          return true;
        }
      }
    }

    // Only CONTAINER entities count here, through the containersOnly path.
    return circleHitsEntities(x, y, 0.2F, entities);
  }

  /**
   * Samples the segment at most 0.25 apart along the longer axis and skips the start point. For dx
   * 1.0 and dy 0.3, steps is ceil(4.0)=4, so t runs 0.25, 0.5, 0.75 and 1.0. Returns the first t
   * that touches a live, active NPC or turret other than ignoreId, or -1.
   */
  public static float sweepEntities(float startX, float startY, float endX, float endY, float radius, List<GameObject> entities, long ignoreId) {
    if (entities == null || entities.isEmpty()) {
      return -1.0F;
    }

    float dx = endX - startX;
    float dy = endY - startY;
    int steps = Math.max(1, (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) / 0.25F));
    for (int step = 1; step <= steps; step++) {
      float t = (float) step / (float) steps;
      if (circleHitsEntitiesExcept(startX + dx * t, startY + dy * t, radius, entities, ignoreId)) {
        return t;
      }
    }

    return -1.0F;
  }

  /**
   * Uses the same sampling as sweepEntities, but against the player's inset body box. A null or
   * dead player yields -1.
   */
  public static float sweepTerrain(float startX, float startY, float endX, float endY, float radius, Player player) {
    if (player == null || player.isDead()) {
      return -1.0F;
    }

    float dx = endX - startX;
    float dy = endY - startY;
    int steps = Math.max(1, (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) / 0.25F));
    for (int step = 1; step <= steps; step++) {
      float t = (float) step / (float) steps;
      if (circleHitsBlock(startX + dx * t, startY + dy * t, radius, player)) {
        return t;
      }
    }

    return -1.0F;
  }

  private static boolean circleHitsEntities(float x, float y, float radius, List<GameObject> entities) {
    return circleHitsEntitiesFiltered(x, y, radius, entities, -1L, true);
  }

  private static boolean circleHitsEntitiesExcept(float x, float y, float radius, List<GameObject> entities, long ignoreId) {
    return circleHitsEntitiesFiltered(x, y, radius, entities, ignoreId, false);
  }

  /**
   * Walks the list from the end and returns on the first match. Entities that are null, at zero
   * health or inactive are skipped. With containersOnly set, only containers count and ignoreId is
   * ignored. Otherwise NPCs and turrets count, except the one whose id equals a non-negative
   * ignoreId.
   */
  public static boolean circleHitsEntitiesFiltered(float x, float y, float radius, List<GameObject> entities, long ignoreId, boolean containersOnly) {
    if (entities == null || entities.isEmpty()) {
      return false;
    }

    float radiusSquared = radius * radius;
    for (int index = entities.size() - 1; index >= 0; index--) {
      GameObject entity = entities.get(index);
      if (entity == null || entity.health <= 0 || !entity.active) {
        continue;
      }
      boolean hitEligible;
      if (containersOnly) {
        hitEligible = entity.kind == EntityType.CONTAINER;
      } else {
        hitEligible = (entity.kind == EntityType.NPC || entity.kind == EntityType.TURRET)
          && (ignoreId < 0L || entity.id != ignoreId);
      }
      if (!hitEligible) {
        continue;
      }

      float halfWidth = entity.width * 0.5F;
      float minX = entity.x - halfWidth;
      float maxX = entity.x + halfWidth;
      float minY = entity.y;
      float maxY = entity.y + entity.height;

      // Clamping the point into the box gives the nearest box point, so a center inside the box
      // has distance zero and always hits.
      float closestX = Math.max(minX, Math.min(maxX, x));
      float closestY = Math.max(minY, Math.min(maxY, y));
      float distX = x - closestX;
      float distY = y - closestY;
      if ((distX * distX) + (distY * distY) <= radiusSquared) {
        return true;
      }
    }

    return false;
  }

  /**
   * The player's box is shrunk by 0.02 on every side, so a circle that only grazes the outline
   * does not register.
   */
  private static boolean circleHitsBlock(float x, float y, float radius, Player player) {
    float halfWidth = player.profile.width * 0.5F;
    float minX = player.getCenterX() - halfWidth + 0.02F;
    float maxX = player.getCenterX() + halfWidth - 0.02F;
    float minY = player.y + 0.02F;
    float maxY = player.y + player.profile.height - 0.02F;

    float closestX = Math.max(minX, Math.min(maxX, x));
    float closestY = Math.max(minY, Math.min(maxY, y));
    float distX = x - closestX;
    float distY = y - closestY;
    return (distX * distX) + (distY * distY) <= radius * radius;
  }

  /**
   * True means the tile at those integer coordinates counts as solid.
   */
  @FunctionalInterface
  public interface TileTest {
    boolean test(int tileX, int tileY);
  }

  /**
   * True means the world point is blocked; slideMover asks once per axis.
   */
  @FunctionalInterface
  public interface PointTest {
    boolean test(float x, float y);
  }
}
