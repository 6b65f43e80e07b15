/*
 * Drives MainApp's encyclopedia through the same entry points the running app uses: menu clicks,
 * execute, onKeyTyped, onEncyclopediaClick, onScroll, and MenuInputHandler frames built as
 * handleMenuKeys builds them. The tests then assert the selection, expansion, search text, scroll
 * offset, history and craft plan. Every test gets a new MainApp sized to 1280x720 after the
 * settings and save files are deleted, so no earlier test changes the start state. A shared font
 * and a do-nothing GL are set up once for all tests. The helpers turn the panel geometry into
 * clicks: rowY gives the centre of a list row, selectLeaf searches and then clicks rows until a
 * leaf is selected, and findDetailPress scans the detail panel for a point that reacts.
 */
package game;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import game.render.ActionMapper;
import game.render.EncyclopediaEntry;
import game.render.EncyclopediaView;
import game.render.GameConstants;
import game.render.Inventory;
import game.render.ItemDetails;
import game.render.MenuActions;
import game.render.MenuInputHandler;
import game.render.MenuRenderer.MenuAction;
import game.render.RecipeLookup;
import game.render.ScreenState;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The encyclopedia as MainApp opens it, on a 1280x720 logical screen: the panel is (18, 18,
 * 1244, 684), list rows start at y 652 and are 28 high, the detail panel starts at x 666.
 */
class MainAppEncyclopediaTest {
    /**
     * Any x inside the list column works, because only y chooses the row.
     */
    private static final int ROW_X = 100;
    /**
     * Shared by every test and built only after Gdx.gl is set, because BitmapFont loads a texture.
     */
    private static BitmapFont font;
    private MainApp app;

