/*
 * Turns one frame's System.nanoTime stamps into phase timings in milliseconds, keeps smoothed
 * copies in public fields and returns a spike report built by a SpikeLogger. Each buildReport call
 * computes the raw phase durations, folds them into the fields with ResourceMonitor.smooth,
 * formats the raw values into the report, and then, no more than once per 200 ms or 1 s, pulls
 * gameplay counters from caller-supplied sources and CPU and heap figures from ResourceMonitor.
 * The wait figure uses the previous call's frame time, so it lags by one frame.
 */
package game.render;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;

public final class PerformanceTracker {

    /** Supplies a single state value when sampling. */
    @FunctionalInterface
    public static interface IntSource {
        int read();
    }

    /** Supplies gameplay counters (chunks, entities, etc.) when sampling. */
    @FunctionalInterface
    public static interface ArraySource {
        int[] read();
    }

    /**
     * The same SpikeLogger answers isEnabled and label and formats the report, so enabling and
     * formatting go through one object.
     */
    public final SpikeLogger formatter = new SpikeLogger();

    /**
     * Smoothed per-phase times in milliseconds (waitPercent in percent). They start at 0, which
     * ResourceMonitor.smooth treats as having no history, so the first sample is taken as is.
     */
    public float frameTime;
    public float frameBudget;
    public float waitTime;
    public float waitPercent;
    public float updateTime;
    public float inputTime;
    public float audioTime;
    public float drawTime;
    public float presentTime;
    public float idleTime;
    /**
     * Smoothed copies of the caller's GPU and queue load estimates, passed through without any
     * scaling.
     */
    public float gpuLoad;
    public float queueLoad;

    /**
     * Raw duration of the previous frame in milliseconds, read by the next call to estimate wait
     * time.
     */
    private float lastFrameTime;

    /**
     * Each stays -1 until a sample brings a counter array with at least six entries; a later null
     * or short array leaves the last values in place.
     */
    public int chunksLoaded = -1;
    public int entitiesActive = -1;
    public int projectilesActive = -1;
    public int drawCalls = -1;
    public int chunksDirty = -1;
    public int chunksQueued = -1;
    /**
     * 1 when pause was enabled at the last sample, otherwise 0.
     */
    public int overlayState;
    /**
     * -1 when the last sample had no state source.
     */
    public int stateCode = -1;

    /**
     * Smoothed percentages in the 0-100 range from ResourceMonitor, fed back as the previous
     * values on the next sample so the averaging continues.
     */
    public float cpuPercent;
    public float memoryPercent;
    public float frameLoadPercent;
    public long usedMemoryMb;
    public long maxMemoryMb;

    /**
     * Earliest System.nanoTime value at which maybeSampleSystem may sample again.
     */
    private long nextSampleNanos;
    /**
     * Null when the extended OS bean is unavailable, in which case ResourceMonitor keeps the
     * previous CPU value.
     */
    private final OperatingSystemMXBean osBean = createOsBean();

    public boolean isEnabled() {
        return formatter.toggle();
    }

    public String label(String name) {
        return formatter.describeStatus(name);
    }

