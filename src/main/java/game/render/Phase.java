/*
 * Four phases; Material's isSolid, isPowder, isLiquid, isGas and isFluid test them.
 */
package game.render;

public enum Phase
{
    SOLID,
    POWDER,
    LIQUID,
    GAS
}
