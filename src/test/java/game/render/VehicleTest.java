/*
 * Drives vehicles through Game.update at a fixed 60 fps step with scripted input. The MockInput
 * installed per test answers from three sets: keys held, keys just pressed this frame, and mouse
 * buttons held. A RecordingAudio captures the sound ids that are played. frames advances the game
 * and empties the just-pressed set after each step, which tap uses to make a one-frame key press.
 * Each test spawns or mounts its own vehicle, since setup removes the world's vehicles. It then
 * checks positions, the vehicle's fields, game.vehicleStatus, projectiles, tiles or a save round
 * trip.
 */
package game.render;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Vehicles as Game.update steps them: enter, drive, fire, repair, hazards, world slots. */
class VehicleTest {
    /**
     * One frame at 60 fps, so 60 frames are one game second in the tests below.
     */
    private static final float DT = 1f / 60f;
    /**
     * Keys held down; together with pressed (just pressed, for one frame) and buttons (mouse
     * buttons held), these sets are all that the mocked input reports.
     */
    private final Set<Integer> held = new HashSet<>();
    private final Set<Integer> pressed = new HashSet<>();
    private final Set<Integer> buttons = new HashSet<>();
    /**
     * Installed as Gdx.audio for each test; its plays list is cleared before a check, and ids()
     * gives the sounds played since then.
     */
    private final RecordingAudio audio = new RecordingAudio();
    private Input realInput;
    private Audio realAudio;
    private Game game;

    @BeforeAll
    static void startBackend() {
        TestArena.startBackend();
    }

    @BeforeEach
    void newGame() {
        // The real input and audio are kept so that stop can put them back, because the Gdx fields
        // are static and the mocks would otherwise outlive this class.
        realInput = Gdx.input;
        realAudio = Gdx.audio;
        Gdx.input = new MockInput() {
            @Override public boolean isKeyPressed(int key) { return held.contains(key); }
            @Override public boolean isKeyJustPressed(int key) { return pressed.contains(key); }
            @Override public boolean isButtonPressed(int button) { return buttons.contains(button); }
        };
        Gdx.audio = audio;
        game = TestArena.newGame(1L);
        // At most 600 frames (ten game seconds) for the player to land; the loop ends on the first
        // frame with onGround set, and the assert fails setup if that never happens.
        for (int i = 0; i < 600 && !game.player.onGround; i++) {
            frames(1);
        }
        assertTrue(game.player.onGround);
        // Only the vehicles a test makes.
        game.entities.removeIf(e -> e.kind == EntityType.VEHICLE);
    }

