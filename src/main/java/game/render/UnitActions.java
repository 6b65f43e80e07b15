/*
 * Turns a unit's per-frame input into an ActionResult and then acts on that result. computeState
 * clears or reactivates the unit, counts its timers down and classifies it by the type id in
 * depth. performAction reads the enabled and finished flags of that result, so computeState must
 * run first. performAction runs squad abilities on the shared poisonTime cooldown, then steers an
 * active NPC or a mercenary toward a point near (heading, hitTarget) through the MoveHandler
 * callbacks. Across calls, visible marks a repositioning run, ammoTimer is the energy it drains
 * and shieldTime is the rest after it.
 */
package game.render;

import java.util.List;

public final class UnitActions {
  public static ActionResult computeState(
      GameObject unit,
      float dt,
      boolean approaching,
      float targetX,
      float targetY,
      float heading,
      boolean calmProgress
  ) {
    // Null or dead units get the empty result, whose enabled flag is false, so performAction skips
    // every ability and steering branch for it.
    if (unit == null || unit.health <= 0) return ActionResult.empty();

    // Setting active to false here makes the next approaching call take the reactivation branch
    // below, which starts from zero velocity.
    if (!approaching) {
      unit.active = false;
      unit.velX = 0f;
      unit.velY = 0f;
      unit.sprinting = false;
      unit.dashTime = 0f;
      unit.flying = false;
      unit.aimTime = 0f;
      return ActionResult.empty();
    }
    if (!unit.active) {
      unit.active = true;
      unit.velX = 0f;
      unit.velY = 0f;
      unit.sprinting = false;
      unit.dashTime = 0f;
    }

    // Each timer drops by dt and stops at zero: 0.3 with dt 0.5 becomes 0, not -0.2.
    unit.smeltProgress = Math.max(0f, unit.smeltProgress - dt);
    unit.spawnDelay = Math.max(0f, unit.spawnDelay - dt);
    unit.lifeTimer = Math.max(0f, unit.lifeTimer - dt);
    unit.moveSpeed = Math.max(0f, unit.moveSpeed - dt);
    unit.dashTime = Math.max(0f, unit.dashTime - dt);

    // fromTypeId may give null; tileBlocked is then false unless the depth id is a drone.
    EnemyType tile = EnemyType.fromTypeId(unit.depth);
    // A positive heading marks the result finished, which gives a speedScale of 0.18 and hides
    // NPCs and mercenaries, ending any run they are on.
    boolean finished = heading > 0f;
    if (finished && (SquadLogic.isActiveNpc(unit) || EnemyBehavior.isMercenary(unit))) {
      unit.visible = false;
    }
    boolean tileBlocked;
    if (EnemyTypes.isDrone(unit.depth)) {
      tileBlocked = true;
    } else {
      tileBlocked = tile != null && tile.airborne;
    }
    boolean hasCover = EnemyTypes.isBossHelicopter(unit.depth);
    boolean elevated = EnemyTypes.isSpider(unit.depth);
    boolean flanked = EnemyTypes.isMimicCrate(unit.depth);
    boolean exposed = EnemyTypes.isNinja(unit.depth);
    boolean suppressed = EnemyTypes.isSniper(unit.depth);

    // calmProgress fills the enabled slot; performAction does nothing unless it is true and
    // finished is false.
    return new ActionResult(
        true,
        targetX,
        targetY,
        tile,
        tileBlocked,
        hasCover,
        elevated,
        flanked,
        exposed,
        suppressed,
        finished,
        calmProgress
    );
  }

