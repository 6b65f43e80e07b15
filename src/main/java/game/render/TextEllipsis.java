/*
 * Shortens text to fit a width by cutting it at the end or the start and adding "...". It uses a
 * caller-supplied measurer and a binary search over how many characters to keep.
 */
package game.render;

import java.util.function.Function;

public final class TextEllipsis {
    private TextEllipsis() {
    }

    public static String truncateEnd(String text, float maxWidth, Function<String, Float> measurer) {
        if (text == null || text.isEmpty() || maxWidth <= 0f) {
            return "";
        }
        if (measurer.apply(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
        // If even the ellipsis alone is too wide, nothing is shown.
        if (measurer.apply(ellipsis) > maxWidth) {
            return "";
        }
        int lo = 0;
        int hi = text.length();
        while (lo < hi) {
            // Searches for the longest prefix that fits with the ellipsis, assuming width grows
            // with length. mid rounds up so that lo = mid always makes progress. With 1 unit per
            // character, "abcdefgh" at maxWidth 6 keeps 3 and returns "abc...".
            int mid = (lo + hi + 1) >>> 1;
            if (measurer.apply(text.substring(0, mid) + ellipsis) <= maxWidth) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        return lo <= 0 ? ellipsis : text.substring(0, lo) + ellipsis;
    }

    public static String truncateStart(String text, float maxWidth, Function<String, Float> measurer) {
        if (text == null || text.isEmpty() || maxWidth <= 0f) {
            return "";
        }
        if (measurer.apply(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
        if (measurer.apply(ellipsis) > maxWidth) {
            return "";
        }
        int lo = 0;
        int hi = text.length();
        while (lo < hi) {
            // The same search runs over suffix lengths. With 1 unit per character, "abcdefgh" at
            // maxWidth 6 returns "...fgh".
            int mid = (lo + hi + 1) >>> 1;
            String tail = text.substring(text.length() - mid);
            if (measurer.apply(ellipsis + tail) <= maxWidth) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        return lo <= 0 ? ellipsis : ellipsis + text.substring(text.length() - lo);
    }
}
