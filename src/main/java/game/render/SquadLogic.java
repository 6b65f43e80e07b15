/*
 * Runs boss squad NPCs by keeping squad state in generic GameObject fields: lastTickId holds the
 * squad id, lastTarget the role ordinal, invulnerable marks the shielded leader, ticks the maximum
 * health, poisonTime a support cooldown and stunned whether a medic can still revive.
 * initSquadMember writes these fields, and the per-object queries and updates read them through
 * isActiveNpc and getSquad. Each frame the leader's decideAction yields a MoveTarget for
 * MovementHelper.moveToTarget, while updateSupport and tickEngineerRepair run role timers, and
 * transferLeadership and findNearbyMedic handle a leader's death and a member's revival.
 */
package game.render;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Controller for boss squad NPCs.
 */
public final class SquadLogic {
    private static long noSquadId = -1L;
    /**
     * rollChance returns true for this fraction of its 24-bit hash range, so about 28 percent of
     * seeds pass.
     */
    private static final float SHIELD_CHANCE = 0.28f;
    private static int squadSlotBase = 15;
    /**
     * Cooldowns in seconds kept in poisonTime: medics wait 6.5 between heals, engineers 9 between
     * repairs, and commanders use the default 7.5 between buffs.
     */
    private static final float MEDIC_POISON_TIME = 6.5f;
    private static final float HEAL_RADIUS = 13.0f;
    private static final float DEFAULT_POISON_TIME = 7.5f;
    private static final float ENGINEER_POISON_TIME = 9.0f;
    private static final float REVIVE_RADIUS = 11.0f;

    private SquadLogic() {
    }

    /**
     * initSquadMember clamps the squad id to zero or more, so initialized members pass the id
     * check.
     */
    public static boolean isActiveNpc(GameObject obj) {
        if (obj == null || obj.kind != EntityType.NPC || obj.lastTickId < 0L) {
            return false;
        }
        return getSquad(obj) != null;
    }

    public static SquadRole getSquad(GameObject obj) {
        return obj == null ? null : SquadRole.fromIndex(obj.lastTarget);
    }

    public static String getSquadName(GameObject obj) {
        SquadRole role = getSquad(obj);
        return role == null ? "Boss Squad" : "Boss Squad " + role.getLabel();
    }

    /**
     * Slots run from 15 for COMMANDER to 20 for MEDIC, and -1 when there is no role.
     */
    public static int getSquadSlot(GameObject obj) {
        SquadRole role = getSquad(obj);
        return role == null ? -1 : 15 + role.ordinal();
    }

    /**
     * Mixes the seed, keeps its low 24 bits and divides by 2^24 for a value in [0, 1); the same
     * seed always gives the same answer.
     */
    public static boolean rollChance(long seed) {
        long h = seed ^ (seed >>> 33) ^ 0x5bd1e995L;
        double value = (h & 0xffffffL) / (double) (1 << 24);
        return value < SHIELD_CHANCE;
    }

    /**
     * Gives COMMANDER and BREACHER 4, SNIPER 5, ENGINEER 7, GUNNER 2, MEDIC 1 and null 0.
     */
    public static int getRoleIndex(SquadRole role) {
        if (role == null) {
            return 0;
        }
        return switch (role) {
            case COMMANDER, BREACHER -> Math.floorMod(4, 21);
            case SNIPER   -> Math.floorMod(5, 21);
            case ENGINEER -> Math.floorMod(7, 21);
            case GUNNER   -> 2;
            default       -> 1;
        };
    }

    public static WeaponType getWeapon(GameObject obj) {
        SquadRole role = getSquad(obj);
        if (role == null) {
            return WeaponType.NONE;
        }
        return switch (role) {
            case COMMANDER -> WeaponType.SHOOT_RIFLE;
            case BREACHER  -> WeaponType.SHOOT_AUTO_SHOTGUN;
            case SNIPER    -> WeaponType.SHOOT_SNIPER;
            case ENGINEER  -> WeaponType.SHOOT_GRENADE_LAUNCHER;
            case GUNNER    -> WeaponType.SHOOT_MACHINE_GUN;
            default        -> WeaponType.SHOOT_MP;
        };
    }

