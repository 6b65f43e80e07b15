/*
 * Runs a seeded Game headlessly and drives its crafting stations through the same calls the HUD
 * uses. openNew spawns a station by console command and opens it with E. drop and hoverStation
 * place stacks on panel slots through clickSlot, and frames or seconds advance the game so
 * previews, smelting and dismantling happen. Input is a MockInput fed from a key set and two
 * left-button flags, and the previous Gdx.input is restored after each test. Two tests call the
 * recipe loader and the crafting planner directly.
 */
package game.render;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The crafting stations as Game runs them: open, craft, smelt, upgrade, plan and take apart. */
class StationsTest {
    private static final float DT = 1f / 60f;
    /**
     * Keys reported as just pressed; frames clears them, so each press lasts one update.
     */
    private final Set<Integer> keys = new HashSet<>();
    /**
     * The left button held down; it stays set until a test clears it.
     */
    private boolean leftHeld;
    /**
     * A left click seen by one update only, reset in frames.
     */
    private boolean leftClick;
    private Input realInput;
    private Game game;

    @BeforeAll
    static void startBackend() {
        TestArena.startBackend();
    }

    @BeforeEach
    void newGame() {
        // Kept so stop can put the earlier input back after the test.
        realInput = Gdx.input;
        Gdx.input = new MockInput() {
            @Override public boolean isKeyJustPressed(int key) { return keys.contains(key); }
            @Override public boolean isButtonPressed(int button) { return button == Input.Buttons.LEFT && leftHeld; }
            @Override public boolean isButtonJustPressed(int button) { return button == Input.Buttons.LEFT && leftClick; }
        };
        game = TestArena.newGame(1L);
        game.camera.viewportWidth = 200f;
        game.camera.viewportHeight = 120f;
        for (int i = 0; i < 600 && !game.player.onGround; i++) {
            frames(1);
        }
        TestArena.emptyInventory(game.player);
        // World features may have put stations near the spawn; the tests place their own.
        game.entities.clear();
    }

