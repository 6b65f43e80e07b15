/*
 * Turns a performance tracker snapshot into nine text lines for a debug overlay. fillFrom rebuilds
 * every line on each enabled call. When it is disabled or has no tracker it leaves the previous
 * text in place, which is empty strings before the first fill.
 */
package game.render;

/**
 * Prebuilt strings for the debug performance overlay.
 */
public final class PerfOverlayText {
    public String cpuLine = "";
    public String backendLine = "";
    public String updateLine = "";
    public String renderLine = "";
    public String memoryLine = "";
    public String gpuLine = "";
    public String threadLine = "";
    public String simLine = "";
    public String capsLine = "";

    public final PerfOverlayText fillFrom(boolean enabled, PerformanceTracker perfStats, int activeSimThreads, int logicPoolThreads, int simulationTps, int vegetationYield, int terrainLpSolvers, boolean vSyncEnabled) {
        // Returning early keeps the last lines instead of clearing them, so the overlay keeps
        // showing the values from the previous enabled fill.
        if (!enabled || perfStats == null) {
            return this;
        }
        // The task total is the sum of both pools: 3 simulation and 2 chunk threads show "Threads
        // (Task): 5 | Sim: 3  Chunk: 2".
        int activeThreads = activeSimThreads + logicPoolThreads;
        // Millisecond values pass through TextFormat.formatOneDecimal and percentages through
        // TextFormat.formatPercent, so the exact digits depend on those helpers.
        cpuLine = "CPU Work: " + formatMs(perfStats.frameTime)
                + " ms | Frame Gap: " + formatMs(perfStats.frameBudget) + " ms";
        backendLine = "Backend Wait: " + formatMs(perfStats.waitTime)
                + " ms | Wait%: " + formatPercent(perfStats.waitPercent);
        updateLine = "Update: " + formatMs(perfStats.updateTime)
                + " ms | Logic: " + formatMs(perfStats.inputTime)
                + " ms | Prep: " + formatMs(perfStats.audioTime) + " ms";
        renderLine = "Render: " + formatMs(perfStats.drawTime)
                + " ms | UI: " + formatMs(perfStats.presentTime)
                + " ms | Unacc: " + formatMs(perfStats.idleTime) + " ms";
        memoryLine = "CPU: " + formatPercent(perfStats.cpuPercent)
                + " | RAM: " + perfStats.usedMemoryMb + "/" + perfStats.maxMemoryMb + "MB  "
                + formatPercent(perfStats.memoryPercent);
        gpuLine = "GPU(est): " + formatPercent(perfStats.frameLoadPercent)
                + " | VSync: " + (vSyncEnabled ? "ON" : "OFF");
        threadLine = "Threads (Task): " + activeThreads + " | Sim: " + activeSimThreads + "  Chunk: " + logicPoolThreads;
        // The three counters come from the caller's arguments rather than the tracker, while the
        // last two values are tracker fields formatted as milliseconds.
        simLine = "SimTPS: " + simulationTps
                + "  Yld: " + vegetationYield
                + "  Lp: " + terrainLpSolvers
                + "  Ctn: " + formatMs(perfStats.gpuLoad)
                + "  Wks: " + formatMs(perfStats.queueLoad);
        // Each tag carries a pair of tracker counters separated by a slash, followed by two single
        // values for C and M.
        capsLine = "Caps A:" + perfStats.chunksLoaded + "/" + perfStats.entitiesActive
                + " W:" + perfStats.projectilesActive + "/" + perfStats.drawCalls
                + " L:" + perfStats.chunksDirty + "/" + perfStats.chunksQueued
                + " C:" + perfStats.overlayState + " M:" + perfStats.stateCode;
        return this;
    }

    private static String formatMs(float value) {
        return TextFormat.formatOneDecimal(value);
    }

    private static String formatPercent(float value) {
        return TextFormat.formatPercent(value);
    }
}
