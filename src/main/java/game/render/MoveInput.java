/*
 * Moves a cursor position a fixed distance in the direction of the held movement keys, scaling
 * diagonals so they travel the same distance as straight moves.
 */
package game.render;

public final class MoveInput {
    private MoveInput() {
    }

    public static Offset computeMoveOffset(float mouseX, float mouseY, float screenHeight, float moveSpeed,
                                           boolean left, boolean right, boolean down, boolean up) {
        int dx = 0;
        int dy = 0;
        if (left) dx--;
        if (right) dx++;
        if (up) dy--;
        if (down) dy++;
        // Opposite keys cancel, and no net direction returns the position unchanged.
        if (dx == 0 && dy == 0) {
            return new Offset(mouseX, mouseY);
        }
        // Example: moveSpeed 0.5 gives 360. Holding left and up gives dx = dy = -1 and inv of
        // about 1.414, so each coordinate moves by about -254.6.
        float moveDistance = 720.0F * moveSpeed;
        float inv = (float) Math.sqrt(dx * dx + dy * dy);
        mouseX += (dx / inv) * moveDistance;
        mouseY += (dy / inv) * moveDistance;
        return new Offset(mouseX, mouseY);
    }

    public static final class Offset {
        public final float mouseX;
        public final float mouseY;

        public Offset(float mouseX, float mouseY) {
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }
    }
}
