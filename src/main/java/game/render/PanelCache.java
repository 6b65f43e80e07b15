/*
 * Keeps a 96-by-42 two-colour sampled view of the tiles around a viewer position and draws it
 * stretched into a panel. update allocates buffers on first use, then resamples the resolver only
 * when nothing is cached, the viewer has moved past a threshold, or enough time has built up;
 * rebuildPixmap fills the mask and pixmap and marks them dirty. draw uploads a dirty pixmap to the
 * texture before drawing, so nothing shows until update has run. layout places the panel against
 * the top-right corner.
 */
package game.render;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class PanelCache {

    public final int cacheWidth = Math.max(1, 96);
    public final int cacheHeight = Math.max(1, 42);
    /**
     * Half-extents in tile units: each of the 96 columns covers 720 / 96 = 7.5 tiles and each of
     * the 42 rows about 8.1; CursorRenderer's divisors 720 and 340 equal twice these spans.
     */
    public final float sampleSpanX = Math.max(1f, 360f);
    public final float sampleSpanY = Math.max(1f, 170f);
    public final int drawColor;
    /**
     * A shift of 26 in x or 14 in y since the last rebuild forces a resample.
     */
    public final float moveThresholdX;
    public final float moveThresholdY;
    public float refreshThreshold;

    /**
     * One byte per pixel, row-major, with row 0 at the low-y end of the sample area; 1 marks a
     * pixel the resolver returned 1 for.
     */
    public byte[] mask;
    public Pixmap pixmap;
    public Texture texture;

    public boolean expanded = true;

    public float lastX;
    public float lastY;
    public float accumulated;
    public boolean cached;
    public boolean dirty;

    // The arguments are not used; the cache always uses its built-in settings.
    public PanelCache(
        int cacheWidth,
        int cacheHeight,
        float sampleSpanX,
        float sampleSpanY,
        int drawColor,
        float moveThresholdX,
        float moveThresholdY,
        float refreshSeconds
    ) {
        this.drawColor = -1546852609;
        this.moveThresholdX = Math.max(0.001f, 26f);
        this.moveThresholdY = Math.max(0.001f, 14f);
        this.refreshThreshold = Math.max(0.01f, 0.05f);
        this.expanded = true;
    }

    public void expand(boolean expand) {
        this.expanded = expand;
    }

    public void toggleExpanded() {
        this.expanded = !this.expanded;
    }

    private boolean isExpanded() {
        return expanded;
    }

    public void setRefreshThreshold(float refreshThreshold) {
        this.refreshThreshold = Math.max(0.01f, refreshThreshold);
    }

    private PanelBounds computeLayout(
        int width,
        int height,
        float margin,
        float topOffset,
        float expandedWidth,
        float expandedHeight,
        float collapsedWidth,
        float collapsedHeight,
        float padding,
        float gapRow,
        float headerHeight
    ) {
        // default behaviour: allocate a fresh result
        return layout(new PanelBounds(), width, height, margin, topOffset, expandedWidth, expandedHeight, collapsedWidth, collapsedHeight, padding, gapRow, headerHeight);
    }

    /**
     * Computes the layout into the provided result instance, which must not be null.
     */
    public PanelBounds layout(
        PanelBounds result,
        int width,
        int height,
        float margin,
        float topOffset,
        float expandedWidth,
        float expandedHeight,
        float collapsedWidth,
        float collapsedHeight,
        float padding,
        float gapRow,
        float headerHeight
    ) {
        if (result == null) {
            throw new IllegalArgumentException("result must not be null");
        }

        float panelWidth = expanded ? expandedWidth : collapsedWidth;
        float panelHeight = expanded ? expandedHeight : collapsedHeight;
        // Example: width 1280, height 720, margin 10, topOffset 40 and a 300-by-160 expanded panel
        // give panelX 970 and panelY 510; padding 6 then gives a 288-by-148 inner area.
        float panelX = width - margin - panelWidth;
        float panelY = height - margin - topOffset - panelHeight;
        float closeSize = headerHeight;
        float closeX = panelX + panelWidth - closeSize - 5f;
        float closeY = panelY + panelHeight - closeSize - 5f;
        float innerX = panelX + padding;
        float innerY = panelY + padding;
        float innerWidth = panelWidth - (padding * 2f);
        float innerHeight = panelHeight - (padding * 2f);
        // With gapRow 20 the stored innerHeight becomes 128; it never falls below 8 while expanded
        // and is 0 when collapsed.
        float panelContentHeight = expanded
            ? Math.max(8f, innerHeight - gapRow)
            : 0f;

        result.configure(panelX, panelY, panelWidth, panelHeight, innerX, innerY, innerWidth, panelContentHeight, closeX, closeY, closeSize, expanded);
        return result;
    }

    void update(float viewerX, float viewerY, float delta, boolean includeEntities, PixelResolver resolver) {
        ensureBuffers();
        if (resolver == null || mask == null || pixmap == null) {
            return;
        }

        // Negative deltas add nothing. With refreshThreshold 0.05, a carried 0.03 plus a delta of
        // 0.025 reaches 0.055 and triggers a resample.
        accumulated += Math.max(0f, delta);
        boolean moved = Math.abs(viewerX - lastX) >= moveThresholdX || Math.abs(viewerY - lastY) >= moveThresholdY;
        boolean shouldRefresh = accumulated >= refreshThreshold;
        if (!cached || moved || shouldRefresh) {
            // lastX and lastY are set before rebuildPixmap because it samples around them.
            lastX = viewerX;
            lastY = viewerY;
            accumulated = 0f;
            if (!cached) {
                cached = true;
            }
            rebuildPixmap(resolver, includeEntities);
        }
    }

    void draw(SpriteBatch batch, PanelBounds bounds) {
        if (batch == null || bounds == null || !bounds.expanded || texture == null) {
            return;
        }
        // Uploads only after update produced new pixels, so unchanged frames reuse the GPU copy.
        // The caller must have begun the batch.
        if (dirty && pixmap != null) {
            texture.draw(pixmap, 0, 0);
            dirty = false;
        }

        batch.setColor(1f, 1f, 1f, 1f);
        batch.draw(texture, bounds.innerX, bounds.innerY, bounds.innerWidth, bounds.innerHeight);
    }

    /**
     * Forces a resample on the next update; the current pixmap stays visible until then.
     */
    void invalidate() {
        cached = false;
        accumulated = 0f;
    }

    /**
     * Ends the cache's use: the mask keeps its size, so ensureBuffers allocates nothing and later
     * update calls return at the null pixmap check.
     */
    public void dispose() {
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
        if (pixmap != null) {
            pixmap.dispose();
            pixmap = null;
        }
    }

    private void rebuildPixmap(
        PixelResolver resolver,
        boolean includeEntities
    ) {
        if (pixmap == null || mask == null) {
            return;
        }
        int total = cacheWidth * cacheHeight;
        pixmap.setColor(0f, 0f, 0f, 0f);
        pixmap.fill();

        for (int idx = 0; idx < total; idx++) {
            int px = idx % cacheWidth;
            int py = idx / cacheWidth;
            float sx = (px + 0.5f) / cacheWidth;
            float sy = (py + 0.5f) / cacheHeight;
            // Pixel centres span about ±sampleSpan around the viewer: px 0 gives sx ≈ 0.0052 and
            // an offset of about -356.25, px 95 about +356.25, each rounded to a tile.
            int tileX = Math.round(lastX + ((sx - 0.5f) * 2f * sampleSpanX));
            int tileY = Math.round(lastY + ((sy - 0.5f) * 2f * sampleSpanY));
            byte gray = resolver.resolve(tileX, tileY, includeEntities);
            boolean isDark = gray == 1;
            mask[idx] = isDark ? (byte) 1 : (byte) 0;
            if (isDark) {
                // Pixmap row 0 is the top, so the flip puts higher tileY at the top of the image:
                // py 0 lands on row 41.
                int drawY = cacheHeight - 1 - py;
                pixmap.drawPixel(px, drawY, drawColor);
            }
        }
        dirty = true;
    }

    private void ensureBuffers() {
        int total = cacheWidth * cacheHeight;
        // The size is fixed at 4032 bytes, so this allocates only while mask is null, on the first
        // update.
        if (mask == null || mask.length != total) {
            mask = new byte[total];
            accumulated = 0f;
            cached = false;
            recreateTexture();
        }
    }

    private void recreateTexture() {
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
        if (pixmap != null) {
            pixmap.dispose();
            pixmap = null;
        }
        pixmap = new Pixmap(cacheWidth, cacheHeight, Pixmap.Format.RGBA8888);
        pixmap.setColor(0f, 0f, 0f, 0f);
        pixmap.fill();
        texture = new Texture(cacheWidth, cacheHeight, Pixmap.Format.RGBA8888);
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        texture.draw(pixmap, 0, 0);
        dirty = false;
    }

    /**
     * Only a returned 1 marks a pixel; any other byte leaves it transparent.
     */
    public interface PixelResolver {
        byte resolve(int tileX, int tileY, boolean includeEntities);
    }
}
