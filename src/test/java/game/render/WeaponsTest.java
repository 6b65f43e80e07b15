/*
 * Runs the game headlessly and drives it through a fake mouse, one frame at a time. Before each
 * test, Gdx.graphics, Gdx.input and Gdx.audio are swapped for mocks: the input mock reads the
 * pointer and the left button from this class's fields. The setup then builds a game on a stone
 * floor. The helpers aim the pointer by projecting a cell centre through the camera, put an item
 * in hotbar slot 0 and advance Game.update while the button is up or down. The tests then check
 * tiles, carried counts, weapon state, entities and recorded sounds. The mocks read those fields
 * on every call, so each step sets them before calling frames.
 */
package game.render;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.math.Vector3;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The mouse uses the selected hotbar item through ScreenController as Game joins it: tools,
 * placing, guns, throwables, blasts, mines, turrets and drones, in a stone arena with open air.
 */
class WeaponsTest {
    /**
     * One frame at 60 Hz; frame counts convert to seconds through it, so 120 frames is 2 s.
     */
    private static final float DT = 1f / 60f;
    /**
     * The window size the mock graphics reports; with a viewport of W/6 by H/6 the camera spans
     * 200 by 120 world units.
     */
    private static final int W = 1200;
    private static final int H = 720;
    /**
     * Installed as Gdx.audio; tests clear its plays and read its ids to check which sounds a step
     * played.
     */
    private final RecordingAudio audio = new RecordingAudio();
    private Graphics realGraphics;
    private Input realInput;
    private Audio realAudio;
    private Game game;
    /**
     * The player's column, and the row just below its feet where the floor is laid.
     */
    private int px;
    private int floorY;
    /**
     * Read by the input mock; frames sets down on every step and clears justDown after the first,
     * so a fresh press lasts one frame.
     */
    private boolean down;
    private boolean justDown;
    /**
     * Window pixels with y down, as Gdx.input reports them.
     */
    private int mouseX;
    private int mouseY;

    @BeforeAll
    static void startBackend() {
        TestArena.startBackend();
    }

    @BeforeEach
    void newGame() {
        // The real backends are saved so stop can put them back for later tests.
        realGraphics = Gdx.graphics;
        realInput = Gdx.input;
        realAudio = Gdx.audio;
        Gdx.graphics = new MockGraphics() {
            @Override public int getWidth() { return W; }
            @Override public int getHeight() { return H; }
        };
        Gdx.input = new MockInput() {
            @Override public int getX() { return mouseX; }
            @Override public int getY() { return mouseY; }
            // Only the left button ever reads as pressed.
            @Override public boolean isButtonPressed(int button) { return button == Input.Buttons.LEFT && down; }
            @Override public boolean isButtonJustPressed(int button) { return button == Input.Buttons.LEFT && justDown; }
        };
        Gdx.audio = audio;
        // PEACEFUL: no NPCs spawn into the open test field and shoot the player while the weapons are tried.
        game = TestArena.newGame(1L);
        // render sets the viewport; it needs GL, so it is set here as render would for this window.
        game.camera.viewportWidth = W / 6f;
        game.camera.viewportHeight = H / 6f;
        // floor of the centre gives the column, and floor(y) - 1 gives the row under the feet.
        px = (int) Math.floor(game.player.getCenterX());
        floorY = (int) Math.floor(game.player.y) - 1;
        TestArena.stoneFloor(game, px, floorY, 60, 12, 110);
        // Carried counts then start from zero, so each assertion counts only what the test gave or
        // gained.
        TestArena.emptyInventory(game.player);
        // Ten released frames let the game settle; justDown is still false, so nothing is used.
        frames(10, false);
    }

    @AfterEach
    void stop() {
        // The game is disposed while the mocks are still installed, and only then are the real
        // backends restored.
        game.dispose();
        Gdx.graphics = realGraphics;
        Gdx.input = realInput;
        Gdx.audio = realAudio;
    }

    private Material cell(int x, int y) {
        return Material.fromId(game.world.getTile(x, y));
    }