    /**
     * Expects stamps from one frame, all taken with System.nanoTime; each phase is end minus
     * start, and present runs from presentStart to frameEnd. Idle time is the frame minus the
     * pre-logic gap, input, audio, draw and present; the update span is not part of that sum.
     * Example: a 20 ms frame with 1 + 0.5 + 0.5 + 10 + 3 ms gives 5 ms idle. A null timings puts
     * zeros into the report.
     */
    public String buildReport(long frameStart,
                               float targetFrameMs,
                               long logicStart,
                               long logicEnd,
                               long inputStart,
                               long inputEnd,
                               long audioStart,
                               long audioEnd,
                               long drawStart,
                               long drawEnd,
                               long presentStart,
                               long frameEnd,
                               float gpuLoadEstimate,
                               float queueLoadEstimate,
                               PrepTimings timings,
                               ScreenState screenState,
                               boolean decoupleMonitor,
                               boolean pauseEnabled,
                               ArraySource arraySource,
                               IntSource stateSource) {
        long frameDurationNanos = frameEnd - frameStart;
        float frameMs = nanosToMillis(frameDurationNanos);
        // Time from the frame start until logic begins.
        long logicNanos = logicStart - frameStart;
        float logicMs = Math.max(0f, nanosToMillis(logicNanos));
        long updateNanos = logicEnd - logicStart;
        float updateMs = nanosToMillis(updateNanos);
        float inputMs = nanosToMillis(inputEnd - inputStart);
        float audioMs = nanosToMillis(audioEnd - audioStart);
        float drawMs = nanosToMillis(drawEnd - drawStart);
        float presentMs = nanosToMillis(frameEnd - presentStart);
        // Wait is the target minus the previous frame's time, floored at 0. Example: a 16.67 ms
        // target after a 12 ms frame gives 4.67 ms, or about 28%. The 0.0001 threshold keeps a
        // zero or negative target from dividing.
        float waitMs = Math.max(0f, targetFrameMs - Math.max(0f, lastFrameTime));
        float waitPct = targetFrameMs > 0.0001f ? ResourceMonitor.clamp(waitMs / targetFrameMs) * 100f : 0f;
        float idleMs = Math.max(0f, frameMs - (logicMs + inputMs + audioMs + drawMs + presentMs));

        // Stored only after wait is computed, so this frame's wait still reflects the previous
        // frame.
        lastFrameTime = frameMs;

        // Example of the 0.9/0.1 average: a smoothed 16 ms followed by a 26 ms frame gives 17 ms.
        frameTime = ResourceMonitor.smooth(frameTime, frameMs);
        // When the target is not positive, the budget falls back to the measured frame time.
        frameBudget = ResourceMonitor.smooth(frameBudget, targetFrameMs > 0f ? targetFrameMs : frameMs);
        waitTime = ResourceMonitor.smooth(waitTime, waitMs);
        waitPercent = ResourceMonitor.smooth(waitPercent, waitPct);
        updateTime = ResourceMonitor.smooth(updateTime, updateMs);
        inputTime = ResourceMonitor.smooth(inputTime, inputMs);
        audioTime = ResourceMonitor.smooth(audioTime, audioMs);
        drawTime = ResourceMonitor.smooth(drawTime, drawMs);
        presentTime = ResourceMonitor.smooth(presentTime, presentMs);
        idleTime = ResourceMonitor.smooth(idleTime, idleMs);
        gpuLoad = ResourceMonitor.smooth(gpuLoad, gpuLoadEstimate);
        queueLoad = ResourceMonitor.smooth(queueLoad, queueLoadEstimate);

        // The report uses this frame's raw values, not the smoothed fields; the system sampling
        // below runs afterwards and does not affect it.
        String report = formatSnapshot(screenState,
                frameMs,
                targetFrameMs > 0f ? targetFrameMs : frameMs,
                logicMs,
                inputMs,
                audioMs,
                drawMs,
                presentMs,
                waitMs,
                idleMs,
                gpuLoadEstimate,
                queueLoadEstimate,
                timings);

        maybeSampleSystem(decoupleMonitor, pauseEnabled, drawMs, presentMs, arraySource, stateSource);

        return report;
    }

    /**
     * Stamps the report with the current nanoTime and unpacks timings, sending 0 for every field
     * when timings is null.
     */
    private String formatSnapshot(ScreenState screenState,
                                  float frameMs,
                                  float budgetMs,
                                  float logicMs,
                                  float inputMs,
                                  float audioMs,
                                  float drawMs,
                                  float presentMs,
                                  float waitMs,
                                  float idleMs,
                                  float gpuLoad,
                                  float queueLoad,
                                  PrepTimings timings) {
        return formatter.formatSpikeReport(
                System.nanoTime(),
                screenState,
                frameMs,
                budgetMs,
                logicMs,
                inputMs,
                audioMs,
                drawMs,
                presentMs,
                waitMs,
                idleMs,
                gpuLoad,
                queueLoad,
                timings == null ? 0 : timings.chunkCount,
                timings == null ? 0f : timings.chunkTexMs,
                timings == null ? 0f : timings.ensureMs,
                timings == null ? 0f : timings.fogTexMs,
                timings == null ? 0f : timings.skyMs,
                timings == null ? 0f : timings.respawnWaitMs,
                timings == null ? 0 : timings.uploadsDone,
                timings == null ? 0 : timings.uploadsSync,
                timings == null ? 0 : timings.uploadsPending);
    }

