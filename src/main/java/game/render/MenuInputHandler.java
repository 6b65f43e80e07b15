/*
 * Turns one frame of menu keyboard and mouse input into a single outcome for the caller. The
 * caller fills an InputState through its chained setters and passes it to resolve. resolve tries
 * seed text entry, a pending control rebind and panel navigation in that order, then falls back to
 * escape and enter commands resolved by MenuActions. The first step that reacts wins, and the
 * later steps are skipped. resolve writes into one HandleResult owned by the handler, so a result
 * must be read before the next call overwrites it.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import java.util.List;

public final class MenuInputHandler {
    /**
     * NONE means nothing reacted, and CONSUMED means the input was used with nothing more for the
     * caller to do. ESCAPE and ENTER mean the matching command field in HandleResult is set.
     */
    public enum InputOutcome {
        NONE,
        CONSUMED,
        COMMIT_SEED,
        CANCEL_SEED,
        CANCEL_CONTROL_REBIND,
        APPLY_CONTROL_REBIND,
        ESCAPE,
        ENTER
    }

    /**
     * Mutable snapshot of one frame. Each setter returns this so calls can chain, and a field
     * keeps its earlier value until a setter writes it again.
     */
    public static final class InputState {
        public ScreenState screen;
        public OptionsTab tab;
        public boolean seedActive;
        public StringBuilder seedText;
        public int bindIndex;
        public int rebindSlot;
        public boolean menuOpen;
        public ScreenLayout layout;
        public List<EncyclopediaEntry> items;
        public TextInput.TextState controlBinding;
        public InputHistory controller;
        public int controlLimit;
        public boolean enterPressed;
        public boolean escapePressed;
        public boolean backspacePressed;
        public boolean deletePressed;
        public boolean upPressed;
        public boolean downPressed;
        public boolean leftPressed;
        public boolean rightPressed;
        public boolean clickPressed;
        public boolean encyclopediaOpen;
        public boolean highscoresOpen;
        public boolean optionsOpen;
        public boolean chestOpen;
        public boolean traderOpen;
        public boolean titleSelectorOpen;
        public boolean minigameOpen;
        public boolean highscoreDetailOpen;

        public InputState setMenuContext(ScreenState screen, OptionsTab tab, boolean seedActive, StringBuilder seedText, int bindIndex, int rebindSlot) {
            this.screen = screen;
            this.tab = tab;
            this.seedActive = seedActive;
            this.seedText = seedText;
            this.bindIndex = bindIndex;
            this.rebindSlot = rebindSlot;
            return this;
        }

        public InputState setMenuData(
            boolean menuOpen,
            ScreenLayout layout,
            List<EncyclopediaEntry> items,
            TextInput.TextState controlBinding,
            InputHistory controller,
            int controlLimit
        ) {
            this.menuOpen = menuOpen;
            this.layout = layout;
            this.items = items;
            this.controlBinding = controlBinding;
            this.controller = controller;
            this.controlLimit = controlLimit;
            return this;
        }

        /**
         * Polls libGDX for keys pressed this frame, while escape comes from the caller. The click
         * flag uses isButtonPressed, so it is true on every frame the left button is held, not
         * only the first.
         */
        public InputState readKeys(boolean escapePressed) {
            this.enterPressed = Gdx.input.isKeyJustPressed(Input.Keys.ENTER);
            this.escapePressed = escapePressed;
            this.backspacePressed = Gdx.input.isKeyJustPressed(Input.Keys.BACKSPACE);
            this.deletePressed = Gdx.input.isKeyJustPressed(Input.Keys.DEL);
            this.upPressed = Gdx.input.isKeyJustPressed(Input.Keys.UP);
            this.downPressed = Gdx.input.isKeyJustPressed(Input.Keys.DOWN);
            this.leftPressed = Gdx.input.isKeyJustPressed(Input.Keys.LEFT);
            this.rightPressed = Gdx.input.isKeyJustPressed(Input.Keys.RIGHT);
            this.clickPressed = Gdx.input.isButtonPressed(Input.Buttons.LEFT);
            return this;
        }

        public InputState setCommandFlags(
            boolean encyclopediaOpen,
            boolean highscoresOpen,
            boolean optionsOpen,
            boolean chestOpen,
            boolean traderOpen,
            boolean titleSelectorOpen,
            boolean minigameOpen,
            boolean highscoreDetailOpen
        ) {
            this.encyclopediaOpen = encyclopediaOpen;
            this.highscoresOpen = highscoresOpen;
            this.optionsOpen = optionsOpen;
            this.chestOpen = chestOpen;
            this.traderOpen = traderOpen;
            this.titleSelectorOpen = titleSelectorOpen;
            this.minigameOpen = minigameOpen;
            this.highscoreDetailOpen = highscoreDetailOpen;
            return this;
        }
    }

    /**
     * In the bind fields, -1 means no rebind; NONE in the command fields means no back or enter
     * command applies.
     */
    public static final class HandleResult {
        public InputOutcome outcome = InputOutcome.NONE;
        public int bindIndex = -1;
        public int bindValue = -1;
        public MenuActions.BackAction uiCommand = MenuActions.BackAction.NONE;
        public MenuActions.SecondaryAction seedCommand = MenuActions.SecondaryAction.NONE;

        /**
         * Called at the start of every resolve so values from the previous frame never carry over.
         */
        HandleResult reset() {
            outcome = InputOutcome.NONE;
            bindIndex = -1;
            bindValue = -1;
            uiCommand = MenuActions.BackAction.NONE;
            seedCommand = MenuActions.SecondaryAction.NONE;
            return this;
        }
    }

    /**
     * Scratch objects are refilled on each call and handed to InputActions and TextInput instead
     * of being allocated every frame.
     */
    public final InputActions.KeyState seedState = new InputActions.KeyState();
    public final TextInput.KeyEvent controlState = new TextInput.KeyEvent();
    public final HandleResult result = new HandleResult();

    public HandleResult resolve(InputState state) {
        result.reset();
        if (state == null || state.screen == null) {
            return result;
        }
        // Short-circuit order matters. While the seed field is active, escape and enter go to the
        // text field and never reach the back and confirm logic below.
        if (handleSeed(state) || handleOptions(state) || handleControls(state)) {
            return result;
        }
        if (state.escapePressed) {
            result.uiCommand = MenuActions.resolveBackAction(
                state.screen,
                state.menuOpen,
                state.encyclopediaOpen,
                state.highscoresOpen,
                state.optionsOpen,
                state.chestOpen,
                state.traderOpen,
                state.titleSelectorOpen,
                state.minigameOpen,
                state.highscoreDetailOpen
            );
            // Escape ends resolution only when some back action applies; otherwise enter is still
            // examined in the same frame.
            if (result.uiCommand != MenuActions.BackAction.NONE) {
                result.outcome = InputOutcome.ESCAPE;
                return result;
            }
        }
        if (state.enterPressed) {
            result.seedCommand = MenuActions.resolveSecondaryAction(
                state.screen,
                state.menuOpen,
                state.optionsOpen,
                state.chestOpen
            );
            if (result.seedCommand != MenuActions.SecondaryAction.NONE) {
                result.outcome = InputOutcome.ENTER;
            }
        }
        return result;
    }

    /**
     * Active only on the start menu while seed entry is on. InputActions edits seedText in place;
     * confirm and cancel map to the commit and cancel outcomes, and an edit counts as consumed.
     * NONE returns false so later handlers run, and any other code throws
     * IncompatibleClassChangeError.
     */
    private boolean handleSeed(InputState state) {
        if (state.screen != ScreenState.START_MENU || !state.seedActive) {
            return false;
        }
        seedState.set(
            state.enterPressed,
            state.escapePressed,
            state.backspacePressed,
            state.deletePressed
        );
        int action = InputActions.handleKeyState(state.seedText, seedState);
        result.outcome = switch (action) {
            case InputActions.ActionCode.CONFIRM -> InputOutcome.COMMIT_SEED;
            case InputActions.ActionCode.CANCEL -> InputOutcome.CANCEL_SEED;
            case InputActions.ActionCode.EDIT -> InputOutcome.CONSUMED;
            case InputActions.ActionCode.NONE -> InputOutcome.NONE;
            default -> throw new IncompatibleClassChangeError();
        };
        return result.outcome != InputOutcome.NONE;
    }

    /**
     * Runs while the controls tab waits for a key, that is, while bindIndex is at least 0. Escape
     * cancels before the slot is checked. A rebindSlot of at least 0 is reported for the caller to
     * apply: for example, bindIndex 3 and rebindSlot 7 give APPLY_CONTROL_REBIND with bindValue 7.
     * With neither, later handlers still run.
     */
    private boolean handleOptions(InputState state) {
        if (state.screen != ScreenState.OPTIONS_MENU
            || state.tab != OptionsTab.CONTROLS
            || state.bindIndex < 0) {
            return false;
        }
        if (state.escapePressed) {
            result.outcome = InputOutcome.CANCEL_CONTROL_REBIND;
            return true;
        }
        if (state.rebindSlot < 0) {
            return false;
        }
        result.outcome = InputOutcome.APPLY_CONTROL_REBIND;
        result.bindIndex = state.bindIndex;
        result.bindValue = state.rebindSlot;
        return true;
    }

    /**
     * Panel navigation applies only on the pause or start menu with a menu open. The frame's keys
     * and controlLimit go into the reused controlState, and TextInput decides from the layout and
     * items whether the input was used.
     */
    private boolean handleControls(InputState state) {
        if ((state.screen != ScreenState.PAUSED && state.screen != ScreenState.START_MENU) || !state.menuOpen) {
            return false;
        }
        controlState.setState(
            state.backspacePressed,
            state.deletePressed,
            state.upPressed,
            state.downPressed,
            state.leftPressed,
            state.rightPressed,
            state.clickPressed,
            state.controlLimit
        );
        boolean consumed = TextInput.handleInput(state.layout, state.items, state.controlBinding, controlState, state.controller);
        if (consumed) {
            result.outcome = InputOutcome.CONSUMED;
        }
        return consumed;
    }
}
