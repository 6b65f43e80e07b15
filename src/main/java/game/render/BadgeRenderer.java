/*
 * Draws status markers on an NPC's card, and only for objects that SquadLogic reports as active
 * NPCs. A red bar is always drawn for those objects, and a box with an inner panel is added only
 * when the object is invulnerable. The sign of stackLimit picks the left or right edge for both
 * markers.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class BadgeRenderer {
    private BadgeRenderer() {
    }

    public static void drawBadge(ShapeRenderer shapes, GameObject object, float left, float top, float width, float height) {
        if (shapes == null || !SquadLogic.isActiveNpc(object)) {
            return;
        }
        // A stackLimit of zero or more puts the bar near the left edge (16% of the width); a
        // negative value puts it near the right (72%).
        float broadcastX = object.stackLimit >= 0 ? left + width * 0.16f : left + width * 0.72f;
        shapes.setColor(0.76f, 0.1f, 0.08f, 0.96f);
        shapes.rect(broadcastX, top + height * 0.60f, width * 0.12f, height * 0.075f);
        // The box, and the two triangles under it, appear only for invulnerable objects.
        if (!object.invulnerable) {
            return;
        }
        float boxX = object.stackLimit >= 0 ? left + width * 0.04f : left + width * 0.76f;
        float boxY = top + height * 0.34f;
        float boxW = width * 0.20f;
        float boxH = height * 0.34f;
        shapes.setColor(0.18f, 0.20f, 0.23f, 0.98f);
        shapes.rect(boxX, boxY, boxW, boxH);
        shapes.setColor(0.52f, 0.56f, 0.60f, 0.96f);
        shapes.rect(boxX + boxW * 0.18f, boxY + boxH * 0.12f, boxW * 0.64f, boxH * 0.72f);
        // The orange and blue triangles hang below the box, and the orange one is deeper (18% of
        // the height against 14%).
        if (object.visible) {
            shapes.setColor(1f, 0.52f, 0.10f, 0.94f);
            shapes.triangle(boxX + boxW * 0.18f, boxY, boxX + boxW * 0.48f, boxY, boxX + boxW * 0.32f, boxY - height * 0.18f);
            shapes.setColor(0.35f, 0.78f, 1f, 0.88f);
            shapes.triangle(boxX + boxW * 0.54f, boxY, boxX + boxW * 0.84f, boxY, boxX + boxW * 0.70f, boxY - height * 0.14f);
        }
    }
}
