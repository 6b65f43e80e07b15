/*
 * Draws the game's menu screens (start menu, pause, options, highscores and death screen) and
 * turns mouse clicks on them back into MenuAction values, using one shared set of geometry helpers
 * for both. A caller gets a ScreenLayout from buildPanelLayout for the current state and viewport,
 * then passes that same layout to drawMenu each frame and to resolveClickAction and the public
 * clamp and hit-test helpers on input. Only the main button rectangles are stored in the layout;
 * seed, option, tab, dialog and list hitboxes are recomputed from the panel rectangle on every
 * call. drawMenu renders in three passes: filled shapes, then outlined shapes, then a SpriteBatch
 * pass for artwork and text, with a short return to shapes for the highscore tooltip. Nearly every
 * coordinate goes through snapToGrid, and every scroll offset is clamped on each call against row
 * counts derived from the same layout.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.ArrayList;

/**
 * Holds only static members, and the private constructor prevents instances. Callers pass every
 * renderer, texture and state value in on each call, so the class keeps no per-frame state between
 * calls.
 */
public final class MenuRenderer {
    private MenuRenderer() {
    }

    /**
     * Added to 4 in buildPanelLayout to give the 14 extra pixels between stacked start-menu
     * buttons.
     */
    private static final float GAP_SMALL = 10;
    // Number of rebindable actions shown on the controls tab.
    private static final int CONTROL_ACTION_COUNT = 11;
    /**
     * Drawn as text only when no title logo texture is given; titleScale and titleHotspotBounds
     * measure this same string, so changing it changes both the title fit and the hotspot
     * position.
     */
    private static final String GAME_TITLE = "RANDALO: PIXEL CHAOS";

    // === Layout building ===
    // These layout helpers turn desired content rows into a panel rect and then into button hitboxes, so the clicks and drawing stay aligned.
    public static ScreenLayout buildPanelLayout(ScreenState state, int viewportWidth, int viewportHeight,
                                                float minMargin,
                                                float preferredWidth, float preferredHeight,
                                                float buttonWidth, float buttonHeight, float verticalGap,
                                                boolean hasSavegame) {
        // This is the master layout switch that turns the current screen state into panel size, button geometry, and click targets in one place.
        if (state != ScreenState.START_MENU
            && state != ScreenState.PAUSED
            && state != ScreenState.HIGHSCORES
            && state != ScreenState.OPTIONS_MENU
            && state != ScreenState.DEATH_SCREEN) {
            // A null layout means the state has no menu panel; drawMenu and resolveClickAction
            // both return early on a null layout, so nothing is drawn or clicked.
            return null;
        }
        // PAUSED keeps the preferred size unchanged; every other supported state grows the height,
        // and HIGHSCORES and DEATH_SCREEN also grow the width, each by a fixed amount snapped to
        // the 8-pixel grid.
        float startPanelWidth = preferredWidth;
        float startPanelHeight = preferredHeight;
        if (state == ScreenState.START_MENU) {
            startPanelHeight = snapToGrid(preferredHeight + 464.0F);
        } else if (state == ScreenState.OPTIONS_MENU) {
            startPanelHeight = snapToGrid(preferredHeight + 192.0F);
        } else if (state == ScreenState.HIGHSCORES) {
            // The highscore panel widens to fill the viewport minus both margins, but never
            // narrower than the preferred width nor more than 980 pixels wider. With
            // preferredWidth 400, viewport 1280 and minMargin 24: max(400, 1232) is 1232,
            // min(1232, 1380) is 1232.
            startPanelWidth = snapToGrid(Math.min(Math.max(preferredWidth, viewportWidth - minMargin * 2.0F), preferredWidth + 980.0F));
            startPanelHeight = snapToGrid(preferredHeight + 304.0F);
        } else if (state == ScreenState.DEATH_SCREEN) {
            startPanelWidth = snapToGrid(preferredWidth + 520.0F);
            startPanelHeight = snapToGrid(preferredHeight + 260.0F);
        }

        // Centers the panel in the viewport. With a 1280x720 viewport and a 560x640 panel the
        // origin is (360, 40); a minMargin of 48 then lifts y to 48, so a panel taller than the
        // viewport keeps its bottom margin and runs off the top instead.
        float startX = (viewportWidth - startPanelWidth) * 0.5f;
        float startY = (viewportHeight - startPanelHeight) * 0.5f;
        if (startX < minMargin) {
            startX = minMargin;
        }
        if (startY < minMargin) {
            startY = minMargin;
        }
        // Snapping happens after the margin clamp, so the final origin can land up to 4 pixels to
        // either side of minMargin; for example, a clamped value of 20 rounds up to 24.
        startX = snapToGrid(startX);
        startY = snapToGrid(startY);

        // Only START_MENU and DEATH_SCREEN enlarge the action buttons; PAUSED later builds its
        // buttons from the raw buttonWidth and buttonHeight, and OPTIONS_MENU and HIGHSCORES size
        // their single button separately.
        float actionButtonWidth = buttonWidth;
        float actionButtonHeight = buttonHeight;
        if (state == ScreenState.START_MENU) {
            actionButtonWidth = snapToGrid(buttonWidth + 24.0F);
            actionButtonHeight = snapToGrid(buttonHeight + 0.0F);
        } else if (state == ScreenState.DEATH_SCREEN) {
            // Wider, slightly taller buttons.
            actionButtonWidth = snapToGrid(buttonWidth + 40.0F);
            actionButtonHeight = snapToGrid(buttonHeight + 4.0F);
        }

        // Horizontally centers the action-button column inside the panel; the PAUSED buttons reuse
        // this x even though they are narrower than actionButtonWidth whenever the two differ.
        float buttonX = snapToGrid(startX + (startPanelWidth - actionButtonWidth) * 0.5f);
        // The bottom button of the column sits 108 pixels above the panel bottom on the start menu
        // and 32 pixels above it elsewhere; the other buttons stack upward from there.
        float firstButtonY = snapToGrid(startY + (state == ScreenState.START_MENU ? 108.0F : 32.0f));
        // Example: buttonHeight 40 gives a start-menu pitch of snap(40 + 14) = 56; with
        // verticalGap 12 the other states get snap(52) = 56, because 6.5 rounds up to 7 grid
        // cells.
        float buttonPitch = state == ScreenState.START_MENU
            ? snapToGrid(actionButtonHeight + (GAP_SMALL + 4.0F))
            : snapToGrid(buttonHeight + verticalGap);
        // Start menu buttons stack bottom-up, so the first button ends up on top.
        FloatQuad first = new FloatQuad(buttonX, firstButtonY + buttonPitch, actionButtonWidth, actionButtonHeight);
        FloatQuad second = new FloatQuad(buttonX, firstButtonY, actionButtonWidth, actionButtonHeight);
        // Slots that a state never assigns stay null; drawing and hit-testing both skip null
        // quads, so an unused slot has no visible button and never matches a click.
        FloatQuad third = null;
        FloatQuad fourth = null;
        FloatQuad fifth = null;
        FloatQuad sixth = null;
        FloatQuad seventh = null;
        if (state == ScreenState.START_MENU) {
            // With a savegame there are seven buttons, with seventh at the bottom and first at the
            // top. With pitch 56, seventh is at firstButtonY and first is at firstButtonY + 336.
            // The slot order must match buildLabels and the savegame branch of resolveClickAction.
            if (hasSavegame) {
                seventh = new FloatQuad(buttonX, firstButtonY, actionButtonWidth, actionButtonHeight);
                sixth = new FloatQuad(buttonX, firstButtonY + buttonPitch, actionButtonWidth, actionButtonHeight);
                fifth = new FloatQuad(buttonX, firstButtonY + buttonPitch * 2.0F, actionButtonWidth, actionButtonHeight);
                fourth = new FloatQuad(buttonX, firstButtonY + buttonPitch * 3.0F, actionButtonWidth, actionButtonHeight);
                third = new FloatQuad(buttonX, firstButtonY + buttonPitch * 4.0F, actionButtonWidth, actionButtonHeight);
                second = new FloatQuad(buttonX, firstButtonY + buttonPitch * 5.0F, actionButtonWidth, actionButtonHeight);
                first = new FloatQuad(buttonX, firstButtonY + buttonPitch * 6.0F, actionButtonWidth, actionButtonHeight);
            } else {
                sixth = new FloatQuad(buttonX, firstButtonY, actionButtonWidth, actionButtonHeight);
                fifth = new FloatQuad(buttonX, firstButtonY + buttonPitch, actionButtonWidth, actionButtonHeight);
                fourth = new FloatQuad(buttonX, firstButtonY + buttonPitch * 2.0F, actionButtonWidth, actionButtonHeight);
                third = new FloatQuad(buttonX, firstButtonY + buttonPitch * 3.0F, actionButtonWidth, actionButtonHeight);
                second = new FloatQuad(buttonX, firstButtonY + buttonPitch * 4.0F, actionButtonWidth, actionButtonHeight);
                first = new FloatQuad(buttonX, firstButtonY + buttonPitch * 5.0F, actionButtonWidth, actionButtonHeight);
            }
        }
        // Five pause buttons, first on top, all using the base button size; the pitch here was
        // computed from buttonHeight plus verticalGap, not from the start-menu spacing.
        if (state == ScreenState.PAUSED) {
            fifth = new FloatQuad(buttonX, firstButtonY, buttonWidth, buttonHeight);
            fourth = new FloatQuad(buttonX, firstButtonY + buttonPitch, buttonWidth, buttonHeight);
            third = new FloatQuad(buttonX, firstButtonY + buttonPitch * 2.0F, buttonWidth, buttonHeight);
            second = new FloatQuad(buttonX, firstButtonY + buttonPitch * 3.0F, buttonWidth, buttonHeight);
            first = new FloatQuad(buttonX, firstButtonY + buttonPitch * 4.0F, buttonWidth, buttonHeight);
        }
        // The options screen keeps only a centered back button, 48 pixels wider than a normal
        // button and 56 pixels above the panel bottom; its tabs and rows are positioned relative
        // to the panel by the option helpers.
        if (state == ScreenState.OPTIONS_MENU) {
            float tabButtonWidth = snapToGrid(buttonWidth + 48.0F);
            float tabButtonX = snapToGrid(startX + (startPanelWidth - tabButtonWidth) * 0.5f);
            first = new FloatQuad(tabButtonX, snapToGrid(startY + 56.0F), tabButtonWidth, buttonHeight);
            second = null;
            third = null;
            fourth = null;
            fifth = null;
        }
        // Same single back button as the options screen. highscoreListBottomY measures from this
        // button, so the list always ends just above it.
        if (state == ScreenState.HIGHSCORES) {
            float backWidth = snapToGrid(buttonWidth + 48.0F);
            float backX = snapToGrid(startX + (startPanelWidth - backWidth) * 0.5f);
            first = new FloatQuad(backX, snapToGrid(startY + 56.0F), backWidth, buttonHeight);
            second = null;
            third = null;
            fourth = null;
            fifth = null;
        }
        if (state == ScreenState.DEATH_SCREEN) {
            // Right-aligned vertical stack near the bottom of the panel.
            float deathButtonX = snapToGrid(startX + startPanelWidth - actionButtonWidth - 120.0F);
            float deathMainY = snapToGrid(startY + 124.0F);
            // Death buttons are spaced by their own height plus 24, so first (Restart) sits two
            // pitches above third (Main Menu) at startY + 124.
            float deathPitch = snapToGrid(actionButtonHeight + 24.0F);
            third = new FloatQuad(deathButtonX, deathMainY, actionButtonWidth, actionButtonHeight);
            second = new FloatQuad(deathButtonX, deathMainY + deathPitch, actionButtonWidth, actionButtonHeight);
            first = new FloatQuad(deathButtonX, deathMainY + deathPitch * 2.0F, actionButtonWidth, actionButtonHeight);
            fourth = null;
            fifth = null;
            sixth = null;
        }
        // The seven quads are passed in slot order; the click and label code identify buttons by
        // slot position, not by caption.
        return new ScreenLayout(startX, startY, startPanelWidth, startPanelHeight, first, second, third, fourth, fifth, sixth, seventh);
    }

    // === Input resolution ===
    // These hit-test helpers convert clicks in screen coordinates back into the same semantic button order that the layout uses.
    public static MenuAction resolveClickAction(ScreenState state, ScreenLayout layout, int mouseX, int mouseY,
                                                boolean savegameDialogOpen, boolean restartWarningOpen,
                                                boolean hasSavegame, OptionsTab optionsTab,
                                                boolean showAuthorLinks,
                                                int scrollOffset) {
        // Click resolution mirrors the visual layout; any change to button geometry needs an equivalent update here.
        if (layout == null) {
            return MenuAction.NONE;
        }
        if (state == ScreenState.START_MENU) {
            // While the savegame dialog is open it is modal: only its two buttons respond, and
            // every other click returns NONE even when it lands on a button behind the dialog.
            if (savegameDialogOpen) {
                if (isInside(mouseX, mouseY, dialogPrimaryButtonBounds(layout))) {
                    return MenuAction.CONFIRM_NEW_GAME;
                }
                if (isInside(mouseX, mouseY, dialogSecondaryButtonBounds(layout))) {
                    return MenuAction.CANCEL_NEW_GAME;
                }
                return MenuAction.NONE;
            }
            // Seed, inventory and difficulty controls are tested before the main buttons; checks
            // run in order and the first hit wins, so an earlier control takes priority wherever
            // two bounds overlap.
            FloatQuad seedLeftLarge = seedMinusLargeBounds(layout);
            FloatQuad seedLeftSmall = seedMinusSmallBounds(layout);
            FloatQuad seedRandom = seedRandomBounds(layout);
            FloatQuad seedRightSmall = seedPlusSmallBounds(layout);
            FloatQuad seedRightLarge = seedPlusLargeBounds(layout);
            FloatQuad seedEdit = seedEditBounds(layout);
            FloatQuad profileCycle = profileCycleBounds(layout);
            FloatQuad difficultyCycle = difficultyCycleBounds(layout);
            if (isInside(mouseX, mouseY, seedEdit)) {
                return MenuAction.SEED_EDIT;
            }
            if (isInside(mouseX, mouseY, seedLeftLarge)) {
                return MenuAction.SEED_MINUS_LARGE;
            }
            if (isInside(mouseX, mouseY, seedLeftSmall)) {
                return MenuAction.SEED_MINUS_SMALL;
            }
            if (isInside(mouseX, mouseY, seedRandom)) {
                return MenuAction.SEED_RANDOM;
            }
            if (isInside(mouseX, mouseY, seedRightSmall)) {
                return MenuAction.SEED_PLUS_SMALL;
            }
            if (isInside(mouseX, mouseY, seedRightLarge)) {
                return MenuAction.SEED_PLUS_LARGE;
            }
            if (isInside(mouseX, mouseY, profileCycle)) {
                return MenuAction.PROFILE_CYCLE;
            }
            if (isInside(mouseX, mouseY, difficultyCycle)) {
                return MenuAction.DIFFICULTY_CYCLE;
            }
            // The author link only responds when showAuthorLinks is set; the footer link beside it
            // is always clickable on the start menu.
            if (showAuthorLinks && isInside(mouseX, mouseY, authorLinkBounds(layout))) {
                return MenuAction.OPEN_ELROREN_LINK;
            }
            if (isInside(mouseX, mouseY, libgdxLinkBounds(layout))) {
                return MenuAction.OPEN_LIBGDX_LINK;
            }
            // The top slot is NEW GAME in both start-menu variants, so it is tested before the
            // savegame branch.
            if (isInside(mouseX, mouseY, layout.first)) {
                return MenuAction.START_OR_RESUME;
            }
            // A savegame inserts LOAD in slot two and shifts every later action down one slot,
            // matching the labels built by buildLabels for the same flag.
            if (hasSavegame) {
                if (isInside(mouseX, mouseY, layout.second)) {
                    return MenuAction.LOAD;
                }
                if (isInside(mouseX, mouseY, layout.third)) {
                    return MenuAction.OPEN_MULTIPLAYER;
                }
                if (isInside(mouseX, mouseY, layout.fourth)) {
                    return MenuAction.OPTIONS;
                }
                if (isInside(mouseX, mouseY, layout.fifth)) {
                    return MenuAction.OPEN_HIGHSCORES;
                }
                if (isInside(mouseX, mouseY, layout.sixth)) {
                    return MenuAction.OPEN_ENCYCLOPEDIA;
                }
                if (isInside(mouseX, mouseY, layout.seventh)) {
                    return MenuAction.EXIT;
                }
                return MenuAction.NONE;
            }
            if (isInside(mouseX, mouseY, layout.second)) {
                return MenuAction.OPEN_MULTIPLAYER;
            }
            if (isInside(mouseX, mouseY, layout.third)) {
                return MenuAction.OPTIONS;
            }
            if (isInside(mouseX, mouseY, layout.fourth)) {
                return MenuAction.OPEN_HIGHSCORES;
            }
            if (isInside(mouseX, mouseY, layout.fifth)) {
                return MenuAction.OPEN_ENCYCLOPEDIA;
            }
            if (isInside(mouseX, mouseY, layout.sixth)) {
                return MenuAction.EXIT;
            }
            return MenuAction.NONE;
        }
        if (state == ScreenState.PAUSED) {
            // The restart dialog reuses the savegame dialog geometry and returns the same confirm
            // and cancel actions, so the caller tells the two apart by the screen state.
            if (restartWarningOpen) {
                if (isInside(mouseX, mouseY, dialogPrimaryButtonBounds(layout))) {
                    return MenuAction.CONFIRM_NEW_GAME;
                }
                if (isInside(mouseX, mouseY, dialogSecondaryButtonBounds(layout))) {
                    return MenuAction.CANCEL_NEW_GAME;
                }
                return MenuAction.NONE;
            }
            if (isInside(mouseX, mouseY, layout.first)) {
                return MenuAction.START_OR_RESUME;
            }
            if (isInside(mouseX, mouseY, layout.second)) {
                return MenuAction.RESTART;
            }
            if (isInside(mouseX, mouseY, layout.third)) {
                return MenuAction.OPTIONS;
            }
            if (isInside(mouseX, mouseY, layout.fourth)) {
                return MenuAction.OPEN_ENCYCLOPEDIA;
            }
            if (isInside(mouseX, mouseY, layout.fifth)) {
                return MenuAction.MAIN_MENU;
            }
            return MenuAction.NONE;
        }
        if (state == ScreenState.OPTIONS_MENU) {
            // The back button and the three tab buttons respond on every tab; the tab-specific
            // controls are tested only after them.
            if (isInside(mouseX, mouseY, layout.first)) {
                return MenuAction.OPTIONS_BACK;
            }
            if (isInside(mouseX, mouseY, audioTabBounds(layout))) {
                return MenuAction.OPTIONS_TAB_AUDIO;
            }
            if (isInside(mouseX, mouseY, videoTabBounds(layout))) {
                return MenuAction.OPTIONS_TAB_VIDEO;
            }
            if (isInside(mouseX, mouseY, controlsTabBounds(layout))) {
                return MenuAction.OPTIONS_TAB_CONTROLS;
            }
            // Video rows are all single toggle-width buttons on rows 0 to 6, so there is no
            // overlap and the test order does not matter here.
            if (optionsTab == OptionsTab.VIDEO) {
                if (isInside(mouseX, mouseY, videoPresetBounds(layout))) {
                    return MenuAction.OPTIONS_VIDEO_PROFILE_CYCLE;
                }
                if (isInside(mouseX, mouseY, videoDisplayBounds(layout))) {
                    return MenuAction.OPTIONS_VIDEO_DISPLAY_CYCLE;
                }
                if (isInside(mouseX, mouseY, videoVsyncBounds(layout))) {
                    return MenuAction.OPTIONS_VIDEO_VSYNC_TOGGLE;
                }
                if (isInside(mouseX, mouseY, videoFpsBounds(layout))) {
                    return MenuAction.OPTIONS_VIDEO_FPS_TOGGLE;
                }
                if (isInside(mouseX, mouseY, videoMinimapBounds(layout))) {
                    return MenuAction.OPTIONS_VIDEO_MINIMAP_CYCLE;
                }
                if (isInside(mouseX, mouseY, videoChunkBounds(layout))) {
                    return MenuAction.OPTIONS_VIDEO_CHUNK_CYCLE;
                }
                if (isInside(mouseX, mouseY, videoPresentBounds(layout))) {
                    return MenuAction.OPTIONS_VIDEO_PRESENT_CYCLE;
                }
                return MenuAction.NONE;
            }
            if (optionsTab == OptionsTab.CONTROLS) {
                // Clamping with the same function drawMenu uses keeps the scrolled window of
                // hitboxes identical to the rows on screen.
                int rowCount = controlRowCount(layout);
                int offset = clampControlsScroll(layout, scrollOffset);
                for (int row = 0; row < rowCount; row++) {
                    // Converts a visible row back to an action index. Example: scroll offset 4 and
                    // row 2 give action 6, which maps to the heal binding.
                    int action = offset + row;
                    // Guards against indices outside the action range; after the clamp, offset +
                    // row stays below CONTROL_ACTION_COUNT for every visible row.
                    if (action < 0 || action >= CONTROL_ACTION_COUNT) {
                        continue;
                    }
                    if (isInside(mouseX, mouseY, controlBindBounds(layout, row))) {
                        // Action indices must keep the same order as the labels drawMenu gets from
                        // KeyBindings.actionLabel for the same index, or a click would rebind a
                        // different action than the one shown.
                        switch (action) {
                            case 0:
                                return MenuAction.OPTIONS_CONTROLS_BIND_MOVE_LEFT;
                            case 1:
                                return MenuAction.OPTIONS_CONTROLS_BIND_MOVE_RIGHT;
                            case 2:
                                return MenuAction.OPTIONS_CONTROLS_BIND_DIVE_DOWN;
                            case 3:
                                return MenuAction.OPTIONS_CONTROLS_BIND_JUMP;
                            case 4:
                                return MenuAction.OPTIONS_CONTROLS_BIND_INTERACT;
                            case 5:
                                return MenuAction.OPTIONS_CONTROLS_BIND_DROP;
                            case 6:
                                return MenuAction.OPTIONS_CONTROLS_BIND_HEAL;
                            case 7:
                                return MenuAction.OPTIONS_CONTROLS_BIND_RELOAD;
                            case 8:
                                return MenuAction.OPTIONS_CONTROLS_BIND_MINIMAP;
                            case 9:
                                return MenuAction.OPTIONS_CONTROLS_BIND_CINEMATIC;
                            case 10:
                                return MenuAction.OPTIONS_CONTROLS_BIND_GRAB_CARRY;
                            default:
                                return MenuAction.NONE;
                        }
                    }
                }
                // The reset button sits two row slots below the last visible binding row, at index
                // rowCount + 1.
                if (isInside(mouseX, mouseY, controlResetBounds(layout, rowCount))) {
                    return MenuAction.OPTIONS_CONTROLS_RESET_DEFAULTS;
                }
                return MenuAction.NONE;
            }
            if (optionsTab == OptionsTab.AUDIO) {
                // Audio rows: 0 global toggle, 1 master volume, 2 effects, 3 menu music, 4 menu
                // theme, 5 gameplay music, 6 gameplay theme. Rows with an ON/OFF toggle place
                // their minus and plus buttons beside it, so those calls pass true.
                if (isInside(mouseX, mouseY, toggleBounds(layout, 0))) {
                    return MenuAction.OPTIONS_TOGGLE_GLOBAL;
                }
                // The master row has no toggle, so its minus and plus buttons sit at the far right
                // and are tested with besideToggle false.
                if (isInside(mouseX, mouseY, minusButtonBounds(layout, 1, false))) {
                    return MenuAction.OPTIONS_MASTER_MINUS;
                }
                if (isInside(mouseX, mouseY, plusButtonBounds(layout, 1, false))) {
                    return MenuAction.OPTIONS_MASTER_PLUS;
                }
                if (isInside(mouseX, mouseY, toggleBounds(layout, 2))) {
                    return MenuAction.OPTIONS_TOGGLE_EFFECTS;
                }
                if (isInside(mouseX, mouseY, minusButtonBounds(layout, 2, true))) {
                    return MenuAction.OPTIONS_EFFECTS_MINUS;
                }
                if (isInside(mouseX, mouseY, plusButtonBounds(layout, 2, true))) {
                    return MenuAction.OPTIONS_EFFECTS_PLUS;
                }
                if (isInside(mouseX, mouseY, toggleBounds(layout, 3))) {
                    return MenuAction.OPTIONS_TOGGLE_MENU_MUSIC;
                }
                if (isInside(mouseX, mouseY, minusButtonBounds(layout, 3, true))) {
                    return MenuAction.OPTIONS_MENU_MUSIC_MINUS;
                }
                if (isInside(mouseX, mouseY, plusButtonBounds(layout, 3, true))) {
                    return MenuAction.OPTIONS_MENU_MUSIC_PLUS;
                }
                if (isInside(mouseX, mouseY, toggleBounds(layout, 4))) {
                    return MenuAction.OPTIONS_CYCLE_MENU_THEME;
                }
                if (isInside(mouseX, mouseY, toggleBounds(layout, 5))) {
                    return MenuAction.OPTIONS_TOGGLE_GAMEPLAY_MUSIC;
                }
                if (isInside(mouseX, mouseY, minusButtonBounds(layout, 5, true))) {
                    return MenuAction.OPTIONS_GAMEPLAY_MUSIC_MINUS;
                }
                if (isInside(mouseX, mouseY, plusButtonBounds(layout, 5, true))) {
                    return MenuAction.OPTIONS_GAMEPLAY_MUSIC_PLUS;
                }
                if (isInside(mouseX, mouseY, toggleBounds(layout, 6))) {
                    return MenuAction.OPTIONS_CYCLE_GAMEPLAY_THEME;
                }
            }
            return MenuAction.NONE;
        }
        if (state == ScreenState.HIGHSCORES) {
            // Only the back button is resolved here; a click on a highscore row is found through
            // highscoreRowAt.
            if (isInside(mouseX, mouseY, layout.first)) {
                return MenuAction.HIGHSCORES_BACK;
            }
            return MenuAction.NONE;
        }
        if (state == ScreenState.DEATH_SCREEN) {
            // The three death buttons stack with Restart on top, then Highscores, then Main Menu,
            // matching the death-screen labels.
            if (isInside(mouseX, mouseY, layout.first)) {
                return MenuAction.RESTART;
            }
            if (isInside(mouseX, mouseY, layout.second)) {
                return MenuAction.OPEN_HIGHSCORES;
            }
            if (isInside(mouseX, mouseY, layout.third)) {
                return MenuAction.MAIN_MENU;
            }
        }
        return MenuAction.NONE;
    }