    @BeforeAll
    static void startBackend() {
        // Gdx.app is static and shared by every test class in the JVM, so a backend is started
        // only if no earlier class started one.
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
        }
        // The headless backend leaves Gdx.gl null, so rendering code would fail without this
        // proxy.
        if (Gdx.gl == null) {
            // A GL that does nothing, enough for textures, shaders (reported compiled) and meshes.
            Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    // ShaderProgram reads the compile and link status from the buffer, so writing
                    // 1 at index 0 makes every shader count as compiled and linked.
                    if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
                            && ((Integer) args[1] == GL20.GL_COMPILE_STATUS || (Integer) args[1] == GL20.GL_LINK_STATUS)) {
                        ((IntBuffer) args[2]).put(0, 1);
                    }
                    // Object creation must hand back a non-zero handle, so glCreate* and glGen*
                    // calls return 1.
                    if (name.startsWith("glCreate") || name.startsWith("glGen")) {
                        return 1;
                    }
                    // Primitive return types need a real value, because a null there would throw
                    // when unboxed. Void and object returns get null.
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == float.class) return 0f;
                    if (type == String.class) return "";
                    return null;
                });
        }
        font = new BitmapFont();
    }

    @BeforeEach
    void newApp() {
        // Deleting first as well as afterwards means a file left behind by an aborted run cannot
        // change the settings this app loads.
        deleteUserFiles();
        app = new MainApp();
        app.loadSettings();
        // The row, button and panel coordinates used below only hold for this 1280x720 layout.
        app.resize(1280, 720);
    }

    @AfterEach
    void cleanUp() {
        deleteUserFiles();
    }

    private static void deleteUserFiles() {
        Gdx.files.local(GameConstants.userRuntimeConfigPath).delete();
        Gdx.files.local(GameConstants.savegamePath).delete();
    }

    private static int rowY(int row) {
        // Row 0 spans y 652 down to 624, so its centre is 638. Each following row is 28 lower:
        // rowY(3) is 554.
        return 638 - 28 * row;
    }

    private String selected() {
        // The caret indexes the list as filtered by the current search text, so the same text must
        // be passed here to read back the selected entry's id, such as "items.weapons".
        return EncyclopediaView.entryTextAtFiltered(app.encyclopedia.entries, app.encyclopediaState.caret,
            app.encyclopediaState.text.toString());
    }

    private EncyclopediaEntry selectedEntry() {
        return find(app.encyclopedia.entries, selected());
    }

    /**
     * Searches depth-first, a parent before its children, and descends into collapsed entries too.
     * Returns null when no entry in the tree has the name.
     */
    private static EncyclopediaEntry find(List<EncyclopediaEntry> entries, String name) {
        for (EncyclopediaEntry entry : entries) {
            if (entry.name.equals(name)) {
                return entry;
            }
            EncyclopediaEntry inner = find(entry.children, name);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** One frame of MainApp.handleMenuKeys with the given keys, as it fills MenuInputHandler. */
    private MenuInputHandler.HandleResult keys(boolean backspace, boolean up, boolean down, boolean left, boolean right,
                                               boolean mouseHeld, int mouseY) {
        // A fresh StringBuilder and -1, -1 fill the menu context. The encyclopedia's own list,
        // state and index come from the app, so the handler acts on the live entries.
        MenuInputHandler.InputState state = new MenuInputHandler.InputState()
            .setMenuContext(app.screen, app.options.tab, app.seedEditing, new StringBuilder(), -1, -1)
            .setMenuData(app.encyclopediaOpen, app.encyclopediaLayout(), app.encyclopedia.entries, app.encyclopediaState,
                app.encyclopedia.index, mouseY);
        state.backspacePressed = backspace;
        // A single flag drives both backspace and delete, so a frame never presses one without the
        // other.
        state.deletePressed = backspace;
        state.upPressed = up;
        state.downPressed = down;
        state.leftPressed = left;
        state.rightPressed = right;
        // The flag means the button is held this frame. Together with mouseY it carries a
        // scrollbar drag.
        state.clickPressed = mouseHeld;
        return new MenuInputHandler().resolve(state);
    }

    private void click(int x, int y) {
        app.onEncyclopediaClick(font, x, y);
    }

    private void typeText(String text) {
        for (char c : text.toCharArray()) {
            // Each character must be consumed while the encyclopedia is open, or the search text
            // and the asserts below would drift apart.
            assertTrue(app.onKeyTyped(c));
        }
    }

    /** Selects the leaf whose id is given: search for its title, then click its row. */
    private void selectLeaf(String title, String id) {
        typeText(title.toLowerCase());
        // Clicking a category row toggles it and can move the rows below, so the loop clicks rows
        // 0 to 7 one at a time and checks the selection after each click. If none of them becomes
        // the id, the test fails.
        for (int row = 0; row < 8; row++) {
            click(ROW_X, rowY(row));
            if (selected().equals(id)) {
                return;
            }
        }
        fail("no row " + id);
    }

    /** The first point of the detail panel whose press EncyclopediaView reports as the given kind. */
    private int[] findDetailPress(boolean craftButton) {
        String filter = app.encyclopediaState.text.toString();
        int caret = app.encyclopediaState.caret;
        // Scans the detail panel, x 670 to 1245 in steps of 5 and y 40 to 649 in steps of 3,
        // starting at the lowest y. It returns the first point that reacts.
        for (int y = 40; y < 650; y += 3) {
            for (int x = 670; x < 1250; x += 5) {
                EncyclopediaView.ClickResult r = EncyclopediaView.handlePointerPress(app.encyclopediaLayout(), x, y,
                    app.encyclopedia.entries, app.encyclopediaState.scrollOffset, caret, font, new GlyphLayout(), filter,
                    app.encyclopediaWeapons, app.encyclopediaGrenades, app.encyclopediaRadii, app.encyclopedia.clock,
                    false, false, craftButton);
                // A craft-button press counts once it names an item. Any other press counts once
                // it moves the selection away from the caret, as an ingredient jump does.
                if (craftButton ? r.item != null : r.selectedIndex != caret) {
                    return new int[]{x, y};
                }
            }
        }
        // Null when no point in the scanned area reacts.
        return null;
    }

    private void startPausedRun() {
        // The run must exist and be paused, because the pause menu is where the encyclopedia and
        // the craft plan become reachable.
        app.onMenuClick(MenuAction.START_OR_RESUME);
        app.execute(ActionMapper.MenuAction.PAUSE_GAME);
        assertEquals(ScreenState.PAUSED, app.screen);
    }

    @Test
    void opensFromStartAndPauseMenuAndCloseReturns() {
        app.onMenuClick(MenuAction.OPEN_ENCYCLOPEDIA);
        assertTrue(app.encyclopediaOpen);
        assertEquals("items", selected());
        // The press at (1190, 680) in the panel's title strip closes the panel and leaves the
        // start menu showing.
        click(1190, 680);
        assertFalse(app.encyclopediaOpen);
        assertEquals(ScreenState.START_MENU, app.screen);

        startPausedRun();
        app.onMenuClick(MenuAction.OPEN_ENCYCLOPEDIA);
        assertTrue(app.encyclopediaOpen);
        // Esc: MenuActions' "encyclopediaVisible" is what setMenuData's first flag carries.
        app.execute(ActionMapper.mapUiCommand(MenuActions.resolveBackAction(app.screen, app.encyclopediaOpen,
            false, false, false, false, false, false, true, false)));
        assertFalse(app.encyclopediaOpen);
        assertEquals(ScreenState.PAUSED, app.screen);
        // Ends the run so no game is left behind for the next test.
        app.execute(ActionMapper.MenuAction.RETURN_TO_MAIN_MENU);
    }

    @Test
    void categoriesExpandAndCollapse() {
        app.execute(ActionMapper.MenuAction.OPEN_ENCYCLOPEDIA);
        // Clicking a category row toggles its expansion. Row 1 shows its first child when it is
        // expanded and the next top-level entry when it is collapsed.
        click(ROW_X, rowY(0));
        assertTrue(find(app.encyclopedia.entries, "items").expanded);
        assertEquals("items.weapons", EncyclopediaView.entryTextAtFiltered(app.encyclopedia.entries, 1, ""));
        click(ROW_X, rowY(0));
        assertFalse(find(app.encyclopedia.entries, "items").expanded);
        assertEquals("enemies", EncyclopediaView.entryTextAtFiltered(app.encyclopedia.entries, 1, ""));
        // ALL + expands nested categories as well, and ALL - collapses them.
        click(100, 48);   // ALL +
        assertTrue(find(app.encyclopedia.entries, "world.biomes").expanded);
        click(575, 48);   // ALL -
        assertFalse(find(app.encyclopedia.entries, "items.weapons").expanded);
    }

    @Test
    void searchFiltersWithTypingBackspaceAndClear() {
        app.execute(ActionMapper.MenuAction.OPEN_ENCYCLOPEDIA);
        typeText("iron");
        assertEquals("iron", app.encyclopediaState.text.toString());
        // Backspace arrives as a key frame rather than as a typed character, and the handler
        // reports it as consumed.
        assertEquals(MenuInputHandler.InputOutcome.CONSUMED, keys(true, false, false, false, false, false, 0).outcome);
        assertEquals("iro", app.encyclopediaState.text.toString());
        // Under the filter only the iron items and their categories are rows.
        assertEquals("items.materials.iron_ore", EncyclopediaView.entryTextAtFiltered(app.encyclopedia.entries, 2, "iro"));
        click(487, 48);   // X
        assertEquals("", app.encyclopediaState.text.toString());
    }

    @Test
    void arrowsMoveExpandAndCollapse() {
        app.execute(ActionMapper.MenuAction.OPEN_ENCYCLOPEDIA);
        // The tree starts with "items" selected and collapsed, so Down lands on the next top-level
        // entry.
        keys(false, false, true, false, false, false, 0);   // Down
        assertEquals("enemies", selected());
        keys(false, false, false, false, true, false, 0);   // Right: expands
        assertTrue(find(app.encyclopedia.entries, "enemies").expanded);
        keys(false, false, false, false, true, false, 0);   // Right again: first child
        assertEquals("enemies.drones", selected());
        keys(false, false, false, true, false, false, 0);   // Left: to the parent
        assertEquals("enemies", selected());
        keys(false, true, false, false, false, false, 0);   // Up
        assertEquals("items", selected());
    }

    @Test
    void backAndForwardFollowTheHistory() {
        app.execute(ActionMapper.MenuAction.OPEN_ENCYCLOPEDIA);
        // Only leaf selections go into the history. The < and > presses at y 680 step back to the
        // pistol and forward again.
        click(100, 48);     // ALL +: row 3 is Pistol, row 4 Machine Pistol (a category row would toggle)
        click(ROW_X, rowY(3));
        click(ROW_X, rowY(4));
        assertEquals("items.weapons.sidearms.machine_pistol", selected());
        click(1078, 680);   // <
        assertEquals("items.weapons.sidearms.pistol", selected());
        click(1116, 680);   // >
        assertEquals("items.weapons.sidearms.machine_pistol", selected());
    }

    @Test
    void scrollbarDragsAndWheelScrolls() {
        app.execute(ActionMapper.MenuAction.OPEN_ENCYCLOPEDIA);
        // With 78 rows and 19 visible, the list can scroll at most 78 - 19 = 59 rows, which the
        // final assert checks.
        click(100, 48);     // ALL +: 78 rows, 19 shown
        click(644, 640);    // on the thumb (scroll 0 puts it at the top of the track)
        assertTrue(app.encyclopediaState.selecting);
        // While the thumb is held, a frame with mouseY 300, well below the thumb's start, drags it
        // down the track.
        keys(false, false, false, false, false, true, 300);
        assertTrue(app.encyclopediaState.scrollOffset > 0);
        keys(false, false, false, false, false, false, 300);
        assertFalse(app.encyclopediaState.selecting);
        int scroll = app.encyclopediaState.scrollOffset;
        app.encyclopediaState.scrollOffset = 0;
        app.encyclopediaOpen = true;
        // A wheel amount of 2 moves the list by exactly 2 rows from 0.
        assertTrue(app.onScroll(0f, 2f));
        assertEquals(2, app.encyclopediaState.scrollOffset);
        assertTrue(scroll <= 59);
    }

    @Test
    void itemEntryShowsStatLinesAndRecipe() {
        app.execute(ActionMapper.MenuAction.OPEN_ENCYCLOPEDIA);
        selectLeaf("Pistol", "items.weapons.sidearms.pistol");
        EncyclopediaEntry pistol = selectedEntry();
        // The stat lines come from the app's weapon, grenade and radius tables for the entry's
        // output item.
        List<String> stats = ItemDetails.describe(pistol.output, app.encyclopediaWeapons, app.encyclopediaGrenades,
            app.encyclopediaRadii);
        assertTrue(stats.stream().anyMatch(line -> line.startsWith("Magazine Size: ")), stats.toString());
        // config/recipes.json: the pistol comes from the advanced workbench out of four ingredients.
        assertEquals("Advanced Workbench", pistol.recipes.get(0).machineName);
        assertEquals(4, pistol.recipes.get(0).ingredients.size());
        // Drawing once runs the detail renderer on this entry with the do-nothing GL.
        renderOnce();
    }

    @Test
    void ingredientJumpsToItsEntry() {
        app.execute(ActionMapper.MenuAction.OPEN_ENCYCLOPEDIA);
        click(100, 48);     // ALL +, no search: the jump index is a row of the whole tree
        click(ROW_X, rowY(3));
        assertEquals("items.weapons.sidearms.pistol", selected());
        // With the pistol selected, the first point that moves the selection is an ingredient
        // slot, and pressing it selects Iron Ingot.
        int[] slot = findDetailPress(false);
        assertNotNull(slot);
        click(slot[0], slot[1]);
        assertEquals("items.materials.iron_ingot", selected());

        // Under a search the jump selects the ingredient's row of the filtered list (Iron Ingot -> Iron Ore).
        typeText("iron");
        // Under the search "iron", row 3 of the filtered list is Iron Ingot.
        click(ROW_X, rowY(3));
        assertEquals("items.materials.iron_ingot", selected());
        slot = findDetailPress(false);
        assertNotNull(slot);
        click(slot[0], slot[1]);
        assertEquals("items.materials.iron_ore", selected());
    }

    @Test
    void plusListAddsTheRecipeToTheMaterialList() {
        startPausedRun();
        app.execute(ActionMapper.MenuAction.OPEN_ENCYCLOPEDIA);
        selectLeaf("Pistol", "items.weapons.sidearms.pistol");
        // Each press on the craft button adds the entry's first recipe to the run's craft plan
        // once.
        int[] button = findDetailPress(true);
        assertNotNull(button);
        click(button[0], button[1]);
        click(button[0], button[1]);
        EncyclopediaEntry pistol = selectedEntry();
        // Builds the same recipe object the button adds, as the key for counting the plan.
        Inventory.Recipe recipe = RecipeLookup.buildRecipe(pistol.output, pistol.recipes.get(0));
        assertEquals(2, app.game.craftPlan.countOf(recipe));
        renderOnce();
        app.execute(ActionMapper.MenuAction.RETURN_TO_MAIN_MENU);
    }

    @Test
    void biomeEntryShowsTheBiomePreview() {
        app.execute(ActionMapper.MenuAction.OPEN_ENCYCLOPEDIA);
        selectLeaf("Plains", "world.biomes.plains");
        // A biome entry reserves extra detail space for its preview.
        assertTrue(app.encyclopedia.clock.needsExtraSpace(selectedEntry()));
        renderOnce();
        // The first draw fills the preview's offset cache under the biome's name.
        assertTrue(app.encyclopedia.clock.offsetCache.containsKey("PLAINS"));
    }

    /** One encyclopedia draw as MainApp.render does it. */
    private void renderOnce() {
        ShapeRenderer shapes = new ShapeRenderer();
        SpriteBatch batch = new SpriteBatch();
        // 640 and 360 are half the 1280x720 screen.
        app.drawEncyclopedia(shapes, batch, font, 640, 360);
    }
}
