/*
 * Packs an enemy name and an attack name into one tag string (the prefix, the enemy, '|', the
 * attack) and reads them back, with a fallback for each field. sanitize turns any '|' inside a
 * name into '/', so the single '|' between the two fields stays unambiguous.
 */
package game.render;

public final class CombatTags {
    private static final String prefix = "combat|";
    private static final char separator = '|';

    private CombatTags() {
    }

    public static String build(String enemy, String attack) {
        return CombatTags.prefix + CombatTags.sanitize(enemy, "Enemy") + '|' + CombatTags.sanitize(attack, "Attack");
    }

    public static boolean isCombatTag(String tag) {
        return tag != null && tag.startsWith(CombatTags.prefix);
    }

    public static String getEnemyName(String tag) {
        return CombatTags.field(tag, 0, "Enemy");
    }

    public static String getAttackName(String tag) {
        return CombatTags.field(tag, 1, "Attack");
    }

    public static String describe(String tag) {
        return CombatTags.getEnemyName(tag) + " / " + CombatTags.getAttackName(tag);
    }

    /**
     * Splits at the first '|' after the prefix; index 0 takes the text before it and any other
     * index the text after it. Example: "combat|Orc|Axe" gives "Orc" and "Axe", while "combat|Orc"
     * gives "Orc" and the index-1 fallback.
     */
    static String field(String tag, int index, String fallback) {
        if (!CombatTags.isCombatTag(tag)) {
            return fallback;
        }
        String body = tag.substring(CombatTags.prefix.length());
        int split = body.indexOf('|');
        if (index == 0) {
            return CombatTags.sanitize(split < 0 ? body : body.substring(0, split), fallback);
        }
        return CombatTags.sanitize(split < 0 ? "" : body.substring(split + 1), fallback);
    }

    private static String sanitize(String value, String fallback) {
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        return value.trim().replace('|', '/');
    }
}
