/*
 * Immutable holder for two float values, exposed as public final fields.
 */
package game.render;

public final class FloatPair {
        public final float first;
        public final float second;

        public FloatPair(float a, float b) {
            this.first = a;
            this.second = b;
        }
}
