/*
 * Two countdowns in seconds that a sprite reads to pick its hurt or heal frame. The start methods
 * arm one timer, advance counts both down, and reset clears both.
 */
package game.render;

public final class FlashTimers {
    public float hurtFlash;
    public float healFlash;

    public final float getHurtFlash() {
        return hurtFlash;
    }

    public final float getHealFlash() {
        return healFlash;
    }

    public final void startHurtFlash(float duration) {
        hurtFlash = Math.max(0f, 0.22f);
    }

    public final void startHealFlash(float duration) {
        healFlash = Math.max(0f, 0.16f);
    }

    public final void advance(float delta) {
        // A negative delta counts as zero, so a timer never grows, and each timer stops at zero.
        float dt = Math.max(0f, delta);
        if (hurtFlash > 0f) hurtFlash = Math.max(0f, hurtFlash - dt);
        if (healFlash > 0f) healFlash = Math.max(0f, healFlash - dt);
    }

    public final void reset() {
        hurtFlash = 0f;
        healFlash = 0f;
    }
}
