/*
 * Adds new floating texts to a shared list, converting world coordinates into text space by
 * multiplying them by unitsPerPixel. Both entry points ask FloatingTextLayout how many live texts
 * already sit nearby and use that count as the new text's peer index, so a burst fans out
 * alternately right and left and climbs upward. spawnNumber formats a signed amount in fixed green
 * or red, while spawnText takes any string and colour.
 */
package game.render;

import java.util.List;

public final class FloatingTextSpawner {

    private FloatingTextSpawner() {
    }

    public static void spawnNumber(List<FloatingText> floatingTexts,
                                   float worldX,
                                   float worldY,
                                   float blockSize,
                                   float unitsPerPixel,
                                   int amount,
                                   boolean positive,
                                   float floatingTextLifetime,
                                   float clusterHorizontalWorldRange,
                                   float clusterVerticalWorldRange,
                                   int clusterMaxPeers,
                                   float clusterSpreadX,
                                   float clusterSpreadY) {
        // A zero or negative amount and a non-positive scale add nothing, so the sign shown comes
        // only from the positive flag.
        if (floatingTexts == null || amount <= 0 || unitsPerPixel <= 0f) return;

        float centerX = worldX * unitsPerPixel;
        // Anchors the number one block height plus 0.35 above worldY.
        float centerY = (worldY + blockSize + 0.35f) * unitsPerPixel;

        // Peers are counted before the new text is added, so the first text at a spot gets index 0
        // and no offset. With clusterMaxPeers set to 3, a fifth nearby text still gets index 3.
        int peers = FloatingTextLayout.countNearby(
                floatingTexts,
                centerX,
                centerY,
                floatingTextLifetime,
                clusterHorizontalWorldRange,
                clusterVerticalWorldRange,
                clusterMaxPeers
        );

        float x = centerX + FloatingTextLayout.horizontalSpread(peers, clusterSpreadX);
        float y = centerY + FloatingTextLayout.verticalOffset(peers, clusterSpreadY);
        // Example: amount 12 with positive false gives "-12" in red (1, 0.34, 0.34).
        String value = (positive ? "+" : "-") + amount;

        float r = positive ? 0.35f : 1f;
        float g = positive ? 0.95f : 0.34f;
        float b = positive ? 0.40f : 0.34f;

        floatingTexts.add(new FloatingText(x, y, value, r, g, b));
    }

    public static void spawnText(List<FloatingText> floatingTexts,
                                 float worldX,
                                 float worldY,
                                 float unitsPerPixel,
                                 String text,
                                 float red,
                                 float green,
                                 float blue,
                                 float floatingTextLifetime,
                                 float clusterHorizontalWorldRange,
                                 float clusterVerticalWorldRange,
                                 int clusterMaxPeers,
                                 float clusterSpreadX,
                                 float clusterSpreadY) {
        if (floatingTexts == null || text == null || text.isEmpty() || unitsPerPixel <= 0f) return;

        float centerX = worldX * unitsPerPixel;
        // Unlike spawnNumber, no block-height lift is added, so the text starts at the given
        // point.
        float centerY = worldY * unitsPerPixel;

        int peers = FloatingTextLayout.countNearby(
                floatingTexts,
                centerX,
                centerY,
                floatingTextLifetime,
                clusterHorizontalWorldRange,
                clusterVerticalWorldRange,
                clusterMaxPeers
        );

        float x = centerX + FloatingTextLayout.horizontalSpread(peers, clusterSpreadX);
        float y = centerY + FloatingTextLayout.verticalOffset(peers, clusterSpreadY);

        // Each colour channel is clamped to 0..1 before it is stored.
        floatingTexts.add(new FloatingText(
                x,
                y,
                text,
                clamp01(red),
                clamp01(green),
                clamp01(blue)
        ));
    }

    public static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