    @AfterEach
    void stop() {
        game.dispose();
        Gdx.input = realInput;
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            // The camera is updated before each step, so any change to its viewport or position is
            // in its matrices when the game reads them.
            game.camera.update();
            game.update(DT);
            keys.clear();
            leftClick = false;
        }
    }

    /** Game time in 0.1 s steps (the furnace's pace does not need 60 steps a second). */
    private void seconds(float total) {
        // The 1e-4 margin stops float rounding from adding a step: after fifty additions of 0.1
        // the sum can sit just under 5, and without the margin a 51st step would run.
        for (float t = 0f; t < total - 1e-4f; t += 0.1f) {
            game.camera.update();
            game.update(0.1f);
        }
    }

    /** `spawn <token>` at the player, then E opens it (an earlier station is closed and taken away first). */
    private GameObject openNew(String token) {
        // An open station is closed with E and removed first, so the E below can only open the new
        // one.
        GameObject earlier = game.openedStation();
        if (earlier != null) {
            keys.add(Input.Keys.E);
            frames(1);
            game.entities.remove(earlier);
        }
        game.history.append("spawn ").append(token);
        game.executeCommand();
        // The spawn command appends to entities, so the last entity is the station just made.
        GameObject station = game.entities.get(game.entities.size() - 1);
        keys.add(Input.Keys.E);
        frames(1);
        assertSame(station, game.openedStation());
        return station;
    }

    private int carried(Item item) {
        // Sums the hotbar, backpack and leg pouch, so it does not matter where a crafted item
        // landed.
        return game.player.hotbar.countItem(item) + game.player.backpack.countItem(item) + game.player.legPouch.countItem(item);
    }

    @Test
    void parsingDropsBadEntriesAndKeepsFallbackSections() {
        // The test file is written under target and parsed with the bundled config as its
        // fallback; the assertions expect each section to come from the test file only when some
        // entry in it stays valid.
        FileHandle file = Gdx.files.local("target/recipes-test.json");
        file.writeString("{\"workbench\":{\"recipes\":[{\"output\":\"AXE\",\"primaryItem\":\"WOOD\",\"secondaryItem\":\"NOPE\"}]},"
            + "\"advancedWorkbench\":{\"recipes\":[{\"inputA\":\"WOOD\",\"inputB\":\"STONE\",\"inputC\":\"COAL\",\"inputD\":\"SAND\","
            + "\"costA\":1,\"costB\":1,\"costC\":1,\"costD\":0,\"output\":\"PISTOL\"},{\"inputA\":\"WOOD\",\"inputB\":\"STONE\","
            + "\"inputC\":\"COAL\",\"inputD\":\"SAND\",\"costA\":1,\"costB\":1,\"costC\":1,\"costD\":2,\"output\":\"RIFLE\"}]},"
            + "\"smelting\":{\"recipes\":[{\"input\":\"SAND\",\"output\":\"GLASS\"}],\"fuels\":[{\"item\":\"WOOD\",\"energy\":3}]}}", false);
        // The bundled file is read with no fallback of its own.
        RecipeConfigLoader.RecipeConfig fallback = RecipeConfigLoader.loadRecipes("config/recipes.json", null, "test");
        RecipeConfigLoader.RecipeConfig config = RecipeConfigLoader.loadRecipes("target/recipes-test.json", fallback, "test");
        // The counts of 63 simple recipes and 13 smelting outputs come from the fallback: the test
        // file's one workbench entry names an unknown item, and its one smelting entry has no
        // duration.
        assertEquals(63, config.simpleRecipes.length, "no valid workbench entry keeps the fallback section");
        // Of the two advanced entries only the RIFLE one survives, because the PISTOL one has
        // costD 0.
        assertArrayEquals(new Item[]{Item.RIFLE}, config.advancedOutputs, "a zero cost drops the entry");
        assertEquals(13, config.smeltingOutputs.size(), "a smelting entry without duration is dropped");
        assertEquals(Map.of(Item.WOOD, 3f), Map.copyOf(config.fuelEnergies), "fuels replace their section alone");
    }

    @Test
    void eOpensTheNearestStationAndWalkingAwayClosesIt() {
        GameObject bench = openNew("workbench");
        assertEquals(16, bench.slots.length);
        assertTrue(game.chestOpen(), "a station is open as the chest panel (Esc closes it in MainApp)");
        assertEquals("WORKBENCH", game.containerPanel.title);
        keys.add(Input.Keys.E);
        frames(1);
        assertNull(game.openedStation(), "E closes");
        keys.add(Input.Keys.E);
        frames(1);
        // With the bench reopened, moving the player 12 tiles right must close it on the next
        // frame.
        game.player.restoreState(game.player.getCenterX() + 12f, game.player.y, 0f, 0f, true, game.player.health);
        frames(1);
        assertNull(game.openedStation(), "out of reach closes");
        // A data terminal beside the bench: one E reads the terminal only, and the E that closes its box opens nothing.
        game.player.restoreState(game.player.getCenterX() - 12f, game.player.y, 0f, 0f, true, game.player.health);
        game.spawnEntity(EntityType.DATA_TERMINAL, game.player.getCenterX() + 1.5f, game.player.y, 1.72f, 2.24f, 1);
        keys.add(Input.Keys.E);
        frames(1);
        assertTrue(game.terminalMessage.visible);
        assertNull(game.openedStation(), "not both panels on one E");
        keys.add(Input.Keys.E);
        frames(1);
        assertFalse(game.terminalMessage.visible);
        assertNull(game.openedStation(), "the closing E stays with the terminal");
    }

    @Test
    void stationsCraftTheSelectedRecipeAndRefuseAMissingIngredient() {
        GameObject bench = openNew("workbench");
        Rect next = game.containerPanel.rightButtonBounds;
        // Clicks two pixels inside the button's corner; clickButtons must report it handled.
        assertTrue(game.clickButtons(Math.round(next.x + 2f), Math.round(next.y + 2f)), "\">\" picks the first recipe");
        frames(1);
        assertEquals(Item.WORKBENCH_KIT, bench.slots[2].type, "the output preview");
        // A stack that the selected recipe does not take in slot 0 stays on the cursor.
        drop(new ItemStack(Item.COAL, 3), 0);
        assertEquals(Item.COAL, game.dragged.type, "slot 0 refuses what the recipe does not want there");
        game.dragged = null;
        drop(new ItemStack(Item.WOOD, 8), 0);
        drop(new ItemStack(Item.STONE, 3), 1);
        // Hovering the output slot and clicking takes the craft; with 3 stone the recipe's 4 are
        // missing, so nothing moves.
        hoverStation(2);
        game.clickSlot(true);
        assertEquals(0, carried(Item.WORKBENCH_KIT), "refused: 3 of 4 stone");
        assertEquals(8, bench.slots[0].count, "nothing was taken");
        drop(new ItemStack(Item.STONE, 1), 1);
        hoverStation(2);
        game.clickSlot(true);
        assertEquals(1, carried(Item.WORKBENCH_KIT));
        // Both input slots end empty, so the craft used all 8 wood and all 4 stone.
        assertNull(bench.slots[0]);
        assertNull(bench.slots[1]);

        GameObject adv = openNew("advworkbench");
        // targetId picks the recipe directly instead of stepping with the button.
        adv.targetId = 0;
        drop(new ItemStack(Item.WEAPON_FRAME, 1), 0);
        drop(new ItemStack(Item.WEAPON_BARREL, 1), 1);
        drop(new ItemStack(Item.TRIGGER_GROUP, 1), 2);
        drop(new ItemStack(Item.IRON_INGOT, 5), 3);
        frames(1);
        // The advanced bench uses slots 0 to 3 as inputs and puts its output preview in slot 4.
        assertEquals(Item.TRIGGER_GROUP, adv.slots[2].type, "the preview goes to slot 4, not over input C");
        assertEquals(Item.PISTOL, adv.slots[4].type);
        hoverStation(4);
        game.clickSlot(true);
        assertEquals(1, carried(Item.PISTOL));
        // Five ingots less the two the pistol takes leave 3.
        assertEquals(3, adv.slots[3].count);

        GameObject press = openNew("ammopress");
        // Recipe 4 of the ammo press turns these 6 casings and 2 gunpowder into 12 pistol rounds.
        press.targetId = 4;
        drop(new ItemStack(Item.EMPTY_CASING, 6), 0);
        drop(new ItemStack(Item.GUNPOWDER, 2), 1);
        hoverStation(2);
        game.clickSlot(true);
        assertEquals(12, carried(Item.PISTOL_AMMO), "the recipe's output amount");
    }

    @Test
    void furnaceSmeltsOreWithFuelOverTimeAndFuelDecaysIdle() {
        GameObject furnace = openNew("furnace");
        // Hotbar slots 12 and 13 are shift-clicked from the inventory grid, and the furnace sorts
        // ore and fuel into slots 0 and 1.
        game.player.hotbar.setItem(12, new ItemStack(Item.IRON_ORE, 3));
        game.player.hotbar.setItem(13, new ItemStack(Item.COAL, 1));
        shiftFromInventory(12);
        shiftFromInventory(13);
        assertEquals(Item.IRON_ORE, furnace.slots[0].type, "shift puts the ore in the ore slot");
        assertEquals(Item.COAL, furnace.slots[1].type, "and the coal in the fuel slot");
        // Game time runs in 0.1 s steps; after 5 s one ingot is done and 5 s of the coal's 10
        // remain.
        seconds(5f);
        assertEquals(1, furnace.slots[2].count, "one ingot per 3 s of burn");
        assertTrue(furnace.active);
        assertEquals(5f, furnace.fuelLeft, 0.05f, "one coal burns 10 s");
        seconds(5f);
        // By 10 s all three ores are smelted, the ore slot is empty and the furnace is inactive,
        // though fuel is left.
        assertEquals(3, furnace.slots[2].count);
        assertNull(furnace.slots[0]);
        assertFalse(furnace.active);
        float idle = furnace.fuelLeft;
        seconds(1f);
        // One idle second takes 0.18 off the remaining fuel.
        assertEquals(idle - 0.18f, furnace.fuelLeft, 0.01f, "idle fuel decays at 0.18 per second");
        hoverStation(2);
        game.clickSlot(true);
        // Clicking the output lifts all three ingots onto the cursor rather than into the
        // inventory.
        assertEquals(3, game.dragged.count, "the ingots come out on the cursor");
        assertEquals(Item.IRON_INGOT, game.dragged.type);
    }

    @Test
    void anvilUpgradesAToolPaidInIngots() {
        GameObject anvil = openNew("anvil");
        drop(new ItemStack(Item.PICKAXE, 1), 0);
        drop(new ItemStack(Item.TITANIUM_INGOT, 2), 1);
        frames(1);
        // A pickaxe with titanium ingots previews the titanium pickaxe in slot 2.
        assertEquals(Item.TITANIUM_PICKAXE, anvil.slots[2].type, "the upgrade preview");
        hoverStation(2);
        game.clickSlot(true);
        assertEquals(1, carried(Item.TITANIUM_PICKAXE));
        // The upgrade takes one of the two ingots and consumes the pickaxe.
        assertEquals(1, anvil.slots[1].count, "one titanium ingot paid");
        assertNull(anvil.slots[0]);
    }

    @Test
    void materialListPlansBatchesAndExpandsNeededMaterials() {
        GameObject adv = openNew("advworkbench");
        // Recipe 0 of the advanced bench is the one the material list inspects and counts in
        // batches.
        adv.targetId = 0;
        frames(1);
        for (int i = 0; i < 3; i++) {
            // Three presses of the add button give a batch count of 3.
            click(game.materialLayout.addButton);
        }
        assertEquals(3, game.materialLayout.batchCount, "x3 of the inspected pistol");
        Map<Item, Integer> need = new EnumMap<>(Item.class);
        game.materialLayout.rows.forEach(row -> need.put(row.item, row.required));
        assertEquals(3, need.get(Item.WEAPON_FRAME));
        // Iron ore is listed although the recipe names ingots, because needs are expanded through
        // the smelting recipes.
        assertEquals(39, need.get(Item.IRON_ORE), "ingots expand to ore through the smelting recipe");
        click(game.materialLayout.removeButton);
        // One press of remove leaves two batches in craftPlan.
        assertEquals(2, game.craftPlan.totalCount());
        // Adding one batch of each of 31 recipe ids grows the list past what it shows: 12 rows,
        // with the rest counted in hiddenCount.
        for (int i = 0; i < 31; i++) {
            adv.targetId = i;
            frames(1);
            click(game.materialLayout.addButton);
        }
        assertEquals(12, game.materialLayout.rows.size());
        assertTrue(game.materialLayout.hiddenCount > 0, "the rest is the \"+ N more materials\" line");
        // The first toggle collapses the list and the second opens it again before clear empties
        // the plan.
        click(game.materialLayout.toggleButton);
        assertTrue(game.materialLayout.collapsed);
        click(game.materialLayout.toggleButton);
        click(game.materialLayout.clearButton);
        assertTrue(game.craftPlan.isEmpty());
    }

    @Test
    void toolboxHeldOnAStationTakesItApart() {
        GameObject anvil = openNew("anvil");
        drop(new ItemStack(Item.TITANIUM_INGOT, 2), 1);
        // A toolbox selected in hotbar slot 0, the world pointer at the anvil's middle and the
        // left button held make the dismantling strokes.
        game.player.hotbar.setItem(0, new ItemStack(Item.TOOLBOX, 1));
        game.player.hotbar.setSelectedSlot(0);
        game.hudMouseX = 1900;
        game.hudMouseY = 1060;
        game.pointerX = anvil.x;
        game.pointerY = anvil.y + anvil.height * 0.5f;
        leftHeld = true;
        // After 60 frames, one second, the anvil is still there; 120 more frames, three seconds in
        // all, take it apart.
        frames(60);
        assertTrue(game.entities.contains(anvil), "16 strokes of 0.16 s take longer than a second");
        frames(120);
        assertFalse(game.entities.contains(anvil));
        assertNull(game.openedStation());
        // The anvil comes back as a kit, and the two ingots left in its slot return to the player.
        assertEquals(1, carried(Item.ANVIL_KIT));
        assertEquals(2, carried(Item.TITANIUM_INGOT), "its slots come back");
    }

    /** The HUD pointer over a slot of the open station's panel, then one frame for the hover. */
    private void hoverStation(int slot) {
        SlotGrid grid = game.containerPanel.panel;
        // Four HUD pixels inside the slot's corner; the frame that follows lets the game register
        // the hover that clickSlot acts on.
        game.hudMouseX = Math.round(grid.slotX(slot) + 4f);
        game.hudMouseY = Math.round(grid.slotY(slot) + 4f);
        frames(1);
    }

    /** A stack on the cursor, dropped on a station slot. */
    private void drop(ItemStack stack, int slot) {
        // The stack is put on the cursor directly and then clicked onto the hovered slot; a
        // refused stack stays in dragged.
        game.dragged = stack;
        hoverStation(slot);
        game.clickSlot(true);
    }

    private void shiftFromInventory(int slot) {
        // Hovers an inventory slot through the same layout the HUD uses, then shift-clicks at that
        // pointer position.
        game.hudMouseX = Math.round(game.slotLayout.slotX(HighlightDrawer.Section.INVENTORY, slot) + 4f);
        game.hudMouseY = Math.round(game.slotLayout.slotY(HighlightDrawer.Section.INVENTORY, slot) + 4f);
        frames(1);
        game.shiftClick(game.hudMouseX, game.hudMouseY, true);
    }

    private void click(Rect button) {
        // Clicks the centre of the button and requires clickButtons to handle it, then runs a
        // frame so the change takes effect.
        assertTrue(game.clickButtons(Math.round(button.x + button.width * 0.5f), Math.round(button.y + button.height * 0.5f)));
        frames(1);
    }

    @Test
    void plannerRoundsCraftsUpReusesOverflowAndStopsAtCycles() {
        Map<Item, Inventory.Recipe> recipes = new EnumMap<>(Item.class);
        // Gunpowder yields 3 per craft from 2 nitrate and 1 sulfur; a primer takes 1 gunpowder.
        recipes.put(Item.GUNPOWDER, Inventory.Recipe.create(EntityType.AMMO_PRESS, Item.GUNPOWDER, 3,
            new Item[]{Item.NITRATE, Item.SULFUR}, new int[]{2, 1}));
        recipes.put(Item.PRIMER, Inventory.Recipe.create(EntityType.AMMO_PRESS, Item.PRIMER, 1,
            new Item[]{Item.GUNPOWDER}, new int[]{1}));
        Map<Item, Integer> seeds = new java.util.LinkedHashMap<>();
        seeds.put(Item.GUNPOWDER, 4);
        seeds.put(Item.PRIMER, 1);
        // Stock lookup: one nitrate held and nothing else; recipes come from the map, null where
        // an item has none.
        Map<Item, Integer> out = CraftingPlanner.expandRequirements(seeds, item -> item == Item.NITRATE ? 1 : 0, recipes::get);
        // Four seeded plus one for the primer.
        assertEquals(5, out.get(Item.GUNPOWDER), "gross demand of both seeds");
        assertEquals(2, out.get(Item.SULFUR), "4 missing at 3 per craft: 2 crafts, whose spare 2 cover the primer");
        // Two crafts need 4 nitrate, and the one held is not subtracted from that figure.
        assertEquals(4, out.get(Item.NITRATE), "stock lowers crafting, not the gross demand");
        // Sand and glass each need the other, forming a cycle.
        recipes.put(Item.SAND, Inventory.Recipe.create(EntityType.FURNACE, Item.SAND, 1, new Item[]{Item.GLASS}, new int[]{1}));
        recipes.put(Item.GLASS, Inventory.Recipe.create(EntityType.FURNACE, Item.GLASS, 1, new Item[]{Item.SAND}, new int[]{1}));
        out = CraftingPlanner.expandRequirements(Map.of(Item.GLASS, 1), item -> 0, recipes::get);
        // Glass counts the 1 seeded and the 1 asked by sand's recipe, and sand counts 1; the
        // expansion stops when glass comes around again.
        assertEquals(Map.of(Item.GLASS, 2, Item.SAND, 1), Map.copyOf(out), "a cycle stops where the item is already on the path");
    }
}
