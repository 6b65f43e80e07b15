/*
 * Three quality presets; the config writer saves a null value as BALANCED.
 */
package game.render;

public enum ProfilePreset {
    QUALITY,
    BALANCED,
    PERFORMANCE
}
