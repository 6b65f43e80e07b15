/*
 * Chooses which TextureRegion to show for a game object from a grid indexed by variant, row and
 * frame, and batches chosen regions for drawing. pickRegion maps the object's depth to a variant
 * through pickVariant, then pickRegionAt picks a row with factionTier from the object's team and
 * hash, and a frame from its glide, wind and animation state. Callers collect RegionQuad entries
 * with addQuad and draw them in one SpriteBatch pass with drawAll.
 */
package game.render;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import java.util.function.IntPredicate;
import java.util.function.IntUnaryOperator;

/**
 * Bölge seçimi ve çizimi sağlar.
 */
public final class RegionPicker {

    private RegionPicker() {
    }

    /**
     * Immutable pairing of a region with the rectangle it is drawn into, in the coordinates of the
     * camera later given to drawAll.
     */
    public static final class RegionQuad {
        public final TextureRegion region;
        public final float drawX;
        public final float drawY;
        public final float drawWidth;
        public final float drawHeight;

        public RegionQuad(TextureRegion region, float drawX, float drawY, float drawWidth, float drawHeight) {
            this.region = region;
            this.drawX = drawX;
            this.drawY = drawY;
            this.drawWidth = drawWidth;
            this.drawHeight = drawHeight;
        }
    }

    /**
     * Depth üzerinden grid tercih sırasıyla uygun satırı seçer.
     */
    private static int pickVariant(
            int depth,
            IntPredicate starPred,
            IntPredicate brightPred,
            IntPredicate lightPred,
            IntPredicate icyPred,
            IntPredicate volcanoPred,
            IntPredicate poisonPred,
            IntPredicate camouPred,
            IntPredicate nebulaPred,
            IntPredicate oasisPred,
            IntUnaryOperator variantResolver
    ) {
        // The first matching predicate wins, so this order settles cases where several hold for
        // the same depth; null predicates are skipped.
        if (brightPred != null && brightPred.test(depth)) return 9;
        if (lightPred != null && lightPred.test(depth)) return 11;
        if (starPred != null && starPred.test(depth)) return 10;
        if (camouPred != null && camouPred.test(depth)) return 8;
        if (icyPred != null && icyPred.test(depth)) return 7;
        if (volcanoPred != null && volcanoPred.test(depth)) return 13;
        if (poisonPred != null && poisonPred.test(depth)) return 12;
        if (nebulaPred != null && nebulaPred.test(depth)) return 5;
        if (oasisPred != null && oasisPred.test(depth)) return 6;

        // With no match the resolver's result is clamped to 0..5 and a missing resolver means 0;
        // e.g. a resolver returning 9 yields 5.
        int variant = variantResolver != null ? variantResolver.applyAsInt(depth) : 0;
        return Math.max(0, Math.min(5, variant));
    }

    private static int factionTier(Faction faction, int hash, int frames) {
        int safeFrames = Math.max(1, frames);
        // hash is shifted down by one and clamped to 0..2, so 1 or less gives 0, 2 gives 1 and 3
        // or more gives 2.
        int hash2 = Math.max(0, Math.min(2, hash - 1));
        // Seven or more rows hold three FRIEND rows, three NEUTRAL rows and row 6 for any other
        // team; e.g. NEUTRAL with hash 3 gives row 5.
        if (safeFrames >= 7) {
            if (faction == Faction.FRIEND) return hash2;
            if (faction == Faction.NEUTRAL) return 3 + hash2;
            return 6;
        }
        // Four rows keep three FRIEND rows and a shared row 3 for everyone else; three, five or
        // six rows give one row per team group, and one or two rows always give row 0.
        if (safeFrames == 4) {
            return faction == Faction.FRIEND ? hash2 : 3;
        }
        if (safeFrames >= 3) {
            if (faction == Faction.FRIEND) return 0;
            if (faction == Faction.NEUTRAL) return 1;
            return 2;
        }
        return 0;
    }

    /**
     * Seviyeye göre satır katmanını döndürür:
     *   - level 7+     → 6
     *   - level 4      → 3
     *   - level 3, 5-6 → 2
     *   - diğerleri    → 0
     */
    public static int levelTier(int level) {
        // Zero and negative levels count as level 1 and so land in tier 0.
        int lvl = Math.max(1, level);
        if (lvl >= 7) return 6;
        if (lvl == 4) return 3;
        if (lvl >= 3) return 2;
        return 0;
    }

    private static int signOf(int value) {
        return value >= 0 ? 1 : 0;
    }

    private static TextureRegion pickRegion(
            GameObject object,
            TextureRegion[][][] grid,
            IntPredicate starPred,
            IntPredicate brightPred,
            IntPredicate lightPred,
            IntPredicate icyPred,
            IntPredicate volcanoPred,
            IntPredicate poisonPred,
            IntPredicate camouPred,
            IntPredicate nebulaPred,
            IntPredicate oasisPred,
            IntUnaryOperator variantResolver
    ) {
        return pickRegion(object, grid,
                starPred, brightPred, lightPred, icyPred, volcanoPred, poisonPred,
                camouPred, nebulaPred, oasisPred, variantResolver,
                false, 0f);
    }

