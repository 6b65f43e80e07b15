/*
 * Places a new floating text so it does not overlap recent ones. It counts live texts near the
 * spawn point and turns that count into a sideways and upward offset.
 */
package game.render;

import java.util.List;

public final class FloatingTextLayout {

    private FloatingTextLayout() {
    }

    /**
     * Texts past 92% of the lifetime are no longer counted, so nearly faded texts don't push new
     * ones aside. Null entries are ignored, and the result is capped at clusterMaxPeers.
     */
    public static int countNearby(List<FloatingText> floatingTexts,
                                  float centerX,
                                  float centerY,
                                  float floatingTextLifetime,
                                  float clusterHorizontalWorldRange,
                                  float clusterVerticalWorldRange,
                                  int clusterMaxPeers) {
        if (floatingTexts == null || floatingTexts.isEmpty()) return 0;

        int count = 0;
        float aliveLimit = floatingTextLifetime * 0.92f;

        for (int i = 0; i < floatingTexts.size(); i++) {
            FloatingText existing = floatingTexts.get(i);
            if (existing == null) continue;
            if (existing.age >= aliveLimit) continue;
            if (Math.abs(existing.positionX - centerX) > clusterHorizontalWorldRange) continue;
            if (Math.abs(existing.positionY - centerY) > clusterVerticalWorldRange) continue;
            count++;
        }

        return Math.min(clusterMaxPeers, count);
    }

    // Alternates right and left, stepping further out every two peers.
    public static float horizontalSpread(int peerIndex, float clusterSpreadX) {
        if (peerIndex <= 0) return 0f;
        float side = ((peerIndex & 1) == 0) ? -1f : 1f;
        // Index 1 gives +1 × spread, 2 gives −1 ×, 3 gives +2 ×, and 4 gives −2 ×.
        int stage = (peerIndex + 1) / 2;
        return side * stage * clusterSpreadX;
    }

    public static float verticalOffset(int peerIndex, float clusterSpreadY) {
        // Each further peer lifts the text by one more clusterSpreadY; an index of zero or below
        // gets no offset.
        return peerIndex <= 0 ? 0f : peerIndex * clusterSpreadY;
    }
}
