/*
 * Draws the attack drone as flat ShapeRenderer shapes placed at fixed fractions of a
 * caller-supplied box, so the figure scales with width and height and can be stretched unevenly.
 * The single static method reads four fields of the object: tremorTime drives both a blink and the
 * fill of the top bar, smeltProgress sets the blink phase and the core pulse, and the sign of
 * stackLimit chooses which side the gun points. The renderer must already be begun by the caller,
 * since no begin or end call is made here.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;

/**
 * ShapeRenderer drawing for the attack drone.
 */
public final class DroneRenderer2 {
    private DroneRenderer2() {
    }

    /**
     * Draw the drone using the provided bounds.
     */
    public static void drawDrone(
        ShapeRenderer renderer,
        GameObject drone,
        float left,
        float bottom,
        float width,
        float height
    ) {
        // Returns without drawing for null arguments or any object whose kind is not the attack
        // drone, so callers may pass any object.
        if (renderer == null || drone == null || drone.kind != EntityType.PLAYER_ATTACK_DRONE) {
            return;
        }
        // Blink: below 2.5 tremorTime, even tenths of smeltProgress skip the frame; e.g. 0.25
        // gives (int) 2.5 = 2, even, so hidden, while 0.31 gives 3, odd, so drawn.
        if (drone.tremorTime < 2.5f && ((int) (drone.smeltProgress * 10f) & 1) == 0) {
            return;
        }

        // Since |sin| lies in 0..1, glow stays between 0.72 and 1.0, and it scales only the red
        // channel of the inner core.
        float glow = 0.72f + 0.28f * Math.abs(MathUtils.sin(drone.smeltProgress * 7.5f));
        // Bar fill fraction, e.g. tremorTime 19 gives 0.5; 38 or more gives a full bar.
        float health = MathUtils.clamp(drone.tremorTime / 38f, 0f, 1f);

        renderer.setColor(0.04f, 0.06f, 0.07f, 0.42f);
        renderer.ellipse(left + width * 0.08f, bottom - height * 0.17f, width * 0.84f, height * 0.30f);

        renderer.setColor(0.13f, 0.17f, 0.19f, 1f);
        renderer.rect(left + width * 0.01f, bottom + height * 0.58f, width * 0.32f, height * 0.12f);
        renderer.rect(left + width * 0.67f, bottom + height * 0.58f, width * 0.32f, height * 0.12f);
        renderer.setColor(0.60f, 0.58f, 0.55f, 0.95f);
        renderer.rect(left, bottom + height * 0.76f, width * 0.36f, Math.max(1f, height * 0.07f));
        renderer.rect(left + width * 0.64f, bottom + height * 0.76f, width * 0.36f, Math.max(1f, height * 0.07f));

        renderer.setColor(0.15f, 0.16f, 0.17f, 1f);
        renderer.rect(left + width * 0.22f, bottom + height * 0.20f, width * 0.56f, height * 0.56f);
        renderer.setColor(0.44f, 0.23f, 0.18f, 1f);
        renderer.rect(left + width * 0.29f, bottom + height * 0.29f, width * 0.42f, height * 0.39f);
        renderer.setColor(0.96f * glow, 0.22f, 0.12f, 1f);
        renderer.rect(left + width * 0.39f, bottom + height * 0.38f, width * 0.22f, height * 0.19f);

        // For negative stackLimit the barrel starts at 0.30 width and runs 0.34 width to the left;
        // otherwise it starts at 0.70 and runs right.
        float side = drone.stackLimit < 0 ? -1f : 1f;
        float gunX = left + width * (side < 0f ? 0.30f : 0.70f);
        float gunEndX = gunX + side * width * 0.34f;
        float gunY = bottom + height * 0.31f;
        renderer.setColor(0.10f, 0.11f, 0.12f, 1f);
        renderer.rectLine(gunX, gunY, gunEndX, gunY, Math.max(1f, height * 0.11f));
        renderer.setColor(0.72f, 0.36f, 0.20f, 1f);
        renderer.rect(gunEndX - width * 0.035f, gunY - height * 0.075f, width * 0.07f, height * 0.15f);

        renderer.setColor(0.05f, 0.07f, 0.08f, 0.95f);
        renderer.rect(left + width * 0.28f, bottom + height * 0.66f, width * 0.44f, Math.max(1f, height * 0.055f));
        renderer.setColor(health < 0.2f ? 0.92f : 0.92f, health < 0.2f ? 0.18f : 0.46f, 0.20f, 1f);
        // Bar width is 0.42 width times the fill, so zero fill draws nothing wide; Math.max keeps
        // thin bars at least one unit tall.
        renderer.rect(left + width * 0.29f, bottom + height * 0.67f, width * 0.42f * health, Math.max(1f, height * 0.035f));

        renderer.setColor(0.12f, 0.18f, 0.19f, 1f);
        renderer.rect(left + width * 0.28f, bottom + height * 0.08f, width * 0.10f, height * 0.18f);
        renderer.rect(left + width * 0.62f, bottom + height * 0.08f, width * 0.10f, height * 0.18f);
    }
}