    // === Rendering ===
    public static void drawMenu(ShapeRenderer shapes, SpriteBatch batch, BitmapFont font, GlyphLayout glyphLayout,
                                OrthographicCamera screenCamera, ScreenState state, ScreenLayout layout,
                                int mouseX, int mouseY, long worldSeed, Perk perk, Difficulty difficulty,
                                boolean savegameDialogOpen, boolean restartWarningOpen, boolean hasSavegame,
                                OptionsTab optionsTab, boolean audioEnabled,
                                float audioMasterVolume01, boolean audioEffectsEnabled,
                                float audioEffectsVolume01, boolean audioMenuMusicEnabled,
                                float audioMenuMusicVolume01, String audioMenuTheme, boolean audioGameplayMusicEnabled,
                                float audioGameplayMusicVolume01, String audioGameplayTheme,
                                String videoPreset, String videoDisplayMode, boolean videoVsyncEnabled,
                                boolean videoFpsEnabled,
                                String videoMinimapMode, String videoChunkMode, String videoPresentMode,
                                String videoDiagnosticsText,
                                boolean seedEditing, String seedInput,
                                String[] controlBindingLabels, int controlsCapturingAction,
                                Texture actionBannerTexture,
                                Texture backgroundArtTexture,
                                Texture backgroundArtHighscoreTexture,
                                Texture titleLogoTexture,
                                Texture deathLogoTexture,
                                Texture seedPanelTexture,
                                Texture seedPanelAltTexture,
                                boolean seedPanelEnabled,
                                String versionLabel,
                                String deathCause,
                                String deathSource,
                                String[] deathDetails,
                                int deathDetailScroll,
                                String[] highscoreRows,
                                int highscoreScroll,
                                boolean runDetailsOpen,
                                String runDetailsTitle,
                                String[] runDetailsLines,
                                int runDetailsScroll,
                                int controlsScroll) {
        // A missing renderer, camera or layout skips the whole frame, so no begin or end call is
        // left unmatched.
        if (shapes == null || batch == null || font == null || glyphLayout == null || screenCamera == null || layout == null) {
            return;
        }
        // buildLabels returns null for any state without a panel, which ends drawing before any GL
        // state is changed.
        MenuLabels labels = buildLabels(state, hasSavegame);
        if (labels == null) {
            return;
        }

        // Filled in during the highscore text pass and drawn at the very end, so the tooltip lies
        // above every other element.
        String highscoreHoverText = null;

        // A dialog counts as open only in the state that owns it, so a stale flag left over from
        // another screen is ignored.
        boolean savegameDialogActive = state == ScreenState.START_MENU && savegameDialogOpen;
        boolean restartDialogActive = state == ScreenState.PAUSED && restartWarningOpen;
        boolean dialogOpen = savegameDialogActive || restartDialogActive;
        boolean detailsOpen = state == ScreenState.HIGHSCORES && runDetailsOpen;
        // Oscillates between 0 and 1 with a period of about 967 ms (2π / 0.0065); it brightens the
        // start-menu header band and its underline.
        float pulse = 0.5f + 0.5f * MathUtils.sin(TimeUtils.millis() * 0.0065f);
        shapes.setProjectionMatrix(screenCamera.combined);
        // ShapeRenderer colors with alpha below 1 only blend when GL blending is enabled; it is
        // turned off again before the SpriteBatch pass.
        enableBlending();
        // Clamping to at least 1 keeps the full-screen dim rectangle valid while the viewport is
        // collapsed to zero.
        float viewportWidth = Math.max(1.0F, screenCamera.viewportWidth);
        float viewportHeight = Math.max(1.0F, screenCamera.viewportHeight);
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        // Dims the whole screen first, then draws a translucent copy of the panel offset 5 pixels
        // right and 5 down as a drop shadow.
        shapes.setColor(0.01F, 0.01F, 0.01F, 0.78F);
        shapes.rect(0.0F, 0.0F, viewportWidth, viewportHeight);
        shapes.setColor(0.0F, 0.0F, 0.0F, 0.34F);
        shapes.rect(layout.x + 5.0F, layout.y - 5.0F, layout.width, layout.height);
        if (state == ScreenState.START_MENU) {
            // When background art exists, the start menu draws no panel fill here; the artwork is
            // drawn later in the batch pass instead.
            if (backgroundArtTexture == null) {
                shapes.setColor(0.05F, 0.04F, 0.05F, 0.97F);
                shapes.rect(layout.x, layout.y, layout.width, layout.height);
                shapes.setColor(0.12F, 0.1F, 0.11F, 0.95F);
                shapes.rect(layout.x + 3.0F, layout.y + 3.0F, layout.width - 6.0F, layout.height - 6.0F);
                // The header band color shifts by up to 0.03 per channel with the pulse.
                shapes.setColor(0.34F + 0.03F * pulse, 0.31F + 0.03F * pulse, 0.33F + 0.03F * pulse, 0.97F);
                shapes.rect(layout.x + 3.0F, layout.y + layout.height - 52.0F, layout.width - 6.0F, 40.0F);
                shapes.setColor(0.62F, 0.56F, 0.58F, 0.18F + 0.08F * pulse);
                shapes.rect(layout.x + 3.0F, layout.y + layout.height - 56.0F, layout.width - 6.0F, 4.0F);
                // Five thin stripes starting 124 pixels above the panel bottom, each 16 pixels
                // higher, 6 pixels further in on each side, and alternating between 0.09 and 0.06
                // alpha.
                float stripeBaseY = layout.y + 124.0F;
                for (int i = 0; i < 5; i++) {
                    shapes.setColor(0.44F, 0.4F, 0.42F, 0.06F + 0.03F * ((i + 1) % 2));
                    shapes.rect(layout.x + 12.0F + i * 6.0F, stripeBaseY + i * 16.0F, layout.width - 24.0F - i * 12.0F, 3.0F);
                }
                drawPanelFrame(shapes, layout);
            }
        } else if (state == ScreenState.PAUSED && backgroundArtTexture != null) {
            // With art, the pause panel background extends 64 pixels below the layout rectangle.
            float frameY = layout.y - 64.0F;
            float frameHeight = layout.height + 64.0F;
            shapes.setColor(0.03F, 0.03F, 0.04F, 0.92F);
            shapes.rect(layout.x, frameY, layout.width, frameHeight);
            shapes.setColor(0.08F, 0.08F, 0.1F, 0.9F);
            shapes.rect(layout.x + 3.0F, frameY + 3.0F, layout.width - 6.0F, frameHeight - 6.0F);
        } else if ((state == ScreenState.OPTIONS_MENU || state == ScreenState.HIGHSCORES) && backgroundArtTexture != null) {
            // With art, the options and highscore panels use a darker and more opaque fill than
            // the fallback branch.
            shapes.setColor(0.03F, 0.03F, 0.04F, 0.92F);
            shapes.rect(layout.x, layout.y, layout.width, layout.height);
            shapes.setColor(0.08F, 0.08F, 0.1F, 0.9F);
            shapes.rect(layout.x + 3.0F, layout.y + 3.0F, layout.width - 6.0F, layout.height - 6.0F);
        } else {
            shapes.setColor(0.04F, 0.03F, 0.04F, 0.95F);
            shapes.rect(layout.x, layout.y, layout.width, layout.height);
            shapes.setColor(0.1F, 0.08F, 0.09F, 0.94F);
            shapes.rect(layout.x + 3.0F, layout.y + 3.0F, layout.width - 6.0F, layout.height - 6.0F);
        }

        // Main buttons are hidden while a dialog or the run-details overlay is open; the click
        // resolver returns only the dialog actions for an open dialog.
        if (!dialogOpen && !detailsOpen) {
            drawButtonFill(shapes, layout.first, mouseX, mouseY, state, ButtonKind.KIND_PRIMARY);
            drawButtonFill(shapes, layout.second, mouseX, mouseY, state, ButtonKind.KIND_SECONDARY);
            if (layout.third != null) {
                drawButtonFill(shapes, layout.third, mouseX, mouseY, state, ButtonKind.KIND_TERTIARY);
            }
            if (layout.fourth != null) {
                drawButtonFill(shapes, layout.fourth, mouseX, mouseY, state, ButtonKind.KIND_TERTIARY);
            }
            if (layout.fifth != null) {
                drawButtonFill(shapes, layout.fifth, mouseX, mouseY, state, ButtonKind.KIND_TERTIARY);
            }
            if (layout.sixth != null) {
                drawButtonFill(shapes, layout.sixth, mouseX, mouseY, state, ButtonKind.KIND_TERTIARY);
            }
            if (layout.seventh != null) {
                drawButtonFill(shapes, layout.seventh, mouseX, mouseY, state, ButtonKind.KIND_TERTIARY);
            }
        }
        if (state == ScreenState.START_MENU) {
            if (!dialogOpen) {
                // The seed field uses the dim fill; its outline is drawn in the line pass by
                // drawToggleFill.
                drawDimButton(shapes, seedEditBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, seedMinusLargeBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, seedMinusSmallBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, seedRandomBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, seedPlusSmallBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, seedPlusLargeBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, profileCycleBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, difficultyCycleBounds(layout), mouseX, mouseY);
            }
            if (savegameDialogActive) {
                // The savegame dialog draws its own panel dim, so its fill must come after the
                // seed controls to cover them.
                drawSavegameDialogBackground(shapes, layout, mouseX, mouseY);
            }
        } else if (state == ScreenState.PAUSED && restartDialogActive) {
            drawRestartDialogBackground(shapes, layout, mouseX, mouseY);
        } else if (state == ScreenState.OPTIONS_MENU) {
            drawDialogButtonFill(shapes, audioTabBounds(layout), mouseX, mouseY);
            drawDialogButtonFill(shapes, videoTabBounds(layout), mouseX, mouseY);
            drawDialogButtonFill(shapes, controlsTabBounds(layout), mouseX, mouseY);
            if (optionsTab == OptionsTab.AUDIO) {
                drawDialogButtonFill(shapes, globalToggleBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, masterMinusBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, masterPlusBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, effectsToggleBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, effectsMinusBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, effectsPlusBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, menuMusicToggleBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, menuMusicMinusBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, menuMusicPlusBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, menuThemeBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, gameplayMusicToggleBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, gameplayMusicMinusBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, gameplayMusicPlusBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, gameplayThemeBounds(layout), mouseX, mouseY);
            } else if (optionsTab == OptionsTab.VIDEO) {
                drawDialogButtonFill(shapes, videoDisplayBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, videoPresetBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, videoVsyncBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, videoFpsBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, videoMinimapBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, videoChunkBounds(layout), mouseX, mouseY);
                drawDialogButtonFill(shapes, videoPresentBounds(layout), mouseX, mouseY);
            } else if (optionsTab == OptionsTab.CONTROLS) {
                // Draws every visible binding row; after clamping the offset, each visible row
                // maps to a valid action.
                int rowCount = controlRowCount(layout);
                for (int row = 0; row < rowCount; row++) {
                    drawDialogButtonFill(shapes, controlBindBounds(layout, row), mouseX, mouseY);
                }
                drawDialogButtonFill(shapes, controlResetBounds(layout, rowCount), mouseX, mouseY);
            }
        } else if (state == ScreenState.HIGHSCORES) {
            if (!detailsOpen) {
                // Row fills are skipped while the run details are open, since the overlay dims the
                // screen over them.
                drawHighscoreRowFills(shapes, layout, highscoreRows, highscoreScroll, mouseX, mouseY);
            }
            if (detailsOpen) {
                // Draws the full-screen dim and the close button fill for the run-details overlay.
                drawCloseButtonFill(shapes, layout, mouseX, mouseY);
            }
        }
        // The filled pass has to end before the line pass begins; a ShapeRenderer runs one shape
        // type at a time.
        shapes.end();

        shapes.begin(ShapeRenderer.ShapeType.Line);
        // Panel borders are drawn only without background art. The start menu gets a double inset
        // border; the other states get a single border.
        if (backgroundArtTexture == null) {
            if (state == ScreenState.START_MENU) {
                shapes.setColor(0.76F, 0.7F, 0.72F, 1.0F);
                shapes.rect(layout.x + 1.0F, layout.y + 1.0F, layout.width - 2.0F, layout.height - 2.0F);
                shapes.setColor(0.38F, 0.34F, 0.36F, 1.0F);
                shapes.rect(layout.x + 5.0F, layout.y + 5.0F, layout.width - 10.0F, layout.height - 10.0F);
            } else {
                shapes.setColor(0.62F, 0.56F, 0.58F, 1.0F);
                shapes.rect(layout.x, layout.y, layout.width, layout.height);
            }
        }
        // Borders mirror the fill pass for every slot, so hover highlighting stays consistent
        // across both passes.
        if (!dialogOpen && !detailsOpen) {
            drawButtonBorder(shapes, layout.first, mouseX, mouseY, state, ButtonKind.KIND_PRIMARY);
            drawButtonBorder(shapes, layout.second, mouseX, mouseY, state, ButtonKind.KIND_SECONDARY);
            if (layout.third != null) {
                drawButtonBorder(shapes, layout.third, mouseX, mouseY, state, ButtonKind.KIND_TERTIARY);
            }
            if (layout.fourth != null) {
                drawButtonBorder(shapes, layout.fourth, mouseX, mouseY, state, ButtonKind.KIND_TERTIARY);
            }
            if (layout.fifth != null) {
                drawButtonBorder(shapes, layout.fifth, mouseX, mouseY, state, ButtonKind.KIND_TERTIARY);
            }
            if (layout.sixth != null) {
                drawButtonBorder(shapes, layout.sixth, mouseX, mouseY, state, ButtonKind.KIND_TERTIARY);
            }
            if (layout.seventh != null) {
                drawButtonBorder(shapes, layout.seventh, mouseX, mouseY, state, ButtonKind.KIND_TERTIARY);
            }
        }
        if (state == ScreenState.START_MENU) {
            if (!dialogOpen) {
                // The seed field outline uses the brightest color while the seed is being edited.
                drawToggleFill(shapes, seedEditBounds(layout), mouseX, mouseY, seedEditing);
                drawDialogButtonBorder(shapes, seedMinusLargeBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, seedMinusSmallBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, seedRandomBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, seedPlusSmallBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, seedPlusLargeBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, profileCycleBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, difficultyCycleBounds(layout), mouseX, mouseY);
            }
            if (savegameDialogActive) {
                drawSavegameDialogButtons(shapes, layout, mouseX, mouseY);
            }
        } else if (state == ScreenState.PAUSED && restartDialogActive) {
            drawRestartDialogButtons(shapes, layout, mouseX, mouseY);
        } else if (state == ScreenState.OPTIONS_MENU) {
            drawDialogButtonBorder(shapes, audioTabBounds(layout), mouseX, mouseY);
            drawDialogButtonBorder(shapes, videoTabBounds(layout), mouseX, mouseY);
            drawDialogButtonBorder(shapes, controlsTabBounds(layout), mouseX, mouseY);
            if (optionsTab == OptionsTab.AUDIO) {
                drawDialogButtonBorder(shapes, globalToggleBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, masterMinusBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, masterPlusBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, effectsToggleBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, effectsMinusBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, effectsPlusBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, menuMusicToggleBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, menuMusicMinusBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, menuMusicPlusBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, menuThemeBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, gameplayMusicToggleBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, gameplayMusicMinusBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, gameplayMusicPlusBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, gameplayThemeBounds(layout), mouseX, mouseY);
            } else if (optionsTab == OptionsTab.VIDEO) {
                drawDialogButtonBorder(shapes, videoDisplayBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, videoPresetBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, videoVsyncBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, videoFpsBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, videoMinimapBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, videoChunkBounds(layout), mouseX, mouseY);
                drawDialogButtonBorder(shapes, videoPresentBounds(layout), mouseX, mouseY);
            } else if (optionsTab == OptionsTab.CONTROLS) {
                int rowCount = controlRowCount(layout);
                for (int row = 0; row < rowCount; row++) {
                    drawDialogButtonBorder(shapes, controlBindBounds(layout, row), mouseX, mouseY);
                }
                drawDialogButtonBorder(shapes, controlResetBounds(layout, rowCount), mouseX, mouseY);
            }
        } else if (state == ScreenState.HIGHSCORES) {
            if (!detailsOpen) {
                drawHighscoreRowBorders(shapes, layout, highscoreRows, highscoreScroll, mouseX, mouseY);
            }
            if (detailsOpen) {
                drawCloseButtonBorder(shapes, layout, mouseX, mouseY);
            }
        }
        shapes.end();
        // Blending is switched off before the batch begins; SpriteBatch enables blending itself
        // when it draws.
        disableBlending();
        batch.setProjectionMatrix(screenCamera.combined);
        batch.begin();
        // Artwork is drawn first in the batch pass, after both shape passes, so it lies above the
        // shape fills and below all text and icons.
        drawPanelArtwork(batch, layout, backgroundArtTexture, backgroundArtHighscoreTexture, state);

        // Title and subtitle baselines start from the panel top and are lowered per state: 24
        // pixels on pause, 20 on highscores, 56 on the death screen with art.
        float titleY = contentTopY(layout);
        float subtitleY = secondLineY(layout);
        if (state == ScreenState.PAUSED) {
            titleY = snapToGrid(titleY - 24.0F);
            subtitleY = snapToGrid(subtitleY - 24.0F);
        } else if (state == ScreenState.HIGHSCORES) {
            titleY = snapToGrid(titleY - 20.0F);
            subtitleY = snapToGrid(subtitleY - 20.0F);
        } else if (state == ScreenState.DEATH_SCREEN && backgroundArtTexture != null) {
            titleY = snapToGrid(titleY - 56.0F);
            subtitleY = snapToGrid(subtitleY - 56.0F);
        }
        if (state == ScreenState.START_MENU) {
            // A title logo texture replaces the text title; without one, the title is drawn as
            // text scaled to fit the panel.
            boolean hasTitleLogo = drawPreviewImage(batch, layout, titleLogoTexture);
            if (!hasTitleLogo) {
                // The font's scale is shared state, so it is saved here and restored after the
                // title; without the restore, every later label would draw enlarged.
                float previousScaleX = font.getData().scaleX;
                float previousScaleY = font.getData().scaleY;
                float scale = titleScale(font, glyphLayout, layout);
                font.getData().setScale(previousScaleX * scale, previousScaleY * scale);
                float titleWidth = measureTextWidth(font, glyphLayout, labels.title);
                float titleDrawX = snapToGrid(layout.x + (layout.width - titleWidth) * 0.5f);
                font.setColor(0.0F, 0.0F, 0.0F, 0.75F);
                // Two black copies offset by (2, -2) and (1, -1) form a shadow; the two light
                // copies 1 pixel apart thicken the strokes.
                font.draw(batch, labels.title, titleDrawX + 2.0F, titleY - 2.0F);
                font.draw(batch, labels.title, titleDrawX + 1.0F, titleY - 1.0F);
                font.setColor(0.98F, 0.9F, 0.86F, 1.0F);
                font.draw(batch, labels.title, titleDrawX, titleY);
                font.draw(batch, labels.title, titleDrawX + 1.0F, titleY);
                font.getData().setScale(previousScaleX, previousScaleY);
            }
            // A null or blank version label falls back to "DEV"; it is centered 32 pixels above
            // the seed row.
            String safeVersion = versionLabel == null ? "DEV" : versionLabel.trim();
            if (safeVersion.isEmpty()) {
                safeVersion = "DEV";
            }
            float versionWidth = measureTextWidth(font, glyphLayout, safeVersion);
            float versionX = snapToGrid(layout.x + (layout.width - versionWidth) * 0.5f);
            float versionY = snapToGrid(lowerPanelY(layout) + 32.0F);
            font.setColor(0.0F, 0.0F, 0.0F, 0.66F);
            font.draw(batch, safeVersion, versionX + 1.0F, versionY - 1.0F);
            font.setColor(0.74F, 0.68F, 0.7F, 1.0F);
            font.draw(batch, safeVersion, versionX, versionY);
        } else {
            float titleX = contentLeftX(layout);
            // With art, the death-screen title text shifts 52 pixels right; the pause title and
            // the highscore title are centered instead.
            if (state == ScreenState.DEATH_SCREEN && backgroundArtTexture != null) {
                titleX = snapToGrid(titleX + 52.0F);
            } else if (state == ScreenState.PAUSED) {
                float titleWidth = measureTextWidth(font, glyphLayout, labels.title);
                titleX = snapToGrid(layout.x + (layout.width - titleWidth) * 0.5f);
            }
            if (state == ScreenState.HIGHSCORES && !detailsOpen) {
                float titleWidth = measureTextWidth(font, glyphLayout, labels.title);
                titleX = snapToGrid(layout.x + (layout.width - titleWidth) * 0.5f);
            }
            if (state == ScreenState.DEATH_SCREEN) {
                // The death logo is fitted between the panel top and the cause line (34 below the
                // subtitle); without a logo, a 1.44 scaled text title is drawn centered.
                boolean drewLogo = drawLogoImage(batch, layout, deathLogoTexture, titleY, subtitleY - 34.0F);
                if (!drewLogo) {
                    float previousScaleX = font.getData().scaleX;
                    float previousScaleY = font.getData().scaleY;
                    float titleZoom = 1.44F;
                    font.getData().setScale(previousScaleX * titleZoom, previousScaleY * titleZoom);
                    float titleWidth = measureTextWidth(font, glyphLayout, labels.title);
                    float titleX2 = snapToGrid(layout.x + (layout.width - titleWidth) * 0.5f);
                    font.setColor(0.0F, 0.0F, 0.0F, 0.78F);
                    font.draw(batch, labels.title, titleX2 + 2.0F, titleY - 2.0F);
                    font.draw(batch, labels.title, titleX2 + 1.0F, titleY - 1.0F);
                    font.setColor(0.96F, 0.28F, 0.22F, 1.0F);
                    font.draw(batch, labels.title, titleX2, titleY);
                    font.setColor(0.86F, 0.12F, 0.1F, 0.88F);
                    font.draw(batch, labels.title, titleX2 + 1.0F, titleY);
                    font.getData().setScale(previousScaleX, previousScaleY);
                }
            } else if (!(state == ScreenState.HIGHSCORES && detailsOpen)) {
                font.setColor(0.0F, 0.0F, 0.0F, 0.7F);
                font.draw(batch, labels.title, titleX + 1.0F, titleY - 1.0F);
                font.setColor(0.98F, 0.9F, 0.86F, 1.0F);
                font.draw(batch, labels.title, titleX, titleY);
            }
        }
        // The subtitle is hidden while a dialog is open so it cannot show through the dialog.
        if (!dialogOpen && labels.subtitle != null && !labels.subtitle.isEmpty()) {
            if (state == ScreenState.START_MENU) {
                font.setColor(0.74F, 0.68F, 0.7F, 1.0F);
            } else {
                font.setColor(0.9F, 0.7F, 0.62F, 1.0F);
            }
            font.draw(batch, labels.subtitle, contentLeftX(layout), subtitleY);
        }
        if (state == ScreenState.START_MENU) {
            // Passing null for the first texture while the seed panel is disabled hides the author
            // image; its click target is controlled separately by showAuthorLinks.
            drawIconPair(batch, layout, seedPanelEnabled ? seedPanelTexture : null, seedPanelAltTexture, mouseX, mouseY);
        }
        if (state == ScreenState.DEATH_SCREEN) {
            float left = contentLeftX(layout);
            if (backgroundArtTexture != null) {
                // With art, death text moves 52 pixels right, matching the title shift above.
                left = snapToGrid(left + 52.0F);
            }
            // Cause is drawn 34 pixels below the subtitle line and its source 26 pixels below the
            // cause; the details start 34 pixels below that.
            float reasonY = subtitleY - 34.0F;
            float sourceY = reasonY - 26.0F;
            if (deathCause != null && !deathCause.isEmpty()) {
                font.setColor(0.98F, 0.5F, 0.42F, 1.0F);
                font.draw(batch, deathCause, left, reasonY);
            }
            if (deathSource != null && !deathSource.isEmpty()) {
                font.setColor(0.92F, 0.8F, 0.74F, 1.0F);
                font.draw(batch, deathSource, left, sourceY);
            }
            if (deathDetails != null && deathDetails.length > 0) {
                // Lines before the first section heading always show; only the lines from the
                // section index onward scroll.
                int sectionIndex = detailsSectionIndex(deathDetails);
                float currentY = sourceY - 34.0F;
                for (int i = 0; i < sectionIndex; i++) {
                    drawHighlightedLine(batch, font, deathDetails[i], left, currentY);
                    currentY -= 22.0F;
                }
                // Example: 20 detail lines with the section at index 3 leave 17 scrolling rows;
                // with 8 visible rows the scroll is clamped to 0..9 and rows start + 0 through
                // start + 7 are drawn 22 pixels apart.
                int rowCount = Math.max(0, deathDetails.length - sectionIndex);
                int visibleRows = detailsVisibleRows(layout, deathDetails);
                int maxScroll = Math.max(0, rowCount - visibleRows);
                int clampedScroll = MathUtils.clamp(deathDetailScroll, 0, maxScroll);
                int start = sectionIndex + clampedScroll;
                int end = Math.min(deathDetails.length, start + visibleRows);
                float firstLineY = currentY;
                for (int i = start; i < end; i++) {
                    drawHighlightedLine(batch, font, deathDetails[i], left, currentY);
                    currentY -= 22.0F;
                }
                if (maxScroll > 0) {
                    // Arrows appear only when the scrolling section is longer than the window.
                    drawScrollArrows(batch, font, layout, firstLineY, visibleRows, clampedScroll, maxScroll);
                }
            }

            // Drawn last in the death block so the cause icon sits above the details text.
            drawCauseIcon(batch, layout, deathCause, deathSource, actionBannerTexture, backgroundArtTexture != null);
        }
        // Reset to white because the start-menu labels below are drawn without setting their own
        // color.
        font.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        if (state == ScreenState.START_MENU && !dialogOpen) {
            float lowerY = lowerPanelY(layout);
            float inventoryLabelY = inventoryLabelY(layout);
            float difficultyLabelY = difficultyLabelY(layout);
            float leftX = contentLeftX(layout);
            float fieldWidth = rowRightX(layout) - leftX - 10.0F;
            // When the first button exists, the inventory and difficulty values are truncated to
            // that button's width minus 8 (at least 80) and centered on its column; otherwise they
            // fill the space before the cycle button.
            float rowLabelWidth = layout.first != null ? Math.max(80.0F, layout.first.width - 8.0F) : profileCycleBounds(layout).x - leftX - 10.0F;
            float diffLabelWidth = layout.first != null ? Math.max(80.0F, layout.first.width - 8.0F) : difficultyCycleBounds(layout).x - leftX - 10.0F;
            // While editing, the raw input (empty when null) is shown instead of the seed number.
            String seedValue = seedEditing ? (seedInput == null ? "" : seedInput) : String.valueOf(worldSeed);
            // Appends a cursor that shows for 400 ms and hides for 400 ms.
            if (seedEditing && (TimeUtils.millis() / 400L) % 2L == 0L) {
                seedValue = seedValue + "_";
            }
            font.draw(batch, truncateText(font, glyphLayout, "Seed: " + seedValue, fieldWidth), leftX, lowerY);
            String perkLabel;
            // Any perk constant not listed falls to the default label.
            switch (perk) {
                case SCAVENGER:
                    perkLabel = "SCAVENGER";
                    break;
                case ENGINEER:
                    perkLabel = "ENGINEER";
                    break;
                case DEMOLITION:
                    perkLabel = "DEMOLITION";
                    break;
                case MEDIC:
                    perkLabel = "MEDIC";
                    break;
                case MARKSMAN:
                    perkLabel = "MARKSMAN";
                    break;
                case BREACHER:
                    perkLabel = "BREACHER";
                    break;
                case MINER:
                    perkLabel = "MINER";
                    break;
                case STEALTH:
                    perkLabel = "STEALTH";
                    break;
                case PYRO:
                    perkLabel = "PYRO";
                    break;
                case RICH_START:
                    perkLabel = "RICH START";
                    break;
                default:
                    perkLabel = "DEBUG";
                    break;
            }
            String difficultyLabel = difficultyLabel(difficulty);
            String perkLine = truncateText(font, glyphLayout, perkLabel, rowLabelWidth);
            String diffLine = truncateText(font, glyphLayout, difficultyLabel, diffLabelWidth);
            font.draw(batch, "Inventory:", leftX, inventoryLabelY);
            font.draw(batch, "Difficulty:", leftX, difficultyLabelY);
            float perkX = leftX + measureTextWidth(font, glyphLayout, "Inventory: ") + 2;
            float diffX = leftX + measureTextWidth(font, glyphLayout, "Difficulty: ") + 2;
            // Centers each value on the first button's center x, replacing the default position
            // right after the "Inventory: " and "Difficulty: " captions.
            if (layout.first != null) {
                float bindingBoxCenterX = layout.first.x + layout.first.width * 0.5f;
                perkX = snapToGrid(bindingBoxCenterX - measureTextWidth(font, glyphLayout, perkLine) * 0.5f);
                diffX = snapToGrid(bindingBoxCenterX - measureTextWidth(font, glyphLayout, diffLine) * 0.5f);
            }
            font.draw(batch, perkLine, perkX, inventoryLabelY);
            font.draw(batch, diffLine, diffX, difficultyLabelY);
            drawDialogButtonLabel(batch, font, glyphLayout, "<<", seedMinusLargeBounds(layout));
            drawDialogButtonLabel(batch, font, glyphLayout, "<", seedMinusSmallBounds(layout));
            drawDialogButtonLabel(batch, font, glyphLayout, "RND", seedRandomBounds(layout));
            drawDialogButtonLabel(batch, font, glyphLayout, ">", seedPlusSmallBounds(layout));
            drawDialogButtonLabel(batch, font, glyphLayout, ">>", seedPlusLargeBounds(layout));
            drawDialogButtonLabel(batch, font, glyphLayout, "CYCLE", profileCycleBounds(layout));
            drawDialogButtonLabel(batch, font, glyphLayout, "CYCLE", difficultyCycleBounds(layout));
        }
        if (state == ScreenState.OPTIONS_MENU) {
            // A trailing asterisk marks the active tab.
            String audioLabel = optionsTab == OptionsTab.AUDIO ? "AUDIO*" : "AUDIO";
            String videoLabel = optionsTab == OptionsTab.VIDEO ? "VIDEO*" : "VIDEO";
            String controlsLabel = optionsTab == OptionsTab.CONTROLS ? "CONTROLS*" : "CONTROLS";
            drawDialogButtonLabel(batch, font, glyphLayout, audioLabel, audioTabBounds(layout));
            drawDialogButtonLabel(batch, font, glyphLayout, videoLabel, videoTabBounds(layout));
            drawDialogButtonLabel(batch, font, glyphLayout, controlsLabel, controlsTabBounds(layout));
            if (optionsTab == OptionsTab.VIDEO) {
                // Rows use the same indices as the video bounds helpers: 0 display, 1 preset, 2
                // vsync, 3 minimap, 4 chunk, 5 present, 6 FPS; row 7 shows diagnostics text only.
                // A null value shows a fixed default name.
                float row0Y = optionRowY(layout, 0);
                font.draw(batch, "Display Mode: " + (videoDisplayMode == null ? "FULLSCREEN" : videoDisplayMode),
                    labelLeftX(layout), row0Y);
                drawDialogButtonLabel(batch, font, glyphLayout, "CYCLE", videoDisplayBounds(layout));
                float row1Y = optionRowY(layout, 1);
                font.draw(batch, "Video Mode: " + (videoPreset == null ? "BALANCED" : videoPreset),
                    labelLeftX(layout), row1Y);
                drawDialogButtonLabel(batch, font, glyphLayout, "CYCLE", videoPresetBounds(layout));
                float row2Y = optionRowY(layout, 2);
                font.draw(batch, "VSync", labelLeftX(layout), row2Y);
                drawDialogButtonLabel(batch, font, glyphLayout, videoVsyncEnabled ? "ON" : "OFF", videoVsyncBounds(layout));
                float row3Y = optionRowY(layout, 3);
                font.draw(batch, "Minimap Update: " + (videoMinimapMode == null ? "NORMAL" : videoMinimapMode),
                    labelLeftX(layout), row3Y);
                drawDialogButtonLabel(batch, font, glyphLayout, "CYCLE", videoMinimapBounds(layout));
                float row4Y = optionRowY(layout, 4);
                font.draw(batch, "Chunk Update: " + (videoChunkMode == null ? "NORMAL" : videoChunkMode),
                    labelLeftX(layout), row4Y);
                drawDialogButtonLabel(batch, font, glyphLayout, "CYCLE", videoChunkBounds(layout));
                float row5Y = optionRowY(layout, 5);
                font.draw(batch, "Present Mode: " + (videoPresentMode == null ? "ASYNC" : videoPresentMode),
                    labelLeftX(layout), row5Y);
                drawDialogButtonLabel(batch, font, glyphLayout, "CYCLE", videoPresentBounds(layout));
                float row6Y = optionRowY(layout, 6);
                font.draw(batch, "FPS Counter", labelLeftX(layout), row6Y);
                drawDialogButtonLabel(batch, font, glyphLayout, videoFpsEnabled ? "ON" : "OFF", videoFpsBounds(layout));
                float row7Y = optionRowY(layout, 7);
                // Diagnostics text is truncated to the span from the label column to the right
                // value edge.
                font.draw(batch, truncateText(font, glyphLayout, videoDiagnosticsText == null ? "Runtime: n/a" : videoDiagnosticsText,
                    valueRightX(layout) - labelLeftX(layout)), labelLeftX(layout), row7Y);
            } else if (optionsTab == OptionsTab.CONTROLS) {
                int rowCount = controlRowCount(layout);
                // Uses the same clamp as resolveClickAction so the labels line up with the bind
                // hitboxes.
                int offset = clampControlsScroll(layout, controlsScroll);
                int maxOffset = Math.max(0, CONTROL_ACTION_COUNT - rowCount);
                for (int row = 0; row < rowCount; row++) {
                    int action = offset + row;
                    if (action < 0 || action >= CONTROL_ACTION_COUNT) {
                        continue;
                    }
                    float rowY = controlRowY(layout, row);
                    font.draw(batch, KeyBindings.actionLabel(action), labelLeftX(layout), rowY);
                    String keyLabel;
                    // The label priority is: the capture prompt for the action being rebound, then
                    // the caller's label when its array covers that index, then the default key
                    // name from KeyBindings.
                    if (controlsCapturingAction == action) {
                        keyLabel = "PRESS KEY...";
                    } else if (controlBindingLabels != null && action >= 0 && action < controlBindingLabels.length) {
                        keyLabel = controlBindingLabels[action];
                    } else {
                        keyLabel = KeyBindings.keyName(KeyBindings.defaultKeys()[action]);
                    }
                    drawDialogButtonLabel(batch, font, glyphLayout, keyLabel, controlBindBounds(layout, row));
                }
                // The hint shares row rowCount + 1 with the DEFAULTS button, on the left side of
                // the same line.
                float hintY = controlRowY(layout, rowCount + 1);
                font.draw(batch, controlsCapturingAction >= 0 ? "ESC: cancel capture" : "Click key field to rebind",
                    labelLeftX(layout), hintY);
                drawDialogButtonLabel(batch, font, glyphLayout, "DEFAULTS", controlResetBounds(layout, rowCount));
                // "^" sits 14 pixels above the first binding button when rows are scrolled off the
                // top; "v" sits 8 pixels below the last one when more rows follow.
                if (offset > 0) {
                    FloatQuad firstBinding = controlBindBounds(layout, 0);
                    float arrowCenterX = firstBinding.x + firstBinding.width * 0.5f;
                    glyphLayout.setText(font, "^");
                    float upX = snapToGrid(arrowCenterX - glyphLayout.width * 0.5f);
                    float upY = snapToGrid(firstBinding.y + firstBinding.height + 14.0f);
                    font.setColor(0.0F, 0.0F, 0.0F, 0.72F);
                    font.draw(batch, "^", upX + 1.0F, upY - 1.0F);
                    font.setColor(0.98F, 0.66F, 0.34F, 0.96F);
                    font.draw(batch, "^", upX, upY);
                }
                if (offset < maxOffset) {
                    FloatQuad lastBinding = controlBindBounds(layout, rowCount - 1);
                    float arrowCenterX = lastBinding.x + lastBinding.width * 0.5f;
                    glyphLayout.setText(font, "v");
                    float downX = snapToGrid(arrowCenterX - glyphLayout.width * 0.5f);
                    float downY = snapToGrid(lastBinding.y - 8.0f);
                    font.setColor(0.0F, 0.0F, 0.0F, 0.72F);
                    font.draw(batch, "v", downX + 1.0F, downY - 1.0F);
                    font.setColor(0.98F, 0.66F, 0.34F, 0.96F);
                    font.draw(batch, "v", downX, downY);
                }
            } else {
                float row0Y = optionRowY(layout, 0);
                font.draw(batch, "Global Audio", labelLeftX(layout), row0Y);
                drawDialogButtonLabel(batch, font, glyphLayout, audioEnabled ? "ON" : "OFF", globalToggleBounds(layout));
                float row1Y = optionRowY(layout, 1);
                font.draw(batch, "Master Volume", labelLeftX(layout), row1Y);
                // Volume percentages all start at valueTextX, which is taken from a row with a
                // toggle so the numbers line up in one column.
                font.draw(batch, formatPercent(audioMasterVolume01), valueTextX(layout), row1Y);
                drawDialogButtonLabel(batch, font, glyphLayout, "-", masterMinusBounds(layout));
                drawDialogButtonLabel(batch, font, glyphLayout, "+", masterPlusBounds(layout));
                float row2Y = optionRowY(layout, 2);
                font.draw(batch, "Effects", labelLeftX(layout), row2Y);
                font.draw(batch, formatPercent(audioEffectsVolume01), valueTextX(layout), row2Y);
                drawDialogButtonLabel(batch, font, glyphLayout, audioEffectsEnabled ? "ON" : "OFF", effectsToggleBounds(layout));
                drawDialogButtonLabel(batch, font, glyphLayout, "-", effectsMinusBounds(layout));
                drawDialogButtonLabel(batch, font, glyphLayout, "+", effectsPlusBounds(layout));
                float row3Y = optionRowY(layout, 3);
                font.draw(batch, "Menu Music", labelLeftX(layout), row3Y);
                font.draw(batch, formatPercent(audioMenuMusicVolume01), valueTextX(layout), row3Y);
                drawDialogButtonLabel(batch, font, glyphLayout, audioMenuMusicEnabled ? "ON" : "OFF", menuMusicToggleBounds(layout));
                drawDialogButtonLabel(batch, font, glyphLayout, "-", menuMusicMinusBounds(layout));
                drawDialogButtonLabel(batch, font, glyphLayout, "+", menuMusicPlusBounds(layout));
                float row4Y = optionRowY(layout, 4);
                font.draw(batch, "Menu Theme: " + (audioMenuTheme == null ? "Original Signal" : audioMenuTheme),
                    labelLeftX(layout), row4Y);
                drawDialogButtonLabel(batch, font, glyphLayout, "NEXT", menuThemeBounds(layout));
                float row5Y = optionRowY(layout, 5);
                font.draw(batch, "Gameplay Music", labelLeftX(layout), row5Y);
                font.draw(batch, formatPercent(audioGameplayMusicVolume01), valueTextX(layout), row5Y);
                drawDialogButtonLabel(batch, font, glyphLayout, audioGameplayMusicEnabled ? "ON" : "OFF", gameplayMusicToggleBounds(layout));
                drawDialogButtonLabel(batch, font, glyphLayout, "-", gameplayMusicMinusBounds(layout));
                drawDialogButtonLabel(batch, font, glyphLayout, "+", gameplayMusicPlusBounds(layout));
                float row6Y = optionRowY(layout, 6);
                font.draw(batch, "Gameplay Theme: " + (audioGameplayTheme == null ? "Jungle Warfare" : audioGameplayTheme),
                    labelLeftX(layout), row6Y);
                drawDialogButtonLabel(batch, font, glyphLayout, "NEXT", gameplayThemeBounds(layout));
            }
        } else if (state == ScreenState.HIGHSCORES && !detailsOpen) {
            // The list is inset 62 pixels on both sides; the width is kept at 120 or more so
            // narrow panels still get a usable column.
            float listLeftX = snapToGrid(layout.x + 62.0f);
            float listRightX = snapToGrid(layout.x + layout.width - 62.0f);
            float listWidth = Math.max(120.0F, listRightX - listLeftX);
            float dataTopY = highscoreListTopY(layout);
            int rendered = 0;

            // Empty and null rows are dropped before scrolling, so offsets and ranks count only
            // the non-empty rows; highscoreRowAt returns indices into this same filtered list.
            ArrayList<String> rows = nonEmptyLines(highscoreRows);
            int visibleRows = highscoreVisibleRows(layout);
            int maxScroll = Math.max(0, rows.size() - visibleRows);
            int offset = MathUtils.clamp(highscoreScroll, 0, maxScroll);
            int startIndex = offset;
            int endIndex = Math.min(rows.size(), startIndex + visibleRows);
            for (int i = startIndex; i < endIndex; i++) {
                // Rows are 67 pixels apart and 60 tall, leaving a 7-pixel gap; the loop stops at
                // the first row whose bottom would cross the back button area.
                float rowTop = dataTopY - rendered * rowHeight();
                float rowBottom = rowTop - 60.0F;
                if (rowBottom < highscoreListBottomY(layout)) {
                    break;
                }
                // Three text lines per row; after snapping, y0 - 18 becomes y0 - 16, so the lines
                // end up 16 pixels apart.
                float y0 = snapToGrid(rowTop - 11.0F);
                float y1 = snapToGrid(y0 - 18.0F);
                float y2 = snapToGrid(y1 - 18.0F);
                String line = rows.get(i);
                // A limit of -1 keeps trailing empty fields, so a row whose last columns are empty
                // still reaches the 12-field format.
                String[] parts = line.split("\t", -1);
                // Rank comes from the row's position in the filtered list, not from the first
                // field, and it picks the row color below.
                int rank = i + 1;
                float leftX = listLeftX + 8.0F;
                float rightBoundary = listRightX - 8.0F;
                // The second column starts 52 percent of the way across the inner width; with 1000
                // pixels inside the list it starts 520 pixels after the left text edge.
                float columnX = snapToGrid(leftX + Math.max(80.0F, rightBoundary - leftX) * 0.52f);
                float leftWidth = Math.max(40.0F, columnX - leftX - 8.0F);
                float rightWidth = Math.max(40.0F, rightBoundary - columnX);
                if (rank == 1) {
                    font.setColor(0.99F, 0.86F, 0.45F, 1.0F);
                } else if (rank == 2) {
                    font.setColor(0.86F, 0.88F, 0.93F, 1.0F);
                } else if (rank == 3) {
                    font.setColor(0.89F, 0.66F, 0.42F, 1.0F);
                } else {
                    font.setColor(0.9F, 0.82F, 0.76F, 1.0F);
                }
                // Rows with at least 12 tab-separated fields are laid out as six labeled cells;
                // field 12, when present, is the short inventory value, otherwise "-".
                if (parts.length >= 12) {
                    String invShort = parts.length >= 13 ? parts[12] : "-";
                    String col1Line1 = "#" + parts[0] + "  SCORE " + parts[1];
                    String col2Line1 = "TIME " + parts[2] + "  DIFFICULTY " + parts[3];
                    String col1Line2 = "KILLS " + parts[4] + "  HEALTH " + parts[5] + "  TRADED " + parts[6];
                    String col2Line2 = "TRAVEL-X " + parts[7] + "  WEAPON " + parts[10] + "  INV " + invShort;
                    String col1Line3 = "CAUSE " + parts[8] + "  SOURCE " + parts[9];
                    String col2Line3 = "SEED " + parts[11];
                    String drawCol1Line1 = truncateText(font, glyphLayout, col1Line1, leftWidth);
                    String drawCol2Line1 = truncateText(font, glyphLayout, col2Line1, rightWidth);
                    String drawCol1Line2 = truncateText(font, glyphLayout, col1Line2, leftWidth);
                    String drawCol2Line2 = truncateText(font, glyphLayout, col2Line2, rightWidth);
                    String drawCol1Line3 = truncateText(font, glyphLayout, col1Line3, leftWidth);
                    String drawCol2Line3 = truncateText(font, glyphLayout, col2Line3, rightWidth);
                    font.draw(batch, drawCol1Line1, leftX, y0);
                    font.draw(batch, drawCol2Line1, columnX, y0);
                    font.draw(batch, drawCol1Line2, leftX, y1);
                    font.draw(batch, drawCol2Line2, columnX, y1);
                    font.draw(batch, drawCol1Line3, leftX, y2);
                    font.draw(batch, drawCol2Line3, columnX, y2);

                    // Truncated right-column values show their full text as a tooltip.
                    if (mouseX >= columnX && mouseX <= rightBoundary) {
                        // The hover bands reach 4 pixels above and 18 pixels below the second and
                        // third text lines; a tooltip is set only when the right-column text there
                        // was actually truncated.
                        float row2MaxY = y1 + 4.0F;
                        float row2MinY = y1 - 18.0F;
                        float row3MaxY = y2 + 4.0F;
                        float row3MinY = y2 - 18.0F;
                        if (mouseY <= row2MaxY && mouseY >= row2MinY && !drawCol2Line2.equals(col2Line2)) {
                            highscoreHoverText = col2Line2;
                        } else if (mouseY <= row3MaxY && mouseY >= row3MinY && !drawCol2Line3.equals(col2Line3)) {
                            highscoreHoverText = "SEED: " + parts[11];
                        }
                    }
                } else {
                    // Rows in any other format are drawn as one truncated line.
                    font.draw(batch, truncateText(font, glyphLayout, line, listWidth - 18.0F), leftX, y0);
                }
                rendered++;
            }
            drawListScrollArrows(batch, font, layout, listLeftX, dataTopY, visibleRows, offset, maxScroll);
            // rendered counts drawn rows, so the empty message also appears when no row fits above
            // the back button.
            if (rendered == 0) {
                font.setColor(0.84F, 0.76F, 0.7F, 1.0F);
                font.draw(batch, "No highscores yet.", listLeftX + 8.0F, dataTopY - 10.0F);
            }
        }
        // Labels follow the same slot order as the fills and borders; a slot is labeled only when
        // both its quad and its caption exist.
        if (!dialogOpen && !detailsOpen) {
            drawMenuButtonLabel(batch, font, glyphLayout, labels.firstButton, layout.first, state, ButtonKind.KIND_PRIMARY);
            drawMenuButtonLabel(batch, font, glyphLayout, labels.secondButton, layout.second, state, ButtonKind.KIND_SECONDARY);
            if (layout.third != null && labels.thirdButton != null) {
                drawMenuButtonLabel(batch, font, glyphLayout, labels.thirdButton, layout.third, state, ButtonKind.KIND_TERTIARY);
            }
            if (layout.fourth != null && labels.fourthButton != null) {
                drawMenuButtonLabel(batch, font, glyphLayout, labels.fourthButton, layout.fourth, state, ButtonKind.KIND_TERTIARY);
            }
            if (layout.fifth != null && labels.fifthButton != null) {
                drawMenuButtonLabel(batch, font, glyphLayout, labels.fifthButton, layout.fifth, state, ButtonKind.KIND_TERTIARY);
            }
            if (layout.sixth != null && labels.sixthButton != null) {
                drawMenuButtonLabel(batch, font, glyphLayout, labels.sixthButton, layout.sixth, state, ButtonKind.KIND_TERTIARY);
            }
            if (layout.seventh != null && labels.seventhButton != null) {
                drawMenuButtonLabel(batch, font, glyphLayout, labels.seventhButton, layout.seventh, state, ButtonKind.KIND_TERTIARY);
            }
        }
        if (savegameDialogActive) {
            drawSavegameDialogText(batch, font, glyphLayout, layout);
        } else if (restartDialogActive) {
            drawRestartDialogText(batch, font, glyphLayout, layout);
        }
        if (detailsOpen) {
            // The run-details overlay is drawn after the buttons so its text lies above them.
            drawDetailsPanel(batch, font, glyphLayout, layout, runDetailsTitle, runDetailsLines, runDetailsScroll);
        }
        if (highscoreHoverText != null && !highscoreHoverText.isEmpty()) {
            String tooltip = truncateText(font, glyphLayout, highscoreHoverText, Math.max(140.0F, layout.width - 32.0F));
            float tooltipWidth = measureTextWidth(font, glyphLayout, tooltip);
            float tipCapHeight = Math.max(10.0F, font.getCapHeight());
            float tooltipX = mouseX + 16.0F;
            float tooltipY = mouseY + 26.0F;
            // The tooltip starts 16 pixels right of and 26 pixels above the mouse, then is clamped
            // so it stays 20 pixels inside the panel sides and within the panel height.
            tooltipX = MathUtils.clamp(tooltipX, layout.x + 12.0F + 8.0F, layout.x + layout.width - tooltipWidth - 12.0F - 8.0F);
            tooltipY = MathUtils.clamp(tooltipY, layout.y + 16.0F + tipCapHeight, layout.y + layout.height - 12.0F);
            float tipTextTopY = tooltipY;
            float tipTextLeftX = tooltipX;
            // The box reaches 8 pixels left of the text and 6 pixels below its caps, adding 16 to
            // the text width and 14 to the cap height.
            float tipBoxLeftX = snapToGrid(tipTextLeftX - 8.0F);
            float tipBoxBottomY = snapToGrid(tipTextTopY - tipCapHeight - 6.0F);
            float tipBoxWidth = snapToGrid(tooltipWidth + 16.0F);
            float tipBoxHeight = snapToGrid(tipCapHeight + 12.0F + 2.0F);

            // The batch must end before the ShapeRenderer begins; the two cannot draw at the same
            // time.
            batch.end();
            shapes.setProjectionMatrix(screenCamera.combined);
            enableBlending();
            shapes.begin(ShapeRenderer.ShapeType.Filled);
            shapes.setColor(0.0F, 0.0F, 0.0F, 0.92F);
            shapes.rect(tipBoxLeftX, tipBoxBottomY, tipBoxWidth, tipBoxHeight);
            shapes.setColor(0.12F, 0.1F, 0.1F, 0.95F);
            shapes.rect(tipBoxLeftX + 1.0F, tipBoxBottomY + 1.0F, Math.max(1.0F, tipBoxWidth - 2.0F), Math.max(1.0F, tipBoxHeight - 2.0F));
            shapes.end();
            shapes.begin(ShapeRenderer.ShapeType.Line);
            shapes.setColor(0.9F, 0.66F, 0.56F, 0.96F);
            drawRectOutline(shapes, tipBoxLeftX, tipBoxBottomY, tipBoxWidth, tipBoxHeight);
            shapes.end();
            disableBlending();
            // Restarting the batch keeps the final batch.end below matched for both paths.
            batch.begin();
            font.setColor(0.0F, 0.0F, 0.0F, 0.82F);
            font.draw(batch, tooltip, tooltipX + 1.0F, tooltipY - 1.0F);
            font.setColor(0.98F, 0.9F, 0.84F, 1.0F);
            font.draw(batch, tooltip, tooltipX, tooltipY);
            font.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }

        batch.end();
    }

