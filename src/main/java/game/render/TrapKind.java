/*
 * Lists the seven trap kinds that variantAt picks from by index.
 */
package game.render;

public enum TrapKind { LANDMINE, CLAYMORE, TRIPWIRE, ELECTRIC, DYNAMITE, C4, HEAVY_CHARGE }
