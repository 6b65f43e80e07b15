package game.render;

public final class TextFormat {
    private TextFormat() {
    }

    public static String clip(String text, int localizationLength) {
        if (text == null) {
            return "";
        }
        // limit is the requested length, at least 1. Texts of up to limit characters are returned
        // whole, and longer ones are cut to limit characters.
        int limit = Math.max(1, localizationLength);
        if (text.length() <= limit) {
            return text;
        }
        if (limit <= 2) {
            return text.substring(0, limit);
        }
        return text.substring(0, limit - 2) + "..";
    }

    public static String formatOneDecimal(float value) {
        // Rounds to tenths: 12.36 becomes 123.6, rounds to 124, and prints "12.4". A whole value
        // such as 3 prints "3.0".
        return String.valueOf(Math.round(value * 10f) / 10f);
    }

    public static String formatPercent(float value) {
        return formatOneDecimal(value) + "%";
    }
}