    /**
     * Scale is floored at 0.25 and the result at 20: GUNNER at scale 0.5 gives 59, and a null role
     * at scale 0.1 gives 17.5, rounded to 18 and raised to 20.
     */
    private static int getMaxHealth(SquadRole role, float scale) {
        float base = role == null ? 70f : switch (role) {
            case COMMANDER -> 105f;
            case BREACHER  -> 110f;
            case SNIPER    -> 76f;
            case ENGINEER  -> 84f;
            case GUNNER    -> 118f;
            default        -> 72f;
        };
        return Math.max(20, Math.round(base * Math.max(0.25f, scale)));
    }

    /**
     * A shielded member starts as leader with a full ammoTimer and a short opening pause, e.g.
     * ENGINEER waits 0.7 + 4 x 0.18 = 1.42 seconds; visible false means not yet engaged, and ticks
     * stores the scaled maximum that health starts at.
     */
    public static void initSquadMember(GameObject obj, long squadId, SquadRole role, boolean shielded, float healthScale) {
        if (obj == null || role == null) {
            return;
        }
        obj.lastTickId = Math.max(0L, squadId);
        obj.lastTarget = role.ordinal();
        obj.invulnerable = shielded;
        obj.visible = false;
        obj.ammoTimer = shielded ? 1.0f : 0.0f;
        obj.shieldTime = shielded ? 0.7f + role.ordinal() * 0.18f : 0f;
        obj.poisonTime = role == SquadRole.MEDIC ? MEDIC_POISON_TIME : role == SquadRole.ENGINEER ? ENGINEER_POISON_TIME : DEFAULT_POISON_TIME;
        obj.stunned = role == SquadRole.MEDIC;
        obj.ticks = getMaxHealth(role, healthScale);
        obj.health = obj.ticks;
        obj.team = Faction.ENEMY;
    }

    /**
     * BREACHER and SNIPER always flank; otherwise an even seed picks GUNNER and an odd one
     * ENGINEER, so COMMANDER and MEDIC never flank.
     */
    public static boolean shouldFlank(SquadRole role, long seed) {
        boolean alternate = (seed & 1L) == 0L;
        if (role == SquadRole.BREACHER || role == SquadRole.SNIPER) {
            return true;
        }
        if (alternate) {
            return role == SquadRole.GUNNER;
        }
        return role == SquadRole.ENGINEER;
    }

    /**
     * Counts distinct squad ids that still have a living member.
     */
    public static int countSquads(List<GameObject> objects) {
        if (objects == null || objects.isEmpty()) {
            return 0;
        }
        Set<Long> ids = new HashSet<>();
        for (GameObject obj : objects) {
            if (isActiveNpc(obj) && obj.health > 0) {
                ids.add(obj.lastTickId);
            }
        }
        return ids.size();
    }