    private void maybeSampleSystem(boolean decoupleMonitor,
                                   boolean pauseEnabled,
                                   float drawMs,
                                   float presentMs,
                                   ArraySource arraySource,
                                   IntSource stateSource) {
        long now = System.nanoTime();
        // With decoupleMonitor the sampling interval is 200 ms, otherwise 1 s.
        long interval = decoupleMonitor ? 200_000_000L : 1_000_000_000L;
        if (now < nextSampleNanos) {
            return;
        }
        nextSampleNanos = now + interval;

        int[] counters = arraySource == null ? null : arraySource.read();
        // Counter order is chunks loaded, entities, projectiles, draw calls, dirty chunks and
        // queued chunks; any entries past six are ignored.
        if (counters != null && counters.length >= 6) {
            chunksLoaded = counters[0];
            entitiesActive = counters[1];
            projectilesActive = counters[2];
            drawCalls = counters[3];
            chunksDirty = counters[4];
            chunksQueued = counters[5];
        }
        overlayState = pauseEnabled ? 1 : 0;
        stateCode = stateSource == null ? -1 : stateSource.read();

        // The current smoothed percentages go in as the previous values, so each sample continues
        // the moving average.
        ResourceMonitor.ResourceSample sample = ResourceMonitor.sample(
                osBean,
                cpuPercent,
                memoryPercent,
                frameLoadPercent,
                drawMs,
                presentMs);
        cpuPercent = sample.cpuPercent;
        usedMemoryMb = sample.usedMemoryMb;
        maxMemoryMb = sample.maxMemoryMb;
        memoryPercent = sample.memoryPercent;
        frameLoadPercent = sample.frameLoadPercent;
    }

    /**
     * Casts the platform bean to the com.sun extension, which reports process CPU load. Returns
     * null when the bean is not that type or the factory throws.
     */
    private static OperatingSystemMXBean createOsBean() {
        try {
            java.lang.management.OperatingSystemMXBean bean =
                    ManagementFactory.getOperatingSystemMXBean();
            if (bean instanceof OperatingSystemMXBean) {
                return (OperatingSystemMXBean) bean;
            }
        } catch (RuntimeException ignored) {
            // Management bean unavailable.
        }
        return null;
    }

    /**
     * Example: 16,666,667 ns gives about 16.67 ms, within float precision.
     */
    private static float nanosToMillis(long nanos) {
        return nanos / 1_000_000f;
    }

    /**
     * The getters return the same smoothed or last-sampled values that the public fields expose.
     */
    public float getFrameTime() {
        return frameTime;
    }

    public float getFrameBudget() {
        return frameBudget;
    }

    public float getWaitTime() {
        return waitTime;
    }

    public float getWaitPercent() {
        return waitPercent;
    }

    public float getUpdateTime() {
        return updateTime;
    }

    public float getInputTime() {
        return inputTime;
    }

    public float getAudioTime() {
        return audioTime;
    }

    public float getDrawTime() {
        return drawTime;
    }

    public float getPresentTime() {
        return presentTime;
    }

    public float getIdleTime() {
        return idleTime;
    }

    public float getGpuLoad() {
        return gpuLoad;
    }

    public float getQueueLoad() {
        return queueLoad;
    }

    public int getChunksLoaded() {
        return chunksLoaded;
    }

    public int getEntitiesActive() {
        return entitiesActive;
    }

    public int getProjectilesActive() {
        return projectilesActive;
    }

    public int getDrawCalls() {
        return drawCalls;
    }

    public int getChunksDirty() {
        return chunksDirty;
    }

    public int getChunksQueued() {
        return chunksQueued;
    }

    public int getOverlayState() {
        return overlayState;
    }

    public int getStateCode() {
        return stateCode;
    }

    public float getCpuPercent() {
        return cpuPercent;
    }

    public float getMemoryPercent() {
        return memoryPercent;
    }

    public float getFrameLoadPercent() {
        return frameLoadPercent;
    }

    public long getUsedMemoryMb() {
        return usedMemoryMb;
    }

    public long getMaxMemoryMb() {
        return maxMemoryMb;
    }
}
