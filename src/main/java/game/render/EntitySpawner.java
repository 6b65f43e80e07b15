/*
 * Appends new pickups, projectiles and floor items to lists the caller owns. When a list is full,
 * the oldest entry at index 0 is removed first so the new spawn still fits. Null lists or invalid
 * inputs make each method return without changing anything.
 */
package game.render;

import java.util.List;

public final class EntitySpawner {
    private EntitySpawner() {
    }

    public static void addPickup(List<Particle2> pickups, int maxPickups, float worldX, float worldY, Item item, int qty, float vx, float vy, float acquireDelay) {
        // A zero or negative quantity spawns nothing, as does a null item or list.
        if (item == null || qty <= 0 || pickups == null) {
            return;
        }
        // The cap here is a fixed 220; at that size the oldest pickup is dropped before the new
        // one is appended.
        final int maxPickupsLocal = 220;
        if (pickups.size() >= maxPickupsLocal) {
            pickups.remove(0);
        }
        pickups.add(new Particle2(worldX, worldY, vx, vy, item, qty, acquireDelay));
    }

    private static void addBulletUntagged(List<Shooter> bullets, int maxBullets, float worldX, float worldY, float width, float height, WeaponType weapon, float ttl, ProjectileOwner shooterType, Faction shooterFaction, boolean explosive, int damage) {
        addBullet(bullets, maxBullets, worldX, worldY, width, height, weapon, ttl, shooterType, shooterFaction, explosive, damage, null);
    }

    public static void addBullet(List<Shooter> bullets, int maxBullets, float worldX, float worldY, float width, float height, WeaponType weapon, float ttl, ProjectileOwner shooterType, Faction shooterFaction, boolean explosive, int damage, String ownerNpcId) {
        if (bullets == null) {
            return;
        }
        // Only one entry is removed per add, so once the list is at maxBullets its size stays
        // constant.
        if (bullets.size() >= maxBullets) {
            bullets.remove(0);
        }
        bullets.add(new Shooter(worldX, worldY, width, height, weapon, ttl, shooterType, shooterFaction, explosive, damage, ownerNpcId));
    }

    public static boolean addItem(List<Projectile> items, int maxItems, Projectile it) {
        if (items == null || it == null) {
            return false;
        }
        // Floor items have a fixed cap of 96. The method returns true whenever the item is
        // appended and false only for a null list or item.
        final int maxItemsLocal = 96;
        if (items.size() >= maxItemsLocal) {
            items.remove(0);
        }
        items.add(it);
        return true;
    }
}
