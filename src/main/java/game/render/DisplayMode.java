/*
 * Two display modes; the config writer saves a null mode as FULLSCREEN.
 */
package game.render;

public enum DisplayMode {
    FULLSCREEN,
    WINDOWED
}
