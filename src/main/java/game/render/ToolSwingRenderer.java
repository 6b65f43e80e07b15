/*
 * Draws the held item sprite at the hand, rotated toward the aim, over a dark offset copy that
 * acts as a shadow. The method builds a unit aim vector and its perpendicular, then chooses size
 * and offset factors by item kind: cursor tools, throwables or other. It draws both copies in one
 * SpriteBatch begin/end, so the batch must not already be drawing when this is called.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class ToolSwingRenderer {
    private ToolSwingRenderer() {
    }

    public static void drawToolSwing(SpriteBatch spriteBatch,
                                     com.badlogic.gdx.graphics.OrthographicCamera worldCamera,
                                     Item item,
                                     com.badlogic.gdx.graphics.g2d.TextureRegion region,
                                     float handX,
                                     float handY,
                                     float aimDx,
                                     float aimDy,
                                     float handSize,
                                     boolean onGround) {
        // WHIP items and non-positive hand sizes draw nothing.
        if (spriteBatch == null || worldCamera == null || item == null || item == Item.WHIP || region == null || handSize <= 0f) {
            return;
        }

        float dirLen = (float) Math.sqrt(aimDx * aimDx + aimDy * aimDy);
        float ux;
        float uy;
        // A near-zero aim falls back to pointing along +x, so the division below never divides by
        // zero.
        if (dirLen < 0.001f) {
            ux = 1f;
            uy = 0f;
        } else {
            ux = aimDx / dirLen;
            uy = aimDy / dirLen;
        }
        // The perpendicular is the aim turned 90 degrees counter-clockwise; for example, aim (1,
        // 0) gives (0, 1).
        float px = -uy;
        float py = ux;
        boolean isPickaxe = item.action == WeaponType.MINE_AT_CURSOR;
        boolean isDirtTool = item.action == WeaponType.DIG_SOFT_AT_CURSOR;
        boolean isAxe = item.action == WeaponType.CHOP_PLANTS_AT_CURSOR;
        boolean isCursorTool = isPickaxe || isDirtTool || isAxe;
        boolean throwable = isThrowable(item.action);
        // Example: an axe gives 3.5, so spriteSize is 5.425 * handSize. A throwable held in the
        // air gives 2.2 * 2 = 4.4, so spriteSize is 6.82 * handSize.
        float swingScale = isCursorTool
                ? 3.5f
                : onGround ? 2.55f : 2.2f;
        if (throwable) {
            swingScale *= 2f;
        }
        float spriteSize = handSize * swingScale * 1.55f;
        float toolDrop = isCursorTool
                ? 0.20f
                : throwable ? 0.75f : 0.55f;
        float forwardLift = isCursorTool
                ? 0.02f
                : throwable ? 0.14f : 0.10f;
        // The centre moves toolDrop hand sizes along the aim and forwardLift sideways. With an
        // axe, handSize 10 and aim to the right, it lands at (handX + 2, handY + 0.2).
        float centerX = handX + ux * handSize * toolDrop + px * handSize * forwardLift;
        float centerY = handY + uy * handSize * toolDrop + py * handSize * forwardLift;
        float angle = (float) Math.toDegrees(Math.atan2(uy, ux));
        // The extra -90 degrees turns the sprite's +y axis, not its +x axis, onto the aim
        // direction.
        if (isCursorTool) {
            angle -= 90f;
        }
        float originX = isCursorTool ? spriteSize * 0.5f : spriteSize * 0.5f;
        // Cursor tools pivot 10% up from the sprite's bottom edge; everything else pivots at the
        // centre.
        float originY = isCursorTool ? spriteSize * 0.10f : spriteSize * 0.5f;
        float drawX = centerX - originX;
        float drawY = centerY - originY;

        spriteBatch.setProjectionMatrix(worldCamera.combined);
        spriteBatch.begin();
        spriteBatch.setColor(0f, 0f, 0f, 0.35f);
        // The shadow is drawn first, shifted 0.16 hand sizes right and 0.08 down at 35% black, so
        // the item covers it.
        spriteBatch.draw(region, drawX + handSize * 0.16f, drawY - handSize * 0.08f,
                originX, originY, spriteSize, spriteSize,
                1f, 1f, angle);
        spriteBatch.setColor(1f, 1f, 1f, 1f);
        spriteBatch.draw(region, drawX, drawY, originX, originY, spriteSize, spriteSize,
                1f, 1f, angle);
        // The colour is reset to opaque white, so later draws with this batch are not tinted.
        spriteBatch.setColor(1f, 1f, 1f, 1f);
        spriteBatch.end();
    }

    /**
     * A null action counts as non-throwable. Grenades, thrown weapons, drones and placed charges
     * all take the throwable size and offsets.
     */
    private static boolean isThrowable(WeaponType action) {
        if (action == null) {
            return false;
        }
        return switch (action) {
            case THROW_GRENADE,
                    THROW_STUN_GRENADE,
                    THROW_THERMITE_GRENADE,
                    THROW_ELECTRIC_GRENADE,
                    THROW_ACID_GRENADE,
                    THROW_TEAR_GAS_GRENADE,
                    THROW_MUSTARD_GAS_GRENADE,
                    THROW_SHRAPNEL_GRENADE,
                    THROW_CLUSTER_GRENADE,
                    THROW_THROWING_STAR,
                    THROW_THROWING_KNIFE,
                    THROW_MOLOTOV,
                    THROW_SMOKE_BOMB,
                    THROW_GLOW_STICK,
                    THROW_SCOUT_DRONE,
                    THROW_ATTACK_DRONE,
                    PLACE_DYNAMITE,
                    PLACE_C4,
                    PLACE_HEAVY_CHARGE -> true;
            default -> false;
        };
    }
}
