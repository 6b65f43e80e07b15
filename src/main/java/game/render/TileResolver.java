/*
 * Maps world cells to small byte codes for the minimap, and offers helpers that choose between
 * byte resolvers.
 */
package game.render;

public final class TileResolver {
    private TileResolver() {
    }

    /**
     * The result is 0 when there is no world, 1 for empty, liquid or gas cells, and 2 for any
     * other material.
     */
    public static byte resolveTile(WorldSource world, int x, int y, byte empty, byte fluid, byte solid) {
        if (world == null) {
            return 0;
        }
        Material material = Material.fromId(world.getFrontWorld(x, y));
        if (material == Material.EMPTY || material.phase == Phase.LIQUID || material.phase == Phase.GAS) {
            return 1;
        }
        return 2;
    }

    public static byte resolveIf(boolean condition, byte falseValue, ByteResolver resolver, int x, int y) {
        // Returns 0 when the condition is false, and otherwise returns the resolver's value for
        // the cell.
        return !condition ? 0 : resolver.resolve(x, y);
    }

    public static byte resolveChoice(boolean condition, int x, int y, ByteResolver truth, ByteResolver falseValue) {
        // Only the chosen resolver is called, so the other is never evaluated for this cell.
        return condition ? truth.resolve(x, y) : falseValue.resolve(x, y);
    }

    @FunctionalInterface
    public interface WorldSource {
        short getFrontWorld(int x, int y);
    }

    @FunctionalInterface
    public interface ByteResolver {
        byte resolve(int x, int y);
    }
}
