/*
 * Thin wrappers that read fluid properties for an index from FluidStateUtil, each passing the same
 * trailing arguments 0, 1, 3.
 */
package game.render;

public final class Falloff {
    private Falloff() {
    }

    public static int levelOf(int index) {
        return FluidStateUtil.getCapacity(index, 0, 1, 3);
    }

    public static float scaleA(int index) {
        return FluidStateUtil.getSpeedMultiplier(index, 0, 1, 3);
    }

    public static float scaleB(int index) {
        return FluidStateUtil.getDrag(index, 0, 1, 3);
    }

    public static float scaleC(int index) {
        return FluidStateUtil.getMass(index, 0, 1, 3);
    }

    public static float scaleD(int index) {
        return FluidStateUtil.getFriction(index, 0, 1, 3);
    }

    public static float scaleE(int index) {
        return FluidStateUtil.getRadius(index, 0, 1, 3);
    }

    public static float scaleF(int index) {
        return FluidStateUtil.getMaxTemperature(index, 0, 1, 3);
    }

    /**
     * Works like the other wrappers but passes the extra argument 17.5 to getOffset.
     */
    public static float scaleWithOffset(int index) {
        return FluidStateUtil.getOffset(index, 17.5f, 0, 1, 3);
    }
}