  /**
   * Returns true only when a steering target was applied and the mover callbacks ran; ability
   * effects alone return false.
   */
  public static boolean performAction(
      GameObject unit,
      List<GameObject> turretPool,
      ActionResult action,
      float dt,
      float heading,
      float hitTarget,
      Difficulty inFight,
      float inMail,
      MoveHandler mover
  ) {
    if (unit == null || action == null || mover == null) return false;

    if (!action.finished && action.enabled) {
      // Medic heals the most injured nearby ally; commander scales down the allies' timers.
      if (SquadLogic.isActiveNpc(unit) && turretPool != null && !(dt <= 0f)) {
        SquadRole role = SquadLogic.getSquad(unit);
        if (role == SquadRole.MEDIC || role == SquadRole.COMMANDER) {
          unit.poisonTime = Math.max(0f, unit.poisonTime - dt);
          if (!(unit.poisonTime > 0f)) {
            if (role == SquadRole.MEDIC) {
              GameObject partner = null;
              // Holds the lowest health fraction found so far; starting it at 1 means only allies
              // below full health can be chosen, and on a tie the earlier ally wins.
              float tileBlocked = 1f;
              for (GameObject ally : turretPool) {
                // The unit itself passes these checks if it is in the pool, so a medic can pick
                // itself.
                if (!SquadLogic.isActiveNpc(ally) || ally.lastTickId != unit.lastTickId || ally.health <= 0) continue;
                float dx = ally.x - unit.x;
                float dy = ally.y - unit.y;
                // Comparing squared distances against 169 gives a radius of 13 without a square
                // root.
                if (dx * dx + dy * dy > 13f * 13f) continue;
                // ticks serves as maximum health here; Math.max(1, …) keeps a zero from dividing.
                float fill = ally.health / (float) Math.max(1, ally.ticks);
                if (fill < tileBlocked) {
                  tileBlocked = fill;
                  partner = ally;
                }
              }
              if (partner != null) {
                // The heal is 16% of ticks, rounded, with a floor of 5: ticks 100 heals 16, ticks
                // 20 gives 3.2, which rounds to 3 and is raised to 5.
                int visited = Math.max(5, Math.round(partner.ticks * 0.16f));
                partner.health = Math.min(partner.ticks, partner.health + visited);
              }
              // The cooldown resets even when no ally qualified.
              unit.poisonTime = 6.5f;
            } else {
              for (GameObject ally : turretPool) {
                if (!SquadLogic.isActiveNpc(ally) || ally.lastTickId != unit.lastTickId || ally.health <= 0) continue;
                // For example, smeltProgress 10 becomes 6.8 and fuelLeft 10 becomes 5.5, and the
                // commander applies this to itself if it is in the pool.
                ally.smeltProgress *= 0.68f;
                ally.fuelLeft *= 0.55f;
              }
              unit.poisonTime = 7.5f;
            }
          }
        }
      }

      // The engineer has its own countdown on poisonTime and calls onEngineerPulse once per 9
      // seconds of dt.
      if (SquadLogic.isActiveNpc(unit) && SquadLogic.getSquad(unit) == SquadRole.ENGINEER && !(dt <= 0f)) {
        unit.poisonTime = Math.max(0f, unit.poisonTime - dt);
        if (!(unit.poisonTime > 0f)) {
          unit.poisonTime = 9f;
          mover.onEngineerPulse(unit);
        }
      }
    }

    if (SquadLogic.isActiveNpc(unit) && action.enabled && !action.finished) {
      SquadLogic.MoveTarget steer = SquadLogic.MoveTarget.NO_TARGET;
      if (unit.invulnerable && !(dt <= 0f)) {
        if (unit.shieldTime > 0f) {
          // Resting between two repositioning runs.
          unit.shieldTime = Math.max(0f, unit.shieldTime - dt);
          // When the rest ends with no energy left, energy refills to 1 for the next run.
          if (unit.shieldTime <= 0f && unit.ammoTimer <= 0f) {
            unit.ammoTimer = 1f;
          }
          unit.visible = false;
        } else {
          float toX = heading - unit.x;
          float toY = hitTarget - (unit.y + unit.height * 0.5f);
          if (!unit.visible) {
            // A breacher at toX 5 starts a run because 5 is not below 4; another role at the same
            // spot stays put.
            float reach = SquadLogic.getSquad(unit) == SquadRole.BREACHER ? 4f : 6.5f;
            // Starts moving only once the target is out of reach.
            if (!(Math.abs(toX) < reach && Math.abs(toY) < 2.5f)) {
              unit.visible = true;
            }
          }
          if (unit.visible) {
            // Energy drains at 0.34 per second, so a full 1 lasts about 2.9 seconds; the rest that
            // follows is 4.8 plus 0.32 per role ordinal, for example 5.44 at ordinal 2.
            unit.ammoTimer = Math.max(0f, unit.ammoTimer - dt * 0.34f);
            if (unit.ammoTimer <= 0f) {
              unit.visible = false;
              unit.shieldTime = 4.8f + SquadLogic.getSquad(unit).ordinal() * 0.32f;
            } else {
              SquadRole role = SquadLogic.getSquad(unit);
              float goalX = heading + SquadLogic.getOffset(role);
              float lift = role == SquadRole.BREACHER ? 2.1f
                  : role == SquadRole.SNIPER ? 5.8f : role == SquadRole.MEDIC ? 4.8f : 3.8f;
              steer = new SquadLogic.MoveTarget(true, goalX, hitTarget + lift);
            }
          }
        }
      }
      if (steer.hasTarget) {
        // The step speed is inMail scaled by the result's targetY.
        float inDoubt = inMail * action.targetY;
        MovementHelper.moveWithCollision(unit, steer.targetX, steer.targetY, dt, inDoubt, mover::isBlocked);
        mover.onAdvance(unit, dt);
        mover.onActed(unit);
        return true;
      }
    }

    // Reached only when the NPC branch did not return.
    if (EnemyBehavior.isMercenary(unit) && action.enabled && !action.finished) {
      boolean dx = EnemyBehavior.isInAttackRange(unit, true, inFight, heading - unit.x, hitTarget - (unit.y + unit.height * 0.5f));
      EnemyBehavior.SteerResult dy;
      if (dx) {
        dy = EnemyBehavior.SteerResult.NONE;
        if (!(dt <= 0f)) {
          if (!unit.invulnerable) {
            // Only units that are not invulnerable get seeded, and the seed comes from the unit
            // id.
            EnemyBehavior.seedColor(unit, unit.id * -7046029254386353131L);
          }
          // Energy recovers only while standing still.
          float gain = unit.visible ? 0f : dt * 0.16f;
          // Energy is capped at 1; refilling from 0 to the 0.28 needed to start a run takes 1.75
          // seconds.
          unit.ammoTimer = Math.min(1f, unit.ammoTimer + gain);
          unit.shieldTime = Math.max(0f, unit.shieldTime - dt);
          float centerY = unit.y + unit.height * 0.5f;
          float toX = heading - unit.x;
          float toY = hitTarget - centerY;
          if (!unit.visible) {
            // A run starts only when the target is more than 18 away horizontally or more than 3.5
            // vertically, no rest remains and energy is at least 0.28.
            boolean far = Math.abs(toX) > 18f || Math.abs(toY) > 3.5f;
            if (far && !(unit.shieldTime > 0f) && !(unit.ammoTimer < 0.28f)) {
              unit.visible = true;
            }
          }
          if (unit.visible) {
            unit.ammoTimer = Math.max(0f, unit.ammoTimer - dt * 0.34f);
            // In position means about 13 units away horizontally (within 2) and 4.5 above the
            // target's height value (within 2.2).
            boolean inPosition = Math.abs(Math.abs(toX) - 13f) < 2f && Math.abs(toY + 4.5f) < 2.2f;
            // For example, toX 12 and toY -4 give 1 < 2 and 0.5 < 2.2, so the unit counts as in
            // position and stops.
            if (!(unit.ammoTimer <= 0f) && !inPosition) {
              // Keep a fixed horizontal distance on the side the unit is already on.
              float side = toX >= 0f ? -1f : 1f;
              // With heading 50 and the unit at x 40, toX is 10, side is -1 and the goal x is 37.
              dy = new EnemyBehavior.SteerResult(true, heading + side * 13f, hitTarget + 4.5f);
            } else {
              // The run ends when energy runs out or the unit is in position, and a 2.8 second
              // rest follows.
              unit.visible = false;
              unit.shieldTime = 2.8f;
            }
          }
        }
      } else {
        dy = EnemyBehavior.SteerResult.none();
      }
      // Leaving attack range cancels any run in progress.
      if (!dx) unit.visible = false;
      if (dy.valid) {
        MovementHelper.moveWithCollision(unit, dy.offsetX, dy.offsetY, dt, inMail * action.targetY, mover::isBlocked);
        mover.onAdvance(unit, dt);
        mover.onActed(unit);
        return true;
      }
    }

    return false;
  }

