/*
 * Lists the screens the app can be in; each constant names one of them.
 */
package game.render;

/** Which screen MainApp shows and routes input to. */
public enum ScreenState {
    START_MENU,
    RUNNING,
    PAUSED,
    OPTIONS_MENU,
    HIGHSCORES,
    DEATH_SCREEN
}
