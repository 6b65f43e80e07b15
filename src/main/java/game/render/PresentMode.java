/*
 * Two present modes; the config writer saves a null value as ASYNC.
 */
package game.render;

public enum PresentMode {
    ASYNC,
    STABLE
}