    // === Footer links ===
    private static void drawIconPair(SpriteBatch batch, ScreenLayout layout, Texture linkTexture, Texture logoTexture,
                                     int mouseX, int mouseY) {
        // Draws the two footer link images on the start menu; either image is skipped when its
        // texture is null, while its click target still exists.
        if (batch == null || layout == null) {
            return;
        }
        FloatQuad authorBounds = authorLinkBounds(layout);
        FloatQuad libgdxBounds = libgdxLinkBounds(layout);
        boolean authorHovered = isInside(mouseX, mouseY, authorBounds);
        boolean libgdxHovered = isInside(mouseX, mouseY, libgdxBounds);
        if (linkTexture != null) {
            drawLinkImage(batch, linkTexture, authorBounds, authorHovered);
        }
        if (logoTexture != null) {
            // The first texture doubles as the skin sheet for the framed footer link, so without
            // it that link draws only its logo.
            drawFramedLinkImage(batch, linkTexture, logoTexture, libgdxBounds, libgdxHovered);
        }
    }

    /**
     * The author link is placed left of the second footer link: it starts 324 scaled pixels left
     * of the right margin and is 184 wide, leaving an 8-pixel gap before the second link, which is
     * 132 wide.
     */
    private static FloatQuad authorLinkBounds(ScreenLayout layout) {
        // Rebuilds the screen width from the panel, which buildPanelLayout centers horizontally;
        // both footer links are pinned 20 pixels from that right edge and 18 pixels from the
        // bottom.
        float screenWidth = layout.x * 2.0F + layout.width;
        float scale = linkScale(screenWidth);
        float linkX = snapToGrid(screenWidth - 20.0F - 324.0F * scale);
        return new FloatQuad(linkX, snapToGrid(18.0F), 184.0F * scale, 40.0F * scale);
    }

