/*
 * Lets burrower enemies carve tunnels. When such an enemy touches solid ground on its staggered
 * tick, it reads a small block of tiles in front of it through MaterialMap and removes the
 * diggable ones through Excavator. It returns how many tiles were removed.
 */
package game.render;

/**
 * Tunneling behavior for burrowers.
 */
public final class BurrowDigger {
    @FunctionalInterface
    public interface MaterialMap {
        Material materialAt(int tx, int ty);
    }

    @FunctionalInterface
    public interface Excavator {
        void excavate(int tx, int ty);
    }

    private BurrowDigger() {}

    public static int digTunnel(
            GameObject enemy,
            long ticksAlive,
            boolean solidContact,
            MaterialMap materialMap,
            Excavator excavator) {
        if (enemy == null) return 0;
        // The type is read from enemy.depth; any type other than BURROWER digs nothing.
        if (EnemyType.fromTypeId(enemy.depth) != EnemyType.BURROWER) return 0;
        if (!solidContact || materialMap == null || excavator == null) return 0;
        // Staggers digging per entity so only every fourth tick excavates.
        if (Math.floorMod(ticksAlive + enemy.id, 4L) != 0L) return 0;

        int facing = (enemy.stackLimit >= 0) ? 1 : -1;
        // The front column sits just past the leading edge. With x 10, width 1 and facing right,
        // it is floor(10 + 0.55 + 0.45) = 11.
        int frontX = (int) Math.floor(enemy.x + facing * (enemy.width * 0.55f + 0.45f));
        int baseY = (int) Math.floor(enemy.y + enemy.height * 0.18f);
        int dug = 0;
        // Scans two columns outward and three rows up from baseY, so at most six tiles per call.
        // Each counted tile gets exactly one excavate call.
        for (int dx = 0; dx <= 1; dx++) {
            int tx = frontX + facing * dx;
            for (int dy = 0; dy < 3; dy++) {
                int ty = baseY + dy;
                Material m = materialMap.materialAt(tx, ty);
                if (!isDiggable(m)) continue;
                excavator.excavate(tx, ty);
                dug++;
            }
        }
        return dug;
    }

    private static boolean isDiggable(Material material) {
        if (material == null || material == Material.EMPTY) return false;
        // Any powder is diggable before the named list is consulted.
        if (material.isPowder()) return true;
        return switch (material) {
            case DIRT, GRASS, STONE, ICE, LEAF -> true;
            case SANDSTONE, NATURAL_STONE, ROCK, LIMESTONE, BASALT, GRANITE, SLATE -> true;
            case DRY_LEAF, FLOWER, FLOWER_RED, FLOWER_YELLOW, FLOWER_BLUE, FLOWER_PURPLE -> true;
            case AGAVE, YUCCA, REED, CATTAIL, GLOW_SHROOM, HANGING_FERN, FROST_LICHEN, MOSS_MAT -> true;
            case TOXIC_FUNGUS, SWAMP_BLOOM, CAVE_SHRUB, TUMBLEWEED -> true;
            default -> false;
        };
    }
}
