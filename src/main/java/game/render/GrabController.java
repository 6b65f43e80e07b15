/*
 * Runs grab, carry and throw for one player's hand each frame. update passes this frame's and last
 * frame's action flags, together with the holding flag, to MoveStateResolver, which writes a state
 * into the shared actionState. The resulting state then picks pickup, follow, drop or throw.
 * HandState holds the id of the held object between frames. Each use looks the object up again
 * through EntityLookup, so an object that has vanished or died is released automatically.
 */
package game.render;

import java.util.List;

public final class GrabController {
    private final HandState holder;
    private final EntityLookup entities;
    private final StrengthSource strength;
    private final EffectListener effects;
    private final MoveStateResolver.MoveStateHolder actionState =
            new MoveStateResolver.MoveStateHolder(false, false, MoveStateResolver.MoveState.STATE_NONE);

    public GrabController(HandState holder, EntityLookup entities, EffectListener effects, StrengthSource strength) {
        this.holder = holder;
        this.entities = entities;
        this.effects = effects;
        this.strength = strength;
    }

    /**
     * Clears the hand whenever the stored id no longer resolves to a live, active container or
     * boulder. Callers therefore never see a stale object.
     */
    public GameObject getHeldEntity() {
        if (holder == null || !holder.isHolding() || entities == null) {
            return null;
        }
        GameObject e = entities.findById(holder.getHeldId());
        if (e == null || (e.kind != EntityType.CONTAINER && e.kind != EntityType.BOULDER) || e.health <= 0 || !e.active) {
            holder.clearHeld();
            return null;
        }
        return e;
    }

    private boolean carryNearest(List<GameObject> entities, Player player, float range, int tapX, int tapY) {
        if (holder == null || player == null || player.isDead() || entities == null || entities.isEmpty()) return false;
        GameObject nearest = EntityFinder.findNearestGrabbable(entities, player, range);
        if (nearest == null) return false;
        // The id is stored first so that moveHeldTowards, which looks the object up by id, finds
        // it. A fixed step of 0.016 pulls the object toward the hand on the pickup frame itself.
        holder.setHeldId(nearest.id);
        CarryPhysics.dampen(nearest);
        moveHeldTowards(player, 0.016f, tapX, tapY);
        if (effects != null) effects.spawnText(nearest.x, nearest.y + nearest.height * 0.54f, "CARRY", 0.84f, 0.9f, 1.0f);
        return true;
    }

    private void moveHeldTowards(Player player, float dt, int tapX, int tapY) {
        GameObject held = getHeldEntity();
        if (held == null || player == null || player.isDead()) return;
        CarryPhysics.lerpTowardsHolder(held, player, dt, tapX, tapY);
    }

    private boolean throwHeld(Player player, int tapX, int tapY, boolean powerful) {
        GameObject held = getHeldEntity();
        // The hand is cleared before the null checks, so any throw attempt leaves the hand empty,
        // even when it fails.
        if (holder != null) holder.clearHeld();
        if (held == null || player == null) return false;
        // Without a StrengthSource the throw uses full strength of 1.
        float sMul = strength == null ? 1f : strength.resolve();
        CarryPhysics.ThrowResult result = CarryPhysics.throwAt(held, player, tapX, tapY, powerful, sMul);
        if (result.powerful && effects != null) {
            float ty = held.y + held.height * 0.54f;
            effects.spawnText(held.x, ty, "THROW", 0.98f, 0.84f, 0.26f);
            effects.playSound("whip_crack", held.x, ty);
        }
        return result.success;
    }

    public void update(List<GameObject> entities, Player player, float dt, float range,
                       int tapX, int tapY, boolean actionHeld, boolean actionTapped) {
        if (holder == null) return;
        // The stored pending flag still holds last frame's actionHeld value when the resolver
        // reads it. It is overwritten only afterwards.
        MoveStateResolver.applyState(actionHeld, holder.getPending(), holder.isHolding(),
                actionTapped, actionState);
        holder.setPending(actionHeld);
        switch (actionState.state) {
            case MoveStateResolver.MoveState.STATE_PRESS:
                // A non-powerful throw, which only softens the object's motion.
                throwHeld(player, tapX, tapY, false);
                return;
            case MoveStateResolver.MoveState.STATE_RIGHT:
                moveHeldTowards(player, dt, tapX, tapY);
                return;
            case MoveStateResolver.MoveState.STATE_RELEASE:
                // The throw is powerful only when the action was tapped on this frame.
                throwHeld(player, tapX, tapY, actionTapped);
                return;
            case MoveStateResolver.MoveState.STATE_LEFT:
                carryNearest(entities, player, range, tapX, tapY);
                return;
            case MoveStateResolver.MoveState.STATE_NONE:
            default:
                return;
        }
    }

    @FunctionalInterface
    public interface EntityLookup {
        GameObject findById(long id);
    }

    @FunctionalInterface
    public interface StrengthSource {
        float resolve();
    }

    public interface EffectListener {
        void spawnText(float x, float y, String text, float r, float g, float b);
        void playSound(String name, float x, float y);
    }
}