    private static FloatQuad libgdxLinkBounds(ScreenLayout layout) {
        float screenWidth = layout.x * 2.0F + layout.width;
        float scale = linkScale(screenWidth);
        float linkX = snapToGrid(screenWidth - 20.0F - 132.0F * scale);
        return new FloatQuad(linkX, snapToGrid(18.0F), 132.0F * scale, 40.0F * scale);
    }

    // Shrinks the footer links on narrow screens, never enlarges them.
    private static float linkScale(float screenWidth) {
        // Example: a 300-pixel screen gives 260 / 324 ≈ 0.80, so the author link shrinks to about
        // 148 by 32; any width of 364 or more gives scale 1.
        return Math.min(1.0F, Math.max(1.0F, screenWidth - 40.0F) / 324.0F);
    }

    private static void drawLinkImage(SpriteBatch batch, Texture texture, FloatQuad bounds, boolean hovered) {
        if (batch == null || texture == null || bounds == null) {
            return;
        }
        // Unhovered links are tinted to 78 percent brightness; the batch color is reset to white
        // afterward so later draws are not dimmed.
        float tint = hovered ? 1.0F : 0.78F;
        batch.setColor(tint, tint, tint, 1.0F);
        batch.draw(texture, bounds.x, bounds.y, bounds.width, bounds.height);
        batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    // Uses the skin sheet as a stretched frame when it is large enough, then fits the logo and a small icon cut from the sheet.
    private static void drawFramedLinkImage(SpriteBatch batch, Texture skinTexture, Texture logoTexture, FloatQuad bounds,
                                            boolean hovered) {
        if (batch == null || logoTexture == null || bounds == null) {
            return;
        }
        float tint = hovered ? 1.0F : 0.78F;
        batch.setColor(tint, tint, tint, 1.0F);
        // Sizes are given for a 56-pixel-tall frame; at full size the bounds are 40 tall, so every
        // inset is scaled by about 0.71.
        float scale = bounds.height / 56.0F;
        // The sheet is used only when it is at least 246 by 36 pixels, so the regions cut from it
        // stay inside the texture.
        if (skinTexture != null && skinTexture.getWidth() >= 246 && skinTexture.getHeight() >= 36) {
            batch.draw(skinTexture, bounds.x, bounds.y, bounds.width, bounds.height);
            float inset = 8.0F * scale;
            // Covers the frame interior, 8 scaled pixels in, by stretching a single texel taken
            // from x 4 at half the sheet height.
            batch.draw(skinTexture, bounds.x + inset, bounds.y + inset, Math.max(1.0F, bounds.width - inset * 2.0F),
                Math.max(1.0F, bounds.height - inset * 2.0F), 4, skinTexture.getHeight() / 2, 1, 1, false, false);
        }
        // The logo keeps its aspect ratio and fits inside the frame minus 44 scaled pixels of
        // width and 18 of height; it sits 10 scaled pixels from the left and is centered
        // vertically.
        float maxLogoWidth = Math.max(1.0F, bounds.width - 44.0F * scale);
        float maxLogoHeight = Math.max(1.0F, bounds.height - 18.0F * scale);
        float fit = Math.min(maxLogoWidth / Math.max(1.0F, logoTexture.getWidth()),
            maxLogoHeight / Math.max(1.0F, logoTexture.getHeight()));
        float logoWidth = logoTexture.getWidth() * fit;
        float logoHeight = logoTexture.getHeight() * fit;
        batch.draw(logoTexture, bounds.x + 10.0F * scale, bounds.y + (bounds.height - logoHeight) * 0.5F, logoWidth, logoHeight);
        if (skinTexture != null && skinTexture.getWidth() >= 246 && skinTexture.getHeight() >= 36) {
            // Draws an 18 by 18 cell cut from the sheet at (228, 18), 28 scaled pixels in from the
            // right edge and centered vertically.
            batch.draw(skinTexture, bounds.x + bounds.width - 28.0F * scale, bounds.y + (bounds.height - 18.0F * scale) * 0.5F,
                18.0F * scale, 18.0F * scale, 228, 18, 18, 18, false, false);
        }
        batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    // === Death screen details ===
    private static void drawHighlightedLine(SpriteBatch batch, BitmapFont font, String line, float x, float y) {
        // Draws one death-detail line: a "[[HL]] " prefix is removed and colors the line as
        // highlighted, and the section headings get a heading color.
        if (line == null || line.isEmpty()) {
            return;
        }
        boolean highlighted = line.startsWith("[[HL]] ");
        // The prefix is exactly 7 characters long, so substring(7) leaves only the text; a line
        // made of the prefix alone draws nothing.
        String text = highlighted ? line.substring(7) : line;
        if (text.isEmpty()) {
            return;
        }
        if (highlighted) {
            font.setColor(0.98F, 0.56F, 0.38F, 1.0F);
        } else if (!"Weapon Usage:".equals(text) && !"Kills:".equals(text) && !"Weapon Usage".equals(text)
            && !"Kills".equals(text)) {
            font.setColor(0.92F, 0.88F, 0.8F, 1.0F);
        } else {
            font.setColor(0.96F, 0.82F, 0.66F, 1.0F);
        }
        font.draw(batch, text, x, y);
    }

    /**
     * Draws the death-detail scroll arrows in the column just left of the death buttons, or 118
     * pixels in from the panel's right edge when there is no first button.
     */
    private static void drawScrollArrows(SpriteBatch batch, BitmapFont font, ScreenLayout layout, float firstLineY,
                                         int visibleRows, int scroll, int maxScroll) {
        if (batch == null || font == null || layout == null || maxScroll <= 0 || visibleRows <= 0) {
            return;
        }
        float arrowX = layout.first != null ? snapToGrid(layout.first.x - 38.0F) : snapToGrid(layout.x + layout.width - 118.0F);
        // The down arrow goes on the last visible row: visibleRows - 1 steps of 22 pixels below
        // the first row.
        float span = Math.max(0.0F, (visibleRows - 1) * 22.0F);
        float upY = snapToGrid(firstLineY);
        float downY = snapToGrid(firstLineY - span);
        if (scroll > 0) {
            font.setColor(0.0F, 0.0F, 0.0F, 0.72F);
            font.draw(batch, "^", arrowX + 1.0F, upY - 1.0F);
            font.setColor(0.98F, 0.66F, 0.34F, 0.96F);
            font.draw(batch, "^", arrowX, upY);
        }
        if (scroll < maxScroll) {
            font.setColor(0.0F, 0.0F, 0.0F, 0.72F);
            font.draw(batch, "v", arrowX + 1.0F, downY - 1.0F);
            font.setColor(0.98F, 0.66F, 0.34F, 0.96F);
            font.draw(batch, "v", arrowX, downY);
        }
    }

    // Lines before the first "Kills" or "Weapon Usage" heading stay fixed; the rest scrolls.
    private static int detailsSectionIndex(String[] lines) {
        // A null or empty array returns 0, so there are no fixed lines and nothing scrolls.
        if (lines == null || lines.length == 0) {
            return 0;
        }
        int weaponIndex = -1;
        int killsIndex = -1;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line == null) {
                continue;
            }
            String text = line.startsWith("[[HL]] ") ? line.substring(7) : line;
            // killsIndex keeps the first Kills heading, while weaponIndex is overwritten and ends
            // up at the last Weapon Usage heading; either form is matched with or without a colon
            // and with or without the highlight prefix.
            if (killsIndex < 0 && ("Kills".equals(text) || "Kills:".equals(text))) {
                killsIndex = i;
            }
            if ("Weapon Usage".equals(text) || "Weapon Usage:".equals(text)) {
                weaponIndex = i;
            }
        }
        if (killsIndex >= 0 && weaponIndex >= 0) {
            return Math.min(killsIndex, weaponIndex);
        }
        if (killsIndex >= 0) {
            return killsIndex;
        }
        if (weaponIndex >= 0) {
            return weaponIndex;
        }
        // Without any heading every line is fixed, so the scrolling section is empty and the
        // scroll clamps to 0.
        return lines.length;
    }