    /**
     * Nesnenin uygun bölgesini döndürür; varyant {@link #pickVariant},
     * satır {@link #factionTier} üzerinden seçilir.
     */
    public static TextureRegion pickRegion(
            GameObject object,
            TextureRegion[][][] grid,
            IntPredicate starPred,
            IntPredicate brightPred,
            IntPredicate lightPred,
            IntPredicate icyPred,
            IntPredicate volcanoPred,
            IntPredicate poisonPred,
            IntPredicate camouPred,
            IntPredicate nebulaPred,
            IntPredicate oasisPred,
            IntUnaryOperator variantResolver,
            boolean starContinuous,
            float worldTime
    ) {
        // A missing object or grid returns null before any predicate runs.
        if (object == null || grid == null) return null;
        int variant = pickVariant(object.depth,
                starPred, brightPred, lightPred, icyPred, volcanoPred, poisonPred,
                camouPred, nebulaPred, oasisPred, variantResolver);
        return pickRegionAt(object, grid, variant, starContinuous, worldTime);
    }

    /** Variant'ı önceden hesaplanmış olarak bölgeyi döndürür. */
    public static TextureRegion pickRegionAt(
            GameObject object,
            TextureRegion[][][] grid,
            int variant,
            boolean starContinuous,
            float worldTime
    ) {
        if (object == null || grid == null) return null;
        // Each lookup that would leave the grid or hit a null or empty array returns null instead
        // of throwing.
        if (variant < 0 || variant >= grid.length) return null;
        TextureRegion[][] rows = grid[variant];
        if (rows == null || rows.length == 0) return null;
        int hash = factionTier(object.team, object.hash, rows.length);
        if (hash < 0 || hash >= rows.length || rows[hash] == null || rows[hash].length == 0) return null;
        TextureRegion[] anim = rows[hash];
        int len = anim.length;
        if (len <= 0) return null;

        // Şeridin ikinci yarısı büyüme kareleridir.
        int growthStart = Math.max(1, len / 2);
        // The first half holds base frames and the rest growth frames; e.g. 8 frames give base 0-3
        // and growth 4-7, while a single frame serves as both halves.
        int frameCount = growthStart;
        if (frameCount >= len) { growthStart = Math.max(0, len - 1); frameCount = Math.max(1, len); }

        int logicalIndex;

        // Glide wins over wind, which wins over the looping animation; glide shows frame 3 and
        // wind frame 2, or the last base frame when there are fewer.
        if (object.glideTime > 0f) {
            logicalIndex = Math.min(frameCount - 1, frameCount >= 4 ? 3 : frameCount - 1);
        } else if (object.windTime > 0f) {
            logicalIndex = Math.min(frameCount - 1, frameCount >= 3 ? 2 : frameCount - 1);
        } else if (starContinuous && frameCount >= 2) {
            float t = worldTime;
            int animLen = (frameCount >= 4) ? 2 : (frameCount - 1);
            if (animLen <= 1) {
                // With two base frames frame 1 is shown without cycling.
                logicalIndex = 1;
            } else {
                // Alternates frames 1 and 2, switching every eighth of a time unit; floorPositive
                // floors correctly only for non-negative input, so worldTime should not be
                // negative.
                logicalIndex = MathUtils.floorPositive(t * 8f) % animLen + 1;
            }
        } else {
            logicalIndex = 0;
        }

        // A non-negative stackLimit moves into the growth half, e.g. glide with 8 frames gives 4 +
        // 3 = 7; an index still outside the strip falls back to the first frame of the chosen
        // half.
        int absoluteIndex = object.stackLimit >= 0 ? growthStart + logicalIndex : logicalIndex;
        if (absoluteIndex < 0 || absoluteIndex >= anim.length) {
            int fallback = object.stackLimit >= 0 ? growthStart : 0;
            absoluteIndex = Math.max(0, Math.min(anim.length - 1, fallback));
        }
        TextureRegion region = anim[absoluteIndex];
        return region != null ? region : null;
    }

    public static void drawAll(
            SpriteBatch batch,
            OrthographicCamera camera,
            Array<RegionQuad> quads
    ) {
        // An empty or missing list returns before begin, leaving the batch and its projection
        // untouched.
        if (batch == null || camera == null || quads == null || quads.size == 0) return;
        batch.setProjectionMatrix(camera.combined);
        // The batch is begun and ended here, so it must not already be drawing when this is
        // called.
        batch.begin();
        for (RegionQuad quad : quads) {
            if (quad == null || quad.region == null) continue;
            batch.draw(quad.region, quad.drawX, quad.drawY, quad.drawWidth, quad.drawHeight);
        }
        batch.end();
    }

    /**
     * Genişliği ölçekleyip yatayda ortalayarak bir bölge dikdörtgeni ekler.
     */
    public static Array<RegionQuad> addQuad(
            Array<RegionQuad> quads,
            TextureRegion region,
            float left,
            float top,
            float width,
            float height,
            float offsetXScale,
            float offsetYScale
    ) {
        // A null region adds nothing and returns the list as given; a null list is replaced by a
        // new one, so callers must keep the returned list.
        if (region == null) return quads;
        if (quads == null) quads = new Array<>();
        // Width is scaled around the horizontal center while height is scaled from top, which
        // stays put; e.g. width 40 at scale 0.5 draws 20 wide starting 10 past left.
        float centeredOffsetX = (width - width * offsetXScale) * 0.5f;
        quads.add(new RegionQuad(
                region,
                left + centeredOffsetX,
                top,
                width * offsetXScale,
                height * offsetYScale
        ));
        return quads;
    }
}
