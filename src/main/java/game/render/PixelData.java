package game.render;

/**
 * Async pixel bake result.
 */
public final class PixelData {
    /** Request id for this bake. */
    private long requestId;
    /** Chunk key for this bake. */
    public final long key;
    /** RGBA pixel payload. */
    public final int[] pixels;

    /**
     * Store bake ids and payload.
     */
    public PixelData(long requestId, long key, int[] pixels) {
        // The array is kept by reference, so the caller must not reuse it afterward.
        this.requestId = requestId;
        this.key = key;
        this.pixels = pixels;
    }
}
