/*
 * Places crafting stations in a chunk through two callbacks: Ensurer runs first for both workbench
 * types, then Spawner makes chance-based attempts for workbenches, furnaces, ammo presses and
 * anvils. Each type gets its own seed by XOR-ing the seed with a per-type constant. A workbench
 * type's ensure and spawn calls use the same constant. The position arguments come from
 * WorkbenchSpacing, which floors each scaled dimension at a minimum.
 */
package game.render;

/**
 * Ensures and spawns crafting stations (workbenches, furnaces, ammo presses, anvils) in a chunk.
 */
public final class WorkbenchPlacer {

    private WorkbenchPlacer() {
    }

    @FunctionalInterface
    public interface Ensurer {
        void ensure(Chunk chunk, long seed, EntityType type, float nx, float ny, int radius);
    }

    @FunctionalInterface
    public interface Spawner {
        void trySpawn(Chunk chunk, long seed, EntityType type, float chance, float minX, float minY, int radius, int minLines, int maxLines, int maxAttempts);
    }

    /**
     * Both fields must be set; placeWorkbenches does nothing when either is null.
     */
    public static final class WorkbenchHooks {
        public Ensurer ensurer;
        public Spawner spawner;
    }

    public static final class WorkbenchSpacing {
        public final float furnaceX;
        public final float furnaceY;
        public final float ammoX;
        public final float ammoY;
        public final float anvilX;
        public final float anvilY;
        public final float workbenchX;
        public final float workbenchY;
        public final float advancedX;
        public final float advancedY;

        public WorkbenchSpacing(float furnaceX, float furnaceY, float ammoX, float ammoY, float anvilX, float anvilY, float workbenchX, float workbenchY, float advancedX, float advancedY) {
            this.furnaceX = furnaceX;
            this.furnaceY = furnaceY;
            this.ammoX = ammoX;
            this.ammoY = ammoY;
            this.anvilX = anvilX;
            this.anvilY = anvilY;
            this.workbenchX = workbenchX;
            this.workbenchY = workbenchY;
            this.advancedX = advancedX;
            this.advancedY = advancedY;
        }

        /**
         * Each value is a fixed multiple of width or height with a lower bound, e.g. width 2 gives
         * furnaceX max(2.0, 1.76) = 2.0, while width 3 gives 2.64.
         */
        static WorkbenchSpacing forSize(float width, float height) {
            return new WorkbenchSpacing(
                    Math.max(2.0f, width * 0.88f),
                    Math.max(1.65f, height * 0.9f),
                    Math.max(2.3f, width * 0.98f),
                    Math.max(1.65f, height * 0.9f),
                    Math.max(1.85f, width * 0.8f),
                    Math.max(1.3f, height * 0.74f),
                    Math.max(2.35f, width * 1.02f),
                    Math.max(1.7f, height * 0.95f),
                    Math.max(2.45f, width * 1.08f),
                    Math.max(1.78f, height * 0.98f)
            );
        }
    }

    public static void placeWorkbenches(Chunk chunk, float chunkX, float chunkY, long seed, WorkbenchHooks hooks) {
        if (chunk == null || hooks == null || hooks.ensurer == null || hooks.spawner == null) {
            return;
        }

        // chunkX and chunkY are passed to forSize as its width and height.
        WorkbenchSpacing spacing = WorkbenchSpacing.forSize(chunkX, chunkY);

        // Both ensure calls run before any spawn attempt; the workbench uses radius 18 and the
        // advanced workbench 20.
        hooks.ensurer.ensure(chunk,
                seed ^ 0x6eb5c44fL,
                EntityType.WORKBENCH,
                spacing.workbenchX,
                spacing.workbenchY,
                18);
        hooks.ensurer.ensure(chunk,
                seed ^ 0x75bf1d9aL,
                EntityType.ADVANCED_WORKBENCH,
                spacing.advancedX,
                spacing.advancedY,
                20);
        // Arguments follow Spawner's parameter order: chance 0.84, the two spacing values, radius
        // 18, minLines 1, maxLines 2 and maxAttempts 6.
        hooks.spawner.trySpawn(chunk,
                seed ^ 0x6eb5c44fL,
                EntityType.WORKBENCH,
                0.84f,
                spacing.workbenchX,
                spacing.workbenchY,
                18,
                1,
                2,
                6);
        hooks.spawner.trySpawn(chunk,
                seed ^ 0x75bf1d9aL,
                EntityType.ADVANCED_WORKBENCH,
                0.58f,
                spacing.advancedX,
                spacing.advancedY,
                20,
                1,
                2,
                6);
        // Furnaces get the highest chance (0.88), the widest line range (2 to 4) and up to 8
        // attempts.
        hooks.spawner.trySpawn(chunk,
                seed ^ 0x1d7a19b3L,
                EntityType.FURNACE,
                0.88f,
                spacing.furnaceX,
                spacing.furnaceY,
                6,
                2,
                4,
                8);
        hooks.spawner.trySpawn(chunk,
                seed ^ 0x3ab5e4f1L,
                EntityType.AMMO_PRESS,
                0.74f,
                spacing.ammoX,
                spacing.ammoY,
                6,
                1,
                3,
                6);
        hooks.spawner.trySpawn(chunk,
                seed ^ 0x52b37a19L,
                EntityType.ANVIL,
                0.80f,
                spacing.anvilX,
                spacing.anvilY,
                5,
                1,
                3,
                6);
    }
}
