/*
 * Three chunk detail levels, stored by name in the config's video section.
 */
package game.render;

public enum ChunkMode {
    HIGH,
    NORMAL,
    LOW
}
