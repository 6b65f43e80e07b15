/*
 * Parses "runtime <minutes>", stores the value as seconds through RuntimeContext, and replies with
 * the stored value both in minutes and as hh:mm:ss.
 */
package game.render;

import java.util.Locale;

/**
 * Handles runtime-setting console commands.
 */
public final class RuntimeCommand {

    public interface RuntimeContext {
        void reply(String line);
        float getRuntimeSeconds();
        void setRuntimeSeconds(float seconds);
    }

    private RuntimeCommand() {
    }

    public static void setRuntime(String[] args, RuntimeContext ctx) {
        if (args == null || args.length < 2) {
            ctx.reply("Usage: runtime <minutes>");
            return;
        }
        float min;
        try {
            min = Float.parseFloat(args[1]);
        } catch (NumberFormatException e) {
            ctx.reply("Usage: runtime <minutes>");
            return;
        }
        // NaN and infinities parse without an exception, so they are rejected here; negative
        // minutes are clamped to 0 below.
        if (!Float.isFinite(min)) {
            ctx.reply("Usage: runtime <minutes>");
            return;
        }
        ctx.setRuntimeSeconds(Math.max(0f, min) * 60f);
        // Reads the value back from the context, so the reply shows what the setter stored.
        // Example: 1.5 becomes 90 seconds and "1.50 min (00:01:30)".
        String minuteText = String.format(Locale.US, "%.2f", Math.max(0f, ctx.getRuntimeSeconds()) / 60f);
        ctx.reply("Run time set to " + minuteText + " min (" + formatTime(ctx.getRuntimeSeconds()) + ").");
    }

    /**
     * Rounds to whole seconds; hours are not wrapped, so 90000 seconds prints 25:00:00.
     */
    private static String formatTime(float seconds) {
        int total = Math.max(0, Math.round(seconds));
        int h = total / 3600;
        int m = (total % 3600) / 60;
        int s = total % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
    }
}
