package game.render;

import java.util.List;

public final class TextInput {
    private TextInput() {
    }

    /**
     * Caret is an index into the filtered entries, selecting and dragStart track a scrollbar-thumb
     * drag, and text is the filter string.
     */
    public static final class TextState {
        public int caret;
        public int scrollOffset;
        public boolean selecting;
        public float dragStart;
        public StringBuilder text;

        public TextState(int caret, int scrollOffset, boolean selecting, float dragStart, StringBuilder text) {
            setState(caret, scrollOffset, selecting, dragStart, text);
        }

        public TextState setState(int caret, int scrollOffset, boolean selecting, float dragStart, StringBuilder text) {
            this.caret = caret;
            this.scrollOffset = scrollOffset;
            this.selecting = selecting;
            this.dragStart = dragStart;
            // setState never leaves text null; a null argument is replaced by an empty builder.
            this.text = text != null ? text : new StringBuilder();
            return this;
        }
    }

    /**
     * One frame's key and mouse flags; the same instance can be refilled through setState.
     */
    public static final class KeyEvent {
        public boolean backspace;
        public boolean clearAll;
        public boolean moveLeft;
        public boolean moveRight;
        public boolean jumpHome;
        public boolean jumpEnd;
        public boolean dragging;
        public int mouseY;

        public KeyEvent setState(boolean backspace, boolean clearAll, boolean left, boolean right, boolean home, boolean end,
                                 boolean dragging, int mouseY) {
            this.backspace = backspace;
            this.clearAll = clearAll;
            this.moveLeft = left;
            this.moveRight = right;
            this.jumpHome = home;
            this.jumpEnd = end;
            this.dragging = dragging;
            this.mouseY = mouseY;
            return this;
        }
    }

    public static boolean handleInput(ScreenLayout context, List<EncyclopediaEntry> items, TextState state, KeyEvent event,
                                      InputHistory history) {
        if (state == null || event == null) {
            return false;
        }
        String filter = state.text.toString();
        // While a drag is active and the mouse is still held, the event only moves the scroll;
        // releasing ends the drag and lets the rest of the event run.
        if (state.selecting) {
            if (event.dragging) {
                state.scrollOffset = EncyclopediaView.scrollFromThumbDragFiltered(context, items, state.scrollOffset,
                        event.mouseY, state.dragStart, filter);
                return true;
            } else {
                state.selecting = false;
                state.dragStart = 0f;
            }
        }

        // Backspace and clear-all count as handled even when the text is already empty.
        if (event.backspace) {
            if (state.text.length() > 0) {
                state.text.setLength(state.text.length() - 1);
                refreshText(context, items, state);
            }
            return true;
        }
        if (event.clearAll) {
            if (state.text.length() > 0) {
                state.text.setLength(0);
                refreshText(context, items, state);
            }
            return true;
        }

        // Left wins when both left and right are set; only one navigation action runs per event.
        int selectionDelta = event.moveLeft ? -1 : event.moveRight ? 1 : 0;
        boolean changed = false;
        if (selectionDelta != 0) {
            state.caret = EncyclopediaView.moveSelectionFiltered(items, state.caret, selectionDelta, filter);
            changed = true;
        } else if (event.jumpHome) {
            state.caret = EncyclopediaView.collapseOrSelectParentFiltered(items, state.caret, filter);
            changed = true;
        } else if (event.jumpEnd) {
            state.caret = EncyclopediaView.expandOrSelectNextFiltered(items, state.caret, filter);
            changed = true;
        }
        // No key acted, so false tells the caller the event was unused.
        if (!changed) {
            return false;
        }
        state.caret = EncyclopediaView.clampFilteredIndex(items, state.caret, filter);
        // Without a layout the scroll is only kept non-negative.
        state.scrollOffset = context == null ? Math.max(0, state.scrollOffset)
                : EncyclopediaView.ensureVisibleScrollFiltered(context, items, state.scrollOffset, state.caret, filter);
        if (history != null) {
            history.push(EncyclopediaView.entryTextAtFiltered(items, state.caret, filter));
        }
        return true;
    }

    public static void refreshText(ScreenLayout context, List<EncyclopediaEntry> items, TextState state) {
        String filter = state.text.toString();
        state.caret = EncyclopediaView.clampFilteredIndex(items, state.caret, filter);
        state.scrollOffset = EncyclopediaView.clampFilteredScrollOffset(context, items, state.scrollOffset, filter);
    }

}