    /**
     * Counts the scrolling death-detail rows that fit between the first scrolling line and a point
     * 124 pixels above the panel bottom, the height of the lowest death button.
     */
    private static int detailsVisibleRows(ScreenLayout layout, String[] lines) {
        if (layout == null) {
            return 1;
        }
        float reasonY = secondLineY(layout) - 34.0F;
        // The first scrolling line sits 34 + 26 + 34 pixels below the subtitle plus 22 per fixed
        // line, matching the positions drawMenu uses.
        float available = reasonY - 26.0F - 34.0F - detailsSectionIndex(lines) * 22.0F - (layout.y + 124.0F);
        if (available <= 0.0F) {
            return 1;
        }
        // The first row needs no extra space, so available 154 gives 1 + floor(154 / 22) = 8 rows;
        // there is always at least 1.
        return Math.max(1, 1 + (int) Math.floor(available / 22.0F));
    }

    /**
     * Clamps the scroll to 0..(scrolling rows - visible rows), the same maximum drawMenu computes,
     * so stored scroll state and drawn output agree.
     */
    public static int clampDeathDetailsScroll(ScreenLayout layout, String[] lines, int scroll) {
        return MathUtils.clamp(scroll, 0, Math.max(0, Math.max(0, (lines == null ? 0 : lines.length) - detailsSectionIndex(lines))
            - detailsVisibleRows(layout, lines)));
    }

    // === Highscore list ===
    private static int highscoreVisibleRows(ScreenLayout layout) {
        // A null layout or a list area with no height still reports 1 visible row.
        if (layout == null) {
            return 1;
        }
        float available = highscoreListTopY(layout) - highscoreListBottomY(layout);
        if (available <= 0.0F) {
            return 1;
        }
        // n rows need 67n - 7 pixels, so adding 7 before dividing counts the last row without its
        // gap; available 400 gives floor(407 / 67) = 6 rows, capped at 16.
        return Math.min(16, Math.max(1, (int) Math.floor((available + 7.0F) / 67.0F)));
    }

    /**
     * Counts only non-empty rows, like the drawing code, so the maximum scroll matches the rows
     * shown.
     */
    public static int clampHighscoreScroll(ScreenLayout layout, String[] rows, int scroll) {
        return MathUtils.clamp(scroll, 0, Math.max(0, nonEmptyLines(rows).size() - highscoreVisibleRows(layout)));
    }

    // Returns the index of the highscore row under the mouse, or -1.
    public static int highscoreRowAt(ScreenLayout layout, String[] rows, int scroll, int mouseX, int mouseY) {
        // Returns an index into the filtered non-empty rows, not into the raw array; with empty
        // entries in the array, the caller must skip them the same way to map back.
        if (layout == null || rows == null || rows.length == 0) {
            return -1;
        }
        float listLeftX = snapToGrid(layout.x + 62.0F);
        float listWidth = Math.max(120.0F, snapToGrid(layout.x + layout.width - 62.0F) - listLeftX);
        float listTopY = highscoreListTopY(layout);
        ArrayList<String> lines = nonEmptyLines(rows);
        int visibleRows = highscoreVisibleRows(layout);
        int offset = MathUtils.clamp(scroll, 0, Math.max(0, lines.size() - visibleRows));
        int endIndex = Math.min(lines.size(), offset + visibleRows);
        // Walks the same rows as the drawing code, with row as the screen slot and index as the
        // list position, so hit-testing and painting stay in step.
        for (int row = 0, index = offset; index < endIndex; row++, index++) {
            float rowTop = listTopY - row * 67.0F;
            float rowBottom = snapToGrid(rowTop - 60.0F);
            if (rowBottom < highscoreListBottomY(layout)) {
                break;
            }
            if (mouseX >= listLeftX && mouseX <= listLeftX + listWidth && mouseY >= rowBottom && mouseY <= rowTop) {
                // The row test includes the 60-pixel row box only; a click in the 7-pixel gap
                // between rows matches nothing.
                return index;
            }
        }
        return -1;
    }

    /**
     * Run-detail lines are not filtered, so empty lines count toward the scroll range.
     */
    public static int clampRunDetailsScroll(ScreenLayout layout, String[] lines, int scroll) {
        int visibleLines = detailsVisibleLineCount(layout);
        return MathUtils.clamp(scroll, 0, Math.max(0, (lines == null ? 0 : lines.length) - visibleLines));
    }

    /**
     * Tests against the whole run-details panel rectangle.
     */
    public static boolean isInsideRunDetails(ScreenLayout layout, int mouseX, int mouseY) {
        return isInside(mouseX, mouseY, detailsPanelBounds(layout));
    }

    /**
     * Tests against the close button in the panel's top-right corner.
     */
    public static boolean isInsideRunDetailsClose(ScreenLayout layout, int mouseX, int mouseY) {
        return isInside(mouseX, mouseY, detailsCloseBounds(layout));
    }

    /**
     * Pitch between highscore rows: 60 pixels of row plus a 7-pixel gap; other code repeats 67.0F
     * inline, so a change here must be matched there.
     */
    private static float rowHeight() {
        return 67.0F;
    }

    /**
     * The list starts 10 pixels below the first option row, 130 pixels below the panel top before
     * snapping.
     */
    private static float highscoreListTopY(ScreenLayout layout) {
        return optionRowY(layout, 0) - 10.0F;
    }

    /**
     * Reads the back button, which buildPanelLayout always sets on the highscore screen; the list
     * ends 24 pixels above its top edge.
     */
    private static float highscoreListBottomY(ScreenLayout layout) {
        return layout.first.y + layout.first.height + 24.0F;
    }

    /**
     * Always returns a new list, empty for a null array, so callers can take its size without a
     * null check.
     */
    private static ArrayList<String> nonEmptyLines(String[] lines) {
        ArrayList<String> list = new ArrayList<>();
        if (lines == null) {
            return list;
        }
        for (String line : lines) {
            if (line != null && !line.isEmpty()) {
                list.add(line);
            }
        }
        return list;
    }

    /**
     * The maximum offset is the action count minus the visible rows; with 7 visible rows the
     * offset stays within 0..4.
     */
    public static int clampControlsScroll(ScreenLayout layout, int scroll) {
        return MathUtils.clamp(scroll, 0, Math.max(0, CONTROL_ACTION_COUNT - controlRowCount(layout)));
    }

    /**
     * Draws the list scroll arrows 14 pixels left of the list, with "^" at the top row and "v" at
     * the last visible row, and only when scrolling is possible in that direction.
     */
    private static void drawListScrollArrows(SpriteBatch batch, BitmapFont font, ScreenLayout layout, float listLeftX,
                                             float listTopY, int visibleRows, int scroll, int maxScroll) {
        if (batch == null || font == null || layout == null || maxScroll <= 0 || visibleRows <= 0) {
            return;
        }
        float arrowX = snapToGrid(listLeftX - 14.0F);
        // Rows are 67 pixels apart, so with 6 visible rows the down arrow sits 335 pixels below
        // the up arrow.
        float span = Math.max(0.0F, (visibleRows - 1) * 67.0F);
        float upY = snapToGrid(listTopY);
        float downY = snapToGrid(listTopY - span);
        if (scroll > 0) {
            font.setColor(0.0F, 0.0F, 0.0F, 0.72F);
            font.draw(batch, "^", arrowX + 1.0F, upY - 1.0F);
            font.setColor(0.98F, 0.66F, 0.34F, 0.96F);
            font.draw(batch, "^", arrowX, upY);
        }
        if (scroll < maxScroll) {
            font.setColor(0.0F, 0.0F, 0.0F, 0.72F);
            font.draw(batch, "v", arrowX + 1.0F, downY - 1.0F);
            font.setColor(0.98F, 0.66F, 0.34F, 0.96F);
            font.draw(batch, "v", arrowX, downY);
        }
    }

    /**
     * Fills each visible highscore row with a color chosen by rank and hover; ranks 1 to 3 have
     * their own colors and all other ranks share one.
     */
    private static void drawHighscoreRowFills(ShapeRenderer shapes, ScreenLayout layout, String[] rows, int scroll,
                                              int mouseX, int mouseY) {
        if (shapes == null || layout == null) {
            return;
        }
        float listLeftX = snapToGrid(layout.x + 62.0F);
        float listWidth = Math.max(120.0F, snapToGrid(layout.x + layout.width - 62.0F) - listLeftX);
        float listTopY = highscoreListTopY(layout);
        ArrayList<String> lines = nonEmptyLines(rows);
        int visibleRows = highscoreVisibleRows(layout);
        int offset = MathUtils.clamp(scroll, 0, Math.max(0, lines.size() - visibleRows));
        int endIndex = Math.min(lines.size(), offset + visibleRows);
        for (int row = 0, index = offset; index < endIndex; row++, index++) {
            float rowTop = listTopY - row * 67.0F;
            float rowBottom = snapToGrid(rowTop - 60.0F);
            if (rowBottom < highscoreListBottomY(layout)) {
                break;
            }
            // The hover test repeats the one in highscoreRowAt, so the highlighted row is the row
            // a click would select.
            boolean hovered = mouseX >= listLeftX && mouseX <= listLeftX + listWidth && mouseY >= rowBottom && mouseY <= rowTop;
            int rank = index + 1;
            if (hovered) {
                if (rank == 1) {
                    shapes.setColor(0.3F, 0.24F, 0.12F, 0.95F);
                } else if (rank == 2) {
                    shapes.setColor(0.24F, 0.25F, 0.29F, 0.95F);
                } else if (rank == 3) {
                    shapes.setColor(0.3F, 0.2F, 0.14F, 0.95F);
                } else {
                    shapes.setColor(0.23F, 0.19F, 0.16F, 0.94F);
                }
            } else if (rank == 1) {
                shapes.setColor(0.23F, 0.18F, 0.09F, 0.93F);
            } else if (rank == 2) {
                shapes.setColor(0.18F, 0.2F, 0.24F, 0.93F);
            } else if (rank == 3) {
                shapes.setColor(0.22F, 0.15F, 0.1F, 0.93F);
            } else {
                shapes.setColor(0.16F, 0.13F, 0.12F, 0.92F);
            }
            shapes.rect(listLeftX, rowBottom, listWidth, 60.0F);
        }
    }

    /**
     * Outlines the same row rectangles as the fill pass, using brighter colors chosen by the same
     * rank and hover rules.
     */
    private static void drawHighscoreRowBorders(ShapeRenderer shapes, ScreenLayout layout, String[] rows, int scroll,
                                                int mouseX, int mouseY) {
        if (shapes == null || layout == null) {
            return;
        }
        float listLeftX = snapToGrid(layout.x + 62.0F);
        float listWidth = Math.max(120.0F, snapToGrid(layout.x + layout.width - 62.0F) - listLeftX);
        float listTopY = highscoreListTopY(layout);
        ArrayList<String> lines = nonEmptyLines(rows);
        int visibleRows = highscoreVisibleRows(layout);
        int offset = MathUtils.clamp(scroll, 0, Math.max(0, lines.size() - visibleRows));
        int endIndex = Math.min(lines.size(), offset + visibleRows);
        for (int row = 0, index = offset; index < endIndex; row++, index++) {
            float rowTop = listTopY - row * 67.0F;
            float rowBottom = snapToGrid(rowTop - 60.0F);
            if (rowBottom < highscoreListBottomY(layout)) {
                break;
            }
            boolean hovered = mouseX >= listLeftX && mouseX <= listLeftX + listWidth && mouseY >= rowBottom && mouseY <= rowTop;
            int rank = index + 1;
            if (hovered) {
                if (rank == 1) {
                    shapes.setColor(0.97F, 0.82F, 0.38F, 1.0F);
                } else if (rank == 2) {
                    shapes.setColor(0.86F, 0.89F, 0.95F, 1.0F);
                } else if (rank == 3) {
                    shapes.setColor(0.9F, 0.64F, 0.39F, 1.0F);
                } else {
                    shapes.setColor(0.8F, 0.66F, 0.58F, 1.0F);
                }
            } else if (rank == 1) {
                shapes.setColor(0.86F, 0.72F, 0.33F, 1.0F);
            } else if (rank == 2) {
                shapes.setColor(0.76F, 0.8F, 0.88F, 1.0F);
            } else if (rank == 3) {
                shapes.setColor(0.79F, 0.57F, 0.35F, 1.0F);
            } else {
                shapes.setColor(0.62F, 0.54F, 0.5F, 1.0F);
            }
            drawRectOutline(shapes, listLeftX, rowBottom, listWidth, 60.0F);
        }
    }

    // === Run details overlay ===
    private static FloatQuad detailsPanelBounds(ScreenLayout layout) {
        // Places the run-details panel 62 pixels in from both sides of the layout, 36 above its
        // bottom and 68 below its top.
        if (layout == null) {
            return null;
        }
        float panelX = snapToGrid(layout.x + 62.0F);
        float panelY = snapToGrid(layout.y + 36.0F);
        // A minimum of 120 in each direction keeps the panel usable inside a very small layout.
        float panelWidth = Math.max(120.0F, layout.width - 62.0F - 62.0F);
        float panelHeight = Math.max(120.0F, layout.height - 68.0F - 36.0F);
        return new FloatQuad(panelX, panelY, snapToGrid(panelWidth), snapToGrid(panelHeight));
    }

    /**
     * A 112 by 28 close button, 16 pixels in from the panel's right edge and 3 below its top.
     */
    private static FloatQuad detailsCloseBounds(ScreenLayout layout) {
        FloatQuad panel = detailsPanelBounds(layout);
        if (panel == null) {
            return null;
        }
        float closeX = snapToGrid(panel.x + panel.width - 16.0F - 112.0F);
        float closeY = snapToGrid(panel.y + panel.height - 3.0F - 28.0F);
        return new FloatQuad(closeX, closeY, 112.0F, 28.0F);
    }

    /**
     * Text starts 50 pixels below the panel top, leaving room for the title and the close button
     * row.
     */
    private static float detailsTextTopY(ScreenLayout layout) {
        FloatQuad panel = detailsPanelBounds(layout);
        if (panel == null) {
            return 0.0F;
        }
        return snapToGrid(panel.y + panel.height - 34.0F - 16.0F);
    }

    /**
     * Text stops 18 pixels above the panel bottom.
     */
    private static float detailsTextBottomY(ScreenLayout layout) {
        FloatQuad panel = detailsPanelBounds(layout);
        if (panel == null) {
            return 0.0F;
        }
        return snapToGrid(panel.y + 18.0F);
    }

    private static int detailsVisibleLineCount(ScreenLayout layout) {
        if (layout == null) {
            return 1;
        }
        float available = detailsTextTopY(layout) - detailsTextBottomY(layout);
        if (available <= 0.0F) {
            return 1;
        }
        return Math.max(1, (int) Math.floor((available + 2.0F) / 22.0F));
    }

    /**
     * Dims the whole screen at 84 percent black, then fills the close button; because this runs
     * inside the panel fill pass, the overlay covers everything drawn before it.
     */
    private static void drawCloseButtonFill(ShapeRenderer shapes, ScreenLayout layout, int mouseX, int mouseY) {
        FloatQuad panel = detailsPanelBounds(layout);
        FloatQuad close = detailsCloseBounds(layout);
        if (panel == null || close == null) {
            return;
        }
        // The screen size is rebuilt from the centered panel and never taken smaller than the
        // panel itself.
        float screenWidth = Math.max(layout.width, layout.x * 2.0F + layout.width);
        float screenHeight = Math.max(layout.height, layout.y * 2.0F + layout.height);
        shapes.setColor(0.0F, 0.0F, 0.0F, 0.84F);
        shapes.rect(0.0F, 0.0F, screenWidth, screenHeight);
        if (isInside(mouseX, mouseY, close)) {
            shapes.setColor(0.4F, 0.34F, 0.36F, 0.98F);
        } else {
            shapes.setColor(0.3F, 0.26F, 0.28F, 0.98F);
        }
        shapes.rect(close.x, close.y, close.width, close.height);
    }

    /**
     * Outlines the close button in the line pass; the fill and text are drawn elsewhere.
     */
    private static void drawCloseButtonBorder(ShapeRenderer shapes, ScreenLayout layout, int mouseX, int mouseY) {
        FloatQuad panel = detailsPanelBounds(layout);
        FloatQuad close = detailsCloseBounds(layout);
        if (panel == null || close == null) {
            return;
        }
        if (isInside(mouseX, mouseY, close)) {
            shapes.setColor(0.9F, 0.82F, 0.84F, 1.0F);
        } else {
            shapes.setColor(0.7F, 0.64F, 0.66F, 1.0F);
        }
        drawRectOutline(shapes, close.x, close.y, close.width, close.height);
    }

