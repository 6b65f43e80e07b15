/*
 * An interface of callbacks only: the explosion code calls whichever effects it needs, and each
 * implementation decides how to show them.
 */
package game.render;

/**
 * The game side of an explosion's effects: sound, flash, floating text, camera shake, tile
 * damage, particles and the blast pulse. ExplosionSoundListener implements it.
 */
public interface DestructionHost {
    void playGrenadeSound(ProjectileType type, float x, float y);

    void addFlash(int x, int y, int red, float startPct);

    /**
     * owner 1 is the player; any other value is non-player.
     */
    void addTextEffect(float x, float y, float vx, int value, DamageType type, String text, int owner);

    void shakeCamera(float intensity, float duration);

    /**
     * Takes tile coordinates as ints, unlike the float world positions used for sound, text and
     * the blast.
     */
    void damageTile(int tx, int ty, int power);

    void addParticleEffect(int x, int y, Material material, int amount);

    void applyBlastImpulse(float x, float y, float radius, float minDamage, float maxDamage);
}
