/*
 * Mutable state for one mote. The constructor floors size at 0.06, lifetime at 0.24 and drag at 0,
 * and position, velocity, size and age can change afterwards.
 */
package game.render;

public final class Mote {
        public float x;
        public float y;
        public float velX;
        public float velY;
        public float size;
        public float age;
        public final float lifetime;
        public final float drag;

        public Mote(float x, float y, float velX, float velY, float size, float lifetime, float drag) {
            this.x = x;
            this.y = y;
            this.velX = velX;
            this.velY = velY;
            this.size = Math.max(0.06f, size);
            this.age = 0f;
            this.lifetime = Math.max(0.24f, lifetime);
            this.drag = Math.max(0f, drag);
        }
    }
