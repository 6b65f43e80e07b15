/*
 * Drives a full Game headlessly, frame by frame, to check how NPCs act: spawn rings and kind
 * chances, alert and pursuit, line of sight, movement over terrain, boss squads and medics,
 * friends and traders, kill tallies and loot, and the console spawner. Each test first calls
 * arena, which digs a sealed stone hall around the player and clears stray NPCs. The test then
 * places NPCs with spawn or spawnNpc and moves time on with frames. Audio and input are swapped
 * for recording and mock devices before each test and put back after it. The last two tests call
 * SpawnRules and PathSearch directly, with contexts and grids built by hand.
 */
package game.render;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** NPCs as Game runs them: spawning, notice and pursuit, terrain, squads, friends and traders, kills, the console. */
class NpcTest {
    /**
     * One frame at 60 frames per second; every update in these tests moves time on by this step.
     */
    private static final float DT = 1f / 60f;
    /**
     * Keys the mock input reports as just pressed. frames clears the set after every update, so a
     * key added here fires once.
     */
    private final Set<Integer> pressed = new HashSet<>();
    private final RecordingAudio audio = new RecordingAudio();
    /**
     * The real devices are kept so that stop can put them back for the next test.
     */
    private Audio realAudio;
    private Input realInput;
    private Game game;
    /**
     * The player's cell column and floor row, set by arena; walls and spawn positions are given
     * relative to them.
     */
    private int px;
    private int fy;

    @BeforeAll
    static void startBackend() {
        TestArena.startBackend();
    }

    @BeforeEach
    void fakeDevices() {
        realAudio = Gdx.audio;
        realInput = Gdx.input;
        Gdx.audio = audio;
        // Only isKeyJustPressed is overridden; every other query keeps the answers of MockInput.
        Gdx.input = new MockInput() {
            @Override
            public boolean isKeyJustPressed(int key) {
                return pressed.contains(key);
            }
        };
    }

    @AfterEach
    void stop() {
        // game is still null if a test failed before arena ran.
        if (game != null) {
            game.dispose();
        }
        Gdx.audio = realAudio;
        Gdx.input = realInput;
    }

