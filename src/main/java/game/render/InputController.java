/*
 * Turns pointer and typing events on the encyclopedia list into changes of the shared
 * TextInput.TextState: the filter text, the caret index, the scroll offset and the scrollbar-thumb
 * drag. clearInput and typeChar are static helpers that edit the state directly. apply takes an
 * EncyclopediaView.ClickResult and reports what happened through a single reused Outcome. After
 * each change the caret and scroll are re-clamped through EncyclopediaView against the current
 * filter. A selection that changes the shown entry is pushed into InputHistory, which previous and
 * next clicks later walk via navigateHistory.
 */
package game.render;

import java.util.List;

public final class InputController {
    /**
     * Flags returned by apply; handled marks a consumed click, and dirty is set only when the
     * click asked to close.
     */
    public static final class Outcome {
        public boolean handled;
        public boolean submitted;
        public boolean dirty;

        void reset() {
            handled = false;
            submitted = false;
            dirty = false;
        }
    }

    /**
     * Reused across calls, so an Outcome returned by apply is only valid until the next apply.
     */
    private final Outcome state = new Outcome();

    public static void clearInput(ScreenLayout context, List<EncyclopediaEntry> items, TextInput.TextState stateRef,
                                  InputHistory history, boolean resetNavigation) {
        if (stateRef == null) {
            return;
        }
        // With resetNavigation every node is collapsed and the view returns to the top before the
        // clamps below run.
        if (resetNavigation) {
            EncyclopediaView.setAllExpanded(items, false);
            stateRef.caret = 0;
            stateRef.scrollOffset = 0;
        }
        stateRef.selecting = false;
        stateRef.dragStart = 0f;
        stateRef.text.setLength(0);
        stateRef.caret = EncyclopediaView.clampFilteredIndex(items, stateRef.caret, "");
        stateRef.scrollOffset = EncyclopediaView.clampFilteredScrollOffset(context, items, stateRef.scrollOffset, "");
        if (history != null) {
            history.clear();
            // History restarts with the entry under the caret; push ignores it if that text is
            // blank.
            history.push(EncyclopediaView.entryTextAtFiltered(items, stateRef.caret, ""));
        }
    }

    public static boolean typeChar(ScreenLayout context, List<EncyclopediaEntry> items, TextInput.TextState stateRef,
                                   char character, int maxLength) {
        if (stateRef == null) {
            return false;
        }
        // Control characters below 32 and DEL (127) are swallowed: they are reported as handled
        // without changing the text.
        if (character < 32 || character == 127) {
            return true;
        }
        if (stateRef.text.length() >= Math.max(0, 48)) {
            return true;
        }
        stateRef.text.append(character);
        String filter = stateRef.text.toString();
        // Each appended character narrows the filter, so caret and scroll are re-clamped to the
        // shorter list.
        stateRef.caret = EncyclopediaView.clampFilteredIndex(items, stateRef.caret, filter);
        stateRef.scrollOffset = EncyclopediaView.clampFilteredScrollOffset(context, items, stateRef.scrollOffset, filter);
        return true;
    }

    /**
     * Order matters. A submit beats everything, a clear-search hit clears the filter, previous and
     * next hits step through history, and otherwise the clicked index and scroll are adopted.
     */
    public Outcome apply(ScreenLayout context, List<EncyclopediaEntry> items, TextInput.TextState stateRef,
                         InputHistory history, EncyclopediaView.ClickResult click, String previousEntryText) {
        state.reset();
        if (stateRef == null || click == null) {
            return state;
        }
        // A submit needs both a recipe and an item in the click; it changes no state and leaves
        // building the recipe to the caller.
        if (click.recipe != null && click.item != null) {
            state.submitted = true;
            return state;
        }
        if (click.clearSearchRequested) {
            stateRef.text.setLength(0);
            stateRef.caret = EncyclopediaView.clampFilteredIndex(items, stateRef.caret, "");
            stateRef.scrollOffset = EncyclopediaView.clampFilteredScrollOffset(context, items, stateRef.scrollOffset, "");
            state.handled = true;
            return state;
        }
        String filter = stateRef.text.toString();
        if (click.previousRequested || click.nextRequested) {
            navigateHistory(context, items, stateRef, history, click.previousRequested, filter);
            state.handled = true;
            return state;
        }
        stateRef.caret = click.selectedIndex;
        stateRef.scrollOffset = click.scrollOffset;
        stateRef.selecting = click.thumbDragStarted;
        stateRef.dragStart = click.thumbDragOffset;
        String entryText = EncyclopediaView.entryTextAtFiltered(items, stateRef.caret, filter);
        String previous = previousEntryText == null ? "" : previousEntryText;
        if (!entryText.equals(previous) && history != null) {
            history.push(entryText);
        }
        state.dirty = click.closeRequested;
        state.handled = true;
        // Closing ends any drag and clears the filter, but leaves caret and scroll as set above.
        if (click.closeRequested) {
            stateRef.selecting = false;
            stateRef.dragStart = 0f;
            stateRef.text.setLength(0);
        }
        return state;
    }

    /**
     * A previous hit goes back and a next hit goes forward. A blank target at either end of the
     * history leaves caret and scroll alone, but any drag always ends.
     */
    private static void navigateHistory(ScreenLayout context, List<EncyclopediaEntry> items, TextInput.TextState stateRef,
                                        InputHistory history, boolean backward, String filter) {
        String target = history == null ? "" : (backward ? history.back() : history.forward());
        if (target != null && !target.trim().isEmpty()) {
            stateRef.caret = EncyclopediaView.findEntryIndexOrDefault(items, target, stateRef.caret, filter);
            stateRef.scrollOffset = EncyclopediaView.ensureVisibleScrollFiltered(context, items, stateRef.scrollOffset,
                    stateRef.caret, filter);
        }
        stateRef.selecting = false;
        stateRef.dragStart = 0f;
    }

}
