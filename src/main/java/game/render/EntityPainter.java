/*
 * Draws a data terminal from filled shapes with a ShapeRenderer, and returns without drawing for
 * null input or any other object kind. Every size is scaled from the given box, so the terminal
 * fills x, y, w, h. The screen colour shows the terminal's state: green once opened, otherwise one
 * of four colours chosen by ArchiveData.wrapIndex of depth.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class EntityPainter {
    private EntityPainter() {
    }

	public static void draw(ShapeRenderer sr, GameObject obj, float x, float y, float w, float h) {
		if (sr == null || obj == null || obj.kind != EntityType.DATA_TERMINAL) {
			return;
		}

		// The base strip is 16% of the height. The screen is 62% by 42% of the box, starting 19%
		// in from the left and 38% up.
		float base = h * 0.16f;
		float screenX = x + w * 0.19f;
		float screenY = y + h * 0.38f;
		float screenW = w * 0.62f;
		float screenH = h * 0.42f;
		sr.setColor(0.09f, 0.1f, 0.11f, 1f);
		sr.rect(x + w * 0.1f, y + base * 0.45f, w * 0.8f, h * 0.8f);
		sr.setColor(0.35f, 0.38f, 0.39f, 1f);
		sr.rect(x, y, w, base);
		sr.rect(x + w * 0.2f, y + base, w * 0.1f, h * 0.2f);
		sr.rect(x + w * 0.7f, y + base, w * 0.1f, h * 0.2f);
		sr.setColor(0.17f, 0.2f, 0.22f, 1f);
		// The bezel is 3.5% wider on each side and is drawn before the screen, so the screen
		// paints over its middle.
		sr.rect(screenX - w * 0.035f, screenY - h * 0.035f, screenW + w * 0.07f, screenH + h * 0.07f);
		if (obj.opened) {
			sr.setColor(0.18f, 0.62f, 0.34f, 1f);
		} else {
			switch (ArchiveData.wrapIndex(obj.depth)) {
			case 0 -> sr.setColor(0.16f, 0.72f, 0.82f, 1f);
			case 1 -> sr.setColor(0.92f, 0.60f, 0.14f, 1f);
			case 2 -> sr.setColor(0.52f, 0.66f, 0.96f, 1f);
			default -> sr.setColor(0.92f, 0.25f, 0.18f, 1f);
			}
		}
		sr.rect(screenX, screenY, screenW, screenH);
		sr.setColor(0.03f, 0.08f, 0.09f, 0.88f);
		// Three dark text lines, with the middle one longer, are spaced 24% of the screen height
		// apart and are at least 1 unit tall.
		for (int lineRow = 0; lineRow < 3; lineRow++) {
			float lineW = screenW * (lineRow == 1 ? 0.72f : 0.55f);
			sr.rect(screenX + screenW * 0.12f, screenY + screenH * (0.20f + lineRow * 0.24f),
					lineW, Math.max(1f, screenH * 0.07f));
		}
		// The indicator dot is green when opened and red otherwise, with a radius of at least 1.5
		// and 8 segments.
		sr.setColor(obj.opened ? 0.22f : 0.94f, obj.opened ? 0.86f : 0.30f, 0.18f, 1f);
		sr.circle(x + w * 0.5f, y + h * 0.24f, Math.max(1.5f, w * 0.055f), 8);
	}
}
