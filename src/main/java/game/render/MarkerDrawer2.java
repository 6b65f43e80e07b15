package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class MarkerDrawer2 {
    private MarkerDrawer2() {
    }

    /**
     * Draws only for mercenaries. size and w are the box corner, h and x its width and height, so
     * width 100 and height 50 give a 22 by 17 box. A negative stackLimit shifts it 77% of width
     * right instead of 1%.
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
        // The inner box is inset 18% of h on each side and 12% of x from the bottom.
        shapeRenderer.rect(size + h * 0.18f, w + x * 0.12f, h * 0.64f, x * 0.72f);
        // The two triangles are drawn only for visible objects. Their tips lie below w.
        if (!gameObject.visible) {
            return;
        }
        shapeRenderer.setColor(1.0f, 0.60f, 0.12f, 0.96f);
        shapeRenderer.triangle(size + h * 0.10f, w, size + h * 0.43f, w, size + h * 0.26f, w - height * 0.20f);
        shapeRenderer.setColor(0.38f, 0.84f, 1.0f, 0.92f);
        shapeRenderer.triangle(size + h * 0.57f, w, size + h * 0.90f, w, size + h * 0.74f, w - height * 0.16f);
    }
}
