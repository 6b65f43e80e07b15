/*
 * Draws small shape-built markers into a ShapeRenderer; nothing here calls begin or end, so the
 * caller owns that pair and its shape type. The public drawMarker draws only for objects that
 * EnemyBehavior.isMercenary accepts: a dark rectangle with a lighter inset and, for visible
 * objects, two colored triangles below it. A private drawMarker assembles a many-legged figure
 * from a body rectangle, red inner marks, legs and a red tab. Its layout depends on a facing code
 * that facing derives from velocity and stackLimit.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class MarkerDrawer {
    private MarkerDrawer() {
    }

    /**
     * With up set, vertical motion wins when |velY| > 0.02 and |velY| ≥ 0.7·|velX|; for example,
     * velocity (1, 0.8) gives 2. Otherwise, and on the horizontal path when |velX| ≤ 0.02, the
     * sign of stackLimit decides, with zero counting as right or up.
     */
    private static int facing(GameObject p, boolean up) {
        if (p == null) return 0; // 0 right, 1 left, 2 up, 3 down
        float ax = Math.abs(p.velX), ay = Math.abs(p.velY);
        if (up) {
            if (ay > 0.02f && ay >= ax * 0.7f) return p.velY >= 0f ? 2 : 3;
            return p.stackLimit >= 0 ? 2 : 3;
        }
        if (ax > 0.02f) return p.velX >= 0f ? 0 : 1;
        return p.stackLimit >= 0 ? 0 : 1;
    }

    /**
     * Everything is laid out inside the box x, y, w, h: the body is 58% by 38% of it, centered
     * horizontally and starting 34% up. For example, w = h = 40 gives a 23.2 by 15.2 body at (x +
     * 8.4, y + 13.6).
     */
    private static void drawMarker(ShapeRenderer shape, GameObject p, float x, float y, float w, float h, int facing) {
        if (shape == null || p == null) return;
        boolean right = facing == 0;
        boolean left = facing == 1;
        boolean up = facing == 2;
        boolean down = facing == 3;

        float bodyW = w * 0.58f;
        float bodyH = h * 0.38f;
        float bodyX = x + (w - bodyW) * 0.5f;
        float bodyY = y + h * 0.34f;

        shape.setColor(0.02f, 0.02f, 0.03f, 0.5f);
        // The shadow is offset one unit right and down and drawn first, so the body covers all of
        // it except one edge.
        shape.rect(bodyX + 1f, bodyY - 1f, bodyW, bodyH);
        shape.setColor(0.22f, 0.24f, 0.28f, 0.98f);
        shape.rect(bodyX, bodyY, bodyW, bodyH);
        // brighten scales each channel by 1.18 (0.22 becomes about 0.26), giving a lighter band
        // across the upper part of the body.
        shape.setColor(
                brighten(0.22f, 1.18f),
                brighten(0.24f, 1.18f),
                brighten(0.28f, 1.18f),
                0.96f
        );
        shape.rect(bodyX + bodyW * 0.12f, bodyY + bodyH * 0.54f, bodyW * 0.76f, bodyH * 0.30f);

        // Each mark is at least 2 units in both directions, so it stays visible on small markers.
        float gearW = Math.max(2f, bodyW * 0.20f);
        float gearH = Math.max(2f, bodyH * 0.18f);
        shape.setColor(0.96f, 0.20f, 0.16f, 0.98f);
        // Horizontal facings place the two red marks side by side, shifted toward the facing side;
        // vertical facings stack them in the middle, 24% of the body height apart.
        if (!up && !down) {
            float innerY = bodyY + bodyH * 0.44f;
            float frontX = right ? bodyX + bodyW * 0.56f : bodyX + bodyW * 0.22f;
            float backX = right ? bodyX + bodyW * 0.32f : bodyX + bodyW * 0.46f;
            shape.rect(frontX, innerY, gearW, gearH);
            shape.rect(backX, innerY, gearW, gearH);
        } else {
            float midX = bodyX + bodyW * 0.40f;
            float yBase = up ? bodyY + bodyH * 0.64f : bodyY + bodyH * 0.18f;
            shape.rect(midX, yBase, gearW, gearH);
            shape.rect(midX, yBase + (up ? -bodyH * 0.24f : bodyH * 0.24f), gearW, gearH);
        }

        float legTop = bodyY + bodyH * 0.64f;
        float legMid = bodyY + bodyH * 0.34f;
        float legBottom = bodyY + bodyH * 0.10f;
        float legW = Math.max(1.6f, w * 0.07f);
        float legReach = w * 0.34f;
        float legSpan = w * 0.30f;
        shape.setColor(0.12f, 0.14f, 0.16f, 0.95f);
        if (!up && !down) {
            // leftDir flips the tilt of the top pair: facing right, the left top leg slopes down
            // and the right one slopes up, and facing left reverses this. The top leg on the
            // facing side reaches 1.08·legReach, against 0.88 on the other side.
            float leftDir = right ? 1f : -1f;
            float leftLift = left ? 1.08f : 0.88f;
            float rightLift = right ? 1.08f : 0.88f;
            shape.rectLine(bodyX + bodyW * 0.10f, legTop, bodyX - legReach * leftLift, legTop + (-h * 0.12f * leftDir), legW);
            shape.rectLine(bodyX + bodyW * 0.16f, legMid, bodyX - legSpan, legMid - h * 0.06f, legW);
            shape.rectLine(bodyX + bodyW * 0.20f, legBottom, bodyX - legSpan * 0.82f, legBottom - h * 0.12f, legW);

            shape.rectLine(bodyX + bodyW * 0.90f, legTop, bodyX + bodyW + legReach * rightLift, legTop + h * 0.12f * leftDir, legW);
            shape.rectLine(bodyX + bodyW * 0.84f, legMid, bodyX + bodyW + legSpan, legMid - h * 0.06f, legW);
            shape.rectLine(bodyX + bodyW * 0.80f, legBottom, bodyX + bodyW + legSpan * 0.82f, legBottom - h * 0.12f, legW);
        } else {
            float bodyTop = bodyY + bodyH;
            // For vertical facings, three legs reach 18% of h past the top edge (up) or below the
            // bottom edge (down), and the side legs bend slightly the same way.
            float footY = up ? bodyTop + h * 0.18f : bodyY - h * 0.18f;
            float lowY = up ? bodyTop + h * 0.08f : bodyY - h * 0.08f;
            shape.rectLine(bodyX + bodyW * 0.26f, up ? bodyTop : bodyY, bodyX + bodyW * 0.12f, footY, legW);
            shape.rectLine(bodyX + bodyW * 0.50f, up ? bodyTop : bodyY, bodyX + bodyW * 0.48f, footY, legW);
            shape.rectLine(bodyX + bodyW * 0.74f, up ? bodyTop : bodyY, bodyX + bodyW * 0.88f, footY, legW);
            shape.rectLine(bodyX + bodyW * 0.10f, legTop, bodyX - legSpan * 0.78f, legTop + (up ? h * 0.05f : -h * 0.05f), legW);
            shape.rectLine(bodyX + bodyW * 0.90f, legTop, bodyX + bodyW + legSpan * 0.78f, legTop + (up ? h * 0.05f : -h * 0.05f), legW);
            shape.rectLine(bodyX + bodyW * 0.16f, legBottom, bodyX - legSpan * 0.62f, lowY, legW);
            shape.rectLine(bodyX + bodyW * 0.84f, legBottom, bodyX + bodyW + legSpan * 0.62f, lowY, legW);
        }

        float sigW = Math.max(3f, w * 0.24f);
        float sigH = Math.max(3f, h * 0.11f);
        float sigX = x + (w - sigW) * 0.5f;
        // The red tab moves 14% of w toward a horizontal facing and sits above the box, or below
        // it when facing down; it gets a dark border one unit wider on every side.
        if (right) sigX += w * 0.14f;
        else if (left) sigX -= w * 0.14f;
        float sigY = y + h + Math.max(2f, h * 0.12f);
        if (down) sigY = y - sigH - Math.max(2f, h * 0.08f);
        shape.setColor(0.03f, 0.03f, 0.04f, 0.88f);
        shape.rect(sigX - 1f, sigY - 1f, sigW + 2f, sigH + 2f);
        shape.setColor(0.96f, 0.20f, 0.20f, 0.96f);
        shape.rect(sigX, sigY, sigW, sigH);
    }

    // Scales a color channel by a fixed 1.18 and clamps it to [0, 1]; the second argument is not used.
    private static float brighten(float c, float factor) {
        c *= 1.18f;
        if (c < 0f) return 0f;
        if (c > 1f) return 1f;
        return c;
    }

    /**
     * The local names stand for other things: size is the left edge, 0.77·width right of centerX
     * when stackLimit is negative and 0.01·width otherwise; w is the bottom edge, 0.35·height
     * above centerY; h is the width (0.22·width) and x is the height (0.34·height). For example,
     * center (100, 50), width 40, height 30 and stackLimit 1 give an 8.8 by 10.2 rectangle at
     * (100.4, 60.5).
     */
    public static void drawMarker(ShapeRenderer shapeRenderer, GameObject gameObject, float centerX, float centerY, float width, float height) {
        if (shapeRenderer == null || !EnemyBehavior.isMercenary(gameObject)) {
            return;
        }
        float size = gameObject.stackLimit < 0 ? centerX + width * 0.77f : centerX + width * 0.01f;
        float w = centerY + height * 0.35f;
        float h = width * 0.22f;
        float x = height * 0.34f;
        shapeRenderer.setColor(0.10f, 0.13f, 0.12f, 1f);
        shapeRenderer.rect(size, w, h, x);
        shapeRenderer.setColor(0.42f, 0.48f, 0.31f, 1f);
        // The lighter inset leaves 18% of h on both sides, 12% of x below and 16% above.
        shapeRenderer.rect(size + h * 0.18f, w + x * 0.12f, h * 0.64f, x * 0.72f);
        // Invisible objects get only the rectangles, without the triangles.
        if (!gameObject.visible) {
            return;
        }
        shapeRenderer.setColor(1.0f, 0.60f, 0.12f, 0.96f);
        // Both triangles hang from the rectangle's bottom edge w, side by side across its width,
        // pointing 0.20 and 0.16 of height downward.
        shapeRenderer.triangle(size + h * 0.10f, w, size + h * 0.43f, w, size + h * 0.26f, w - height * 0.20f);
        shapeRenderer.setColor(0.38f, 0.84f, 1.0f, 0.92f);
        shapeRenderer.triangle(size + h * 0.57f, w, size + h * 0.90f, w, size + h * 0.74f, w - height * 0.16f);
    }
}
