/*
 * Draws each vehicle as a stack of filled rectangles on a libGDX ShapeRenderer, which the caller
 * must already have begun. drawVehicle picks a per-type routine from the vehicle's depth value.
 * Each routine sets a colour and then calls drawPart with fractions of a box that is radius wide
 * and spread tall, anchored at (px, py). Later rectangles paint over earlier ones, so each routine
 * goes from hull to upper body to small details. The last colour set stays on the renderer after
 * return.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public final class VehicleRenderer {
    private VehicleRenderer() {
    }

    public static void drawVehicle(ShapeRenderer r, GameObject vehicle, float px, float py, float radius, float spread, boolean firing) {
        if (r == null || vehicle == null) {
            return;
        }
        // mirror sets which way the shape faces; when it is false, drawPart flips every part
        // horizontally inside the box.
        boolean mirror = vehicle.stackLimit >= 0;
        // typeOf maps any depth value to one of the five types.
        switch (VehicleTypes.typeOf(vehicle.depth)) {
            case MICROCRAFT -> drawMicrocraft(r, px, py, radius, spread, firing, mirror);
            case HOVER_TANK -> drawHoverTank(r, px, py, radius, spread, firing, mirror);
            case SUBMARINE_POD -> drawSubmarinePod(r, px, py, radius, spread, firing, mirror);
            case EARTHDRILL -> drawEarthdrill(r, px, py, radius, spread, firing, mirror);
            case MECH -> drawMech(r, px, py, radius, spread, firing, mirror);
            default -> drawMicrocraft(r, px, py, radius, spread, firing, mirror);
        }
    }

    /**
     * Low wide hull with a shell and a pale window on top, a small part at 0.74 and a dark strip
     * below. Firing adds a flash at 0.90, at the edge of the box.
     */
    private static void drawSubmarinePod(ShapeRenderer r, float px, float py, float radius, float spread, boolean firing, boolean mirror) {
        r.setColor(0.1f, 0.14f, 0.2f, 0.98f);
        drawPart(r, px, py, radius, spread, 0.08f, 0.22f, 0.84f, 0.46f, mirror);

        r.setColor(0.16f, 0.24f, 0.34f, 0.98f);
        drawPart(r, px, py, radius, spread, 0.18f, 0.46f, 0.56f, 0.20f, mirror);

        // Firing changes only this part's alpha here, 0.95 against 0.76. The flash below is the
        // only extra shape.
        r.setColor(0.56f, 0.82f, 0.92f, firing ? 0.95f : 0.76f);
        drawPart(r, px, py, radius, spread, 0.40f, 0.50f, 0.18f, 0.12f, mirror);

        r.setColor(0.22f, 0.34f, 0.46f, 0.95f);
        drawPart(r, px, py, radius, spread, 0.74f, 0.42f, 0.14f, 0.12f, mirror);

        r.setColor(0.08f, 0.10f, 0.14f, 0.94f);
        drawPart(r, px, py, radius, spread, 0.30f, 0.14f, 0.40f, 0.08f, mirror);

        if (firing) {
            r.setColor(0.92f, 0.44f, 0.18f, 0.95f);
            drawPart(r, px, py, radius, spread, 0.90f, 0.42f, 0.06f, 0.06f, mirror);
        }
    }

    /**
     * Wide dark base with a body and a window above, a part at 0.72 and a two-layer band along the
     * bottom. Firing adds a flash at 0.90.
     */
    private static void drawHoverTank(ShapeRenderer r, float px, float py, float radius, float spread, boolean firing, boolean mirror) {
        r.setColor(0.11f, 0.13f, 0.15f, 0.98f);
        drawPart(r, px, py, radius, spread, 0.06f, 0.22f, 0.88f, 0.38f, mirror);

        r.setColor(0.20f, 0.24f, 0.28f, 0.98f);
        drawPart(r, px, py, radius, spread, 0.20f, 0.46f, 0.52f, 0.22f, mirror);

        r.setColor(0.60f, 0.70f, 0.78f, firing ? 0.92f : 0.72f);
        drawPart(r, px, py, radius, spread, 0.36f, 0.50f, 0.20f, 0.14f, mirror);

        r.setColor(0.18f, 0.22f, 0.25f, 0.95f);
        drawPart(r, px, py, radius, spread, 0.72f, 0.50f, 0.20f, 0.10f, mirror);

        // The thin lighter strip at b 0.06 is drawn after the dark band at 0.12 and sits just
        // below it.
        r.setColor(0.10f, 0.12f, 0.15f, 0.92f);
        drawPart(r, px, py, radius, spread, 0.08f, 0.12f, 0.84f, 0.08f, mirror);
        r.setColor(0.22f, 0.34f, 0.44f, 0.82f);
        drawPart(r, px, py, radius, spread, 0.10f, 0.06f, 0.80f, 0.03f, mirror);

        if (firing) {
            r.setColor(1.0f, 0.50f, 0.18f, 0.95f);
            drawPart(r, px, py, radius, spread, 0.90f, 0.49f, 0.06f, 0.06f, mirror);
        }
    }

    /**
     * Same inputs as drawVehicle minus the object, so a caller can draw this shape with its own
     * mirror flag.
     */
    public static void drawMicrocraft(ShapeRenderer r, float px, float py, float radius, float spread, boolean firing, boolean mirror) {
        r.setColor(0.08f, 0.10f, 0.12f, 0.95f);
        drawPart(r, px, py, radius, spread, 0.08f, 0.30f, 0.84f, 0.30f, mirror);

        r.setColor(0.22f, 0.30f, 0.36f, 0.98f);
        drawPart(r, px, py, radius, spread, 0.26f, 0.44f, 0.40f, 0.26f, mirror);

        r.setColor(0.65f, 0.84f, 0.95f, firing ? 0.92f : 0.74f);
        drawPart(r, px, py, radius, spread, 0.33f, 0.49f, 0.25f, 0.15f, mirror);

        r.setColor(0.30f, 0.36f, 0.40f, 0.96f);
        // The pods mirror each other about the centre: the first spans 0.04 to 0.14 and the second
        // spans 0.86 to 0.96.
        drawPart(r, px, py, radius, spread, 0.04f, 0.40f, 0.10f, 0.10f, mirror);
        drawPart(r, px, py, radius, spread, 0.86f, 0.40f, 0.10f, 0.10f, mirror);

        r.setColor(0.10f, 0.12f, 0.15f, 0.95f);
        drawPart(r, px, py, radius, spread, 0.40f, 0.22f, 0.20f, 0.08f, mirror);

        // Firing flashes at both ends of the box, not just one.
        if (firing) {
            r.setColor(1.0f, 0.46f, 0.14f, 0.95f);
            drawPart(r, px, py, radius, spread, 0.90f, 0.43f, 0.08f, 0.06f, mirror);
            drawPart(r, px, py, radius, spread, 0.02f, 0.43f, 0.05f, 0.05f, mirror);
        }
    }

    /**
     * Squat body with two dark treads at the bottom and a yellow part at 0.90 drawn inside the
     * lighter block at 0.84.
     */
    public static void drawEarthdrill(ShapeRenderer r, float px, float py, float radius, float spread, boolean firing, boolean mirror) {
        r.setColor(0.15f, 0.13f, 0.1f, 0.96f);
        drawPart(r, px, py, radius, spread, 0.10f, 0.24f, 0.76f, 0.38f, mirror);

        r.setColor(0.30f, 0.26f, 0.20f, 0.98f);
        drawPart(r, px, py, radius, spread, 0.20f, 0.52f, 0.44f, 0.20f, mirror);

        r.setColor(0.10f, 0.09f, 0.08f, 0.98f);
        drawPart(r, px, py, radius, spread, 0.12f, 0.08f, 0.28f, 0.14f, mirror);
        drawPart(r, px, py, radius, spread, 0.46f, 0.08f, 0.28f, 0.14f, mirror);

        r.setColor(0.52f, 0.46f, 0.36f, 0.96f);
        drawPart(r, px, py, radius, spread, 0.84f, 0.34f, 0.12f, 0.20f, mirror);

        r.setColor(0.92f, 0.70f, 0.20f, 0.96f);
        drawPart(r, px, py, radius, spread, 0.90f, 0.38f, 0.08f, 0.12f, mirror);

        // The flash at 0.86 is drawn last, so it covers part of both blocks at that end.
        if (firing) {
            r.setColor(1.0f, 0.80f, 0.24f, 0.95f);
            drawPart(r, px, py, radius, spread, 0.86f, 0.34f, 0.06f, 0.06f, mirror);
        }
    }

    /**
     * Tall body with shoulder blocks at 0.05 and 0.81 and two legs starting at the box bottom (b =
     * 0). It draws no extra flash; firing only raises the red part's alpha from 0.88 to 0.98.
     */
    private static void drawMech(ShapeRenderer r, float px, float py, float radius, float spread, boolean firing, boolean mirror) {
        r.setColor(0.17f, 0.18f, 0.20f, 0.96f);
        drawPart(r, px, py, radius, spread, 0.16f, 0.20f, 0.68f, 0.64f, mirror);

        r.setColor(0.30f, 0.33f, 0.37f, 0.98f);
        drawPart(r, px, py, radius, spread, 0.20f, 0.52f, 0.60f, 0.28f, mirror);
        drawPart(r, px, py, radius, spread, 0.05f, 0.46f, 0.14f, 0.18f, mirror);
        drawPart(r, px, py, radius, spread, 0.81f, 0.46f, 0.14f, 0.18f, mirror);

        r.setColor(0.08f, 0.09f, 0.10f, 0.98f);
        drawPart(r, px, py, radius, spread, 0.20f, 0.00f, 0.20f, 0.26f, mirror);
        drawPart(r, px, py, radius, spread, 0.60f, 0.00f, 0.20f, 0.26f, mirror);

        r.setColor(0.95f, 0.28f, 0.22f, firing ? 0.98f : 0.88f);
        drawPart(r, px, py, radius, spread, 0.46f, 0.64f, 0.08f, 0.08f, mirror);
    }

    /**
     * l and w are fractions of radius along x, and b and h are fractions of spread along y.
     * Without mirror, the left edge becomes 1 − l − w, so l 0.90 and w 0.06 become 0.04: a part at
     * one edge moves to the other with its width unchanged. With px 10 and radius 20, that gives x
     * 10.8 and width 1.2.
     */
    public static void drawPart(ShapeRenderer r, float px, float py, float radius, float spread,
                                float l, float b, float w, float h, boolean mirror) {
        float left = mirror ? l : (1.0f - l - w);
        float x = px + radius * left;
        float y = py + spread * b;
        r.rect(x, y, radius * w, spread * h);
    }
}
