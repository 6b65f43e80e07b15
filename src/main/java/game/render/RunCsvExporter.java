/*
 * Turns a bundle of run records into tab-separated text rows, one per ranked run. toCsvRows sorts
 * and trims the bundle through RunList, then formatRow builds thirteen fields per run and clamps
 * most negative numbers to zero. Death cause and source are shortened into fixed tags by ordered
 * substring checks on lower-cased text. A value that matches no check is upper-cased and cut to
 * ten characters.
 */
package game.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class RunCsvExporter {
    private RunCsvExporter() {
    }

    /**
     * A null or empty bundle gives an empty array. Otherwise the bundle is trimmed in place to
     * maxCount sorted runs, and the rank is the list position plus one.
     */
    public static String[] toCsvRows(ChunkBundle bundle, int maxCount) {
        if (bundle == null || bundle.chunks == null || bundle.chunks.isEmpty()) {
            return new String[0];
        }
        // This changes the caller's bundle: nulls are removed, the runs are sorted, and the list
        // is cut to at least one entry, so a maxCount of 0 still leaves the top run.
        RunList.trimRuns(bundle, maxCount);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < bundle.chunks.size(); i++) {
            RunRecord entry = bundle.chunks.get(i);
            if (entry != null) {
                // Rank comes from the list index, so index 0 becomes rank 1.
                rows.add(formatRow(i + 1, entry));
            }
        }
        return rows.toArray(new String[0]);
    }

    private static String formatRow(int rank, RunRecord r) {
        String ranked = Integer.toString(rank);
        String playtimeFormatted = RunProgress.formatTime(Math.max(0f, r.playtime));
        String difficultyName = orDashValue(r.difficulty);
        String profileName = EnumNames.enumToLabel(r.startInventory);
        // The kill count comes from EnemyTally, not from the kill sums in RunList or
        // RunDetailsFormatter.
        int enemiesKilled = EnemyTally.sumCounts(r);
        int creds = Math.max(0, r.tradedCredits);
        int hpLost = Math.max(0, r.hpConsumed);
        int diff = r.travelCells;
        String causeName = deathKind(r.deathCause);
        String itemName = sourceKind(r.deathSource);
        String diedTo = WeaponStats.describeTopWeapon(r);
        String runSeed = Long.toString(r.seed);
        // Field order is rank, score, playtime, difficulty, kills, HP lost, credits, travel cells,
        // death cause, death source, top weapon, seed and start inventory. Travel cells is the
        // only count written without clamping, so it can be negative.
        return ranked + tabSeparator
                + Math.max(0, r.score) + tabSeparator
                + playtimeFormatted + tabSeparator
                + difficultyName + tabSeparator
                + enemiesKilled + tabSeparator
                + hpLost + tabSeparator
                + creds + tabSeparator
                + diff + tabSeparator
                + causeName + tabSeparator
                + itemName + tabSeparator
                + diedTo + tabSeparator
                + runSeed + tabSeparator
                + profileName;
    }

    /**
     * Maps a death cause to a short tag. The checks run in order, so a cause containing both
     * "boss" and "rocket" gives BOSS, and "rocket explosion" gives ROCKET.
     */
    private static String deathKind(String cause) {
        String c = normalizeKey(cause);
        if (c.isEmpty()) {
            return "-";
        }
        if (c.contains("boss")) {
            return "BOSS";
        }
        if (c.contains("rocket")) {
            return "ROCKET";
        }
        if (c.contains("grenade")) {
            return "GRENADE";
        }
        // "explosion" is checked after rocket and grenade, so only other explosions map to EXPLO.
        if (c.contains("explosion")) {
            return "EXPLO";
        }
        if (c.contains("burn")) {
            return "BURN";
        }
        if (c.contains("acid")) {
            return "ACID";
        }
        if (c.contains("shock") || c.contains("electric")) {
            return "ELEC";
        }
        if (c.contains("crush")) {
            return "CRUSH";
        }
        // Checks match substrings anywhere, so any text containing "fall", such as "fallen", maps
        // to FALL.
        if (c.contains("fall")) {
            return "FALL";
        }
        if (c.contains("shot")) {
            return "SHOT";
        }
        if (c.contains("suffocat")) {
            return "O2";
        }
        // Fallback example: "drowned in water" becomes "DROWNED IN", which is ten characters.
        return shortenUpper(c);
    }

    /**
     * Maps a death source to a short tag in the same ordered way. "npc" and "turret" are checked
     * before "boss", so "boss turret" gives TURRET, and anything mentioning "material" gives
     * WORLD.
     */
    private static String sourceKind(String source) {
        String s = normalizeKey(source);
        if (s.isEmpty()) {
            return "-";
        }
        if (s.contains("npc")) {
            return "NPC";
        }
        if (s.contains("turret")) {
            return "TURRET";
        }
        if (s.contains("boss")) {
            return "BOSS";
        }
        if (s.contains("rocket")) {
            return "ROCKET";
        }
        if (s.contains("grenade")) {
            return "GRENADE";
        }
        if (s.contains("lava")) {
            return "LAVA";
        }
        if (s.contains("acid")) {
            return "ACID";
        }
        if (s.contains("electric")) {
            return "ELEC";
        }
        if (s.contains("fall")) {
            return "FALL";
        }
        if (s.contains("material")) {
            return "WORLD";
        }
        return shortenUpper(s);
    }

    /**
     * Null becomes empty, and trimming makes whitespace-only input empty too, so both mappers
     * return "-" for all three cases.
     */
    private static String normalizeKey(String value) {
        if (value == null) {
            return "";
        }
        return value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Upper-cases with the root locale and keeps at most the first ten characters.
     */
    private static String shortenUpper(String value) {
        String upper = value.toUpperCase(Locale.ROOT);
        return upper.length() > 10 ? upper.substring(0, 10) : upper;
    }

    private static final String tabSeparator = "\t";

    /**
     * Only null or exactly empty text becomes a dash; whitespace-only text is kept as is, unlike
     * trimOrDash in the details view.
     */
    private static String orDashValue(String value) {
        return value == null || value.isEmpty() ? "-" : value;
    }
}
