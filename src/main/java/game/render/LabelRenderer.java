/*
 * Runs an area effect from a label point through ExplosionEffects.damageArea, passing an anonymous
 * DamageTarget that answers every query by asking the PhysicsHost. The host's visibility, center
 * and scale stand in for liveness, position and height. Handling of entities is dispatched by kind
 * to the host's draw and push methods.
 */
package game.render;

public final class LabelRenderer {
  private LabelRenderer() {
  }

  /**
   * host is the game side, normally PhysicsBodyAdapter.
   */
  public static void drawWorldLabel(float labelX, float labelY, float maxRadius, int hits, DeathCause cause, String message, int power, PhysicsHost host) {
    // Every parameter except host passes through as given; host is wrapped in the adapter below.
    ExplosionEffects.damageArea(
      labelX,
      labelY,
      maxRadius,
      hits,
      cause,
      message,
      power,
      new ExplosionEffects.DamageTarget() {
        @Override
        public boolean isAlive() {
          return host.isVisible();
        }

        @Override
        public float getX() {
          return host.getCenterX();
        }

        @Override
        public float getY() {
          return host.getCenterY();
        }

        @Override
        public float getHeight() {
          return host.getScale();
        }

        // Aims at the host's center x and 0.58 of its scale above centerY. The last two offsets
        // run from the label point to a spot 0.55 of scale above centerY. With scale 2, the aim
        // sits 1.16 up and the offset base 1.1 up.
        @Override
        public int hit(int normalizedPower, DeathCause normalizedCause, String normalizedMessage) {
          float centerX = host.getCenterX();
          float groundY = host.getCenterY();
          float size = host.getScale();
          float targetX = centerX;
          float targetY = groundY + size * 0.58F;
          return host.drawText(normalizedPower, normalizedCause, normalizedMessage, targetX, targetY, targetX - labelX, groundY + size * 0.55F - labelY);
        }

        @Override
        public void onEnter() {
        }

        @Override
        public void onExit() {
        }

        @Override
        public java.util.List<GameObject> getTargets() {
          return host.getEntities();
        }

        // Only these six kinds qualify, and only while their health is above zero and they are
        // active.
        @Override
        public boolean canHit(GameObject entity) {
          return entity != null
            && (entity.kind == EntityType.NPC
              || entity.kind == EntityType.TURRET
              || entity.kind == EntityType.VEHICLE
              || entity.kind == EntityType.CONTAINER
              || entity.kind == EntityType.LOOT_CHEST
              || entity.kind == EntityType.BOULDER)
            && entity.health > 0
            && entity.active;
        }

        // Vehicles and containers get the full hit data plus the outer message. Loot chests go to
        // drawBoulderEntity without targetY or dx. Boulders are pushed away from the label point.
        // Every other kind receives level instead of the message.
        @Override
        public void applyDamage(GameObject entity, int normalizedPower, float nearestX, float nearestY, float targetY, float dx, int level) {
          if (entity.kind == EntityType.VEHICLE) {
            host.drawVehicleEntity(entity, normalizedPower, nearestX, nearestY, targetY, dx, message);
          } else if (entity.kind == EntityType.CONTAINER) {
            host.drawContainerEntity(entity, normalizedPower, nearestX, nearestY, targetY, dx, message);
          } else if (entity.kind == EntityType.LOOT_CHEST) {
            host.drawBoulderEntity(entity, normalizedPower, nearestX, nearestY, message);
          } else if (entity.kind == EntityType.BOULDER) {
            host.pushBoulder(entity, labelX, labelY, normalizedPower);
          } else {
            host.drawEntity(entity, normalizedPower, nearestX, nearestY, targetY, dx, level);
          }
        }
      }
    );
  }
}