    /**
     * Both corners are inclusive, so 0..2 by 0..1 checks 6 cells.
     */
    private int emptyCells(int x0, int y0, int x1, int y1) {
        int count = 0;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                if (cell(x, y) == Material.EMPTY) {
                    count++;
                }
            }
        }
        return count;
    }

    private void hold(Item item, int count) {
        // Overwrites slot 0 and selects it, so count is the whole stack held.
        game.player.hotbar.setItem(0, new ItemStack(item, count));
        game.player.hotbar.setSelectedSlot(0);
    }

    private int carried(Item item) {
        // Counts the whole hotbar, so ammo kept in slot 1 is included.
        return game.player.hotbar.countItem(item);
    }

    /** The pointer over the centre of a cell, in window pixels with y down. */
    private void aim(int tileX, int tileY) {
        // Updated first so project uses the camera's current position after the player or world
        // moved.
        game.camera.update();
        // With the viewport 0, 0, W, H, project returns window pixels with y up; the 0.5 offsets
        // aim at the cell's centre.
        Vector3 v = game.camera.project(new Vector3(tileX + 0.5f, tileY + 0.5f, 0f), 0, 0, W, H);
        mouseX = Math.round(v.x);
        // Flipped to y down: a projected y of 700 gives mouseY 20, near the top.
        mouseY = Math.round(H - v.y);
    }

    private void frames(int count, boolean held) {
        for (int i = 0; i < count; i++) {
            down = held;
            game.camera.update();
            game.update(DT);
            // Cleared after each update, so only the first frame of a call can see a fresh press.
            justDown = false;
        }
    }

    /** Press (one frame held and just pressed), hold for more frames, then release. */
    private void press(int heldFrames) {
        // press(0) gives one pressed frame and one released frame; press(60) holds for 61 frames,
        // about one second.
        justDown = true;
        frames(1 + heldFrames, true);
        frames(1, false);
    }

    private int count(EntityType kind) {
        int n = 0;
        for (GameObject entity : game.entities) {
            if (entity.kind == kind) {
                n++;
            }
        }
        return n;
    }

    /**
     * A pickaxe press breaks the stone at px+3 in one click and carries one stone item. Bedrock, a
     * cell 20 columns away and stone under a shovel all stay; dirt under the shovel is dug.
     */
    @Test
    void toolsDigTheCellsTheyMayCutIntoTheInventory() {
        hold(Item.PICKAXE, 1);
        aim(px + 3, floorY);
        press(0);
        assertEquals(Material.EMPTY, cell(px + 3, floorY));
        assertEquals(1, carried(Item.fromTile(Material.STONE)), "the mined stone is carried");

        game.world.replaceTile(px - 3, floorY, Material.BEDROCK.id);
        aim(px - 3, floorY);
        press(0);
        assertEquals(Material.BEDROCK, cell(px - 3, floorY), "bedrock is never dug");
        aim(px + 20, floorY);
        press(0);
        assertEquals(Material.STONE, cell(px + 20, floorY), "out of reach");
        hold(Item.SHOVEL, 1);
        aim(px + 4, floorY);
        press(0);
        assertEquals(Material.STONE, cell(px + 4, floorY), "a shovel cuts soft cells only");
        game.world.replaceTile(px + 4, floorY, Material.DIRT.id);
        // Twenty released frames pass between the refused shovel swing and the next press at the
        // same aim.
        frames(20, false);
        press(0);
        assertEquals(Material.EMPTY, cell(px + 4, floorY));
    }

    @Test
    void materialsGoIntoFreeCellsAtTheCursor() {
        hold(Item.DIRT, 3);
        // floorY+2 is open air above the floor, so the placement uses one of the three dirt.
        aim(px + 3, floorY + 2);
        press(0);
        assertEquals(Material.DIRT, cell(px + 3, floorY + 2));
        assertEquals(2, carried(Item.DIRT));
        aim(px + 3, floorY);
        press(0);
        // The cell above the floor in the player's own column is refused.
        aim(px, floorY + 1);
        press(0);
        assertEquals(Material.STONE, cell(px + 3, floorY), "a taken cell stays");
        assertEquals(Material.EMPTY, cell(px, floorY + 1), "not into the player");
        // Still 2: neither refused placement took an item.
        assertEquals(2, carried(Item.DIRT));
    }

    @Test
    void gunFiresAtItsCooldownEmptiesAndReloadsFromCarriedAmmo() {
        hold(Item.PISTOL, 1);
        // The ammo goes to slot 1, so the pistol in slot 0 stays selected.
        game.player.hotbar.setItem(1, new ItemStack(Item.PISTOL_AMMO, 20));
        WeaponState pistol = game.weaponStates.get(WeaponType.SHOOT_PISTOL);
        assertEquals(12, pistol.ammo);
        aim(px + 30, floorY + 6);
        press(0);
        assertEquals(11, pistol.ammo);
        assertFalse(game.bullets.isEmpty());
        // One second held: one shot per cooldown (recoil seconds), never more.
        float cooldown = WeaponTable.buildWeaponStats().get(WeaponType.SHOOT_PISTOL).recoil;
        // The shots fired in 60 held frames are counted from the 11 left after the first press.
        justDown = true;
        frames(60, true);
        int fired = 11 - pistol.ammo;
        // The lower bound shows that held fire repeats. The upper bound allows one shot per
        // cooldown plus one; a recoil of 0.25 s would allow at most 5.
        assertTrue(fired >= 2 && fired <= Math.ceil(1f / cooldown) + 1, "shots in one second: " + fired);
        // Three cycles: 12 of the 20 carried are loaded, leaving 8; then the last 8 are loaded;
        // then nothing is left to load.
        emptyAndReload(pistol);
        assertEquals(12, pistol.ammo, "the reload took 12 of the 20 carried");
        assertEquals(8, carried(Item.PISTOL_AMMO));
        emptyAndReload(pistol);
        assertEquals(8, pistol.ammo, "the last 8");
        assertEquals(0, carried(Item.PISTOL_AMMO));
        emptyAndReload(pistol);
        assertEquals(0, pistol.ammo);
        frames(60, false);
        assertTrue(game.bullets.isEmpty(), "shots time out");
        // Cleared so that only the sounds of the next press are checked.
        audio.plays.clear();
        press(0);
        assertTrue(game.bullets.isEmpty());
        assertTrue(audio.ids().contains("weapon_empty"), audio.ids().toString());
    }

    @Test
    void theRifleAndTheSniperEachPlayTheirOwnShotSound() {
        // Aim first: it depends only on the camera, not on the held item.
        aim(px + 30, floorY + 6);
        hold(Item.RIFLE, 1);
        press(0);
        assertTrue(audio.ids().contains("gun_rifle_shot"), audio.ids().toString());
        audio.plays.clear();
        hold(Item.SNIPER_RIFLE, 1);
        // The rifle's fire cooldown runs out first.
        frames(60, false);
        press(0);
        assertTrue(audio.ids().contains("gun_sniper_shot"), audio.ids().toString());
    }

    @Test
    void aClickOnTheInventoryButtonFiresNothingThoughTheButtonMovesAwayDuringThePress() {
        hold(Item.PISTOL, 1);
        WeaponState pistol = game.weaponStates.get(WeaponType.SHOOT_PISTOL);
        // The HUD is made as large as the window, so HUD coordinates equal window pixels with y
        // flipped.
        game.hudWidth = W;
        game.hudHeight = H;
        for (boolean open : new boolean[]{true, false}) {
            frames(1, false);
            // Read after one frame so the bounds match the panel's current open or closed layout.
            Rect button = game.inventoryPanel.layout.primaryBounds;
            game.hudMouseX = Math.round(button.x + button.width / 2f);
            game.hudMouseY = Math.round(button.y + button.height / 2f);
            mouseX = game.hudMouseX;
            // The HUD y counts up and the mouse y counts down, so one is H minus the other.
            mouseY = H - game.hudMouseY;
            // Seven held frames while the panel toggles and the button moves away; the ammo must
            // stay at 12.
            press(6);
            assertEquals(open, game.inventoryOpen);
            assertEquals(12, pistol.ammo, "the press the button took fires nothing");
        }
        aim(px + 30, floorY + 6);
        // The HUD pointer follows the world aim, so this click lands off the panel.
        game.hudMouseX = mouseX;
        game.hudMouseY = H - mouseY;
        press(0);
        assertEquals(11, pistol.ammo, "a click in the world still fires");
    }

    /** Fire held until the magazine is empty and the next pull starts the reload, then wait it out. */
    private void emptyAndReload(WeaponState state) {
        justDown = true;
        // && binds tighter than ||, so fire is held while rounds remain, or while the weapon is
        // ready and ammo is carried so the next pull starts a reload. The loop stops at 600 frames
        // (10 s).
        for (int i = 0; i < 600 && (state.ammo > 0 || state.cooldown <= 0f && carried(Item.PISTOL_AMMO) > 0); i++) {
            frames(1, true);
        }
        assertEquals(0, state.ammo);
        // Waits out the reload time in frames plus 5; a 1.5 s reload would wait 95 frames.
        frames(Math.round(WeaponTable.buildWeaponStats().get(WeaponType.SHOOT_PISTOL).reloadTime * 60f) + 5, false);
    }

    @Test
    void onlyPenetratingShotsPassAWall() {
        // A stone wall two cells thick stands at px+8..px+9, between the player and the target at
        // px+14.
        TestArena.fill(game, px + 8, floorY + 1, px + 9, floorY + 8, Material.STONE);
        GameObject can = game.spawnEntity(EntityType.CONTAINER, px + 14.5f, floorY + 1.02f, 1f, 1.2f,
            FluidStateUtil.packFluid(1, Material.WATER, 0, 3));
        // 500 health makes any hit show without destroying the container.
        can.health = 500;
        hold(Item.PISTOL, 1);
        aim(px + 14, floorY + 1);
        press(0);
        frames(30, false);
        assertEquals(500, can.health, "the pistol shot stops in the stone");

        hold(Item.EM_PENETRATOR, 1);
        // The darts go to slot 1 as the penetrator's ammo.
        game.player.hotbar.setItem(1, new ItemStack(Item.PENETRATOR_DARTS, 10));
        press(0);
        frames(30, false);
        assertTrue(can.health < 500, "the dart passes the stone and hits");
    }

    @Test
    void heldThrowChargesAndTheFuseOrContactSetsOffTheBlast() {
        hold(Item.GRENADE, 3);
        aim(px + 14, floorY + 4);
        press(0);
        Projectile quick = game.projectiles.get(0);
        // The speed of a tap throw, used as the baseline the charged throw must beat by 30%.
        float quickSpeed = (float) Math.hypot(quick.velocityX, quick.velocityY);
        frames(120, false);
        assertTrue(game.projectiles.isEmpty(), "the grenade's timer ran out");
        press(60);
        Projectile charged = game.projectiles.get(0);
        assertTrue(Math.hypot(charged.velocityX, charged.velocityY) > quickSpeed * 1.3f, "holding charges the throw");
        // Three grenades, two thrown.
        assertEquals(1, carried(Item.GRENADE));
        // Weapons.json gives the grenade a 0.95 s timer: it lies on the floor before going off.
        frames(40, false);
        assertTrue(game.projectiles.contains(charged));
        // Empty cells in a box around and under the floor, counted before the fuse runs out, so
        // that the crater can be measured.
        int before = emptyCells(px - 40, floorY - 12, px + 60, floorY);
        frames(40, false);
        assertFalse(game.projectiles.contains(charged));
        assertTrue(emptyCells(px - 40, floorY - 12, px + 60, floorY) >= before + 5, "a crater in the stone floor");

        // A molotov goes off where it lands, long before a timer would.
        hold(Item.MOLOTOV, 1);
        aim(px + 6, floorY);
        press(0);
        frames(30, false);
        assertTrue(game.projectiles.isEmpty());
        boolean burning = false;
        // A strip from px to px+14, one to four rows above the floor, is searched for fire.
        for (int x = px; x <= px + 14; x++) {
            for (int y = floorY + 1; y <= floorY + 4; y++) {
                burning |= cell(x, y) == Material.FIRE;
            }
        }
        assertTrue(burning, "the molotov set fire");
    }

    @Test
    void placedChargesBlowUpByFuseOrRemoteAndHurtThePlayerNearby() {
        hold(Item.DYNAMITE, 2);
        aim(px + 5, floorY + 1);
        press(0);
        // Dynamite is counted as a MINE entity.
        assertEquals(1, count(EntityType.MINE));
        assertEquals(1, carried(Item.DYNAMITE));
        int health = game.player.health;
        frames(120, false);
        // 120 frames is 2 s, under the fuse; 40 more reach about 2.67 s, past it.
        assertEquals(1, count(EntityType.MINE), "the 2.4 s fuse still burns");
        frames(40, false);
        assertEquals(0, count(EntityType.MINE));
        assertTrue(game.player.health < health, "the blast hurt the player 5 cells away");
        assertTrue(emptyCells(px - 5, floorY - 6, px + 15, floorY) > 0, "crater");
        assertTrue(audio.ids().contains("explosion_grenade"), "dynamite's own sound: " + audio.ids());

        // C4 waits for the remote.
        game.player.health = game.player.getMaxHealth();
        hold(Item.C4, 1);
        aim(px - 10, floorY + 1);
        press(0);
        // Three seconds pass and the charge is still there.
        frames(180, false);
        assertEquals(1, count(EntityType.MINE), "no fuse");
        hold(Item.C4_REMOTE, 1);
        audio.plays.clear();
        press(0);
        frames(10, false);
        assertEquals(0, count(EntityType.MINE));
        assertTrue(audio.ids().contains("explosion_launcher"), "C4's own sound: " + audio.ids());
    }

    @Test
    void eachShotThrowSwingAndPlacedChargeCountsInTheRunRecord() {
        hold(Item.PISTOL, 1);
        aim(px + 30, floorY + 6);
        // Twenty frames between presses give three separate shots.
        for (int i = 0; i < 3; i++) {
            press(0);
            frames(20, false);
        }
        hold(Item.GRENADE, 1);
        press(0);
        hold(Item.PICKAXE, 1);
        aim(px + 3, floorY);
        press(0);
        hold(Item.DYNAMITE, 1);
        aim(px + 5, floorY + 1);
        press(0);
        RunRecord record = game.buildRunRecord();
        Map<String, Integer> uses = new HashMap<>();
        for (WeaponStat stat : record.weapons) {
            uses.put(stat.weaponName, stat.useCount);
        }
        // Map equality also means that no other weapon was recorded.
        assertEquals(Map.of("Pistol", 3, "Grenade", 1, "Pickaxe", 1, "Dynamite", 1), uses);
        assertEquals("Pistol", WeaponStats.describeTopWeapon(record), "the highscores' WEAPON column");
    }

    @Test
    void turretDeploysOncePerSpotAndShootsEnemies() {
        hold(Item.FRIENDLY_TURRET, 1);
        aim(px + 8, floorY + 1);
        press(0);
        assertEquals(1, count(EntityType.TURRET));
        assertEquals(0, carried(Item.FRIENDLY_TURRET));
        assertTrue(game.floatingTexts.stream().anyMatch(t -> "TURRET DEPLOYED".equals(t.text)));
        GameObject turret = game.entities.stream().filter(e -> e.kind == EntityType.TURRET).findFirst().orElseThrow();
        assertEquals(Faction.FRIEND, turret.team);
        // A second kit on the same spot is refused and stays one kit.
        hold(Item.FRIENDLY_TURRET, 1);
        press(0);
        assertEquals(1, count(EntityType.TURRET));
        assertEquals(1, carried(Item.FRIENDLY_TURRET));

        // An ENEMY turret 17 cells past the friendly one serves as the target.
        GameObject enemy = game.spawnEntity(EntityType.TURRET, px + 25.5f, floorY + 1.02f, 1.6f, 1.4f, 0);
        enemy.team = Faction.ENEMY;
        enemy.health = 500;
        frames(120, false);
        assertTrue(enemy.health < 500, "the friendly turret shot the enemy");
    }

    @Test
    void aStationKitSetsUpItsStationAndIsUsedUp() {
        hold(Item.FURNACE_KIT, 2);
        // No aim is set, so the pointer sits at window pixel 0, 0 from the fields' defaults.
        press(0);
        assertEquals(1, count(EntityType.FURNACE));
        assertEquals(1, carried(Item.FURNACE_KIT));
    }

    @Test
    void scoutDroneFliesAndRevealsTheFog() {
        hold(Item.SCOUT_DRONE, 1);
        aim(px + 6, floorY + 8);
        // Held for 11 frames.
        press(10);
        assertEquals(1, count(EntityType.PLAYER_DRONE));
        assertEquals(0, carried(Item.SCOUT_DRONE));
        // Chunks that finish loading meanwhile may add their entities after the drone.
        GameObject drone = game.entities.stream().filter(e -> e.kind == EntityType.PLAYER_DRONE).findFirst().orElseThrow();
        // Sent into the unexplored sky far above the view's revealed circle.
        int explored = game.buildSaveData().tiles.size();
        drone.x = px;
        // 95 rows above the floor, well past the camera's half-height of 60.
        drone.y = floorY + 95f;
        frames(30, false);
        // Half a second of flight must add explored tiles.
        assertTrue(game.buildSaveData().tiles.size() > explored);
    }
}