  public interface MoveHandler {
    /**
     * Passed to moveWithCollision as its collision test.
     */
    boolean isBlocked(float x, float y, float w, float h);

    void onEngineerPulse(GameObject unit);

    void onAdvance(GameObject unit, float dt);

    void onActed(GameObject unit);
  }

  /**
   * MovementUpdater reads targetX as its decision-delay scale and targetY as its speed multiplier,
   * tile as the unit type, tileBlocked as flying, hasCover as hovering, elevated as sliding,
   * flanked as fleeing, exposed as panicking, suppressed as passive and finished as staggered.
   */
  public static final class ActionResult {
    public final boolean valid;
    public final float targetX;
    public final float targetY;
    public final EnemyType tile;
    public final boolean tileBlocked;
    public final boolean hasCover;
    public final boolean elevated;
    public final boolean flanked;
    public final boolean exposed;
    public final boolean suppressed;
    public final boolean finished;
    public final float speedScale;
    public final boolean enabled;

    public ActionResult(boolean valid, float targetX, float targetY, EnemyType tile, boolean tileBlocked,
                        boolean hasCover, boolean elevated, boolean flanked, boolean exposed,
                        boolean suppressed, boolean finished, boolean enabled) {
      this.valid = valid;
      this.targetX = targetX;
      this.targetY = targetY;
      this.tile = tile;
      this.tileBlocked = tileBlocked;
      this.hasCover = hasCover;
      this.elevated = elevated;
      this.flanked = flanked;
      this.exposed = exposed;
      this.suppressed = suppressed;
      this.finished = finished;
      // A finished unit moves at 0.18 of normal speed; every other result uses 1.
      this.speedScale = finished ? 0.18f : 1f;
      this.enabled = enabled;
    }

    /**
     * Every flag is false and both scales are 1, so a caller reading this result gets neutral
     * values.
     */
    public static ActionResult empty() {
      return new ActionResult(false, 1f, 1f, null, false,
          false, false, false, false,
          false, false, false);
    }
  }
}
