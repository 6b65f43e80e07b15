/*
 * Draws a boulder object as stacked circles (a dark shadow, the body and a highlight), plus a
 * crack line whose angle follows the object's stepTimer.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;

public final class BoulderRenderer {
    private BoulderRenderer() {
    }

    public static void drawBoulder(ShapeRenderer shapes, GameObject boulder,
                                   float x, float y, float w, float h) {
        if (shapes == null || boulder == null || boulder.kind != EntityType.BOULDER) {
            return;
        }
        // floorMod keeps negative depths in 0..2, so the tone cycles through 0.38, 0.31 and 0.25
        // as depth changes.
        int biomeIndex = Math.floorMod(boulder.depth, 3);
        float baseTone = biomeIndex == 0 ? 0.38f : biomeIndex == 1 ? 0.31f : 0.25f;
        float cx = x + w * 0.5f;
        float cy = y + h * 0.48f;
        float r = Math.min(w, h) * 0.44f;

        shapes.setColor(baseTone * 0.55f, baseTone * 0.52f, baseTone * 0.48f, 0.98f);
        shapes.circle(cx, cy - h * 0.035f, r * 1.04f, 12);
        shapes.setColor(baseTone, baseTone * 0.94f, baseTone * 0.84f, 1f);
        shapes.circle(cx, cy, r, 12);
        shapes.setColor(baseTone * 1.35f, baseTone * 1.27f, baseTone * 1.12f, 0.92f);
        shapes.circle(cx - r * 0.24f, cy + r * 0.27f, r * 0.22f, 7);
        // Reads stepTimer as degrees and converts it to radians.
        float rot = boulder.stepTimer * 0.017453292f;
        float sx = MathUtils.cos(rot) * r * 0.56f;
        float sy = MathUtils.sin(rot) * r * 0.56f;
        shapes.setColor(0.12f, 0.11f, 0.10f, 0.88f);
        // The crack runs from slightly behind the centre out to 0.56 of the radius.
        shapes.rectLine(cx - sx * 0.18f, cy - sy * 0.18f, cx + sx, cy + sy, Math.max(1f, r * 0.08f));
    }
}
