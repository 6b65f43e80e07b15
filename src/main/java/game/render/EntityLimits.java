/*
 * Enforces a cap on how many entities the world list holds, and removes entities to get back under
 * it. hasSpawnRoom decides whether a new entity of a given kind may be added, and runs a
 * caller-supplied prune callback once for NPCs and turrets when they hit their cap. pruneDistant
 * removes dead NPCs and turrets, plus inactive ones outside a range check. trimExcess removes
 * far-away removable entities until the count drops below 360. All counting goes through
 * countRelevant, which ignores doors, terminals, player drones and depth-20 loot chests.
 */
package game.render;

import java.util.List;
import java.util.function.LongConsumer;

public final class EntityLimits {
    private EntityLimits() {
    }

    public static boolean hasSpawnRoom(List<GameObject> entities, EntityType kind, int chunkX, int chunkY, Runnable prune) {
        if (entities == null) {
            return false;
        }
        // NPCs and turrets get a cap of 680, and every other kind stops at 360. Example: with 400
        // counted entities, a chest is refused while an NPC is allowed at once.
        boolean enemyOrTurret = kind == EntityType.NPC || kind == EntityType.TURRET;
        int standardLimit = 360;
        int priorityLimit = 680;
        int limit = enemyOrTurret ? priorityLimit : standardLimit;
        if (countRelevant(entities) < limit) {
            return true;
        }
        if (!enemyOrTurret) {
            return false;
        }
        // The list is recounted after prune, so the callback must remove entries from this same
        // list to change the answer. A null prune just repeats the same count and returns false.
        if (prune != null) {
            prune.run();
        }
        return countRelevant(entities) < priorityLimit;
    }

