/*
 * Mutable holder for one round of preparation timings (the fields ending in Ms) and chunk and
 * upload counts. Its fields match by name the prep-part arguments of
 * SpikeLogger.formatSpikeReport. reset() sets every field back to zero.
 */
package game.render;

public final class PrepTimings {
    public int chunkCount;
    public float syncMs;
    public float chunkTexMs;
    public float ensureMs;
    public float fogTexMs;
    public float skyMs;
    public float respawnWaitMs;
    public int uploadsDone;
    public int uploadsSync;
    public int uploadsPending;

    public final void reset() {
        this.chunkCount = 0;
        this.syncMs = 0.0F;
        this.chunkTexMs = 0.0F;
        this.ensureMs = 0.0F;
        this.fogTexMs = 0.0F;
        this.skyMs = 0.0F;
        this.respawnWaitMs = 0.0F;
        this.uploadsDone = 0;
        this.uploadsSync = 0;
        this.uploadsPending = 0;
    }
}