    /**
     * True when no other living member shares obj's squad id, whatever obj's own health.
     */
    public static boolean isAloneInSquad(List<GameObject> objects, GameObject obj) {
        if (!isActiveNpc(obj) || objects == null) {
            return false;
        }
        for (GameObject other : objects) {
            if (other != obj && isActiveNpc(other) && other.lastTickId == obj.lastTickId && other.health > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the shielded leader hands over, to the living unshielded squad mate with the lowest
     * getPriority score, the earliest in list order on ties. The leader loses its shield even when
     * null is returned. The successor pauses 1.15 seconds, then its ammoTimer of 0.78 drains at
     * 0.34 per second for about 2.3 seconds of pursuit.
     */
    public static GameObject transferLeadership(List<GameObject> objects, GameObject dying) {
        if (!isActiveNpc(dying) || !dying.invulnerable || objects == null) {
            return null;
        }
        GameObject successor = null;
        int bestScore = Integer.MAX_VALUE;
        for (GameObject obj : objects) {
            if (obj == dying || !isActiveNpc(obj) || obj.lastTickId != dying.lastTickId || obj.health <= 0 || obj.invulnerable) {
                continue;
            }
            int score = getPriority(getSquad(obj));
            if (score < bestScore) {
                bestScore = score;
                successor = obj;
            }
        }
        dying.invulnerable = false;
        dying.visible = false;
        dying.ammoTimer = 0f;
        if (successor != null) {
            successor.invulnerable = true;
            successor.visible = false;
            successor.ammoTimer = 0.78f;
            successor.shieldTime = 1.15f;
        }
        return successor;
    }

    /**
     * Counts the role cooldown down and acts when it reaches zero, then restarts it: a fresh medic
     * at 6.5 with delta 0.5 heals on the thirteenth call.
     */
    public static void updateSupport(GameObject obj, List<GameObject> objects, float delta) {
        if (!isActiveNpc(obj) || objects == null || delta <= 0f) {
            return;
        }
        SquadRole role = getSquad(obj);
        if (role != SquadRole.MEDIC && role != SquadRole.COMMANDER) {
            return;
        }
        obj.poisonTime = Math.max(0f, obj.poisonTime - delta);
        if (obj.poisonTime > 0f) {
            return;
        }
        if (role == SquadRole.MEDIC) {
            healWeakest(obj, objects);
            obj.poisonTime = MEDIC_POISON_TIME;
        } else {
            buffSquad(obj, objects);
            obj.poisonTime = DEFAULT_POISON_TIME;
        }
    }

    /**
     * Returns true once each time the 9-second cooldown runs out, leaving the repair to the
     * caller.
     */
    public static boolean tickEngineerRepair(GameObject engineer, float delta) {
        if (!isActiveNpc(engineer) || getSquad(engineer) != SquadRole.ENGINEER || delta <= 0f) {
            return false;
        }
        engineer.poisonTime = Math.max(0f, engineer.poisonTime - delta);
        if (engineer.poisonTime > 0f) {
            return false;
        }
        engineer.poisonTime = ENGINEER_POISON_TIME;
        return true;
    }

    /**
     * Takes the first medic in list order from the same squad that is alive, still has its revive
     * (stunned) and lies within 11 units, 121 being 11 squared; using it clears stunned and
     * restarts the medic cooldown.
     */
    public static GameObject findNearbyMedic(List<GameObject> objects, GameObject disabled) {
        if (!isActiveNpc(disabled) || objects == null) {
            return null;
        }
        for (GameObject obj : objects) {
            if (obj == disabled || !isActiveNpc(obj) || obj.lastTickId != disabled.lastTickId
                || getSquad(obj) != SquadRole.MEDIC || obj.health <= 0 || !obj.stunned) {
                continue;
            }
            float dx = obj.x - disabled.x;
            float dy = obj.y - disabled.y;
            if (!(dx * dx + dy * dy > 121f)) {
                obj.stunned = false;
                obj.poisonTime = MEDIC_POISON_TIME;
                // Revived health is 34 percent of maximum, at least 1: ticks 84 gives 28.56,
                // rounded to 29.
                disabled.health = Math.max(1, Math.round(disabled.ticks * 0.34f));
                disabled.active = true;
                disabled.smeltProgress = Math.max(disabled.smeltProgress, 1.1f);
                disabled.velX = 0f;
                disabled.velY = 0f;
                return obj;
            }
        }
        return null;
    }

    /**
     * Returns an X velocity, not a position. Near the role slot it damps velX; otherwise the goal
     * speed is 1.15 per unit of distance, capped at pushVelocity but at least 1.8, blended 35/65
     * with velX: slot 22, npc.x 16, pushVelocity 5, velX 2 gives 0.7 + 3.25 = 3.95.
     */
    public static float computeTargetX(GameObject npc, float anchorX, float pushVelocity, float velX) {
        if (!isActiveNpc(npc)) {
            return velX;
        }
        SquadRole role = getSquad(npc);
        float targetX = anchorX + getOffset(role);
        float delta = targetX - npc.x;
        if (Math.abs(delta) <= 1.35f) {
            return velX * 0.22f;
        }
        float direction = Math.signum(delta);
        float goalVelX = direction * Math.max(1.8f, Math.min(pushVelocity, Math.abs(delta) * 1.15f));
        return velX * 0.35f + goalVelX * 0.65f;
    }

    /**
     * Runs only for the shielded leader; shieldTime is a pause with no target. Until engaged, the
     * leader stays put while the player is within 6.5 units sideways (4 for BREACHER) and 2.5
     * vertically of its middle. Once engaged, a full ammoTimer lasts about 2.9 seconds, then a
     * rest of 4.8 + 0.32 x ordinal seconds follows, e.g. 6.4 for MEDIC.
     */
    public static MoveTarget decideAction(GameObject npc, float playerX, float playerY, float delta) {
        if (!isActiveNpc(npc) || !npc.invulnerable || delta <= 0f) {
            return MoveTarget.NO_TARGET;
        }
        if (npc.shieldTime > 0f) {
            npc.shieldTime = Math.max(0f, npc.shieldTime - delta);
            if (npc.shieldTime <= 0f && npc.ammoTimer <= 0f) {
                npc.ammoTimer = 1f;
            }
            npc.visible = false;
            return MoveTarget.NO_TARGET;
        }

        float dx = playerX - npc.x;
        float dy = playerY - (npc.y + npc.height * 0.5f);
        if (!npc.visible) {
            SquadRole role = getSquad(npc);
            float sense = role == SquadRole.BREACHER ? 4.0f : 6.5f;
            if (Math.abs(dx) < sense && Math.abs(dy) < 2.5f) {
                return MoveTarget.NO_TARGET;
            }
            npc.visible = true;
        }

        npc.ammoTimer = Math.max(0f, npc.ammoTimer - delta * 0.34f);
        if (npc.ammoTimer <= 0f) {
            npc.visible = false;
            npc.shieldTime = 4.8f + getSquad(npc).ordinal() * 0.32f;
            return MoveTarget.NO_TARGET;
        }

        SquadRole role = getSquad(npc);
        float desiredX = playerX + getOffset(role);
        // Target height above the player: 2.1 for BREACHER, 5.8 for SNIPER, 4.8 for MEDIC, 3.8
        // otherwise.
        float withinRangeY = playerY + (role == SquadRole.BREACHER ? 2.1f : role == SquadRole.SNIPER ? 5.8f : role == SquadRole.MEDIC ? 4.8f : 3.8f);
        return new MoveTarget(true, desiredX, withinRangeY);
    }

    /**
     * Lower scores win leadership: SNIPER first and COMMANDER last.
     */
    private static int getPriority(SquadRole role) {
        if (role == null) {
            return 99;
        }
        return switch (role) {
            case SNIPER -> 0;
            case MEDIC -> 1;
            case ENGINEER -> 2;
            case BREACHER -> 3;
            case GUNNER -> 4;
            default -> 5;
        };
    }

    /**
     * Horizontal slot relative to the anchor or player; negative values sit to the left, and MEDIC
     * takes 8.5.
     */
    static float getOffset(SquadRole role) {
        if (role == null) {
            return 0f;
        }
        return switch (role) {
            case COMMANDER -> 5.2f;
            case GUNNER    -> -7.2f;
            case BREACHER  -> -2.4f;
            case SNIPER    -> 12.0f;
            case ENGINEER  -> -10.0f;
            default        -> 8.5f;
        };
    }

    private static float getAttackRange(SquadRole role) {
        if (role == SquadRole.BREACHER) return 2.1f;
        if (role == SquadRole.SNIPER) return 5.8f;
        if (role == SquadRole.MEDIC) return 4.8f;
        return 3.8f;
    }

    /**
     * Picks the living squad mate within 13 units (169 is 13 squared), the medic included, with
     * the lowest health ratio; starting at 1 skips members at full health. Heals 16 percent of
     * maximum, at least 5, capped at maximum: ticks 72 gives 12.
     */
    private static void healWeakest(GameObject medic, List<GameObject> objects) {
        GameObject weakest = null;
        float lowestRatio = 1f;
        for (GameObject obj : objects) {
            if (!isActiveNpc(obj) || obj.lastTickId != medic.lastTickId || obj.health <= 0) continue;
            float dx = obj.x - medic.x;
            float dy = obj.y - medic.y;
            if (dx * dx + dy * dy > 169f) continue;
            float ratio = obj.health / (float) Math.max(1, obj.ticks);
            if (ratio < lowestRatio) {
                lowestRatio = ratio;
                weakest = obj;
            }
        }
        if (weakest != null) {
            int amount = Math.max(5, Math.round(weakest.ticks * 0.16f));
            weakest.health = Math.min(weakest.ticks, weakest.health + amount);
        }
    }

    /**
     * Shrinks smeltProgress and fuelLeft for each living squad member, the commander included.
     */
    private static void buffSquad(GameObject commander, List<GameObject> objects) {
        for (GameObject obj : objects) {
            if (!isActiveNpc(obj) || obj.lastTickId != commander.lastTickId || obj.health <= 0) continue;
            obj.smeltProgress *= 0.68f;
            obj.fuelLeft *= 0.55f;
        }
    }

    /**
     * Immutable steering result; NO_TARGET is a shared instance with hasTarget false, which
     * moveToTarget ignores.
     */
    public static final class MoveTarget {
        static final MoveTarget NO_TARGET = new MoveTarget(false, 0f, 0f);
        public final boolean hasTarget;
        public final float targetX;
        public final float targetY;

        MoveTarget(boolean hasTarget, float targetX, float targetY) {
            this.hasTarget = hasTarget;
            this.targetX = targetX;
            this.targetY = targetY;
        }
    }
}
