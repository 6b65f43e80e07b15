/*
 * Draws loose world entities in pixel space: pickups as shadowed sprites, floor items with
 * optional glow halos or coloured fallback boxes, and projectiles as layered trails with an extra
 * arc for taser shots. Each method takes positions in world units and multiplies them by
 * worldScale to get pixels. It relies on callbacks for occlusion, on-screen culling, texture and
 * item lookup, clamping and beam targets. Culling boxes are computed in world units before
 * drawing, so hidden or off-screen entities cost no draw calls. Each method sets the projection
 * and begins and ends its own SpriteBatch or ShapeRenderer pass, so the caller must not have
 * either one already begun.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

import java.util.List;

public final class WorldRenderer {
    private WorldRenderer() {
    }

    /**
     * These are fixed sizing and fade values for pickups. Base size times factor gives the
     * world-unit cull box: a half-width of 0.24×4.45 = 1.068 and a height of 0.40×4.85 = 1.94.
     * activeScale (1.5) enlarges ammo pickups. Blinking starts when a pickup's pressure reaches 50
     * and switches alpha every 1/6 of a unit after that.
     */
    public static final class RenderConfig {
        public final float baseWidth = 0.24f;
        public final float baseHeight = 0.40f;
        public final float widthFactor = 4.45f;
        public final float heightFactor = 4.85f;
        public final float activeScale = Math.max(1f, 1.5f);
        public final float blinkStartAge = 50.0f;
        public final float blinkRate = 6.0f;

        // Arguments are ignored; the fields keep their fixed values.
        public RenderConfig(float baseWidth, float baseHeight, float widthFactor, float heightFactor,
                            float activeScale, float blinkStartAge, float blinkRate) {
        }
    }

    @FunctionalInterface
    public interface Occlusion {
        /**
         * Returns true when the entity at that point must not be drawn; every draw loop checks
         * this before culling.
         */
        boolean isHidden(float tileX, float footY);
    }

    @FunctionalInterface
    public interface Visibility {
        /**
         * Receives a world-unit bounding box plus a margin, and returning false skips the entity.
         * The margins passed here range from 0.50 to 0.70.
         */
        boolean isVisible(float minX, float minY, float maxX, float maxY, float margin);
    }

    @FunctionalInterface
    public interface TextureLookup {
        /**
         * A null result skips a pickup sprite. In drawGlowAndItems it instead moves an item from
         * the icon pass to the coloured-box pass.
         */
        TextureRegion resolve(Item item);
    }

    @FunctionalInterface
    public interface ItemDefLookup {
        /**
         * Maps a floor item's type to the Item whose texture is then looked up.
         */
        Item resolve(ProjectileType type);
    }

    @FunctionalInterface
    public interface Clamper {
        /**
         * Bounds the trail's life fraction before it scales every alpha and picks the flame colour
         * band.
         */
        float clamp(float value);
    }

    @FunctionalInterface
    public interface TargetResolver {
        /**
         * When the taser arc should end at a target, writes that point in world units to out[0]
         * and out[1] and returns true. Otherwise the arc uses a fixed length.
         */
        boolean resolve(Shooter shooter, float[] out);
    }

    public static void drawPickups(List<Particle2> pickups,
                                   SpriteBatch spriteBatch,
                                   Matrix4 projection,
                                   float worldScale,
                                   RenderConfig config,
                                   Occlusion occlusion,
                                   Visibility visibility,
                                   TextureLookup textureLookup) {
        // Returns before begin() when there is nothing to draw or nothing to draw with, so no
        // empty batch pass is opened.
        if (pickups == null || pickups.isEmpty() || spriteBatch == null || projection == null) {
            return;
        }
        spriteBatch.setProjectionMatrix(projection);
        spriteBatch.begin();
        for (Particle2 p : pickups) {
            // Ammo pickups use activeScale, so their cull box and sprite both grow by half.
            float entityScale = p.material != null && p.material.isAmmo() ? config.activeScale : 1f;
            float halfWidth = config.baseWidth * config.widthFactor * entityScale;
            float entityHeight = config.baseHeight * config.heightFactor * entityScale;
            // Occlusion is tested at the pickup's vertical middle, because p.y is its base and the
            // sprite extends upward.
            if (occlusion.isHidden(p.x, p.y + entityHeight * 0.5f)) {
                continue;
            }
            // For a non-ammo pickup, the cull box spans 1.068 either side of p.x and 1.94 upward
            // from p.y.
            if (!visibility.isVisible(p.x - halfWidth, p.y, p.x + halfWidth, p.y + entityHeight, 0.60f)) {
                continue;
            }
            TextureRegion tex = textureLookup.resolve(p.material);
            if (tex == null) {
                continue;
            }
            float visualSize = worldScale * 2f;
            float width = config.baseWidth * visualSize;
            float height = config.baseHeight * worldScale;
            // The sprite is a square sized to the larger of the scaled width and height, with
            // floors of 6 and 8 px. At worldScale 32, the width 0.24×64×4.45 ≈ 68.35 beats the
            // height 0.40×32×4.85 ≈ 62.08, so size ≈ 68.35, or about 102.5 for ammo.
            float size = Math.max(Math.max(6f, width * config.widthFactor), Math.max(8f, height * config.heightFactor)) * entityScale;
            // The sprite is centred horizontally on p.x but anchored at its bottom edge on p.y.
            float px = p.x * worldScale - size * 0.5f;
            float py = p.y * worldScale;

            float alpha = 1f;
            // Past blinkStartAge, alpha alternates between 1 and 0.24. For example, pressure 50.2
            // gives t = 0.2, and floor(0.2×6) = 1 is odd, so alpha is 0.24.
            if (p.pressure >= config.blinkStartAge) {
                float t = p.pressure - config.blinkStartAge;
                alpha = ((int) Math.floor(t * config.blinkRate) & 1) == 0 ? 1f : 0.24f;
            }
            // The drop shadow sits down-right at 35% of the current alpha and is drawn first so it
            // stays under the sprite.
            spriteBatch.setColor(0f, 0f, 0f, 0.35f * alpha);
            spriteBatch.draw(tex, px + 1.8f, py - 1.8f, size, size);
            // A second, fainter copy offset up and right marks pickups whose age is above 1.
            if (p.age > 1) {
                spriteBatch.setColor(1f, 1f, 1f, 0.60f * alpha);
                spriteBatch.draw(tex, px + 1.4f, py + 1.2f, size, size);
            }
            spriteBatch.setColor(1f, 1f, 1f, alpha);
            spriteBatch.draw(tex, px, py, size, size);
        }
        // Resets the tint so later users of the shared batch don't inherit the last pickup's
        // colour.
        spriteBatch.setColor(1f, 1f, 1f, 1f);
        spriteBatch.end();
    }

    public static void drawGlowAndItems(List<Projectile> items,
                                        SpriteBatch spriteBatch,
                                        ShapeRenderer shapeRenderer,
                                        Matrix4 projection,
                                        float worldScale,
                                        Occlusion occlusion,
                                        Visibility visibility,
                                        ItemDefLookup itemDefLookup,
                                        TextureLookup textureLookup) {
        if (items == null || items.isEmpty() || spriteBatch == null || shapeRenderer == null || projection == null) {
            return;
        }
        final float FLOOR_ITEM_ICON_SIZE = 1.16f;
        final float FLOOR_ITEM_BOX_SIZE = 0.92f;
        final float FLOOR_ITEM_ICON_PX = worldScale * FLOOR_ITEM_ICON_SIZE;
        final float FLOOR_ITEM_BOX_PX = worldScale * FLOOR_ITEM_BOX_SIZE;
        // Icon and box sizes are converted from world units to pixels. The outline is at least
        // 1.15 px, for example 2.88 px at worldScale 32.
        final float FLOOR_ITEM_OUTLINE_PX = Math.max(1.15f, worldScale * 0.09f);
        // Converts the icon's half-size back to world units for culling, giving 0.58 for any
        // nonzero scale. The 1e-4 floor prevents dividing by zero when worldScale is 0.
        float iconCull = (FLOOR_ITEM_ICON_PX * 0.5f) / Math.max(1e-4f, worldScale);

        // The first pass draws translucent halos for glow sticks only, before any icons, so the
        // icons sit on top.
        shapeRenderer.setProjectionMatrix(projection);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        for (Projectile it : items) {
            if (it.type != ProjectileType.GLOW_STICK) {
                continue;
            }
            if (occlusion.isHidden(it.x, it.y)) {
                continue;
            }
            // The halo radius is 2.6 world units, so the fixed ±3 cull box below encloses it.
            float glowRadius = worldScale * 2.6f;
            if (!visibility.isVisible(it.x - 3f, it.y - 3f, it.x + 3f, it.y + 3f, 0.50f)) {
                continue;
            }
            float glowX = it.x * worldScale;
            float glowY = it.y * worldScale;
            // Two circles are stacked: a wide, faint outer halo and a brighter inner one at 48% of
            // the radius.
            shapeRenderer.setColor(0.16f, 0.92f, 0.52f, 0.055f);
            shapeRenderer.circle(glowX, glowY, glowRadius, 24);
            shapeRenderer.setColor(0.32f, 1f, 0.68f, 0.13f);
            shapeRenderer.circle(glowX, glowY, glowRadius * 0.48f, 18);
        }
        shapeRenderer.end();

        // The second pass draws texture icons centred on each item, skipping items whose Item
        // resolves to no texture.
        spriteBatch.setProjectionMatrix(projection);
        spriteBatch.begin();
        for (Projectile it : items) {
            if (occlusion.isHidden(it.x, it.y)) {
                continue;
            }
            if (!visibility.isVisible(it.x - iconCull, it.y - iconCull, it.x + iconCull, it.y + iconCull, 0.50f)) {
                continue;
            }
            Item def = itemDefLookup.resolve(it.type);
            TextureRegion icon = textureLookup.resolve(def);
            if (icon == null) {
                continue;
            }
            float iconX = it.x * worldScale - FLOOR_ITEM_ICON_PX * 0.5f;
            float iconY = it.y * worldScale - FLOOR_ITEM_ICON_PX * 0.5f;
            spriteBatch.setColor(1f, 1f, 1f, 0.96f);
            spriteBatch.draw(icon, iconX, iconY, FLOOR_ITEM_ICON_PX, FLOOR_ITEM_ICON_PX);
        }
        // Resets the tint before ending so the shared batch starts the next frame opaque white.
        spriteBatch.setColor(1f, 1f, 1f, 1f);
        spriteBatch.end();

        // The third pass draws boxes only where the second pass found no icon, so an item never
        // gets both an icon and a box.
        shapeRenderer.setProjectionMatrix(projection);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        float boxCull = (FLOOR_ITEM_BOX_PX * 0.5f) / Math.max(1e-4f, worldScale);
        for (Projectile it : items) {
            if (occlusion.isHidden(it.x, it.y)) {
                continue;
            }
            if (!visibility.isVisible(it.x - boxCull, it.y - boxCull, it.x + boxCull, it.y + boxCull, 0.50f)) {
                continue;
            }
            Item def = itemDefLookup.resolve(it.type);
            TextureRegion icon = textureLookup.resolve(def);
            if (icon != null) {
                continue;
            }
            // The colour comes from typeId read as packed RGBA with red in the top byte. For
            // example, 0xFF800000 gives R 1.0, G ≈ 0.50, B 0. The low byte is not read because
            // alpha is fixed at 0.95.
            int color = it.type.typeId;
            float colorR = ((color >>> 24) & 0xFF) / 255f;
            float colorG = ((color >>> 16) & 0xFF) / 255f;
            float colorB = ((color >>> 8) & 0xFF) / 255f;

            float boxX = it.x * worldScale - FLOOR_ITEM_BOX_PX * 0.5f;
            float boxY = it.y * worldScale - FLOOR_ITEM_BOX_PX * 0.5f;
            // A black rectangle grown by the outline width on every side, with the coloured box
            // drawn over it, leaves a dark border.
            shapeRenderer.setColor(0f, 0f, 0f, 0.88f);
            shapeRenderer.rect(boxX - FLOOR_ITEM_OUTLINE_PX, boxY - FLOOR_ITEM_OUTLINE_PX,
                    FLOOR_ITEM_BOX_PX + FLOOR_ITEM_OUTLINE_PX * 2f,
                    FLOOR_ITEM_BOX_PX + FLOOR_ITEM_OUTLINE_PX * 2f);
            shapeRenderer.setColor(colorR, colorG, colorB, 0.95f);
            shapeRenderer.rect(boxX, boxY, FLOOR_ITEM_BOX_PX, FLOOR_ITEM_BOX_PX);
        }
        shapeRenderer.end();
    }

    public static void drawBulletTrails(List<Shooter> bullets,
                                        ShapeRenderer shapeRenderer,
                                        Matrix4 projection,
                                        float worldScale,
                                        Occlusion occlusion,
                                        Visibility visibility,
                                        Clamper clamper,
                                        TargetResolver targetResolver) {
        if (bullets == null || bullets.isEmpty() || shapeRenderer == null || projection == null) {
            return;
        }

        shapeRenderer.setProjectionMatrix(projection);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        // Trail length and width in pixels have minimums for small scales. At worldScale 32 they
        // are 23.04 px long and 5.12 px wide; the cull versions divide back to world units, 0.72
        // and 0.16.
        float pixelLength = Math.max(3.4f, worldScale * 0.72f);
        float pixelWidth = Math.max(1.9f, worldScale * 0.16f);
        float pixelCullLength = pixelLength / Math.max(1e-4f, worldScale);
        float pixelCullWidth = pixelWidth / Math.max(1e-4f, worldScale);
        // Scratch buffer for resolver output, allocated once per call and reused by every taser
        // bullet.
        float[] laserEnd = new float[2];

        for (Shooter b : bullets) {
            if (occlusion.isHidden(b.x, b.y)) {
                continue;
            }
            // The bullet's width and height are read as a direction vector and normalized. A
            // near-zero length falls back to pointing along +X.
            float vel = (float) Math.sqrt(b.width * b.width + b.height * b.height);
            float dirX = vel > 0.001f ? (b.width / vel) : 1f;
            float dirY = vel > 0.001f ? (b.height / vel) : 0f;
            float tipX = b.x;
            float tipY = b.y;
            // The trail runs backward from the tip at (x, y), and the cull box encloses that
            // segment padded by the trail width.
            float backX = tipX - dirX * pixelCullLength;
            float backY = tipY - dirY * pixelCullLength;
            float cullMinX = Math.min(backX, tipX) - pixelCullWidth;
            float cullMinY = Math.min(backY, tipY) - pixelCullWidth;
            float cullMaxX = Math.max(backX, tipX) + pixelCullWidth;
            float cullMaxY = Math.max(backY, tipY) + pixelCullWidth;
            if (!visibility.isVisible(cullMinX, cullMinY, cullMaxX, cullMaxY, 0.70f)) {
                continue;
            }
            float tipPxX = b.x * worldScale;
            float tipPxY = b.y * worldScale;
            float backPxX = tipPxX - dirX * pixelLength;
            float backPxY = tipPxY - dirY * pixelLength;

            // Fraction of life left: a reloadTimer of 0.25 with radius 1 gives 0.75. It scales
            // every alpha below, so trails fade as reloadTimer approaches radius.
            float life = clamper.clamp(1f - (b.reloadTimer / b.radius));
            float colorR;
            float colorG;
            float colorB;
            float intensity;
            // Sets a base tint and intensity for each weapon; weapons not listed get neutral grey
            // at 0.72.
            switch (b.weapon) {
                case SHOOT_PISTOL:
                    colorR = 1f;
                    colorG = 0.92f;
                    colorB = 0.56f;
                    intensity = 0.78f;
                    break;
                case SHOOT_REVOLVER:
                    colorR = 1f;
                    colorG = 0.86f;
                    colorB = 0.48f;
                    intensity = 0.84f;
                    break;
                case SHOOT_MP:
                    colorR = 1f;
                    colorG = 0.90f;
                    colorB = 0.52f;
                    intensity = 0.80f;
                    break;
                case SHOOT_RIFLE:
                    colorR = 0.95f;
                    colorG = 0.97f;
                    colorB = 1f;
                    intensity = 0.85f;
                    break;
                case SHOOT_MACHINE_GUN:
                    colorR = 1f;
                    colorG = 0.94f;
                    colorB = 0.72f;
                    intensity = 0.86f;
                    break;
                case SHOOT_MINIGUN:
                    colorR = 1f;
                    colorG = 0.90f;
                    colorB = 0.54f;
                    intensity = 0.84f;
                    break;
                case SHOOT_TASER:
                    colorR = 0.55f;
                    colorG = 0.95f;
                    colorB = 1.0f;
                    intensity = 0.90f;
                    break;
                case SHOOT_RAILGUN:
                    colorR = 0.82f;
                    colorG = 0.96f;
                    colorB = 1.0f;
                    intensity = 0.92f;
                    break;
                case SHOOT_EM_PENETRATOR:
                    colorR = 0.70f;
                    colorG = 1.0f;
                    colorB = 0.42f;
                    intensity = 1.0f;
                    break;
                case SHOOT_FLAMETHROWER:
                    colorR = 1f;
                    colorG = 0.56f;
                    colorB = 0.22f;
                    intensity = 0.88f;
                    break;
                case SHOOT_ACID_SPRAYER:
                    colorR = 0.48f;
                    colorG = 0.96f;
                    colorB = 0.18f;
                    intensity = 0.90f;
                    break;
                case SHOOT_LASER:
                    colorR = 0.44f;
                    colorG = 0.96f;
                    colorB = 1f;
                    intensity = 0.86f;
                    break;
                case SHOOT_GRENADE_LAUNCHER:
                case SHOOT_AUTO_GRENADE_LAUNCHER:
                    colorR = 1f;
                    colorG = 0.74f;
                    colorB = 0.34f;
                    intensity = 0.82f;
                    break;
                case SHOOT_SHOTGUN:
                case SHOOT_AUTO_SHOTGUN:
                    colorR = 1f;
                    colorG = 0.78f;
                    colorB = 0.42f;
                    intensity = 0.72f;
                    break;
                default:
                    colorR = 0.95f;
                    colorG = 0.95f;
                    colorB = 0.95f;
                    intensity = 0.72f;
                    break;
            }

            // Flames replace the weapon tint with a band chosen by life (above 0.66, above 0.33,
            // or the rest) times a flicker of 0.92 to 1.06. For example, reloadTimer 0.1 gives
            // floor(12.1) = 12, and 12 mod 17 = 12, so the flicker is 0.92 + 0.14×0.75 = 1.025.
            // The min() calls cap each channel at 1.
            if (b.weapon == WeaponType.SHOOT_FLAMETHROWER) {
                float flicker = 0.92f + 0.14f * (Math.floorMod((int) Math.floor(b.reloadTimer * 121f), 17) / 16f);
                float flameR;
                float flameG;
                float flameB;
                if (life > 0.66f) {
                    flameR = 1f;
                    flameG = 0.92f;
                    flameB = 0.36f;
                } else if (life > 0.33f) {
                    flameR = 1f;
                    flameG = 0.64f;
                    flameB = 0.12f;
                } else {
                    flameR = 0.93f;
                    flameG = 0.30f;
                    flameB = 0.06f;
                }
                colorR = Math.min(1f, flameR * flicker);
                colorG = Math.min(1f, flameG * flicker);
                colorB = Math.min(1f, flameB * flicker);
            }

            // Draws three nested lines from back to tip: a dark outline 2.15× the width, the
            // tinted body at 1.32×, and a white core at 0.46× (at least 0.9 px). Each has its own
            // alpha ceiling.
            float alphaScale = intensity * life;
            shapeRenderer.setColor(0f, 0f, 0f, Math.min(0.92f, alphaScale * 1.05f));
            shapeRenderer.rectLine(backPxX, backPxY, tipPxX, tipPxY, pixelWidth * 2.15f);
            shapeRenderer.setColor(colorR, colorG, colorB, Math.min(1f, alphaScale + 0.10f));
            shapeRenderer.rectLine(backPxX, backPxY, tipPxX, tipPxY, pixelWidth * 1.32f);
            shapeRenderer.setColor(1f, 1f, 1f, Math.min(1f, 0.70f * life));
            shapeRenderer.rectLine(backPxX, backPxY, tipPxX, tipPxY, Math.max(0.9f, pixelWidth * 0.46f));

            // A square cap at the tip is a little more opaque than the body, marking the bullet's
            // leading point.
            float capSize = Math.max(2.1f, pixelWidth * 1.28f);
            shapeRenderer.setColor(colorR, colorG, colorB, Math.min(1f, alphaScale + 0.18f));
            shapeRenderer.rect(tipPxX - capSize * 0.5f, tipPxY - capSize * 0.5f, capSize, capSize);

            // Taser shots add a bent arc from the tip, either to the resolved target (scaled from
            // world units to pixels) or 2.9 trail lengths backward. The midpoint is pushed along
            // the normal by sin(reloadTimer×42) times 0.85 beam widths, so the bend sways as the
            // timer advances.
            if (b.weapon == WeaponType.SHOOT_TASER) {
                boolean hasTarget = targetResolver != null && targetResolver.resolve(b, laserEnd);
                float beamLength = pixelLength * 2.9f;
                float beamWidth = Math.max(0.9f, pixelWidth * 0.52f);
                float beamEndX = hasTarget ? (laserEnd[0] * worldScale) : (tipPxX - dirX * beamLength);
                float beamEndY = hasTarget ? (laserEnd[1] * worldScale) : (tipPxY - dirY * beamLength);
                float normalX = -dirY;
                float normalY = dirX;
                float zigLift = (float) Math.sin(b.reloadTimer * 42f) * beamWidth * 0.85f;
                float zigMidX = (tipPxX + beamEndX) * 0.5f + normalX * zigLift;
                float zigMidY = (tipPxY + beamEndY) * 0.5f + normalY * zigLift;

                // A dark, wide pass goes under a lighter, narrow one, each drawn as two segments
                // meeting at the bent midpoint.
                shapeRenderer.setColor(0.18f, 0.18f, 0.20f, Math.min(0.95f, alphaScale * 1.20f));
                shapeRenderer.rectLine(tipPxX, tipPxY, zigMidX, zigMidY, beamWidth * 1.85f);
                shapeRenderer.rectLine(zigMidX, zigMidY, beamEndX, beamEndY, beamWidth * 1.85f);
                shapeRenderer.setColor(0.72f, 0.74f, 0.78f, Math.min(0.92f, alphaScale * 1.08f));
                shapeRenderer.rectLine(tipPxX, tipPxY, zigMidX, zigMidY, beamWidth);
                shapeRenderer.rectLine(zigMidX, zigMidY, beamEndX, beamEndY, beamWidth);
            }
        }
        shapeRenderer.end();
    }
}
