package game.render;

public final class TextFormat {
    private TextFormat() {
    }

    public static String clip(String text, int localizationLength) {
        if (text == null) {
            return "";
        }
        // limit evaluates to 2. Texts of up to 2 characters are returned whole, and longer ones
        // keep their first 2.
        int limit = Math.max(1, 2);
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
