/*
 * Handles explosion side effects for the destruction code. It picks a positional sound per
 * projectile type and forwards flashes, damage text, camera shake and tile damage to the game. It
 * also queues particle slots on the game's effect queue, skipping them when there is no queue.
 * Blast pushes reach the player and any nearby NPCs, turrets and vehicles. Each sound call goes
 * through a new sound player adapter.
 */
package game.render;

import java.util.HashMap;

public final class ExplosionSoundListener implements DestructionHost {
    private Game game;

    ExplosionSoundListener(Game game) {
        this.game = game;
    }

    /**
     * Maps each projectile type to one sound id, and several types share a sound. A null type
     * plays nothing, and any unlisted type gets the generic explosion.
     */
    @Override public final void playGrenadeSound(ProjectileType type, float x, float y) {
        Game g = game; float cx = x; float cy = y;
        SoundEffects.SoundPlayer player = new SoundPlayerAdapter(g);
        if (type == null) return;
        switch (type) {
            case GRENADE -> player.play("explosion_grenade", cx, cy);
            case MOLOTOV -> player.play("explosion_molotov", cx, cy);
            case SMOKE_BOMB -> player.play("explosion_smoke", cx, cy);
            case LAUNCHER_GRENADE -> player.play("explosion_launcher", cx, cy);
            case ROCKET -> player.play("explosion_launcher", cx, cy);
            case MORTAR_SHELL -> player.play("explosion_launcher", cx, cy);
            case TORPEDO -> player.play("explosion_launcher", cx, cy);
            // Electric grenades layer a positional arc sound, with 0.82 pitch variance, over the
            // mine explosion.
            case ELECTRIC_GRENADE -> { player.play("explosion_mine", cx, cy); player.playWithPitch("electric_arc", cx, cy, true, 0.82f); }
            case TEAR_GAS_GRENADE -> player.play("explosion_smoke", cx, cy);
            case MUSTARD_GAS_GRENADE -> player.play("explosion_smoke", cx, cy);
            case ACID_GRENADE -> player.play("explosion_smoke", cx, cy);
            case THERMITE_GRENADE -> player.play("explosion_molotov", cx, cy);
            case THROWING_KNIFE -> player.play("tool_machete", cx, cy);
            case THROWING_STAR -> player.play("tool_machete", cx, cy);
            case DYNAMITE -> player.play("explosion_grenade", cx, cy);
            case CLUSTER_GRENADE -> player.play("explosion_grenade", cx, cy);
            case STUN_GRENADE -> player.play("explosion_smoke", cx, cy);
            case SHRAPNEL_GRENADE -> player.play("explosion_shrapnel", cx, cy);
            default -> player.play("explosion_generic", cx, cy);
        }
    }

    @Override public final void addFlash(int x, int y, int red, float startPct) {
        game.addFlash(x, y, red, startPct);
    }
    @Override public final void addTextEffect(float x, float y, float vx, int value,
            DamageType type, String text, int owner) {
        // An owner code of 1 marks the text as the player's; every other code counts as
        // non-player.
        game.addTextEffect(x, y, vx, value, type, text,
                owner == 1 ? Game.TextOwner.PLAYER : Game.TextOwner.NON_PLAYER);
    }
    @Override public final void shakeCamera(float intensity, float duration) {
        game.shakeCamera(intensity, duration);
    }
    @Override public final void damageTile(int tx, int ty, int power) {
        game.damageTile(tx, ty, power);
    }
    @Override public final void addParticleEffect(int x, int y, Material material, int amount) {
        if (game.effectQueue == null) return;
        // electricity effects carry extra flags
        int flags = material == Material.ELECTRICITY ? 4097 : 0;
        game.effectQueue.add(new Slot(x, y, material, amount, flags));
    }
    /**
     * A non-positive radius does nothing. Distances are compared squared against the radius
     * squared, so no square root is taken.
     */
    @Override public final void applyBlastImpulse(float x, float y, float radius, float minDamage, float maxDamage) {
        if (radius <= 0f) return;
        float r2 = radius * radius;
        // The player is measured from the body centre at 58% of height. With radius 3, an offset
        // of (2, 2) gives 8, which is inside 9, so the pulse fires.
        if (game.player != null && !game.player.isDead() && minDamage > 0f) {
            float dx = game.player.getCenterX() - x;
            float dy = game.player.y + game.player.profile.height * 0.58f - y;
            if (dx * dx + dy * dy <= r2) {
                // A fresh pulse takes minDamage with a floor of 0.10. An active pulse only grows,
                // and the timer is extended to at least minDamage.
                if (game.pulseTimer <= 0f) game.pulseStrength = Math.max(0.10f, minDamage);
                else game.pulseStrength = Math.max(game.pulseStrength, Math.max(0.10f, minDamage));
                game.pulseTimer = Math.max(game.pulseTimer, minDamage);
                ParticleSystem.emitDust(game.particles, game.random, game.player.getCenterX(),
                        game.player.y + game.player.profile.height + 0.18f,
                        game.player.profile.width * 0.55f, game.player.profile.height * 0.30f,
                        12, 520, 2.8f, 5.4f, 0.18f, 0.34f, 0.34f, 0.72f);
            }
        }
        // Entities are processed only when the list has members and maxDamage is positive. The
        // hit-time map is created on first use.
        if (game.entities == null || game.entities.isEmpty() || maxDamage <= 0f) return;
        if (game.hitTimes == null) game.hitTimes = new HashMap<>();
        for (int i = 0; i < game.entities.size(); i++) {
            GameObject entity = game.entities.get(i);
            // Only living, active NPCs, turrets and vehicles whose centre lies within the radius
            // are affected.
            if (entity == null || entity.health <= 0 || !entity.active) continue;
            if (entity.kind != EntityType.NPC && entity.kind != EntityType.TURRET && entity.kind != EntityType.VEHICLE) continue;
            float ex = entity.x + entity.width * 0.5f;
            float ey = entity.y + entity.height * 0.5f;
            float dx = ex - x;
            float dy = ey - y;
            if (dx * dx + dy * dy > r2) continue;
            float hitCooldown = game.getHitCooldown(entity.id);
            // Stores the larger of the current hit cooldown and maxDamage, so a weak blast never
            // shortens an existing cooldown. It then kicks up dust at the entity's feet, sized
            // from its dimensions with small minimums.
            game.hitTimes.put(entity.id, Math.max(hitCooldown, maxDamage));
            ParticleSystem.emitDust(game.particles, game.random, ex, entity.y + entity.height + 0.14f,
                    Math.max(0.20f, entity.width * 0.45f), Math.max(0.14f, entity.height * 0.22f),
                    8, 520, 2.8f, 5.4f, 0.18f, 0.34f, 0.34f, 0.72f);
        }
    }
}
