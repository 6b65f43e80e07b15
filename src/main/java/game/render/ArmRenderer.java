/*
 * Draws a mechanical arm beside the player into a ShapeRenderer the caller must already have begun
 * in a filled mode, because rect and rectLine are called here without begin or end. The arm is
 * mirrored toward the side of desiredType and tilted by a clamped aim angle. Its lengths and
 * thicknesses scale with desiredOpen, and the parts are drawn back to front.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;

public final class ArmRenderer {
    private ArmRenderer() {
    }

    public static void drawArm(ShapeRenderer shapes, Player player, int desiredType,
                               float aimT, float drawScale, float desiredOpen) {
        if (shapes == null || player == null) {
            return;
        }
        // side is +1 when desiredType is at or right of the player's center and -1 otherwise, and
        // it mirrors every horizontal offset that uses it.
        float side = desiredType >= player.getCenterX() ? 1f : -1f;
        // The aim is held to 25..85 degrees before it becomes radians, so an aimT of 100 tilts the
        // arm at 85 degrees.
        float aim = MathUtils.clamp(aimT, 25f, 85f);
        float angle = aim * 0.017453292f;
        float cos = MathUtils.cos(angle) * side;
        float sin = MathUtils.sin(angle);
        float shoulderX = (player.getCenterX() + side * (player.profile.width * 0.64f)) * drawScale;
        float shoulderY = (player.y + 0.46f) * drawScale;
        // The floors keep the plate visible for small openings: desiredOpen 2 gives a 5 by 2 plate
        // instead of 4.5 by 0.64.
        float shoulderW = Math.max(5f, desiredOpen * 2.25f);
        float shoulderH = Math.max(2f, desiredOpen * 0.32f);
        shapes.setColor(0.08f, 0.09f, 0.11f, 0.92f);
        shapes.rect(shoulderX - shoulderW * 0.5f, shoulderY - shoulderH * 0.5f, shoulderW, shoulderH);

        float upperLen = desiredOpen * 3.7f;
        float upperThick = Math.max(2f, desiredOpen * 0.58f);
        float elbowX = shoulderX - cos * desiredOpen * 0.22f;
        float elbowY = shoulderY + desiredOpen * 0.14f;
        float handX = elbowX + cos * upperLen;
        float handY = elbowY + sin * upperLen;

        shapes.setColor(0.09f, 0.10f, 0.12f, 0.5f);
        // A half-transparent copy shifted right and down is drawn first, so it ends up underneath
        // the arm as a shadow.
        shapes.rectLine(elbowX + desiredOpen * 0.14f, elbowY - desiredOpen * 0.14f, handX + desiredOpen * 0.14f, handY - desiredOpen * 0.14f, upperThick);
        shapes.setColor(0.36f, 0.39f, 0.43f, 1f);
        shapes.rectLine(elbowX, elbowY, handX, handY, upperThick);
        shapes.setColor(0.50f, 0.53f, 0.58f, 1f);
        shapes.rectLine(elbowX + cos * desiredOpen * 0.20f, elbowY + sin * desiredOpen * 0.20f, handX, handY, upperThick * 0.55f);

        float clawSpan = desiredOpen * 1.05f;
        float clawLen = desiredOpen * 0.95f;
        float clawThick = Math.max(1.5f, desiredOpen * 0.20f);
        shapes.setColor(0.22f, 0.24f, 0.28f, 1f);
        // The claws sit symmetrically around shoulderX and do not use side, so they are the same
        // whichever way the arm points.
        shapes.rectLine(shoulderX - clawSpan, shoulderY - shoulderH * 0.45f, shoulderX - clawSpan * 0.42f, shoulderY - clawLen, clawThick);
        shapes.rectLine(shoulderX + clawSpan, shoulderY - shoulderH * 0.45f, shoulderX + clawSpan * 0.42f, shoulderY - clawLen, clawThick);

        float dotW = Math.max(2f, desiredOpen * 0.34f);
        float dotH = Math.max(2f, desiredOpen * 0.34f);
        shapes.setColor(0.58f, 0.60f, 0.64f, 1f);
        shapes.rect(handX - dotW * 0.5f, handY - dotH * 0.5f, dotW, dotH);
    }
}
