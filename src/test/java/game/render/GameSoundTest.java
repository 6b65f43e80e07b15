/*
 * Replaces Gdx.audio with a RecordingAudio and Gdx.input with a mock reporting held keys, then
 * builds a Game, so every effect sound it plays is logged with its id, volume and pitch. The
 * fixture drops the player to the ground, lays a wide wood floor with clear air above and waits
 * past the global cooldown, so each test starts with an empty log. Tests either run updates and
 * read the logged ids in order, or call playSound and the explosion adapter directly to check
 * cooldowns and the volume mix.
 */
package game.render;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The effect sounds Game asks for at its events, with SoundPlayer's cooldowns and volume mix. */
class GameSoundTest {
    private static final float DT = 1f / 60f;
    /**
     * Keys held down; unlike a just-pressed set, it persists across frames until a test clears it.
     */
    private final Set<Integer> held = new HashSet<>();
    private final RecordingAudio audio = new RecordingAudio();
    private Audio realAudio;
    private Input realInput;
    private Game game;
    private int px;
    private int floorY;

    @BeforeAll
    static void startBackend() {
        TestArena.startBackend();
    }

    @BeforeEach
    void newGame() throws InterruptedException {
        realAudio = Gdx.audio;
        realInput = Gdx.input;
        Gdx.audio = audio;
        Gdx.input = new MockInput() {
            @Override
            public boolean isKeyPressed(int key) {
                return held.contains(key);
            }
        };
        game = TestArena.newGame(1L);
        // The settled position gives the column and row the floor is built from.
        fallToGround();
        // A wood floor under the player with open air above it.
        px = (int) Math.floor(game.player.getCenterX());
        floorY = (int) Math.floor(game.player.y) - 1;
        // Loads every chunk covering px ± 50 and floorY - 20 to floorY + 50 before any tile is
        // written there.
        for (int cy = Math.floorDiv(floorY - 20, 32); cy <= Math.floorDiv(floorY + 50, 32); cy++) {
            for (int cx = Math.floorDiv(px - 50, 32); cx <= Math.floorDiv(px + 50, 32); cx++) {
                game.world.loadChunkNow(cx, cy);
            }
        }
        // A wood slab 91 cells wide and 13 deep with its top at floorY, then 45 rows of air above
        // it.
        fill(px - 45, floorY - 12, px + 45, floorY, Material.WOOD);
        fill(px - 45, floorY + 1, px + 45, floorY + 45, Material.EMPTY);
        // Puts the player on top of the new floor, at rest and on the ground.
        game.player.restoreState(game.player.getCenterX(), floorY + 1f, 0f, 0f, true, game.player.health);
        // Boulders and containers in the cleared air would fall and spill onto the floor.
        game.entities.removeIf(e -> e.kind == EntityType.CONTAINER || e.kind == EntityType.BOULDER);
        // Past the 10 ms global cooldown of the sounds so far.
        Thread.sleep(20);
        // Discards the sounds of the setup itself.
        audio.plays.clear();
    }

    @AfterEach
    void stop() {
        game.dispose();
        Gdx.audio = realAudio;
        Gdx.input = realInput;
    }

