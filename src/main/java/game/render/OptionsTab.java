/*
 * Three options-menu tabs; OptionsHandler resets scroll when switching between them.
 */
package game.render;

public enum OptionsTab {
    AUDIO,
    VIDEO,
    CONTROLS
}