    /**
     * A new game with the player on a stone floor in a hall open halfWidth cells to either side and
     * 30 high, in solid stone. Enemies spawn 30 to 72 cells to the side, so a narrow hall has none.
     */
    private void arena(Difficulty difficulty, int halfWidth) {
        if (game != null) {
            game.dispose();
        }
        // The fixed seed of 1 makes the terrain and the NPC seeds repeat from run to run.
        game = new Game(1L, Perk.SCAVENGER, difficulty, true, StartupConfigs.loadConfigs(null));
        // The chunks around the hall are left undecorated: no world features (enemies, turrets, mines) in it.
        // The chunks the loader streams in (10 around the player) count as rolled for world vehicles: no vehicle
        // takes an entity id, so the NPCs' ids (and the seeds made from them) do not follow the loader's progress.
        int chunkX = Math.floorDiv((int) game.player.getCenterX(), 32);
        int chunkY = Math.floorDiv((int) game.player.y, 32);
        for (int cx = chunkX - 11; cx <= chunkX + 11; cx++) {
            for (int cy = chunkY - 11; cy <= chunkY + 11; cy++) {
                game.spawnedChunks.add(ChunkManager.packKey(cx, cy));
                // Slot 0 is the one slot the world vehicles roll in.
                game.vehicleLedger.put(ChunkManager.packKey(cx, cy), 0L);
            }
        }
        // Lets the player settle for up to 600 frames, or ten seconds, so that px and fy are taken
        // from where it stands.
        for (int i = 0; i < 600 && !game.player.onGround; i++) {
            frames(1);
        }
        px = (int) Math.floor(game.player.getCenterX());
        fy = (int) Math.floor(game.player.y);
        // Loads every chunk under the area dug below, from 10 rows under the floor to 40 above it
        // and 140 cells to either side, so replaceTile writes into loaded chunks.
        for (int cy = Math.floorDiv(fy - 10, 32); cy <= Math.floorDiv(fy + 40, 32); cy++) {
            for (int cx = Math.floorDiv(px - 140, 32); cx <= Math.floorDiv(px + 140, 32); cx++) {
                game.world.loadChunkNow(cx, cy);
            }
        }
        // Rewrites a block 261 cells wide and 35 high. With halfWidth 26, the open hall is columns
        // px-26 to px+26 and rows fy to fy+29. Everything else is stone, including three rows of
        // floor below.
        for (int x = px - 130; x <= px + 130; x++) {
            for (int y = fy - 3; y <= fy + 31; y++) {
                boolean open = Math.abs(x - px) <= halfWidth && y >= fy && y < fy + 30;
                game.world.replaceTile(x, y, (open ? Material.EMPTY : Material.STONE).id);
            }
        }
        // Puts the player back at rest and grounded on row fy, keeping its x and its health.
        game.player.restoreState(game.player.getCenterX(), fy, 0f, 0f, true, game.player.health);
        // Whatever spawned in the terrain before the hall was dug is now buried.
        game.entities.removeIf(e -> e.kind == EntityType.NPC);
        // Past the 10 ms global cooldown of the sounds so far.
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Sounds made while building the arena are dropped, so each test sees only its own.
        audio.plays.clear();
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.update(DT);
            pressed.clear();
        }
    }

    /**
     * Fills two columns, x and x+1, from the floor up to height cells; a height of 1 makes a
     * one-cell step.
     */
    private void wall(int x, int height) {
        for (int y = fy; y < fy + height; y++) {
            game.world.replaceTile(x, y, Material.STONE.id);
            game.world.replaceTile(x + 1, y, Material.STONE.id);
        }
    }

    /** Spawns one NPC of a console type dx cells beside the player and returns it. */
    private GameObject spawn(String type, float dx) {
        // x is the centre of the player's cell plus dx, and y sits 0.05 above the floor row. The
        // last entity is taken as the new NPC, which holds only if spawnNpcs appends it.
        assertEquals(1, game.spawnNpcs(type, 1, px + 0.5f + dx, fy + 0.05f));
        return game.entities.get(game.entities.size() - 1);
    }

    private void console(String line) {
        // executeCommand runs whatever is in history, so the line has to be appended first.
        game.history.append(line);
        game.executeCommand();
    }

    private String lastReply() {
        return game.consoleLines.get(game.consoleLines.size() - 1);
    }

    private List<GameObject> npcs(Faction team) {
        return game.entities.stream().filter(e -> e.kind == EntityType.NPC && e.team == team).collect(Collectors.toList());
    }

    /**
     * Only the horizontal distance counts; the hall is flat, so NPCs are compared along x.
     */
    private float distanceToPlayer(GameObject e) {
        return Math.abs(e.x - game.player.getCenterX());
    }

    @Test
    void enemiesSpawnAroundThePlayerOnMediumButNeverOnPeacefulOrQuiet() {
        // A halfWidth of 100 opens the whole spawn ring of 30 to 72 cells. The loop stops at the
        // first frame that has an enemy, within 240 frames.
        arena(Difficulty.MEDIUM, 100);
        for (int i = 0; i < 240 && npcs(Faction.ENEMY).isEmpty(); i++) {
            frames(1);
        }
        List<GameObject> enemies = npcs(Faction.ENEMY);
        assertFalse(enemies.isEmpty(), "enemies spawn on MEDIUM");
        for (GameObject e : enemies) {
            // The bounds leave one cell of slack on each side of the 30 to 72 ring.
            assertTrue(distanceToPlayer(e) >= 29f && distanceToPlayer(e) <= 73f, "in the ring around the player: " + e.x);
            // These tests read ticks as the full health of an NPC's kind, so health equal to ticks
            // means unhurt.
            assertTrue(e.health > 0 && e.health == e.ticks, "with full health of their kind");
        }
        for (Difficulty quiet : new Difficulty[]{Difficulty.PEACEFUL, Difficulty.QUIET}) {
            arena(quiet, 100);
            frames(240);
            assertTrue(npcs(Faction.ENEMY).isEmpty(), "no enemies on " + quiet);
        }
    }

    @Test
    void enemyKindsFollowTheNpcJsonChances() {
        arena(Difficulty.MEDIUM, 100);
        NpcConfig chances = game.npcConfig;
        // The chances live on the game's NpcConfig and are changed in place, so they apply to the
        // spawns that follow. The chained assignments zero both boss chances and the drone, ninja
        // and joker chances.
        chances.bossSpawnChance = chances.bossSpawnChanceIfNone = 0f;
        chances.droneSpawnChance = chances.ninjaSpawnChance = chances.jokerSpawnChance = 0f;
        chances.spiderSpawnChance = 1f;
        for (int i = 0; i < 600 && npcs(Faction.ENEMY).size() < 4; i++) {
            frames(1);
        }
        List<GameObject> enemies = npcs(Faction.ENEMY);
        // The EnemyTypes checks read the kind from depth.
        assertTrue(enemies.stream().anyMatch(e -> EnemyTypes.isSpider(e.depth)), "spiders at chance 1");
        for (GameObject e : enemies) {
            assertFalse(EnemyTypes.isBossGrenadier(e.depth) || EnemyTypes.isDrone(e.depth) || EnemyTypes.isNinja(e.depth)
                || EnemyTypes.isJoker(e.depth), "no kind at chance 0: " + e.depth);
        }
    }

    @Test
    void aCorpseKilledInTheAirDropsToTheFloor() {
        // PEACEFUL and a 26-cell half-width keep spawned enemies out, so only the test's own NPCs
        // act.
        arena(Difficulty.PEACEFUL, 26);
        GameObject raider = spawn("raider", 8f);
        // Lifts the raider six cells above the floor before the kill, so its corpse has to fall.
        raider.y = fy + 6f;
        game.damageNpc(raider, 10_000, DeathCause.SHOT_BY_NPC, true);
        frames(120);
        // The dead object has left entities but is still moved down to the floor, as the y check
        // shows.
        assertTrue(raider.dead && !game.entities.contains(raider), "a corpse");
        assertEquals(fy, raider.y, 0.1f, "on the floor");
    }

    @Test
    void anEnemyNoticesThePlayerClosesInAndShoots() {
        arena(Difficulty.MEDIUM, 26);
        // At 22 cells the enemy is inside the 26-cell hall but outside the 15-cell range checked
        // below, so it must walk in.
        GameObject enemy = spawn("raider", 22f);
        // Runs until the first hit on the player, or for at most 240 frames.
        for (int i = 0; i < 240 && game.player.health == game.player.getMaxHealth(); i++) {
            frames(1);
        }
        // hidden is the field that holds the alerted state.
        assertTrue(enemy.hidden, "alerted");
        assertTrue(audio.ids().contains("enemy_alert"), "with its alert sound");
        assertTrue(distanceToPlayer(enemy) < 15f, "it came into range: " + distanceToPlayer(enemy));
        assertTrue(game.player.health < game.player.getMaxHealth(), "and hit the player");
        assertEquals(DeathCause.SHOT_BY_NPC, game.player.getLastDamageType());
    }

    @Test
    void anEnemyOutOfSightHoldsItsFire() {
        arena(Difficulty.MEDIUM, 26);
        // Two wall calls of two columns each fill px+8 to px+10 up to the ceiling, so nothing
        // passes between the player and the enemy at +16.
        for (int x = px + 8; x <= px + 9; x++) {
            wall(x, 30);
        }
        GameObject enemy = spawn("raider", 16f);
        frames(150);
        assertTrue(enemy.hidden, "it noticed the player behind the wall");
        // The enemy noticed the player yet did no damage, so noticing and shooting use different
        // checks.
        assertEquals(game.player.getMaxHealth(), game.player.health, "but never shot through it");
    }

    @Test
    void walkersJumpAStepSpidersClimbAWallDronesFlyOverhead() {
        arena(Difficulty.MEDIUM, 26);
        // A one-high step at px+8 and px+9 for the walker, and a nine-high wall at px-10 and px-9
        // for the spider.
        wall(px + 8, 1);
        wall(px - 10, 9);
        GameObject walker = spawn("raider", 18f);
        GameObject spider = spawn("spider", -18f);
        GameObject drone = spawn("drone", 18f);
        float highest = 0f;
        for (int i = 0; i < 360; i++) {
            // Only the movement matters here: the player is kept alive.
            game.player.health = game.player.getMaxHealth();
            frames(1);
            // The spider's peak height is kept, since it may come down again after crossing the
            // wall.
            highest = Math.max(highest, spider.y);
        }
        // Past the step or standing on it (an NPC's feet rest a little into the cells it stands on).
        assertTrue(walker.x < px + 8 || walker.x < px + 10 && walker.y > fy + 0.9f,
            "the walker got onto the step or over it: " + walker.x + "," + walker.y);
        assertTrue(highest > fy + 8 && spider.x > px - 8, "the spider climbed over the wall: " + spider.x);
        assertTrue(drone.y > fy + 4 && distanceToPlayer(drone) < 10f, "the drone hovers over the player: " + drone.x + "," + drone.y);
    }

    @Test
    void aBossSquadHoldsTogetherAndItsMedicRevives() {
        arena(Difficulty.PEACEFUL, 26);
        console("spawn npc squad");
        assertEquals("Spawned 1/1 Boss Squad encounter(s).", lastReply());
        List<GameObject> squad = game.entities.stream().filter(SquadLogic::isActiveNpc).collect(Collectors.toList());
        assertEquals(6, squad.size(), "one member per role");
        // lastTickId holds the squad a member belongs to, so a single distinct value means a
        // single squad.
        assertEquals(1, squad.stream().map(e -> e.lastTickId).distinct().count(), "in one squad");
        GameObject medic = squad.stream().filter(e -> SquadLogic.getSquad(e) == SquadRole.MEDIC).findFirst().orElseThrow();
        // The revive is tested on a member within 10 cells of the medic.
        GameObject beside = squad.stream().filter(e -> e != medic && Math.abs(e.x - medic.x) < 10f).findFirst().orElseThrow();
        // 100000 damage is far past any NPC's health, so each of these calls is a kill.
        game.damageNpc(beside, 100000, DeathCause.SHOT_BY_NPC, true);
        frames(1);
        assertTrue(game.entities.contains(beside) && beside.health > 0, "the medic revives a member beside it");
        game.damageNpc(beside, 100000, DeathCause.SHOT_BY_NPC, true);
        frames(1);
        assertFalse(game.entities.contains(beside), "but only once");
        assertEquals(1, game.enemyTally.otherEnemies, "a member with others left counts as a plain enemy");
    }

    @Test
    void friendsFollowAndFightTradersTalk() {
        arena(Difficulty.MEDIUM, 26);
        GameObject friend = spawn("friend", -20f);
        GameObject enemy = spawn("demolitionist", 20f);
        for (int i = 0; i < 300; i++) {
            game.player.health = game.player.getMaxHealth();
            frames(1);
        }
        assertTrue(distanceToPlayer(friend) < 12f, "the friend came to the player: " + distanceToPlayer(friend));
        assertTrue(enemy.health < enemy.ticks, "and shot the enemy");

        // Removes every NPC, so only the trader is near when the key is pressed.
        game.entities.removeIf(e -> e.kind == EntityType.NPC);
        GameObject trader = spawn("trader", 1f);
        assertEquals(Faction.NEUTRAL, trader.team);
        // keyCodes[4] is the interact key, pressed for one frame.
        pressed.add(game.keyCodes[4]);
        frames(1);
        assertTrue(game.traderOpen(), "the interact key talks to the trader");
        assertTrue(audio.ids().contains("npc_interact_neutral"));
        float traderX = trader.x;
        frames(300);
        // Compared exactly: a trader whose panel is open should not move at all over 300 frames.
        assertEquals(traderX, trader.x, "he stays while his panel is open");
        assertTrue(game.traderOpen());
    }

    @Test
    void playerKillsAreTalliedByKindDropLootAndShowOnTheDeathScreen() {
        arena(Difficulty.PEACEFUL, 26);
        // spawnNpc takes a kind id, a position, a team and a seed; 3 is the kind counted below as
        // a raider.
        GameObject demolitionist = game.spawnNpc(EnemyType.DEMOLITIONIST.typeId, px + 4f, fy, Faction.ENEMY, 1L);
        GameObject heli = spawn("heli", 8f);
        GameObject raider = game.spawnNpc(3, px - 4f, fy, Faction.ENEMY, 2L);
        GameObject friend = spawn("friend", -8f);
        GameObject trader = spawn("trader", -12f);
        GameObject unseen = game.spawnNpc(3, px - 16f, fy, Faction.ENEMY, 3L);
        for (GameObject e : List.of(demolitionist, heli, raider, friend, trader)) {
            // The true flag marks each of these deaths as the player's kill.
            game.damageNpc(e, 100000, DeathCause.SHOT_BY_NPC, true);
        }
        // The false flag and the explosion make this raider's death not the player's, so it stays
        // out of the tally.
        game.damageNpc(unseen, 100000, DeathCause.EXPLOSION, false);
        frames(1);
        assertTrue(game.entities.stream().noneMatch(e -> e.kind == EntityType.NPC), "the dead are gone");
        EnemyTally tally = game.enemyTally;
        assertEquals(1, tally.demolitionists);
        assertEquals(1, tally.bossHelis);
        // The heli counts both as a boss heli and as a boss.
        assertEquals(1, tally.bosses);
        assertEquals(1, tally.raiders, "the kill by the explosion is not the player's");
        assertEquals(1, tally.friendly);
        assertEquals(1, tally.traders);
        assertEquals(1, game.pickups.size(), "the demolitionist dropped its explosive");
        // buildDeathDetails gives the death-screen lines in the form "Kind: count".
        List<String> details = List.of(game.buildDeathDetails(0));
        assertTrue(details.contains("Demolitionist: 1") && details.contains("Boss (heli): 1") && details.contains("Trader: 1"));
    }

    @Test
    void playerShotsHurtNpcsEvenMarkedOnesAndTheKillIsTallied() {
        arena(Difficulty.PEACEFUL, 26);
        GameObject merc = spawn("merc", 10f);
        // invulnerable is the field set by the mercenary's mark, and the player's shots ignore it.
        assertTrue(merc.invulnerable, "a mercenary carries the seeded mark");
        // Player shots and NPC shots share the weapons' list; this one flies right at chest height.
        EntitySpawner.addBullet(game.bullets, 400, px + 0.5f, fy + 2f, 60f, 0f, WeaponType.SHOOT_PISTOL, 1f,
            ProjectileOwner.PLAYER, null, false, 5, null);
        // At 60 cells per second, 20 frames carry the shot well past the 10 cells to the merc.
        frames(20);
        assertTrue(merc.health < merc.ticks, "the shot hurt it");
        // A second shot with 100000 damage kills it.
        EntitySpawner.addBullet(game.bullets, 400, px + 0.5f, fy + 2f, 60f, 0f, WeaponType.SHOOT_PISTOL, 1f,
            ProjectileOwner.PLAYER, null, false, 100000, null);
        frames(20);
        assertFalse(game.entities.contains(merc), "the dead are gone");
        assertEquals(1, game.enemyTally.mercenaries, "as the player's kill");
    }

    @Test
    void theConsoleSpawnsEveryNpcType() {
        arena(Difficulty.PEACEFUL, 26);
        // 25 types at two each give 50 NPCs before the squad is spawned.
        String[] types = {"enemy", "friend", "neutral", "spider", "shield", "ninja", "joker", "mimic", "burrower",
            "demolitionist", "hazmat", "sapper", "incinerator", "heavy", "merc", "boss", "heli", "drone", "trader",
            "worker", "scout", "raider", "brute", "hermit", "wanderer"};
        for (String type : types) {
            console("spawn npc " + type + " 2");
            assertEquals("Spawned 2/2 NPC(s): " + type + ".", lastReply());
        }
        console("spawn npc squad");
        // The unknown-type reply is not the last console line, so it is read from one line back.
        console("spawn npc dragon");
        assertEquals("Unknown npc type: dragon", game.consoleLines.get(game.consoleLines.size() - 2));
        Map<Faction, Long> byTeam = game.entities.stream().filter(e -> e.kind == EntityType.NPC)
            .collect(Collectors.groupingBy(e -> e.team, Collectors.counting()));
        assertEquals(2L, byTeam.get(Faction.FRIEND));
        assertEquals(10L, byTeam.get(Faction.NEUTRAL), "neutral, trader, worker, hermit, wanderer");
        // 2 x 25 = 50 NPCs, less the 2 friends and the 10 neutrals, plus the 6 squad members,
        // makes 44.
        assertEquals(2L * types.length - 12 + 6, byTeam.get(Faction.ENEMY), "the rest and the squad");
        assertTrue(game.entities.stream().filter(e -> e.kind == EntityType.NPC).allMatch(e -> e.health > 0),
            "each with its health");
    }

    @Test
    void primarySpawnsComeOncePerChunkAndSlotBelowTheCapWhereTheDifficultySpawns() {
        arena(Difficulty.PEACEFUL, 26);
        // A chunk made here rather than taken from the world, since only the rules in SpawnRules
        // are under test.
        Chunk chunk = new Chunk(3, 1);
        // An array, so the lambda inside the local class can change it.
        int[] placed = {0};
        class Roll {
            Map<Long, Long> ledger;

            void run(Difficulty difficulty, int live, int cap, long tick) {
                // The last lambda is the placer: it counts each spawn in placed and always reports
                // success. The roll function returns 0.99 every time.
                SpawnRules.PrimaryContext ctx = new SpawnRules.PrimaryContext(this, game.player, difficulty, live, cap, 0,
                    0f, tick, 300L, 7L, 32, 0.05f, 0.5f, s -> 0.99, ChunkManager::packKey, (x, y) -> 0,
                    (c, s) -> false, (c, col, s) -> ++placed[0] > 0);
                // The returned ledger is kept and passed into the next run, so spawns already made
                // in a slot are remembered.
                ledger = SpawnRules.trySpawnPrimary(chunk, ctx, ledger);
            }
        }
        Roll roll = new Roll();
        roll.run(Difficulty.MEDIUM, 0, 4, 10L);
        // Ticks 10 and 299 lie in the same 300-tick slot, so only the first of the two spawns.
        roll.run(Difficulty.MEDIUM, 0, 4, 299L);
        assertEquals(1, placed[0], "one spawn per chunk in a 300-tick slot");
        roll.run(Difficulty.MEDIUM, 0, 4, 300L);
        assertEquals(2, placed[0], "the next slot spawns again");
        // 4 live NPCs at a cap of 4 block the spawn, even in a new slot.
        roll.run(Difficulty.MEDIUM, 4, 4, 600L);
        roll.run(Difficulty.PEACEFUL, 0, 4, 900L);
        roll.run(Difficulty.QUIET, 0, 4, 1200L);
        assertEquals(2, placed[0], "none at the cap, on PEACEFUL or on QUIET");
        // With zero health the player counts as dead.
        game.player.health = 0;
        roll.run(Difficulty.HARD, 0, 4, 1500L);
        assertEquals(2, placed[0], "none for a dead player");
    }

    @Test
    void pathsClimbOverAWallOnlyForWallCrawlers() {
        // A floor at row 0 and a wall 4 high in column 10.
        SolidGrid grid = SolidGrid.build(1L, 0, 0, 24, 12, (x, y) -> y == 0 || (x == 10 && y <= 4));
        int[][] eightWays = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, 1}, {1, -1}, {-1, -1}};
        // A path is a flat array of x,y pairs, so path[length-2] is the last x.
        PathSearch.PathResult crawl = PathSearch.search(1L, 1L, grid, 3, 1, 16, 1, 12, 400, eightWays, true, 0, 1);
        assertTrue(crawl.found);
        int[] path = crawl.path;
        assertEquals(15, path[path.length - 2], "along the wall and down the far side");
        boolean over = false;
        // Steps by two over the pairs, looking for a step in column 10 above the wall's top row,
        // 4.
        for (int i = 0; i < path.length; i += 2) {
            over |= path[i] == 10 && path[i + 1] > 4;
        }
        assertTrue(over, "over the top of the wall");
        PathSearch.PathResult walk = PathSearch.search(1L, 1L, grid, 3, 1, 16, 1, 12, 400, eightWays, false, 0, 1);
        // Without crawling, the path stops at column 9, in front of the wall.
        assertEquals(9, walk.path[walk.path.length - 2], "a walker's path ends at the wall");
        assertEquals(1, walk.offsetX);
        assertNull(PathSearch.search(1L, 1L, null, 3, 1, 16, 1, 12, 400, eightWays, true, 0, 1).path, "no grid, no path");
    }
}