    // Lines starting with "[[SECTION]] " are headings; a tab splits a line into two columns.
    private static void drawDetailsPanel(SpriteBatch batch, BitmapFont font, GlyphLayout glyphLayout, ScreenLayout layout,
                                         String title, String[] lines, int scroll) {
        // Draws the run-details title, the close label and a scrolled window of lines inside the
        // panel; the null check covers the case of a missing layout.
        FloatQuad panel = detailsPanelBounds(layout);
        FloatQuad close = detailsCloseBounds(layout);
        if (panel == null || close == null) {
            return;
        }
        // A null or blank title falls back to "Run Details".
        String safeTitle = title != null && !title.trim().isEmpty() ? title.trim() : "Run Details";
        float titleX = snapToGrid(panel.x + 24.0F + 10.0F);
        float titleY = snapToGrid(panel.y + panel.height - 10.0F);
        font.setColor(0.0F, 0.0F, 0.0F, 0.78F);
        font.draw(batch, safeTitle, titleX + 1.0F, titleY - 1.0F);
        font.setColor(0.97F, 0.92F, 0.86F, 1.0F);
        font.draw(batch, safeTitle, titleX, titleY);
        String closeLabel = "CLOSE";
        float closeTextX = snapToGrid(close.x + (close.width - measureTextWidth(font, glyphLayout, closeLabel)) * 0.5F);
        float closeTextY = snapToGrid(close.y + (close.height + font.getCapHeight()) * 0.5F + 1.0F);
        font.setColor(0.0F, 0.0F, 0.0F, 0.72F);
        font.draw(batch, closeLabel, closeTextX + 1.0F, closeTextY - 1.0F);
        font.setColor(0.96F, 0.9F, 0.86F, 1.0F);
        font.draw(batch, closeLabel, closeTextX, closeTextY);
        // Clamps with the same line count as clampRunDetailsScroll, so the window drawn here
        // matches the stored scroll.
        int visibleLines = detailsVisibleLineCount(layout);
        int lineCount = lines == null ? 0 : lines.length;
        int maxScroll = Math.max(0, lineCount - visibleLines);
        int offset = MathUtils.clamp(scroll, 0, maxScroll);
        int endIndex = Math.min(lineCount, offset + visibleLines);
        float textX = snapToGrid(panel.x + 24.0F + 10.0F);
        float fullWidth = Math.max(90.0F, panel.width - 48.0F - 20.0F);
        // Two columns split the text width around a 34-pixel gutter; a 600-pixel text width gives
        // 283-pixel columns.
        float columnWidth = Math.max(90.0F, (fullWidth - 34.0F) * 0.5F);
        float secondColumnX = snapToGrid(textX + columnWidth + 34.0F);
        float lineY = detailsTextTopY(layout);
        for (int i = offset; i < endIndex; i++) {
            String line = lines[i] == null ? "" : lines[i];
            // The heading prefix is 12 characters long; a heading uses the full text width in an
            // accent color.
            if (line.startsWith("[[SECTION]] ")) {
                String heading = line.substring(12).trim();
                font.setColor(0.98F, 0.66F, 0.34F, 1.0F);
                font.draw(batch, truncateText(font, glyphLayout, heading, fullWidth), textX, lineY);
            } else {
                // Only the first tab splits a line into key and value; without a tab the whole
                // line uses the full width, and an empty value draws nothing in the second column.
                int tabIndex = line.indexOf("\t");
                font.setColor(0.88F, 0.84F, 0.8F, 1.0F);
                if (tabIndex >= 0) {
                    String key = line.substring(0, tabIndex).trim();
                    String value = line.substring(tabIndex + 1).trim();
                    font.draw(batch, truncateText(font, glyphLayout, key, columnWidth), textX, lineY);
                    if (!value.isEmpty()) {
                        font.draw(batch, truncateText(font, glyphLayout, value, columnWidth), secondColumnX, lineY);
                    }
                } else {
                    font.draw(batch, truncateText(font, glyphLayout, line, fullWidth), textX, lineY);
                }
            }
            lineY -= 22.0F;
        }
        // Arrows sit 10 pixels left of the text column: "^" when lines are hidden above and "v" on
        // the last visible line when more follow.
        if (maxScroll > 0) {
            float arrowX = snapToGrid(panel.x + 24.0F - 10.0F);
            float upY = snapToGrid(detailsTextTopY(layout));
            float downY = snapToGrid(detailsTextTopY(layout) - (visibleLines - 1) * 22.0F);
            if (offset > 0) {
                font.setColor(0.0F, 0.0F, 0.0F, 0.72F);
                font.draw(batch, "^", arrowX + 1.0F, upY - 1.0F);
                font.setColor(0.98F, 0.66F, 0.34F, 0.96F);
                font.draw(batch, "^", arrowX, upY);
            }
            if (offset < maxScroll) {
                font.setColor(0.0F, 0.0F, 0.0F, 0.72F);
                font.draw(batch, "v", arrowX + 1.0F, downY - 1.0F);
                font.setColor(0.98F, 0.66F, 0.34F, 0.96F);
                font.draw(batch, "v", arrowX, downY);
            }
        }
        font.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    // === Labels and menu buttons ===
    private static MenuLabels buildLabels(ScreenState state, boolean hasSavegame) {
        // Button captions are given in slot order, matching the quads from buildPanelLayout and
        // the actions in resolveClickAction for the same state and savegame flag.
        if (state == ScreenState.START_MENU) {
            return new MenuLabels(GAME_TITLE, "", "NEW GAME", hasSavegame ? "CONTINUE" : "MULTIPLAYER",
                hasSavegame ? "MULTIPLAYER" : "OPTIONS", hasSavegame ? "OPTIONS" : "HIGHSCORES",
                hasSavegame ? "HIGHSCORES" : "ENCYCLOPEDIA", hasSavegame ? "ENCYCLOPEDIA" : "Exit",
                hasSavegame ? "Exit" : null);
        }
        if (state == ScreenState.PAUSED) {
            return new MenuLabels("P A U S E", "", "Resume", "Restart", "Options", "Encyclopedia", "Main Menu", null, null);
        }
        if (state == ScreenState.HIGHSCORES) {
            return new MenuLabels("H I G H S C O R E S", "", "Back", null, null, null, null, null, null);
        }
        if (state == ScreenState.OPTIONS_MENU) {
            return new MenuLabels("O P T I O N S", "", "Back", null, null, null, null, null, null);
        }
        if (state == ScreenState.DEATH_SCREEN) {
            return new MenuLabels("YOU DIED!", "", "Restart", "Highscores", "Main Menu", null, null, null, null);
        }
        // States without a panel get no labels, and drawMenu stops drawing when this returns null.
        return null;
    }

    /**
     * kind is one of the ButtonKind constants; only the start menu distinguishes kinds, giving the
     * primary button a lighter inner face inset by 3 pixels.
     */
    private static void drawButtonFill(ShapeRenderer shapes, FloatQuad button, int mouseX, int mouseY, ScreenState state,
                                       int kind) {
        if (button == null) {
            return;
        }
        boolean hovered = isInside(mouseX, mouseY, button);
        if (state == ScreenState.START_MENU) {
            if (kind == ButtonKind.KIND_PRIMARY) {
                shapes.setColor(0.17F, 0.15F, 0.16F, 0.98F);
                shapes.rect(button.x, button.y, button.width, button.height);
                if (hovered) {
                    shapes.setColor(0.56F, 0.52F, 0.54F, 1.0F);
                } else {
                    shapes.setColor(0.48F, 0.44F, 0.46F, 1.0F);
                }
                shapes.rect(button.x + 3.0F, button.y + 3.0F, button.width - 6.0F, button.height - 6.0F);
                return;
            }
            if (hovered) {
                shapes.setColor(0.32F, 0.28F, 0.3F, 0.98F);
            } else {
                shapes.setColor(0.26F, 0.22F, 0.24F, 0.98F);
            }
            shapes.rect(button.x, button.y, button.width, button.height);
            return;
        }
        if (hovered) {
            shapes.setColor(0.3F, 0.26F, 0.28F, 0.96F);
        } else {
            shapes.setColor(0.18F, 0.16F, 0.17F, 0.96F);
        }
        shapes.rect(button.x, button.y, button.width, button.height);
    }

    /**
     * Border colors follow the same rules as the fill: brighter when hovered, and a separate
     * primary shade on the start menu.
     */
    private static void drawButtonBorder(ShapeRenderer shapes, FloatQuad button, int mouseX, int mouseY, ScreenState state,
                                         int kind) {
        if (button == null) {
            return;
        }
        boolean hovered = isInside(mouseX, mouseY, button);
        if (state == ScreenState.START_MENU) {
            if (kind == ButtonKind.KIND_PRIMARY) {
                shapes.setColor(hovered ? 0.86F : 0.78F, hovered ? 0.8F : 0.72F, hovered ? 0.82F : 0.74F, 1.0F);
            } else {
                shapes.setColor(hovered ? 0.74F : 0.62F, hovered ? 0.68F : 0.56F, hovered ? 0.7F : 0.58F, 1.0F);
            }
        } else if (hovered) {
            shapes.setColor(0.76F, 0.7F, 0.72F, 1.0F);
        } else {
            shapes.setColor(0.58F, 0.52F, 0.54F, 1.0F);
        }
        drawRectOutline(shapes, button.x, button.y, button.width, button.height);
    }

    /**
     * Centers a caption in its button. In libGDX the y passed to draw is the top of the text, so
     * adding half the cap height to the button's middle centers the capitals vertically.
     */
    private static void drawMenuButtonLabel(SpriteBatch batch, BitmapFont font, GlyphLayout glyphLayout, String label,
                                            FloatQuad button, ScreenState state, int kind) {
        if (label == null || button == null) {
            return;
        }
        float textX = button.x + (button.width - measureTextWidth(font, glyphLayout, label)) * 0.5F;
        // Example: a 40-pixel button and a cap height of 10 give a text top 26 pixels above the
        // button bottom, one pixel above the centered position.
        float textY = button.y + (button.height + font.getCapHeight()) * 0.5F + 1.0F;
        font.setColor(0.0F, 0.0F, 0.0F, 0.7F);
        font.draw(batch, label, textX + 1.0F, textY - 1.0F);
        if (state == ScreenState.START_MENU && kind == ButtonKind.KIND_PRIMARY) {
            font.setColor(1.0F, 0.95F, 0.9F, 1.0F);
        } else {
            font.setColor(0.96F, 0.88F, 0.84F, 1.0F);
        }
        font.draw(batch, label, textX, textY);
        font.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    // === Start menu seed, inventory and difficulty rows ===
    private static FloatQuad seedMinusLargeBounds(ScreenLayout layout) {
        // The five seed buttons form a 244-pixel group: 36, gap 10, 36, gap 10, 60, gap 10, 36,
        // gap 10, 36. seedButtonsLeftX centers that total width in the panel, so changing a width
        // or gap here also requires changing 244.
        float buttonsY = seedButtonsY(layout);
        float seedLeft = seedButtonsLeftX(layout);
        return new FloatQuad(seedLeft, buttonsY, 36.0F, 24.0F);
    }

    private static FloatQuad seedMinusSmallBounds(ScreenLayout layout) {
        float buttonsY = seedButtonsY(layout);
        float seedLeft = seedButtonsLeftX(layout);
        float buttonX = seedLeft + 36.0F + 10.0F;
        return new FloatQuad(buttonX, buttonsY, 36.0F, 24.0F);
    }

    private static FloatQuad seedPlusSmallBounds(ScreenLayout layout) {
        float buttonsY = seedButtonsY(layout);
        float seedLeft = seedButtonsLeftX(layout);
        // Starts at 72 + 20 + 60 + 10 = 162: two small buttons with their gaps, then the random
        // button and one more gap.
        float buttonX = seedLeft + 72.0F + 20.0F + 60.0F + 10.0F;
        return new FloatQuad(buttonX, buttonsY, 36.0F, 24.0F);
    }

    private static FloatQuad seedPlusLargeBounds(ScreenLayout layout) {
        float buttonsY = seedButtonsY(layout);
        float seedLeft = seedButtonsLeftX(layout);
        // Starts at 108 + 30 + 60 + 10 = 208 and ends at 244, the group width used for centering.
        float buttonX = seedLeft + 108.0F + 30.0F + 60.0F + 10.0F;
        return new FloatQuad(buttonX, buttonsY, 36.0F, 24.0F);
    }

    private static FloatQuad seedRandomBounds(ScreenLayout layout) {
        float buttonsY = seedButtonsY(layout);
        float seedLeft = seedButtonsLeftX(layout);
        // Starts at 92 and is 60 wide, ending at 152.
        float buttonX = seedLeft + 72.0F + 20.0F;
        return new FloatQuad(buttonX, buttonsY, 60.0F, 24.0F);
    }

    /**
     * The cycle buttons are 116 wide and right-aligned to rowRightX, on the same line as their row
     * caption.
     */
    private static FloatQuad profileCycleBounds(ScreenLayout layout) {
        float buttonY = buttonYForBaseline(inventoryLabelY(layout));
        float buttonX = snapToGrid(rowRightX(layout) - 116.0F);
        return new FloatQuad(buttonX, buttonY, 116.0F, 24.0F);
    }

    private static FloatQuad difficultyCycleBounds(ScreenLayout layout) {
        float buttonY = buttonYForBaseline(difficultyLabelY(layout));
        float buttonX = snapToGrid(rowRightX(layout) - 116.0F);
        return new FloatQuad(buttonX, buttonY, 116.0F, 24.0F);
    }

    /**
     * Shared right edge, 56 pixels in from the panel's right side, for the seed field and both
     * cycle buttons.
     */
    private static float rowRightX(ScreenLayout layout) {
        return snapToGrid(layout.x + layout.width - 56.0F);
    }

    /**
     * The seed buttons sit 48 pixels below the seed row.
     */
    private static float seedButtonsY(ScreenLayout layout) {
        return snapToGrid(lowerPanelY(layout) - 24.0F - 24.0F);
    }

    private static float profileCycleY(ScreenLayout layout) {
        return buttonYForBaseline(inventoryLabelY(layout));
    }

    private static float difficultyCycleY(ScreenLayout layout) {
        return buttonYForBaseline(difficultyLabelY(layout));
    }

    /**
     * Centers the 244-pixel seed button group horizontally in the panel.
     */
    private static float seedButtonsLeftX(ScreenLayout layout) {
        return snapToGrid(layout.x + (layout.width - 244.0F) * 0.5F);
    }

    /**
     * Anchors the seed, inventory and difficulty rows 200 pixels below the panel top; the version
     * label sits 32 pixels above it.
     */
    private static float lowerPanelY(ScreenLayout layout) {
        return snapToGrid(layout.y + layout.height - 200.0F);
    }

    /**
     * The field spans from 6 pixels left of the content edge to 2 pixels past rowRightX, at least
     * 120 wide; its 24-pixel box reaches 4 pixels above the seed text top.
     */
    private static FloatQuad seedEditBounds(ScreenLayout layout) {
        float fieldX = contentLeftX(layout) - 6.0F;
        float fieldY = lowerPanelY(layout) - 24.0F + 4.0F;
        float fieldWidth = rowRightX(layout) - fieldX + 2.0F;
        if (fieldWidth < 120.0F) {
            fieldWidth = 120.0F;
        }
        return new FloatQuad(snapToGrid(fieldX), snapToGrid(fieldY), snapToGrid(fieldWidth), 24.0F);
    }

    /**
     * The inventory row is 38 pixels below the seed buttons and the difficulty row 40 below that;
     * each cycle button is placed from its row's text y.
     */
    private static float inventoryLabelY(ScreenLayout layout) {
        return snapToGrid(seedButtonsY(layout) - 38.0F);
    }

    private static float difficultyLabelY(ScreenLayout layout) {
        return snapToGrid(inventoryLabelY(layout) - 40.0F);
    }

    // Bottom of a 24-pixel button whose text baseline is at the given y.
    private static float buttonYForBaseline(float baselineY) {
        // Example: a text y of 200 gives a button from 180 to 204, so the text top sits 4 pixels
        // inside the button's upper edge.
        return snapToGrid(baselineY - 24.0F + 4.0F);
    }

    /**
     * Common left edge for titles, subtitles and the start-menu rows, 44 pixels inside the panel.
     */
    private static float contentLeftX(ScreenLayout layout) {
        return snapToGrid(layout.x + 44.0F);
    }

    /**
     * The title line is 44 pixels below the panel top and the second line another 40 below it.
     */
    private static float contentTopY(ScreenLayout layout) {
        return snapToGrid(layout.y + layout.height - 44.0F);
    }

    private static float secondLineY(ScreenLayout layout) {
        return snapToGrid(contentTopY(layout) - 40.0F);
    }

    // === Title and artwork ===
    private static FloatQuad titleLogoBounds(ScreenLayout layout, Texture texture) {
        // Fits the title logo stretched 1.35 times horizontally, no wider than the panel minus 16
        // and no taller than 220, and places it 20 pixels below the panel top.
        if (layout == null || texture == null) {
            return null;
        }
        float textureWidth = Math.max(1.0F, texture.getWidth());
        float textureHeight = Math.max(1.0F, texture.getHeight());
        float maxWidth = Math.max(64.0F, layout.width - 16.0F);
        // Example: a 400x100 texture in a 616-wide panel gives fit = min(600 / 540, 2.2) ≈ 1.11,
        // which snaps to 600 by 112.
        float fit = Math.min(maxWidth / (textureWidth * 1.35F), 220.0F / textureHeight);
        float logoWidth = snapToGrid(Math.max(16.0F, textureWidth * fit * 1.35F));
        float logoHeight = snapToGrid(Math.max(8.0F, textureHeight * fit));
        float logoX = snapToGrid(layout.x + (layout.width - logoWidth) * 0.5F);
        float logoY = snapToGrid(layout.y + layout.height - logoHeight - 20.0F);
        return new FloatQuad(logoX, logoY, logoWidth, logoHeight);
    }

    /**
     * Returns whether the logo was drawn, so drawMenu draws the text title only when no logo
     * texture exists.
     */
    private static boolean drawPreviewImage(SpriteBatch batch, ScreenLayout layout, Texture texture) {
        if (batch == null) {
            return false;
        }
        FloatQuad bounds = titleLogoBounds(layout, texture);
        if (bounds == null) {
            return false;
        }
        batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        batch.draw(texture, bounds.x, bounds.y, bounds.width, bounds.height);
        return true;
    }

    /**
     * Fits the death logo within min(panel width - 104, 420) by 88 pixels while keeping its aspect
     * ratio, and returns false only when there is nothing to draw.
     */
    private static boolean drawLogoImage(SpriteBatch batch, ScreenLayout layout, Texture texture, float titleY, float belowY) {
        if (batch == null || layout == null || texture == null) {
            return false;
        }
        float textureWidth = Math.max(1.0F, texture.getWidth());
        float textureHeight = Math.max(1.0F, texture.getHeight());
        float maxWidth = Math.min(layout.width - 104.0F, 420.0F);
        float fit = Math.min(maxWidth / textureWidth, 88.0F / textureHeight);
        // On a panel narrower than 104 pixels the width limit is negative, so fit falls back to 1
        // and the texture is drawn at its own size.
        if (!Float.isFinite(fit) || fit <= 0.0F) {
            fit = 1.0F;
        }
        float logoWidth = snapToGrid(Math.max(8.0F, textureWidth * fit));
        float logoHeight = snapToGrid(Math.max(8.0F, textureHeight * fit));
        float logoX = snapToGrid(layout.x + (layout.width - logoWidth) * 0.5F);
        float areaTop = snapToGrid(layout.y + layout.height - 40.0F);
        float areaBottom = snapToGrid(belowY + 10.0F);
        float logoY;
        // The logo is centered between 40 pixels below the panel top and 10 pixels above the cause
        // line when it fits there; otherwise its top is pinned 16 pixels above the title baseline.
        if (areaTop - areaBottom > logoHeight) {
            logoY = snapToGrid(areaBottom + (areaTop - areaBottom - logoHeight) * 0.5F);
        } else {
            logoY = snapToGrid(titleY - logoHeight + 16.0F);
        }
        batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        batch.draw(texture, logoX, logoY, logoWidth, logoHeight);
        return true;
    }

    /**
     * Stretches the panel artwork well beyond the panel; the highscore screen uses its own texture
     * when one is given, and no art means nothing is drawn.
     */
    private static void drawPanelArtwork(SpriteBatch batch, ScreenLayout layout, Texture backgroundArt,
                                         Texture highscoreArt, ScreenState state) {
        if (batch == null || layout == null) {
            return;
        }
        Texture art = backgroundArt;
        if (state == ScreenState.HIGHSCORES && highscoreArt != null) {
            art = highscoreArt;
        }
        if (art == null) {
            return;
        }
        // The base art rectangle reaches 66 pixels past each side, 148 below and 14 above the
        // panel.
        float artX = layout.x - 66.0F;
        float artY = layout.y - 148.0F;
        float artWidth = layout.width + 132.0F;
        float artHeight = layout.height + 14.0F + 148.0F;
        // The start menu moves the art up 26 pixels and trims 32 from its height, keeping at least
        // 32.
        if (state == ScreenState.START_MENU) {
            artY += 26.0F;
            artHeight = Math.max(32.0F, artHeight - 32.0F);
        } else if (state == ScreenState.OPTIONS_MENU) {
            // The net change for options is 22 pixels lower and 82 taller; for pause, 20 lower and
            // 60 taller.
            float shiftedY = artY + 30.0F;
            float shiftedHeight = artHeight + 30.0F;
            artY = shiftedY - 52.0F;
            artHeight = shiftedHeight + 52.0F;
        } else if (state == ScreenState.PAUSED) {
            float shiftedY = artY + 20.0F;
            float shiftedHeight = artHeight + 20.0F;
            artY = shiftedY - 40.0F;
            artHeight = shiftedHeight + 40.0F;
        } else if (state == ScreenState.DEATH_SCREEN) {
            // The death screen ends 38 pixels lower, 86 taller and 28 pixels wider on each side.
            float shiftedY = artY + 14.0F;
            float shiftedHeight = artHeight + 14.0F;
            artY = shiftedY - 52.0F;
            float grownHeight = shiftedHeight + 52.0F;
            artX -= 28.0F;
            artWidth += 56.0F;
            artHeight = grownHeight + 20.0F;
        }
        batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        batch.draw(art, artX, artY, artWidth, artHeight);
    }

    /**
     * Hit-tests the title hotspot using the same geometry the title is drawn with, with edges
     * counted as inside.
     */
    public static boolean isInsideTitleHotspot(BitmapFont font, GlyphLayout glyphLayout, ScreenLayout layout,
                                               int mouseX, int mouseY, Texture titleLogoTexture) {
        FloatQuad hotspot = titleHotspotBounds(font, glyphLayout, layout, titleLogoTexture);
        if (hotspot == null) {
            return false;
        }
        if (mouseX >= hotspot.x && mouseX <= hotspot.x + hotspot.width && mouseY >= hotspot.y && mouseY <= hotspot.y + hotspot.height) {
            return true;
        }
        return false;
    }

    // The right fifth of the logo image, or the last character of the text title when no logo is loaded.
    private static FloatQuad titleHotspotBounds(BitmapFont font, GlyphLayout glyphLayout, ScreenLayout layout, Texture texture) {
        // With a logo, the hotspot is its right fifth (at least 10 pixels wide), ending 2 pixels
        // inside the logo's right edge.
        FloatQuad logo = titleLogoBounds(layout, texture);
        if (logo != null) {
            float hotspotWidth = Math.max(10.0F, snapToGrid(logo.width * 0.2F));
            float hotspotX = snapToGrid(logo.x + logo.width - hotspotWidth - 2.0F);
            return new FloatQuad(hotspotX, logo.y, hotspotWidth, logo.height);
        }
        if (font == null || glyphLayout == null || layout == null) {
            return null;
        }
        // The text path temporarily scales the shared font exactly as drawMenu does when it draws
        // the title, so the measured positions match the drawn text.
        float previousScaleX = font.getData().scaleX;
        float previousScaleY = font.getData().scaleY;
        float scale = titleScale(font, glyphLayout, layout);
        font.getData().setScale(previousScaleX * scale, previousScaleY * scale);
        float titleWidth = measureTextWidth(font, glyphLayout, GAME_TITLE);
        float titleX = snapToGrid(layout.x + (layout.width - titleWidth) * 0.5F);
        float titleY = contentTopY(layout);
        // When the title has no '5', as with the current title, the last character is used without
        // the 18-pixel extra offset.
        int charIndex = GAME_TITLE.lastIndexOf('5');
        boolean hasFive = charIndex >= 0;
        if (!hasFive) {
            charIndex = Math.max(0, GAME_TITLE.length() - 1);
        }
        float prefixWidth = measureTextWidth(font, glyphLayout, GAME_TITLE.substring(0, charIndex));
        float charWidth = measureTextWidth(font, glyphLayout, hasFive ? "5" : GAME_TITLE.substring(charIndex, charIndex + 1));
        // The box starts after the measured prefix and covers the character plus 3 pixels of
        // width, reaching 3 pixels below and 4 above the caps.
        float hotspotX = titleX + prefixWidth + (hasFive ? 18.0F : 0.0F);
        float capHeight = font.getCapHeight();
        float hotspotY = titleY - capHeight - 3.0F;
        float hotspotHeight = capHeight + 7.0F;
        float hotspotWidth = charWidth + 3.0F;
        // Restores the scale before returning so later drawing is not enlarged.
        font.getData().setScale(previousScaleX, previousScaleY);
        return new FloatQuad(hotspotX, hotspotY, hotspotWidth, hotspotHeight);
    }

    // Font scale for the text title: 1.35, shrunk (down to 0.7) to fit the panel.
    private static float titleScale(BitmapFont font, GlyphLayout glyphLayout, ScreenLayout layout) {
        if (font == null || glyphLayout == null || layout == null) {
            return 1.35F;
        }
        // Measures the title at 1.35 times the current scale and restores the scale right away.
        float previousScaleX = font.getData().scaleX;
        float previousScaleY = font.getData().scaleY;
        font.getData().setScale(previousScaleX * 1.35F, previousScaleY * 1.35F);
        float titleWidth = measureTextWidth(font, glyphLayout, GAME_TITLE);
        font.getData().setScale(previousScaleX, previousScaleY);
        float maxWidth = Math.max(64.0F, layout.width - 24.0F);
        // Scales down in proportion when the title is wider than the panel minus 24, with a floor
        // of 0.7. Example: 800 pixels wide against a 600-pixel limit gives 1.35 × 0.75 ≈ 1.01.
        if (!(titleWidth <= 0.0F) && !(titleWidth <= maxWidth)) {
            return Math.max(0.7F, Math.min(1.35F, 1.35F * (maxWidth / titleWidth)));
        }
        return 1.35F;
    }

    // === Options rows ===
    private static FloatQuad audioTabBounds(ScreenLayout layout) {
        // Three tabs 128 wide with 8-pixel gaps, starting 38 pixels inside the panel and 100
        // pixels below its top.
        float tabX = snapToGrid(layout.x + 38.0F);
        float tabY = snapToGrid(layout.y + layout.height - 120.0F + 20.0F);
        return new FloatQuad(tabX, tabY, 128.0F, 26.0F);
    }

    /**
     * Each tab is placed from the previous one, so moving the audio tab moves all three tabs.
     */
    private static FloatQuad videoTabBounds(ScreenLayout layout) {
        FloatQuad previous = audioTabBounds(layout);
        float tabX = snapToGrid(previous.x + previous.width + 8.0F);
        return new FloatQuad(tabX, previous.y, 128.0F, 26.0F);
    }

    private static FloatQuad controlsTabBounds(ScreenLayout layout) {
        FloatQuad previous = videoTabBounds(layout);
        float tabX = snapToGrid(previous.x + previous.width + 8.0F);
        return new FloatQuad(tabX, previous.y, 128.0F, 26.0F);
    }

    /**
     * Left edge of the option captions, 38 pixels inside the panel, matching the tab row.
     */
    private static float labelLeftX(ScreenLayout layout) {
        return snapToGrid(layout.x + 38.0F);
    }

    /**
     * Option rows start 120 pixels below the panel top and are 46 apart; row 7 is used by the
     * video diagnostics line.
     */
    private static float optionRowY(ScreenLayout layout, int row) {
        return snapToGrid(layout.y + layout.height - 120.0F - row * 46.0F);
    }

    /**
     * Control rows use a tighter 34-pixel pitch from the same starting line.
     */
    private static float controlRowY(ScreenLayout layout, int row) {
        return snapToGrid(layout.y + layout.height - 120.0F - row * 34.0F);
    }

    // Rows that fit between the first control row and the back button, at most 7.
    private static int controlRowCount(ScreenLayout layout) {
        // A null layout reports 1 row; the code reads the back button, which the options layout
        // always sets.
        if (layout == null) {
            return 1;
        }
        float available = controlRowY(layout, 0) - (layout.first.y + layout.first.height + 70.0F);
        if (available <= 0.0F) {
            return 1;
        }
        // Available space runs from the first row down to 70 pixels above the back button; 200
        // pixels gives 1 + 5 = 6 rows, capped at 7 and at the number of actions.
        int rows = Math.min(7, Math.max(1, 1 + (int) Math.floor(available / 34.0F)));
        return Math.min(rows, CONTROL_ACTION_COUNT);
    }

    /**
     * Right edge for all option buttons, 38 pixels inside the panel, mirroring labelLeftX.
     */
    private static float valueRightX(ScreenLayout layout) {
        return snapToGrid(layout.x + layout.width - 38.0F);
    }

    /**
     * Binding buttons are 176 wide and right-aligned, with the same 24-pixel box relation to the
     * row text as the other rows.
     */
    private static FloatQuad controlBindBounds(ScreenLayout layout, int row) {
        float buttonY = snapToGrid(controlRowY(layout, row) - 24.0F + 4.0F);
        float buttonX = snapToGrid(valueRightX(layout) - 176.0F);
        return new FloatQuad(buttonX, buttonY, 176.0F, 24.0F);
    }

    /**
     * The reset button sits on row rowCount + 1, the same line as the capture hint.
     */
    private static FloatQuad controlResetBounds(ScreenLayout layout, int rowCount) {
        float buttonY = snapToGrid(controlRowY(layout, rowCount + 1) - 24.0F + 4.0F);
        float buttonX = snapToGrid(valueRightX(layout) - 132.0F);
        return new FloatQuad(buttonX, buttonY, 132.0F, 24.0F);
    }

    /**
     * Volume percentages are placed 100 pixels left of the effects row's minus button, so every
     * percentage starts at one x no matter which row has a toggle.
     */
    private static float valueTextX(ScreenLayout layout) {
        FloatQuad minus = minusButtonBounds(layout, 2, true);
        return snapToGrid(minus.x - 100.0F);
    }

    /**
     * A 74-pixel button right-aligned to valueRightX; it serves ON/OFF toggles, NEXT buttons and
     * every video control.
     */
    private static FloatQuad toggleBounds(ScreenLayout layout, int row) {
        float buttonY = snapToGrid(optionRowY(layout, row) - 24.0F + 4.0F);
        float buttonX = snapToGrid(valueRightX(layout) - 74.0F);
        return new FloatQuad(buttonX, buttonY, 74.0F, 24.0F);
    }

    /**
     * Minus and plus are 30 wide with an 8-pixel gap; beside a toggle they move left by the
     * toggle's 74 plus an 8-pixel gap.
     */
    private static FloatQuad minusButtonBounds(ScreenLayout layout, int row, boolean besideToggle) {
        float buttonY = snapToGrid(optionRowY(layout, row) - 24.0F + 4.0F);
        float right = valueRightX(layout);
        if (besideToggle) {
            right = snapToGrid(right - 74.0F - 8.0F);
        }
        // Minus sits 68 pixels left of the right edge used for the pair, and plus 30 left of it.
        float buttonX = snapToGrid(right - 30.0F - 8.0F - 30.0F);
        return new FloatQuad(buttonX, buttonY, 30.0F, 24.0F);
    }

    private static FloatQuad plusButtonBounds(ScreenLayout layout, int row, boolean besideToggle) {
        float buttonY = snapToGrid(optionRowY(layout, row) - 24.0F + 4.0F);
        float right = valueRightX(layout);
        if (besideToggle) {
            right = snapToGrid(right - 74.0F - 8.0F);
        }
        float buttonX = snapToGrid(right - 30.0F);
        return new FloatQuad(buttonX, buttonY, 30.0F, 24.0F);
    }

    /**
     * Names each audio control by its row; these must stay on the same rows that
     * resolveClickAction tests through toggleBounds, minusButtonBounds and plusButtonBounds.
     */
    private static FloatQuad globalToggleBounds(ScreenLayout layout) {
        return toggleBounds(layout, 0);
    }

    private static FloatQuad masterMinusBounds(ScreenLayout layout) {
        return minusButtonBounds(layout, 1, false);
    }

    private static FloatQuad masterPlusBounds(ScreenLayout layout) {
        return plusButtonBounds(layout, 1, false);
    }

    private static FloatQuad effectsToggleBounds(ScreenLayout layout) {
        return toggleBounds(layout, 2);
    }

    private static FloatQuad effectsMinusBounds(ScreenLayout layout) {
        return minusButtonBounds(layout, 2, true);
    }

    private static FloatQuad effectsPlusBounds(ScreenLayout layout) {
        return plusButtonBounds(layout, 2, true);
    }

    private static FloatQuad menuMusicToggleBounds(ScreenLayout layout) {
        return toggleBounds(layout, 3);
    }

    private static FloatQuad menuMusicMinusBounds(ScreenLayout layout) {
        return minusButtonBounds(layout, 3, true);
    }

    private static FloatQuad menuMusicPlusBounds(ScreenLayout layout) {
        return plusButtonBounds(layout, 3, true);
    }

    private static FloatQuad menuThemeBounds(ScreenLayout layout) {
        return toggleBounds(layout, 4);
    }

    private static FloatQuad gameplayMusicToggleBounds(ScreenLayout layout) {
        return toggleBounds(layout, 5);
    }

    private static FloatQuad gameplayMusicMinusBounds(ScreenLayout layout) {
        return minusButtonBounds(layout, 5, true);
    }

    private static FloatQuad gameplayMusicPlusBounds(ScreenLayout layout) {
        return plusButtonBounds(layout, 5, true);
    }

    private static FloatQuad gameplayThemeBounds(ScreenLayout layout) {
        return toggleBounds(layout, 6);
    }

    /**
     * Video rows: 0 display, 1 preset, 2 vsync, 3 minimap, 4 chunk, 5 present, 6 FPS; the captions
     * drawn in drawMenu use the same row numbers.
     */
    private static FloatQuad videoPresetBounds(ScreenLayout layout) {
        return toggleBounds(layout, 1);
    }

    private static FloatQuad videoDisplayBounds(ScreenLayout layout) {
        return toggleBounds(layout, 0);
    }

    private static FloatQuad videoVsyncBounds(ScreenLayout layout) {
        return toggleBounds(layout, 2);
    }

    private static FloatQuad videoFpsBounds(ScreenLayout layout) {
        return toggleBounds(layout, 6);
    }

    private static FloatQuad videoMinimapBounds(ScreenLayout layout) {
        return toggleBounds(layout, 3);
    }

    private static FloatQuad videoChunkBounds(ScreenLayout layout) {
        return toggleBounds(layout, 4);
    }

    private static FloatQuad videoPresentBounds(ScreenLayout layout) {
        return toggleBounds(layout, 5);
    }

    /**
     * Clamps to 0..1 before rounding, so 0.456 gives "46%" and any value above 1 gives "100%".
     */
    private static String formatPercent(float volume01) {
        int percent = MathUtils.round(MathUtils.clamp(volume01, 0.0F, 1.0F) * 100.0F);
        return percent + "%";
    }

    /**
     * A null difficulty, and any constant not listed, shows "MEDIUM".
     */
    private static String difficultyLabel(Difficulty difficulty) {
        if (difficulty == null) {
            return "MEDIUM";
        }
        switch (difficulty) {
            case QUIET:
                return "QUIET";
            case PEACEFUL:
                return "PEACEFUL";
            case EASY:
                return "EASY";
            case GOD_MODE:
                return "GOD MODE";
            case HARD:
                return "HARD";
            default:
                return "MEDIUM";
        }
    }

    // === Confirmation dialogs ===
    private static FloatQuad dialogBounds(ScreenLayout layout) {
        // The dialog is 156 tall and at most 456 wide, shrinking to the panel width minus 64, and
        // is centered in the panel; a 400-wide panel gives a 336-wide dialog.
        float dialogWidth = snapToGrid(Math.min(456.0F, layout.width - 64.0F));
        float dialogHeight = snapToGrid(156.0F);
        float dialogX = snapToGrid(layout.x + (layout.width - dialogWidth) * 0.5F);
        float dialogY = snapToGrid(layout.y + (layout.height - dialogHeight) * 0.5F);
        return new FloatQuad(dialogX, dialogY, dialogWidth, dialogHeight);
    }

    /**
     * 312 is the two 148-pixel buttons plus their 16-pixel gap, so the pair is centered: a
     * 456-wide dialog leaves 72 pixels on each side.
     */
    private static FloatQuad dialogPrimaryButtonBounds(ScreenLayout layout) {
        FloatQuad dialog = dialogBounds(layout);
        float buttonX = snapToGrid(dialog.x + (dialog.width - 312.0F) * 0.5F);
        float buttonY = snapToGrid(dialog.y + 18.0F);
        return new FloatQuad(buttonX, buttonY, 148.0F, 34.0F);
    }

    /**
     * Starts 16 pixels right of the primary button at the same height, 18 pixels above the dialog
     * bottom.
     */
    private static FloatQuad dialogSecondaryButtonBounds(ScreenLayout layout) {
        FloatQuad dialog = dialogBounds(layout);
        FloatQuad primary = dialogPrimaryButtonBounds(layout);
        float buttonX = snapToGrid(primary.x + primary.width + 16.0F);
        float buttonY = snapToGrid(dialog.y + 18.0F);
        return new FloatQuad(buttonX, buttonY, 148.0F, 34.0F);
    }

    /**
     * Draws the savegame dialog fill: a 62 percent dim over the panel, the dialog body, a 24-pixel
     * header band 12 below its top, and both button faces with hover shading.
     */
    private static void drawSavegameDialogBackground(ShapeRenderer shapes, ScreenLayout layout, int mouseX, int mouseY) {
        FloatQuad dialog = dialogBounds(layout);
        FloatQuad primary = dialogPrimaryButtonBounds(layout);
        FloatQuad secondary = dialogSecondaryButtonBounds(layout);
        shapes.setColor(0.0F, 0.0F, 0.0F, 0.62F);
        shapes.rect(layout.x + 2.0F, layout.y + 2.0F, layout.width - 4.0F, layout.height - 4.0F);
        shapes.setColor(0.12F, 0.1F, 0.11F, 0.98F);
        shapes.rect(dialog.x, dialog.y, dialog.width, dialog.height);
        shapes.setColor(0.36F, 0.32F, 0.34F, 0.96F);
        shapes.rect(dialog.x + 3.0F, dialog.y + dialog.height - 36.0F, dialog.width - 6.0F, 24.0F);
        boolean primaryHovered = isInside(mouseX, mouseY, primary);
        boolean secondaryHovered = isInside(mouseX, mouseY, secondary);
        shapes.setColor(primaryHovered ? 0.58F : 0.48F, primaryHovered ? 0.54F : 0.44F, primaryHovered ? 0.56F : 0.46F, 1.0F);
        shapes.rect(primary.x, primary.y, primary.width, primary.height);
        shapes.setColor(secondaryHovered ? 0.42F : 0.34F, secondaryHovered ? 0.38F : 0.3F, secondaryHovered ? 0.4F : 0.32F, 1.0F);
        shapes.rect(secondary.x, secondary.y, secondary.width, secondary.height);
    }

    /**
     * Outlines the dialog and its buttons in the line pass; hover brightens each button's border.
     */
    private static void drawSavegameDialogButtons(ShapeRenderer shapes, ScreenLayout layout, int mouseX, int mouseY) {
        FloatQuad dialog = dialogBounds(layout);
        FloatQuad primary = dialogPrimaryButtonBounds(layout);
        FloatQuad secondary = dialogSecondaryButtonBounds(layout);
        shapes.setColor(0.78F, 0.72F, 0.74F, 1.0F);
        drawRectOutline(shapes, dialog.x, dialog.y, dialog.width, dialog.height);
        shapes.setColor(isInside(mouseX, mouseY, primary) ? 0.86F : 0.78F, isInside(mouseX, mouseY, primary) ? 0.8F : 0.72F,
            isInside(mouseX, mouseY, primary) ? 0.82F : 0.74F, 1.0F);
        drawRectOutline(shapes, primary.x, primary.y, primary.width, primary.height);
        shapes.setColor(isInside(mouseX, mouseY, secondary) ? 0.74F : 0.62F, isInside(mouseX, mouseY, secondary) ? 0.68F : 0.56F,
            isInside(mouseX, mouseY, secondary) ? 0.7F : 0.58F, 1.0F);
        drawRectOutline(shapes, secondary.x, secondary.y, secondary.width, secondary.height);
    }

    /**
     * Header and two text lines sit 17, 60 and 84 pixels below the dialog top, above the button
     * row.
     */
    private static void drawSavegameDialogText(SpriteBatch batch, BitmapFont font, GlyphLayout glyphLayout, ScreenLayout layout) {
        FloatQuad dialog = dialogBounds(layout);
        FloatQuad primary = dialogPrimaryButtonBounds(layout);
        FloatQuad secondary = dialogSecondaryButtonBounds(layout);
        float headerY = dialog.y + dialog.height - 17.0F;
        float line1Y = dialog.y + dialog.height - 60.0F;
        float line2Y = dialog.y + dialog.height - 84.0F;
        font.setColor(0.0F, 0.0F, 0.0F, 0.7F);
        font.draw(batch, "Savegame Found", dialog.x + 13.0F, headerY - 1.0F);
        font.setColor(1.0F, 0.92F, 0.86F, 1.0F);
        font.draw(batch, "Savegame Found", dialog.x + 12.0F, headerY);
        font.setColor(0.94F, 0.84F, 0.78F, 1.0F);
        font.draw(batch, "A savegame already exists.", dialog.x + 12.0F, line1Y);
        font.draw(batch, "Start NEW GAME to overwrite?", dialog.x + 12.0F, line2Y);
        drawDialogButtonLabel(batch, font, glyphLayout, "NEW GAME", primary);
        drawDialogButtonLabel(batch, font, glyphLayout, "CANCEL", secondary);
    }

    /**
     * Same shapes as the savegame dialog, in a different color set and without dimming the panel
     * behind.
     */
    private static void drawRestartDialogBackground(ShapeRenderer shapes, ScreenLayout layout, int mouseX, int mouseY) {
        FloatQuad dialog = dialogBounds(layout);
        FloatQuad primary = dialogPrimaryButtonBounds(layout);
        FloatQuad secondary = dialogSecondaryButtonBounds(layout);
        shapes.setColor(0.1F, 0.1F, 0.12F, 0.98F);
        shapes.rect(dialog.x, dialog.y, dialog.width, dialog.height);
        shapes.setColor(0.24F, 0.28F, 0.34F, 0.96F);
        shapes.rect(dialog.x + 3.0F, dialog.y + dialog.height - 36.0F, dialog.width - 6.0F, 24.0F);
        boolean primaryHovered = isInside(mouseX, mouseY, primary);
        boolean secondaryHovered = isInside(mouseX, mouseY, secondary);
        shapes.setColor(primaryHovered ? 0.46F : 0.38F, primaryHovered ? 0.54F : 0.46F, primaryHovered ? 0.66F : 0.58F, 1.0F);
        shapes.rect(primary.x, primary.y, primary.width, primary.height);
        shapes.setColor(secondaryHovered ? 0.42F : 0.34F, secondaryHovered ? 0.38F : 0.3F, secondaryHovered ? 0.4F : 0.32F, 1.0F);
        shapes.rect(secondary.x, secondary.y, secondary.width, secondary.height);
    }

    /**
     * Outlines for the restart dialog, with the same hover rule as the savegame dialog.
     */
    private static void drawRestartDialogButtons(ShapeRenderer shapes, ScreenLayout layout, int mouseX, int mouseY) {
        FloatQuad dialog = dialogBounds(layout);
        FloatQuad primary = dialogPrimaryButtonBounds(layout);
        FloatQuad secondary = dialogSecondaryButtonBounds(layout);
        shapes.setColor(0.72F, 0.78F, 0.86F, 1.0F);
        drawRectOutline(shapes, dialog.x, dialog.y, dialog.width, dialog.height);
        shapes.setColor(isInside(mouseX, mouseY, primary) ? 0.82F : 0.72F, isInside(mouseX, mouseY, primary) ? 0.88F : 0.78F,
            isInside(mouseX, mouseY, primary) ? 0.96F : 0.86F, 1.0F);
        drawRectOutline(shapes, primary.x, primary.y, primary.width, primary.height);
        shapes.setColor(isInside(mouseX, mouseY, secondary) ? 0.74F : 0.62F, isInside(mouseX, mouseY, secondary) ? 0.68F : 0.56F,
            isInside(mouseX, mouseY, secondary) ? 0.7F : 0.58F, 1.0F);
        drawRectOutline(shapes, secondary.x, secondary.y, secondary.width, secondary.height);
    }

    /**
     * Uses the same text positions as the savegame dialog so both dialogs share one layout.
     */
    private static void drawRestartDialogText(SpriteBatch batch, BitmapFont font, GlyphLayout glyphLayout, ScreenLayout layout) {
        FloatQuad dialog = dialogBounds(layout);
        FloatQuad primary = dialogPrimaryButtonBounds(layout);
        FloatQuad secondary = dialogSecondaryButtonBounds(layout);
        float headerY = dialog.y + dialog.height - 17.0F;
        float line1Y = dialog.y + dialog.height - 60.0F;
        float line2Y = dialog.y + dialog.height - 84.0F;
        font.setColor(0.0F, 0.0F, 0.0F, 0.7F);
        font.draw(batch, "Restart Run?", dialog.x + 13.0F, headerY - 1.0F);
        font.setColor(0.88F, 0.94F, 1.0F, 1.0F);
        font.draw(batch, "Restart Run?", dialog.x + 12.0F, headerY);
        font.setColor(0.88F, 0.88F, 0.9F, 1.0F);
        font.draw(batch, "Run active > 5 min.", dialog.x + 12.0F, line1Y);
        font.draw(batch, "Restart anyway?", dialog.x + 12.0F, line2Y);
        drawDialogButtonLabel(batch, font, glyphLayout, "RESTART", primary);
        drawDialogButtonLabel(batch, font, glyphLayout, "CANCEL", secondary);
    }

    // Double border with corner brackets and a dashed top and bottom edge.
    private static void drawPanelFrame(ShapeRenderer shapes, ScreenLayout layout) {
        // Draws the fallback start-menu frame from filled 2-pixel rectangles: a light outer
        // border, a dark inner border 4 pixels in, and L-shaped corner marks.
        float x = layout.x;
        float y = layout.y;
        float width = layout.width;
        float height = layout.height;
        shapes.setColor(0.6F, 0.56F, 0.58F, 1.0F);
        shapes.rect(x, y, width, 2.0F);
        shapes.rect(x, y + height - 2.0F, width, 2.0F);
        shapes.rect(x, y, 2.0F, height);
        shapes.rect(x + width - 2.0F, y, 2.0F, height);
        shapes.setColor(0.22F, 0.2F, 0.21F, 1.0F);
        shapes.rect(x + 4.0F, y + 4.0F, width - 8.0F, 2.0F);
        shapes.rect(x + 4.0F, y + height - 6.0F, width - 8.0F, 2.0F);
        shapes.rect(x + 4.0F, y + 4.0F, 2.0F, height - 8.0F);
        shapes.rect(x + width - 6.0F, y + 4.0F, 2.0F, height - 8.0F);
        shapes.setColor(0.78F, 0.72F, 0.74F, 1.0F);
        shapes.rect(x + 2.0F, y + height - 8.0F, 6.0F, 2.0F);
        shapes.rect(x + 2.0F, y + height - 14.0F, 2.0F, 6.0F);
        shapes.rect(x + width - 8.0F, y + height - 8.0F, 6.0F, 2.0F);
        shapes.rect(x + width - 4.0F, y + height - 14.0F, 2.0F, 6.0F);
        shapes.rect(x + 2.0F, y + 6.0F, 6.0F, 2.0F);
        shapes.rect(x + 2.0F, y + 2.0F, 2.0F, 6.0F);
        shapes.rect(x + width - 8.0F, y + 6.0F, 6.0F, 2.0F);
        shapes.rect(x + width - 4.0F, y + 2.0F, 2.0F, 6.0F);
        shapes.setColor(0.44F, 0.4F, 0.42F, 1.0F);
        float dashStart = x + 16.0F;
        float dashEnd = x + width - 16.0F - 8.0F;
        // Dashes are 8 wide every 16 pixels, with the bottom row shifted 4 pixels; a 400-wide
        // panel gets 23 dashes, from x + 16 to x + 368.
        for (float dashX = dashStart; dashX <= dashEnd; dashX += 16.0F) {
            shapes.rect(dashX, y + height - 4.0F, 8.0F, 2.0F);
            shapes.rect(dashX + 4.0F, y + 2.0F, 8.0F, 2.0F);
        }
    }

    // === Death cause icon ===
    private static void drawCauseIcon(SpriteBatch batch, ScreenLayout layout, String cause, String source, Texture iconSheet,
                                      boolean hasBackgroundArt) {
        // Cuts a 104-pixel cell from the icon sheet and draws it above the death button column, as
        // wide as the first button, or at 164 pixels near the right edge when there is no first
        // button.
        if (batch == null || layout == null || iconSheet == null) {
            return;
        }
        int iconIndex = causeIconIndex(cause, source);
        // Cells are read left to right, four per row; index 6 maps to column 2, row 1, which is
        // source (208, 104).
        int srcX = iconIndex % 4 * 104;
        int srcY = iconIndex / 4 * 104;
        TextureRegion region = new TextureRegion(iconSheet, srcX, srcY, 104, 104);
        float iconSize = 164.0F;
        float iconX = snapToGrid(layout.x + layout.width - 164.0F - 86.0F);
        if (layout.first != null) {
            iconSize = layout.first.width;
            iconX = snapToGrid(layout.first.x);
        }
        // The icon's top edge sits 56 pixels below the panel top, plus 18 more with background
        // art, and then the whole icon moves down another 30 pixels.
        float iconTop = snapToGrid(layout.y + layout.height - iconSize - 56.0F - (hasBackgroundArt ? 18.0F : 0.0F));
        batch.draw(region, iconX, snapToGrid(iconTop - 30.0F), iconSize, iconSize);
    }

    // Maps the death cause and source text to a cell of the 4-column icon sheet.
    private static int causeIconIndex(String cause, String source) {
        // Combines the lower-cased cause and source with a space between them, so a keyword in
        // either string matches.
        String text = (cause == null ? "" : cause).toLowerCase() + " " + (source == null ? "" : source).toLowerCase();
        // Keyword groups are tested in order and the first match wins; "falling material" reaches
        // the crush branch (3) before the fall branch (7) can match "fall", and both smoke and
        // fire words map to cell 4.
        if (text.contains("shot") || text.contains("bullet") || text.contains("laser") || text.contains("rifle")
            || text.contains("sniper") || text.contains("pistol") || text.contains("shotgun")) {
            return 1;
        }
        if (text.contains("explosion") || text.contains("grenade") || text.contains("rocket") || text.contains("bomb")
            || text.contains("mine")) {
            return 2;
        }
        if (text.contains("inhaled") || text.contains("smoke") || text.contains("steam") || text.contains("propane")) {
            return 4;
        }
        if (text.contains("crush") || text.contains("falling material")) {
            return 3;
        }
        if (text.contains("fire") || text.contains("burn") || text.contains("lava")) {
            return 4;
        }
        if (text.contains("acid")) {
            return 5;
        }
        if (text.contains("electric") || text.contains("shock")) {
            return 6;
        }
        if (text.contains("fall") || text.contains("fell")) {
            return 7;
        }
        // Cell 0 is used when no keyword matches, including for a null cause and source.
        return 0;
    }

    // === Small buttons ===
    private static void drawDialogButtonFill(ShapeRenderer shapes, FloatQuad button, int mouseX, int mouseY) {
        // Fill for small buttons such as seed, cycle, tab and option buttons; a null quad is
        // skipped.
        if (button == null) {
            return;
        }
        if (isInside(mouseX, mouseY, button)) {
            shapes.setColor(0.48F, 0.44F, 0.46F, 0.98F);
        } else {
            shapes.setColor(0.34F, 0.3F, 0.32F, 0.98F);
        }
        shapes.rect(button.x, button.y, button.width, button.height);
    }

    /**
     * Outline for the same small buttons, brighter while hovered.
     */
    private static void drawDialogButtonBorder(ShapeRenderer shapes, FloatQuad button, int mouseX, int mouseY) {
        if (button == null) {
            return;
        }
        if (isInside(mouseX, mouseY, button)) {
            shapes.setColor(0.84F, 0.78F, 0.8F, 1.0F);
        } else {
            shapes.setColor(0.68F, 0.62F, 0.64F, 1.0F);
        }
        drawRectOutline(shapes, button.x, button.y, button.width, button.height);
    }

    /**
     * Centers a small-button caption with the same text math as drawMenuButtonLabel, and resets
     * the font to white afterward.
     */
    private static void drawDialogButtonLabel(SpriteBatch batch, BitmapFont font, GlyphLayout glyphLayout, String label,
                                              FloatQuad button) {
        if (label == null || button == null) {
            return;
        }
        float textX = button.x + (button.width - measureTextWidth(font, glyphLayout, label)) * 0.5F;
        float textY = button.y + (button.height + font.getCapHeight()) * 0.5F + 1.0F;
        font.setColor(0.0F, 0.0F, 0.0F, 0.7F);
        font.draw(batch, label, textX + 1.0F, textY - 1.0F);
        font.setColor(0.94F, 0.92F, 0.93F, 1.0F);
        font.draw(batch, label, textX, textY);
        font.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Darker fill used only behind the seed field so it reads as an input box, not a button.
     */
    private static void drawDimButton(ShapeRenderer shapes, FloatQuad button, int mouseX, int mouseY) {
        if (button == null) {
            return;
        }
        if (isInside(mouseX, mouseY, button)) {
            shapes.setColor(0.16F, 0.14F, 0.15F, 0.95F);
        } else {
            shapes.setColor(0.11F, 0.1F, 0.11F, 0.92F);
        }
        shapes.rect(button.x, button.y, button.width, button.height);
    }

    // Outline of the seed field; brightest while the seed is being edited.
    private static void drawToggleFill(ShapeRenderer shapes, FloatQuad button, int mouseX, int mouseY, boolean active) {
        if (button == null) {
            return;
        }
        boolean hovered = isInside(mouseX, mouseY, button);
        if (active) {
            shapes.setColor(0.86F, 0.8F, 0.82F, 1.0F);
        } else if (hovered) {
            shapes.setColor(0.76F, 0.7F, 0.72F, 1.0F);
        } else {
            shapes.setColor(0.6F, 0.54F, 0.56F, 1.0F);
        }
        drawRectOutline(shapes, button.x, button.y, button.width, button.height);
    }

    // === Utilities ===
    private static boolean isInside(int x, int y, FloatQuad bounds) {
        // Edges count as inside and a null quad never matches, so callers can pass slots that do
        // not exist without checking first.
        if (bounds == null) {
            return false;
        }
        if (x >= bounds.x && x <= bounds.x + bounds.width && y >= bounds.y && y <= bounds.y + bounds.height) {
            return true;
        }
        return false;
    }

    /**
     * Reuses the shared GlyphLayout, so its contents are overwritten by every measurement.
     */
    private static float measureTextWidth(BitmapFont font, GlyphLayout glyphLayout, String text) {
        glyphLayout.setText(font, text);
        return glyphLayout.width;
    }

    // Cuts the text with "..." so it fits maxWidth, using a binary search over the prefix length.
    private static String truncateText(BitmapFont font, GlyphLayout glyphLayout, String text, float maxWidth) {
        // An empty string is returned for empty text, for widths of 1 or less, and when even "..."
        // does not fit.
        if (text == null || text.isEmpty() || maxWidth <= 1.0F) {
            return "";
        }
        if (measureTextWidth(font, glyphLayout, text) <= maxWidth) {
            return text;
        }
        float ellipsisWidth = measureTextWidth(font, glyphLayout, "...");
        if (ellipsisWidth > maxWidth) {
            return "";
        }
        int low = 0;
        int high = text.length();
        int best = 0;
        // Searches for the longest prefix whose width, with "..." appended, fits; if 12 characters
        // fit but 13 do not, the result is those 12 plus "...".
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (measureTextWidth(font, glyphLayout, text.substring(0, mid) + "...") <= maxWidth) {
                best = mid;
                low = mid + 1;
                continue;
            }
            high = mid - 1;
        }
        return text.substring(0, best) + "...";
    }

    // Rounds to the 8-pixel grid.
    private static float snapToGrid(float value) {
        // MathUtils.round rounds halves up, so 12 becomes 16, 11 becomes 8, and 13 becomes 16.
        return MathUtils.round(value / 8.0F) * 8.0F;
    }

    /**
     * Standard alpha blending for the translucent shape fills and outlines.
     */
    private static void enableBlending() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * Called before SpriteBatch drawing begins, after the shape passes.
     */
    private static void disableBlending() {
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    // Draws the rect plus a second one a pixel larger for a thicker line.
    private static void drawRectOutline(ShapeRenderer shapes, float x, float y, float width, float height) {
        if (shapes == null) {
            return;
        }
        // The second rectangle is 1 pixel larger on every side, so outlines render two pixels
        // thick.
        shapes.rect(x, y, width, height);
        shapes.rect(x - 1.0F, y - 1.0F, width + 2.0F, height + 2.0F);
    }

    // Style kinds for menu buttons.
    static final class ButtonKind {
        /**
         * Plain int constants passed as the kind argument to drawButtonFill, drawButtonBorder and
         * drawMenuButtonLabel.
         */
        public static final int KIND_PRIMARY = 1;
        public static final int KIND_SECONDARY = 2;
        public static final int KIND_TERTIARY = 3;
    }

    // === Action enum ===
    public enum MenuAction {
        /**
         * resolveClickAction returns NONE when a click hits no control, or when a modal dialog is
         * open and the click misses both of its buttons.
         */
        NONE,
        START_OR_RESUME,
        LOAD,
        OPEN_HIGHSCORES,
        HIGHSCORES_BACK,
        OPTIONS,
        OPTIONS_BACK,
        OPTIONS_TAB_AUDIO,
        OPTIONS_TAB_VIDEO,
        OPTIONS_TAB_CONTROLS,
        OPTIONS_CONTROLS_BIND_MOVE_LEFT,
        OPTIONS_CONTROLS_BIND_MOVE_RIGHT,
        OPTIONS_CONTROLS_BIND_JUMP,
        OPTIONS_CONTROLS_BIND_INTERACT,
        OPTIONS_CONTROLS_BIND_DROP,
        OPTIONS_CONTROLS_BIND_HEAL,
        OPTIONS_CONTROLS_BIND_RELOAD,
        OPTIONS_CONTROLS_BIND_MINIMAP,
        OPTIONS_CONTROLS_BIND_CINEMATIC,
        OPTIONS_CONTROLS_BIND_GRAB_CARRY,
        OPTIONS_CONTROLS_BIND_DIVE_DOWN,
        OPTIONS_CONTROLS_RESET_DEFAULTS,
        OPTIONS_TOGGLE_GLOBAL,
        OPTIONS_MASTER_MINUS,
        OPTIONS_MASTER_PLUS,
        OPTIONS_TOGGLE_EFFECTS,
        OPTIONS_EFFECTS_MINUS,
        OPTIONS_EFFECTS_PLUS,
        OPTIONS_TOGGLE_MENU_MUSIC,
        OPTIONS_MENU_MUSIC_MINUS,
        OPTIONS_MENU_MUSIC_PLUS,
        OPTIONS_CYCLE_MENU_THEME,
        OPTIONS_TOGGLE_GAMEPLAY_MUSIC,
        OPTIONS_GAMEPLAY_MUSIC_MINUS,
        OPTIONS_GAMEPLAY_MUSIC_PLUS,
        OPTIONS_CYCLE_GAMEPLAY_THEME,
        OPTIONS_VIDEO_PROFILE_CYCLE,
        OPTIONS_VIDEO_DISPLAY_CYCLE,
        OPTIONS_VIDEO_VSYNC_TOGGLE,
        OPTIONS_VIDEO_FPS_TOGGLE,
        OPTIONS_VIDEO_MINIMAP_CYCLE,
        OPTIONS_VIDEO_CHUNK_CYCLE,
        OPTIONS_VIDEO_PRESENT_CYCLE,
        OPEN_ENCYCLOPEDIA,
        OPEN_MULTIPLAYER,
        RESTART,
        MAIN_MENU,
        EXIT,
        SEED_MINUS_SMALL,
        SEED_PLUS_SMALL,
        SEED_RANDOM,
        SEED_MINUS_LARGE,
        SEED_PLUS_LARGE,
        SEED_RESET,
        SEED_PANEL_TOGGLE,
        SEED_EDIT,
        PROFILE_CYCLE,
        DIFFICULTY_CYCLE,
        CONFIRM_NEW_GAME,
        CANCEL_NEW_GAME,
        OPEN_ELROREN_LINK,
        OPEN_LIBGDX_LINK
    }

    // Screen-specific title, subtitle and button labels.
    static final class MenuLabels {
        /**
         * The title is always set; captions for unused slots are null and are skipped in drawMenu.
         */
        final String title;
        final String subtitle;
        final String firstButton;
        final String secondButton;
        final String thirdButton;
        final String fourthButton;
        final String fifthButton;
        final String sixthButton;
        final String seventhButton;

        /**
         * The arguments follow buildLabels' slot order: title, subtitle, then button captions
         * first to seventh.
         */
        MenuLabels(String title, String subtitle, String firstButton, String secondButton, String thirdButton, String fourthButton, String fifthButton, String sixthButton, String seventhButton) {
            this.title = title;
            this.subtitle = subtitle;
            this.firstButton = firstButton;
            this.secondButton = secondButton;
            this.thirdButton = thirdButton;
            this.fourthButton = fourthButton;
            this.fifthButton = fifthButton;
            this.sixthButton = sixthButton;
            this.seventhButton = seventhButton;
        }
    }
}