    private void fill(int x0, int y0, int x1, int y1, Material material) {
        // Both corners are inclusive.
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                game.world.replaceTile(x, y, material.id);
            }
        }
    }

    private void fallToGround() {
        // Cleared first; otherwise a player already on the ground would end the loop before any
        // update.
        game.player.onGround = false;
        // At most 600 frames, ten seconds of game time.
        for (int i = 0; i < 600 && !game.player.onGround; i++) {
            game.update(DT);
        }
        assertTrue(game.player.onGround);
    }

    private List<String> playerSounds() {
        // Only player sounds, so ambience and other effects stay out of the order checks.
        return audio.ids().stream().filter(id -> id.startsWith("player_")).collect(Collectors.toList());
    }

    @Test
    void stepsAndLandingSoundTheWoodUnderfootAndAHardFallHurts() {
        // Holds the key at index 1 of keyCodes for 40 frames.
        held.add(game.keyCodes[1]);
        for (int i = 0; i < 40; i++) {
            game.update(DT);
        }
        held.clear();
        List<String> steps = playerSounds();
        assertFalse(steps.isEmpty());
        assertTrue(steps.stream().allMatch("player_step_wood"::equals), steps.toString());

        audio.plays.clear();
        // Raised 30 units so the landing is hard enough to hurt.
        game.player.y += 30f;
        fallToGround();
        // Three more frames let the hurt sound follow the landing.
        for (int i = 0; i < 3; i++) {
            game.update(DT);
        }
        assertEquals(List.of("player_land_wood", "player_hurt"), playerSounds());
    }

    @Test
    void fireNearbyIsHeardAndADropIntoWaterSplashes() throws InterruptedException {
        // A 3 by 2 block of fire six columns right of the player.
        fill(px + 6, floorY + 1, px + 8, floorY + 2, Material.FIRE);
        // The ambience scans for hazard cells every 0.25 s.
        for (int i = 0; i < 20 && !audio.ids().contains("fire_ambient"); i++) {
            game.update(DT);
        }
        assertTrue(audio.ids().contains("fire_ambient"));

        // Clears the fire, then a pool 7 wide and 9 deep replaces the wood under the player.
        fill(px - 10, floorY + 1, px + 10, floorY + 3, Material.EMPTY);
        fill(px - 3, floorY - 8, px + 3, floorY, Material.WATER);
        Thread.sleep(20);
        audio.plays.clear();
        game.player.y += 20f;
        // The splash must be the first player sound of the fall, ahead of any landing or step.
        for (int i = 0; i < 120 && !playerSounds().contains("player_liquid_enter"); i++) {
            game.update(DT);
        }
        assertEquals("player_liquid_enter", playerSounds().get(0));
    }

    @Test
    void cooldownsPassOnlyCombatSoundsAndTheMixScalesTheVolume() throws InterruptedException {
        // Played at the camera position, so the first volumes carry no distance falloff.
        float x = game.camera.position.x;
        float y = game.camera.position.y;
        game.effectsVolume = 0.5f;
        game.masterVolume = 0.8f;
        assertTrue(game.playSound("player_step_hard", x, y));
        assertFalse(game.playSound("player_step_hard", x, y), "the same sound within 14 ms");
        assertFalse(game.playSound("pickup_item", x, y), "any other sound within 10 ms");
        assertTrue(game.playSound("explosion_grenade", x, y), "explosions skip the cooldowns");
        assertTrue(game.playSound("explosion_grenade", x, y));
        Thread.sleep(20);
        assertTrue(game.playSound("player_step_hard", x, y));
        assertEquals(List.of("player_step_hard", "explosion_grenade", "explosion_grenade", "player_step_hard"), audio.ids());
        // 0.24 x 0.5 x 0.8 = 0.096 for the first recorded play.
        assertEquals(0.24f * 0.5f * 0.8f, audio.plays.get(0).volume, 1e-6f, "tier x effects x master at the listener");
        assertTrue(game.playSound("explosion_smoke", x + 84f, y));
        // 0.03 x 0.5 x 0.8 = 0.012; index 4 is the fifth recorded play.
        assertEquals(0.03f * 0.5f * 0.8f, audio.plays.get(4).volume, 1e-6f, "the falloff floor 84 cells away");

        // The adapter the weapon effects use: an electric grenade layers the arc at pitch 0.82.
        SoundEffects.playExplosion(ProjectileType.ELECTRIC_GRENADE, x, y, game.soundAdapter);
        // The adapter records plays 5 and 6: the mine explosion, then the arc layered on it.
        assertEquals(List.of("explosion_mine", "electric_arc"), audio.ids().subList(5, 7));
        assertEquals(0.82f, audio.plays.get(6).pitch);

        // A zero effects volume and disabled effects both refuse the play; refused calls record
        // nothing, so the log stays at 7.
        game.effectsVolume = 0f;
        assertFalse(game.playSound("explosion_grenade", x, y));
        game.effectsVolume = 1f;
        game.effectsEnabled = false;
        assertFalse(game.playSound("explosion_grenade", x, y));
        assertFalse(game.playWithPitch("electric_arc", x, y, true, 0.82f));
        assertEquals(7, audio.plays.size());
    }
}