    @AfterEach
    void stop() {
        // Each test gets a fresh game from newGame, so the old one is disposed here before the
        // real Gdx fields return.
        game.dispose();
        Gdx.input = realInput;
        Gdx.audio = realAudio;
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.update(DT);
            // Clearing after every update means a key put in pressed counts as just pressed only
            // on the first frame of a frames call.
            pressed.clear();
        }
    }

    /**
     * The key is held and just pressed for exactly one frame. It is released after that frame, so
     * the next frames call sees it up.
     */
    private void tap(int key) {
        pressed.add(key);
        held.add(key);
        frames(1);
        held.remove(key);
    }

    private void loadAround(float x, float y) {
        // Same 32-cell chunk maths as TestArena. The loops load a 5 by 5 block of chunks, which
        // covers at least 64 cells on every side of the point.
        int cx = Math.floorDiv((int) Math.floor(x), 32);
        int cy = Math.floorDiv((int) Math.floor(y), 32);
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                game.world.loadChunkNow(cx + dx, cy + dy);
            }
        }
    }

    /** 0 microcraft, 1 earthdrill, 2 mech, 3 hover tank, 4 sub pod, where the player stands. */
    private GameObject spawnHere(int type) {
        loadAround(game.player.getCenterX(), game.player.y);
        // The vehicle appears at the player's centre x and feet y. assertNotNull fails the test if
        // spawnVehicle returns nothing for that spot.
        GameObject vehicle = game.spawnVehicle(type, game.player.getCenterX(), game.player.y);
        assertNotNull(vehicle);
        return vehicle;
    }

    private GameObject mount(int type) {
        GameObject vehicle = spawnHere(type);
        // keyCodes[4] is the key the assertion calls E. The five frames after mounting let the
        // vehicle settle before tests read it.
        tap(game.keyCodes[4]);
        assertSame(vehicle, game.mountedVehicle(), "E gets in");
        frames(5);
        return vehicle;
    }

    @Test
    void enterDriveAndLeave() {
        // Type 3 is the hover tank. Its scoreTime is read as the fuel level, which one second of
        // driving must lower.
        GameObject tank = mount(3);
        assertEquals(game.player.getCenterX(), tank.x, 0.01f, "the tank sits under the player");
        float startX = game.player.getCenterX();
        float fuel = tank.scoreTime;
        // keyCodes[1], held for 60 frames (one second), must carry the player more than 3 cells
        // right, with the tank's x still within 0.01 of the player's centre.
        held.add(game.keyCodes[1]);
        frames(60);
        held.clear();
        assertTrue(game.player.getCenterX() > startX + 3f, "it drives right");
        assertEquals(game.player.getCenterX(), tank.x, 0.01f, "and stays under the player");
        assertTrue(tank.scoreTime < fuel, "driving burns fuel");
        VehicleReports.Status status = game.vehicleStatus;
        // The tank shows the health, ammo, fuel and pressure rows but not the safe-depth row. Its
        // modeLabel is compared exactly as given.
        assertTrue(status.showHealth && status.showAmmo && status.showFuel && status.showPressure && !status.showSafeDepth);
        assertEquals("EN", status.modeLabel);
        // A second tap of the mount key gets out. After 30 more frames, the empty tank must still
        // be in game.entities.
        tap(game.keyCodes[4]);
        assertNull(game.mountedVehicle(), "E gets out");
        frames(30);
        assertTrue(game.entities.contains(tank), "the tank stays parked");
    }

    @Test
    void eBesideAVehicleAndAChestGoesToTheSeatOnly() {
        Player p = game.player;
        // The chest goes 1.5 cells right of the player before the tank is mounted, so the mounting
        // press has both a vehicle and a chest in reach.
        game.spawnEntity(EntityType.LOOT_CHEST, p.getCenterX() + 1.5f, p.y, 2.1f, 1.7f, 1);
        GameObject tank = mount(3);
        assertFalse(game.chestOpen(), "the E that got in opens nothing");
        tap(game.keyCodes[4]);
        assertNull(game.mountedVehicle());
        assertFalse(game.chestOpen(), "seated, E only leaves");
        // With the tank removed by hand, the chest is the only thing left in reach. Thirty frames
        // pass before the next tap opens it.
        game.entities.remove(tank);
        frames(30);
        tap(game.keyCodes[4]);
        assertTrue(game.chestOpen(), "on foot with no vehicle in reach, E opens the chest");
    }

    @Test
    void mechJetsOverheatAndRefill() {
        GameObject mech = mount(2);
        assertTrue(game.vehicleStatus.showSafeDepth, "the JP row");
        // Aim 30 cells right with no key held. After 30 settling frames, 60 more must leave
        // scoreTime unchanged to the last bit.
        game.pointerX = mech.x + 30f;
        frames(30);
        float fuel = mech.scoreTime;
        frames(60);
        assertEquals(fuel, mech.scoreTime, 0f, "standing still burns no fuel, wherever the aim");
        int health = game.player.health;
        // SPACE is held for the whole loop, but because frames clears pressed, only the loop's
        // first frame sees it as just pressed.
        held.add(Input.Keys.SPACE);
        pressed.add(Input.Keys.SPACE);
        float groundY = game.player.y;
        float top = groundY;
        boolean overheated = false;
        // Runs up to 300 frames (five seconds), stopping when showDepthForeman turns on; the test
        // takes that flag as the overheat lockout. top records the highest feet y, which must pass
        // the ground by more than 4 cells.
        for (int i = 0; i < 300 && !overheated; i++) {
            frames(1);
            top = Math.max(top, game.player.y);
            overheated = game.vehicleStatus.showDepthForeman;
        }
        held.clear();
        assertTrue(top > groundY + 4f, "the jets lift the mech");
        assertTrue(overheated, "holding jump burns the jets dry into the overheat lockout");
        // 400 frames (about 6.7 s) for the mech to drop, land and cool. The pilot's health must
        // equal its value from before the jump, the lockout flag must be off, and overdriveRatio
        // must be above 0.9.
        frames(400);
        assertEquals(health, game.player.health, "the overheated mech's drop does not hurt its pilot");
        assertFalse(game.vehicleStatus.showDepthForeman);
        assertTrue(game.vehicleStatus.overdriveRatio > 0.9f, "the jets are full again");
    }

    @Test
    void submarineLosesThrottleOutOfWater() {
        GameObject pod = mount(4);
        // Type 4 is the sub pod. On land, 40 frames of W may raise it by no more than 0.05 cells,
        // and 20 frames of BACK with the pointer 15 cells right must leave game.projectiles empty.
        assertEquals("PR", game.vehicleStatus.modeLabel);
        assertFalse(game.vehicleStatus.showPressure, "no OH row on the pod");
        float y = game.player.y;
        held.add(Input.Keys.W);
        frames(40);
        held.clear();
        assertTrue(game.player.y <= y + 0.05f, "W does not lift the pod on land");
        game.pointerX = pod.x + 15f;
        game.pointerY = pod.y + 1f;
        buttons.add(Input.Buttons.BACK);
        frames(20);
        buttons.clear();
        assertTrue(game.projectiles.isEmpty(), "no torpedo on land");
    }

    @Test
    void submarineHoldsDepthAndFiresTorpedoesUnderWater() {
        int px = (int) game.player.getCenterX();
        int baseY = (int) game.player.y;
        // Centred on baseY + 16, the middle of the pool, so every cell written below lies in a
        // loaded chunk.
        loadAround(px, baseY + 16);
        // A basin 35 cells wide (px - 17 to px + 17) and 18 rows tall (baseY + 8 to baseY + 25).
        // Bedrock forms both side columns and the bottom row, water fills the rest, and the top is
        // open. With baseY 40, bedrock lies on row 48 and water fills rows 49 to 65.
        for (int y = baseY + 8; y < baseY + 26; y++) {
            for (int x = px - 17; x <= px + 17; x++) {
                boolean wall = x == px - 17 || x == px + 17 || y == baseY + 8;
                game.world.replaceTile(x, y, wall ? Material.BEDROCK.id : Material.WATER.id);
            }
        }
        // nudge moves by an offset, so this sets the feet to exactly baseY + 12. The pod spawns
        // one row lower at baseY + 11, inside the water.
        game.player.nudge(0f, baseY + 12 - game.player.y);
        GameObject pod = game.spawnVehicle(4, game.player.getCenterX(), baseY + 11f);
        tap(game.keyCodes[4]);
        assertSame(pod, game.mountedVehicle());
        frames(30);
        assertTrue(game.isVehicleSubmerged(pod));
        float depth = game.player.y;
        frames(60);
        // After 30 settling frames, 60 more frames with no input may move the pod by at most 2
        // cells.
        assertEquals(depth, game.player.y, 2f, "the pod holds its depth");
        held.add(Input.Keys.W);
        frames(20);
        held.clear();
        assertTrue(game.player.y > depth + 0.5f, "under water W lifts it");
        game.pointerX = pod.x + 12f;
        game.pointerY = pod.y + 1f;
        // Two frames of BACK must make exactly one projectile, a torpedo. Afterwards scoreTime
        // must sit below rangeX, which the test reads as the pod's full value.
        buttons.add(Input.Buttons.BACK);
        frames(2);
        buttons.clear();
        assertEquals(1, game.projectiles.size());
        assertEquals(ProjectileType.TORPEDO, game.projectiles.get(0).type);
        assertTrue(pod.scoreTime < pod.rangeX, "the torpedo and the dive cost pressure");
        int health = game.player.health;
        // 500 frames (over eight seconds) submerged must leave the rider's health unchanged.
        frames(500);
        assertEquals(health, game.player.health, "its rider breathes the pod's O2, not the water");
    }

    @Test
    void gunsFireFromTheAmmoPool() {
        GameObject tank = mount(3);
        int ammo = tank.kills;
        // An enemy of NPC type 3, 6 cells right of the tank. Its health is set to 1, so the first
        // hit kills it and is credited to the hover gun.
        GameObject raider = game.spawnNpc(3, tank.x + 6f, tank.y, Faction.ENEMY, 1L);
        raider.health = 1;
        game.pointerX = tank.x + 20f;
        game.pointerY = tank.y + 2f;
        // BACK is held for 30 frames with the aim 20 cells right. kills is read as the ammo pool
        // and must drop.
        buttons.add(Input.Buttons.BACK);
        frames(30);
        buttons.clear();
        assertTrue(tank.kills < ammo, "rounds come out of the pool");
        assertFalse(game.bullets.isEmpty(), "as shots");
        assertEquals(1, game.weaponStats.hoverGunCount, "the raider they killed counts for the hover gun");
        assertEquals(0, game.weaponStats.mechGunCount);
        assertTrue(game.vehicleStatus.ammoRatio < 1f);
        // Setting kills to 0 empties the pool. After 30 idle frames the plays are cleared, so only
        // sounds from the 5 frames of FORWARD are checked.
        tank.kills = 0;
        frames(30);
        audio.plays.clear();
        buttons.add(Input.Buttons.FORWARD);
        frames(5);
        buttons.clear();
        assertTrue(audio.ids().contains("weapon_empty"), "button 5 on an empty pool clicks");
    }

    @Test
    void earthdrillBitesCells() {
        GameObject drill = mount(1);
        drill.stackLimit = 1;
        // The target cell is 55% across and 44% up the drill's box. It is set to stone and aimed
        // at its centre, and two frames of BACK must leave it EMPTY.
        int bx = (int) Math.floor(drill.x + drill.width * 0.55f);
        int by = (int) Math.floor(drill.y + drill.height * 0.44f);
        game.world.replaceTile(bx, by, Material.STONE.id);
        game.pointerX = bx + 0.5f;
        game.pointerY = by + 0.5f;
        buttons.add(Input.Buttons.BACK);
        frames(2);
        buttons.clear();
        assertEquals(Material.EMPTY.id, game.world.getTile(bx, by));
        assertTrue(drill.scoreTime < drill.rangeX, "drilling costs fuel");
    }

    @Test
    void toolboxRepairsWithNumberAndSound() {
        // The mech is spawned, not mounted, so the toolbox is used on foot. Removing 60 health
        // leaves room for a repair.
        GameObject mech = spawnHere(2);
        mech.health -= 60;
        int before = mech.health;
        game.player.hotbar.setItem(0, new ItemStack(Item.TOOLBOX, 1));
        game.player.hotbar.setSelectedSlot(0);
        game.pointerX = mech.x;
        game.pointerY = mech.y + mech.height * 0.5f;
        audio.plays.clear();
        int texts = game.floatingTexts.size();
        // LEFT held for 60 frames (one second) must add exactly 28 health, a new floating text and
        // a "tool_pickaxe" sound.
        buttons.add(Input.Buttons.LEFT);
        frames(60);
        buttons.clear();
        assertEquals(before + 28, mech.health, "one mech repair step in a second (18 ticks)");
        assertTrue(game.floatingTexts.size() > texts, "the number");
        assertTrue(audio.ids().contains("tool_pickaxe"), "the sound");
    }

    @Test
    void hazardsDamageVehiclesAndWrecksThrowTheRiderOut() {
        GameObject drill = spawnHere(1);
        int hull = drill.health;
        // Lava goes on the three cells from x - 1 to x + 1 in row floor(y + 0.5). Thirty frames
        // there must lower the drill's health.
        for (int x = (int) (drill.x - 1); x <= (int) (drill.x + 1); x++) {
            game.world.replaceTile(x, (int) Math.floor(drill.y + 0.5f), Material.LAVA.id);
        }
        frames(30);
        assertTrue(drill.health < hull, "lava burns the hull");
        game.entities.remove(drill);
        GameObject tank = spawnHere(3);
        tap(game.keyCodes[4]);
        assertSame(tank, game.mountedVehicle());
        // The damage equals the tank's remaining health. Two frames later the rider must be out
        // and the wreck gone from game.entities.
        game.damageVehicle(tank, tank.health, tank.x, tank.y);
        frames(2);
        assertNull(game.mountedVehicle());
        assertFalse(game.entities.contains(tank), "the wreck is gone");
    }

    @Test
    void vehiclesWaitInTheWorld() {
        int land = 0;
        int pods = 0;
        // Each step moves the player 96 cells (three chunks) right, for up to 40 steps, stopping
        // once a land vehicle and a pod have both been seen.
        for (int step = 0; step < 40 && (land == 0 || pods == 0); step++) {
            game.player.nudge(96f, 0f);
            float x = game.player.getCenterX();
            loadAround(x, game.world.getLayer((int) x));
            // The feet go 6 cells above getLayer for that column, and 3 frames let the fresh
            // chunks add their entities.
            game.player.nudge(0f, game.world.getLayer((int) x) + 6 - game.player.y);
            frames(3);
            for (GameObject e : game.entities) {
                // Only those in the chunks just loaded (farther ones may lie in unloaded cells).
                if (e.kind == EntityType.VEHICLE && Math.abs(e.x - x) < 48f) {
                    // The vehicle's type comes from passing its depth field to
                    // VehicleTypes.typeOf.
                    boolean pod = VehicleTypes.typeOf(e.depth) == VehicleType.SUBMARINE_POD;
                    boolean wet = false;
                    // A pod is checked over its whole height; any other vehicle is checked only
                    // from floor(y) up to y + 1, not inclusive. A vehicle at y 20.3 tests rows 20
                    // and 21. One liquid cell makes it wet.
                    for (int y = (int) Math.floor(e.y); y < e.y + (pod ? e.height : 1f); y++) {
                        wet |= Material.fromId(game.world.getTile((int) Math.floor(e.x), y)).isLiquid();
                    }
                    assertEquals(pod, wet, "a sub pod floats on water, the others stand on dry ground");
                    if (pod) pods++;
                    else land++;
                }
            }
        }
        assertTrue(land > 0 && pods > 0);
    }

    @Test
    void aLoadedRunRollsNoChunkTwice() {
        // The chunks around the player are loaded now, whatever the loader threads got to, and roll;
        // their world vehicles are taken away, as if they had been driven off.
        loadAround(game.player.getCenterX(), game.player.y);
        frames(1);
        game.entities.removeIf(e -> e.kind == EntityType.VEHICLE);
        // The keys of vehicleLedger are compared with chunk keys from ChunkManager.packKey. A copy
        // is taken so it survives the game being replaced.
        Set<Long> rolled = new HashSet<>(game.vehicleLedger.keySet());
        assertFalse(rolled.isEmpty());
        // The console's save and load: SaveFile with Game's save data, then Game.fromSave as MainApp does.
        String path = "target/vehicle-test-save.json";
        // The save is written under target/. The first game is disposed before the reload so only
        // one runs, and stop disposes the reloaded one.
        SaveFile.writeSave(path, game.buildSaveData());
        game.dispose();
        game = Game.fromSave(SaveFile.readSave(path), StartupConfigs.loadConfigs(null));
        assertTrue(game.vehicleLedger.keySet().containsAll(rolled), "the rolled chunks are kept");
        frames(3);
        // Each vehicle's chunk is found with the same floorDiv by 32. No vehicle may stand in a
        // chunk that was rolled before the save.
        assertTrue(game.entities.stream().noneMatch(e -> e.kind == EntityType.VEHICLE
            && rolled.contains(ChunkManager.packKey(Math.floorDiv((int) e.x, 32), Math.floorDiv((int) e.y, 32)))),
            "and get no vehicle again");
    }
}
