/*
 * Builds fresh games, streams in the 121 chunks around the spawn at once and runs updates until
 * every one has been decorated, then checks the entities Game placed there. Features are compared
 * as sorted strings of kind, position and depth, so two runs from the same seed must match exactly
 * while another seed must differ. The last test calls ChunkCleaner.cullChunks directly on a
 * hand-built object list and set of chunk marks.
 */
package game.render;

import static org.junit.jupiter.api.Assertions.*;


import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** World features as Game places them on the chunks around the player. */
class FeaturePlacementTest {
    @BeforeAll
    static void startBackend() {
        TestArena.startBackend();
    }

    /** A new game whose 11 x 11 chunks around the player are loaded at once and then decorated. */
    private static Game decorated(long seed) {
        return decorated(seed, Difficulty.PEACEFUL);
    }

    private static Game decorated(long seed, Difficulty difficulty) {
        // Perk and configs are fixed, so only the seed and difficulty vary between the games built
        // here.
        Game game = new Game(seed, Perk.SCAVENGER, difficulty, true, StartupConfigs.loadConfigs(null));
        int chunkX = Math.floorDiv((int) Math.floor(game.player.getCenterX()), 32);
        int chunkY = Math.floorDiv((int) Math.floor(game.player.getCenterY()), 32);
        // Offsets from -5 to 5 give 11 by 11 = 121 chunks of 32 cells.
        for (int dx = -5; dx <= 5; dx++) {
            for (int dy = -5; dy <= 5; dy++) {
                game.world.loadChunkNow(chunkX + dx, chunkY + dy);
            }
        }
        // Stops at 121 decorated chunks or 200 frames; the assertion fails when decoration has not
        // finished by then.
        for (int i = 0; i < 200 && game.spawnedChunks.size() < 121; i++) {
            game.update(1f / 60f);
        }
        assertEquals(121, game.spawnedChunks.size());
        return game;
    }

    private static Set<String> features(Game game) {
        Set<String> out = new TreeSet<>();
        for (GameObject e : game.entities) {
            // A world vehicle drops onto its spot from the frame the chunk above its own is streamed in.
            if (e.kind != EntityType.VEHICLE) {
                // Collected in a TreeSet, so equality does not depend on the order entities were
                // spawned in.
                out.add(e.kind + " " + e.x + "," + e.y + " " + e.depth);
            }
        }
        return out;
    }

    @Test
    void theSeedDecidesTheFeatures() {
        Game a = decorated(7L);
        Game b = decorated(7L);
        Game other = decorated(8L);
        assertEquals(features(a), features(b));
        assertNotEquals(features(a), features(other));
        Set<EntityType> kinds = new HashSet<>();
        a.entities.forEach(e -> kinds.add(e.kind));
        assertTrue(kinds.containsAll(List.of(EntityType.PUZZLE_DOOR, EntityType.LOOT_CHEST, EntityType.DATA_TERMINAL,
            EntityType.CONTAINER, EntityType.BOULDER, EntityType.FURNACE)), kinds.toString());
        a.dispose();
        b.dispose();
        other.dispose();
    }

    @Test
    void spawnersAndMinesComeWithTheWorldButNoEnemiesOnPeaceful() {
        Game medium = decorated(7L, Difficulty.MEDIUM);
        Set<EntityType> kinds = new HashSet<>();
        medium.entities.forEach(e -> kinds.add(e.kind));
        assertTrue(kinds.containsAll(List.of(EntityType.SPAWNER, EntityType.MINE)), kinds.toString());
        Game peaceful = decorated(7L);
        // Spawners belong to the world on every difficulty; peaceful leaves out only the NPCs,
        // turrets and mines.
        assertTrue(peaceful.entities.stream().anyMatch(e -> e.kind == EntityType.SPAWNER));
        assertTrue(peaceful.entities.stream().noneMatch(e -> e.kind == EntityType.NPC || e.kind == EntityType.TURRET
            || e.kind == EntityType.MINE));
        medium.dispose();
        peaceful.dispose();
    }

    @Test
    void aHiddenRoomIsShutByABedrockDoorAndHoldsABunkerChest() {
        Game game = decorated(7L);
        int rooms = 0;
        for (GameObject door : game.entities) {
            if (door.kind != EntityType.PUZZLE_DOOR) {
                continue;
            }
            rooms++;
            // Checks the lowest three cells of the door's column.
            for (int k = 0; k < 3; k++) {
                assertEquals(Material.BEDROCK.id, game.world.getTile((int) Math.floor(door.x), (int) door.y + k),
                    "the closed door is a bedrock column");
            }
            assertTrue(game.entities.stream().anyMatch(c -> c.kind == EntityType.LOOT_CHEST && c.depth == 20
                && c.y == door.y && Math.abs(c.x - door.x) < 8f
                && game.isSpotFree(c.x, c.y, c.width * 0.5f, c.height) && game.isSupported(c.x, c.y, c.width * 0.5f)),
                "a bunker chest stands on the room's floor");
        }
        assertTrue(rooms > 0);
        game.dispose();
    }

    @Test
    void crowdedMarksNearTheCameraAreForgottenAndFarOnesKept() {
        // 360 staged objects (terminals are not counted) and 72 relevant ones.
        List<GameObject> objects = new ArrayList<>();
        for (int i = 0; i < 432; i++) {
            // Ids and x run from 0 to 431; the first 72 are containers, the rest terminals.
            objects.add(new GameObject(i, i < 72 ? EntityType.CONTAINER : EntityType.DATA_TERMINAL, i, 0f, 1f, 1f, 0, null));
        }
        // A HashSet, as Game keeps it: the marks must go through its iterator.
        Set<Long> marks = new HashSet<>(List.of(ChunkManager.packKey(0, 0), ChunkManager.packKey(-3, 2),
            ChunkManager.packKey(5, -5), ChunkManager.packKey(9, 0)));
        // With 72 containers every mark is kept and the call returns 0.
        assertEquals(0, ChunkCleaner.cullChunks(objects, marks, 10f, 10f, 0, 0, 0, 0), "72 relevant objects keep the marks");
        objects.remove(0);
        // One container fewer, with the same arguments: three marks go and only the farthest, (9,
        // 0), is kept.
        assertEquals(3, ChunkCleaner.cullChunks(objects, marks, 10f, 10f, 0, 0, 0, 0));
        assertEquals(Set.of(ChunkManager.packKey(9, 0)), marks);
    }
}
