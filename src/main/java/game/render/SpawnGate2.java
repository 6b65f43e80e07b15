/*
 * Allows one successful tryConsume per key: a call with a new key resets the count, so the first
 * call passes and repeats fail until the key changes or reset runs.
 */
package game.render;

public final class SpawnGate2 {
    // 두 번째 게이트
    public long lastKey = Long.MIN_VALUE;
    public int countInKey = 0;

    public final boolean tryConsume(long key, int maxPerKey) {
        // All negative keys clamp to 0 and share one slot.
        long k = Math.max(0L, key);
        if (lastKey != k) {
            lastKey = k;
            countInKey = 0;
        }
        if (countInKey > 0) {
            return false;              // 같은 페이즈에서 1개만 허용
        }
        countInKey++;
        return true;
    }

    public final void reset() {
        lastKey = Long.MIN_VALUE;
        countInKey = 0;
    }
}