    public static int countRelevant(List<GameObject> entities) {
        if (entities == null || entities.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (GameObject entity : entities) {
            if (isCountedEntity(entity)) {
                count++;
            }
        }
        return count;
    }

    private static boolean isCountedEntity(GameObject entity) {
        if (entity == null) {
            return false;
        }
        // Doors, terminals and both drone kinds never count toward a limit, and trimExcess never
        // removes them either.
        if (entity.kind == EntityType.PUZZLE_DOOR
                || entity.kind == EntityType.DATA_TERMINAL
                || entity.kind == EntityType.PLAYER_DRONE
                || entity.kind == EntityType.PLAYER_ATTACK_DRONE) {
            return false;
        }
        if (entity.kind == EntityType.LOOT_CHEST && entity.depth == 20) {
            return false;
        }
        return true;
    }

    public static void pruneDistant(List<GameObject> entities, Player player, boolean constructionActive,
                                    float wanderRadius, float ambientRadius, RangeCheck occluded,
                                    RangeCheck occludedTurret, LongConsumer removeNpcOrientation) {
        if (entities == null || entities.isEmpty() || player == null || player.isDead()) {
            return;
        }
        // The radii widen when construction is not active. NPCs go from 178 to 222.5 and turrets
        // from 188 to 225.6.
        float npcRadius = 178.0f * (constructionActive ? 1.0f : 1.25f);
        float turretRadius = 188.0f * (constructionActive ? 1.0f : 1.2f);
        // Iterating from the end means entities.remove(i) only shifts elements already visited, so
        // no entity is skipped.
        for (int i = entities.size() - 1; i >= 0; i--) {
            GameObject entity = entities.get(i);
            if (entity == null) {
                continue;
            }
            if (entity.kind == EntityType.NPC) {
                // An NPC is removed if dead, or if inactive and the range check at 52% of its
                // height reports it outside npcRadius. A null check removes every inactive NPC,
                // and live active NPCs are always kept.
                boolean remove = entity.health <= 0 || (!entity.active && (occluded == null || !occluded.isWithin(entity.x, entity.y + entity.height * 0.52f, npcRadius)));
                if (remove) {
                    if (removeNpcOrientation != null) {
                        // Only removed NPCs are reported by id. Turrets removed below trigger no
                        // callback.
                        removeNpcOrientation.accept(entity.id);
                    }
                    entities.remove(i);
                }
                continue;
            }
            if (entity.kind == EntityType.TURRET) {
                boolean remove = entity.health <= 0 || (!entity.active && (occludedTurret == null || !occludedTurret.isWithin(entity.x, entity.y + entity.height * 0.52f, turretRadius)));
                if (remove) {
                    entities.remove(i);
                }
            }
        }
    }

    public static void trimExcess(List<GameObject> entities, Player player, boolean constructionActive,
                                  EntityType selectedPlaceable, int removedCount,
                                  float windowRadius, long mountedVehicleId, long heldContainerId, MountCheck mountedCheck) {
        if (entities == null || entities.isEmpty() || player == null || player.isDead()) {
            return;
        }
        float px = player.getCenterX();
        // The player's reference point is its centre X and 56% of its profile height above y.
        // Entities are measured at 52% of their own height.
        float py = player.y + player.profile.height * 0.56f;
        float radius = 178.0f * (constructionActive ? 1.0f : 1.2f);
        float radius2 = radius * radius;
        int removed = 0;
        int count = countRelevant(entities);
        // At most pruneTarget entities are removed per call: 56 normally, 192 while constructing,
        // and 512 while constructing with a container selected.
        int pruneTarget = constructionActive ? 192 : 56;
        if (constructionActive && selectedPlaceable == EntityType.CONTAINER) {
            pruneTarget = 512;
        }
        for (int i = entities.size() - 1; i >= 0; i--) {
            // stop once the count is back under the limit or enough were removed this pass
            int hardLimit = 360;
            if (count < hardLimit || removed >= pruneTarget) {
                break;
            }
            GameObject entity = entities.get(i);
            if (!isRemovable(entity, constructionActive, selectedPlaceable, mountedVehicleId, heldContainerId, mountedCheck)) {
                continue;
            }
            float dx = entity.x - px;
            float dy = entity.y + entity.height * 0.52f - py;
            // Entities within the radius are kept (178, or 213.6 outside construction). Squared
            // distances are compared, which avoids a square root.
            if (dx * dx + dy * dy <= radius2) {
                continue;
            }
            entities.remove(i);
            if (isCountedEntity(entity)) {
                count--;
            }
            removed++;
        }
    }

    private static boolean isRemovable(GameObject entity, boolean constructionActive, EntityType selectedPlaceable,
                                       long mountedVehicleId, long heldContainerId, MountCheck mountedCheck) {
        if (entity == null) {
            return false;
        }
        // NPCs and turrets are never removable here, whatever their distance.
        if (entity.kind != EntityType.NPC && entity.kind != EntityType.TURRET) {
            if (entity.kind == EntityType.PUZZLE_DOOR) {
                return false;
            }
            if (entity.kind == EntityType.DATA_TERMINAL) {
                return false;
            }
            if (entity.kind == EntityType.PLAYER_DRONE || entity.kind == EntityType.PLAYER_ATTACK_DRONE) {
                return false;
            }
            // The mounted vehicle and held container are protected by id. Vehicles are also kept
            // whenever mountedCheck reports them as mounted.
            if (entity.id == mountedVehicleId || entity.id == heldContainerId) {
                return false;
            }
            if (entity.kind == EntityType.VEHICLE && mountedCheck != null && mountedCheck.isMounted(entity)) {
                return false;
            }
            if (entity.kind == EntityType.LOOT_CHEST) {
                if (entity.depth == 20) {
                    return false;
                }
                // Outside construction, unopened loot chests are kept. During construction, any
                // chest except a depth-20 one may go.
                if (!constructionActive && !entity.opened) {
                    return false;
                }
            }
            if (isCraftingStation(entity.kind)) {
                // Crafting stations, which here include pressure plates, are removable only while
                // constructing with a container selected.
                if (constructionActive && selectedPlaceable == EntityType.CONTAINER) {
                    return true;
                }
                return false;
            }
            return true;
        }
        return false;
    }

    private static boolean isCraftingStation(EntityType kind) {
        return kind == EntityType.FURNACE
                || kind == EntityType.AMMO_PRESS
                || kind == EntityType.ANVIL
                || kind == EntityType.WORKBENCH
                || kind == EntityType.ADVANCED_WORKBENCH
                || kind == EntityType.PRESSURE_PLATE;
    }

    @FunctionalInterface
    public interface RangeCheck {
        boolean isWithin(float x, float y, float radius);
    }

    @FunctionalInterface
    public interface MountCheck {
        boolean isMounted(GameObject entity);
    }
}
