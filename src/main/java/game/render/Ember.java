/*
 * Mutable state for one ember: position, velocity and acceleration for a caller to integrate, an
 * age starting at 0, and fixed size and depth values.
 */
package game.render;

public final class Ember {
        public float x;
        public float y;
        public float velX;
        public float velY;
        public float accelX;
        public float accelY;
        public final float width;
        public final float height;
        public final float depth;
        public final int tag;
        public float age;

        public Ember(float x, float y, float velX, float velY, float accelX, float accelY, float width, float height, float depth, int tag) {
            this.x = x;
            this.y = y;
            this.velX = velX;
            this.velY = velY;
            this.accelX = accelX;
            this.accelY = accelY;
            // Floors keep width, height and depth strictly positive, whatever the caller passes.
            this.width = Math.max(0.04f, width);
            this.height = Math.max(0.02f, height);
            this.depth = Math.max(0.2f, depth);
            // always a fixed value; the tag argument is ignored
            this.tag = -1013297409;
            this.age = 0f;
        }
    }
