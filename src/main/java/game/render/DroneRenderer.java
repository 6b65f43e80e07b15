/*
 * Draws the player drone as layered shapes: a shadow, arms, hatch lights, the body, a pulsing
 * core, a battery bar and a thruster flame. smeltProgress drives both the pulse and a flicker that
 * hides the drone on some frames while tremorTime is low, and tremorTime also fills the battery
 * bar.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;

public final class DroneRenderer {
    private DroneRenderer() {
    }

    public static void drawDrone(ShapeRenderer shapes, GameObject drone,
                                 float x, float y, float w, float h) {
        if (shapes == null || drone == null || drone.kind != EntityType.PLAYER_DRONE) {
            return;
        }
        // While tremorTime is under 2.5, frames where smeltProgress times ten truncates to an even
        // number draw nothing, so the drone blinks.
        if (drone.tremorTime < 2.5f && ((int) (drone.smeltProgress * 10f) & 1) == 0) {
            return;
        }
        float charge = drone.smeltProgress;
        // The pulse stays between 0.72 and 1 and scales both the core colour and the flame alpha.
        float pulse = 0.72f + 0.28f * Math.abs(MathUtils.sin(charge * 6.5f));
        // A tremorTime of 48 or more shows a full bar; for example, 12 fills a quarter of it.
        float battery = MathUtils.clamp(drone.tremorTime / 48f, 0f, 1f);
        float hatchY = y + h * 0.76f;

        shapes.setColor(0.04f, 0.08f, 0.10f, 0.40f);
        shapes.ellipse(x + w * 0.10f, y - h * 0.18f, w * 0.80f, h * 0.30f);

        shapes.setColor(0.18f, 0.25f, 0.29f, 1f);
        shapes.rect(x + w * 0.02f, y + h * 0.58f, w * 0.30f, h * 0.12f);
        shapes.rect(x + w * 0.68f, y + h * 0.58f, w * 0.30f, h * 0.12f);

        shapes.setColor(0.52f, 0.66f, 0.70f, 0.95f);
        shapes.rect(x, hatchY, w * 0.36f, Math.max(1f, h * 0.07f));
        shapes.rect(x + w * 0.64f, hatchY, w * 0.36f, Math.max(1f, h * 0.07f));

        shapes.setColor(0.10f, 0.15f, 0.18f, 1f);
        shapes.rect(x + w * 0.24f, y + h * 0.20f, w * 0.52f, h * 0.56f);
        shapes.setColor(0.35f, 0.46f, 0.50f, 1f);
        shapes.rect(x + w * 0.30f, y + h * 0.30f, w * 0.40f, h * 0.38f);

        shapes.setColor(0.18f, 0.95f * pulse, 0.92f * pulse, 1f);
        shapes.rect(x + w * 0.39f, y + h * 0.37f, w * 0.22f, h * 0.20f);

        shapes.setColor(0.05f, 0.07f, 0.08f, 0.95f);
        shapes.rect(x + w * 0.28f, y + h * 0.66f, w * 0.44f, Math.max(1f, h * 0.055f));
        // Below a fifth full, the bar turns red instead of green.
        shapes.setColor(battery < 0.20f ? 0.92f : 0.24f, battery < 0.20f ? 0.18f : 0.82f, 0.24f, 1f);
        // The fill width scales with battery inside the dark track drawn just before it.
        shapes.rect(x + w * 0.29f, y + h * 0.67f, w * 0.42f * battery,
                Math.max(1f, h * 0.035f));

        shapes.setColor(0.13f, 0.22f, 0.24f, 1f);
        shapes.rect(x + w * 0.28f, y + h * 0.08f, w * 0.10f, h * 0.18f);
        shapes.rect(x + w * 0.62f, y + h * 0.08f, w * 0.10f, h * 0.18f);

        shapes.setColor(0.24f, 0.84f, 0.66f, 0.78f * pulse);
        // The flame tip points below the drone's y.
        shapes.triangle(x + w * 0.41f, y + h * 0.18f,
                x + w * 0.59f, y + h * 0.18f,
                x + w * 0.50f, y - h * 0.22f);
    }
}
