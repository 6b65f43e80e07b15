package game.render;

import com.sun.management.OperatingSystemMXBean;

/**
 * Resource sampler for CPU, heap, and frame saturation metrics.
 * Stateless helpers encapsulate the smoothing and clamp math.
 */
public final class ResourceMonitor {
    private ResourceMonitor() {
        // Utility class
    }

    /** Immutable snapshot of resource activity. */
    public static final class ResourceSample {
        public final float cpuPercent;
        public final long usedMemoryMb;
        public final long maxMemoryMb;
        public final float memoryPercent;
        public final float frameLoadPercent;

        ResourceSample(float cpuPercent, long usedMemoryMb, long maxMemoryMb,
                       float memoryPercent, float frameLoadPercent) {
            this.cpuPercent = cpuPercent;
            this.usedMemoryMb = usedMemoryMb;
            this.maxMemoryMb = maxMemoryMb;
            this.memoryPercent = memoryPercent;
            this.frameLoadPercent = frameLoadPercent;
        }
    }

    /**
     * Sample CPU, heap, and frame load using the provided OS bean and previous values for smoothing.
     */
    public static ResourceSample sample(OperatingSystemMXBean osBean,
                                        float prevCpu,
                                        float prevMemory,
                                        float prevFrameLoad,
                                        float drawMs,
                                        float presentMs) {
        float cpu = prevCpu;
        if (osBean != null) {
            double procLoad = osBean.getProcessCpuLoad();
            // A negative load means the bean has no reading yet, so the previous CPU value is kept
            // unchanged.
            if (procLoad >= 0.0) {
                float sampled = clamp((float) procLoad) * 100f;
                cpu = smooth(prevCpu, sampled);
            }
        }

        Runtime runtime = Runtime.getRuntime();
        long maxBytes = runtime.maxMemory();
        // Heap in use is the committed heap minus its free part, so it stays at or below
        // totalMemory.
        long usedBytes = runtime.totalMemory() - runtime.freeMemory();
        long usedMb = toMegabytes(usedBytes);
        long maxMb = toMegabytes(maxBytes);
        float memory = prevMemory;
        // A non-positive maximum would make the ratio meaningless, so the previous percentage is
        // kept.
        if (maxBytes > 0L) {
            memory = smooth(prevMemory, clamp(usedBytes / (float) maxBytes) * 100f);
        }

        // Draw time plus half of present time, against a 16.67 ms (1/60 s) budget. Example: draw
        // 10 ms and present 4 ms give 12 / 16.67 = 72%.
        float frameLoad = smooth(prevFrameLoad, clamp((drawMs + presentMs * 0.5f) / 16.666666f) * 100f);

        return new ResourceSample(cpu, usedMb, maxMb, memory, frameLoad);
    }

    /** Exponential moving average smoothing used to reduce jitter. */
    public static float smooth(float previous, float sample) {
        // A previous value of zero or less counts as no history, so the sample is taken as is.
        // Otherwise the new sample gets 10% weight: previous 50 and sample 100 give 55.
        if (previous <= 0f) {
            return sample;
        }
        return previous * 0.9f + sample * 0.1f;
    }

    /** Clamp values into the [0,1] interval. */
    public static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private static long toMegabytes(long bytes) {
        // Zero and negative byte counts report 0. Division truncates, so 1.5 MiB reports 1.
        if (bytes <= 0L) {
            return 0L;
        }
        return bytes / (1024L * 1024L);
    }
}
