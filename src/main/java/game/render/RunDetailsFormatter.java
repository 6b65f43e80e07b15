/*
 * Builds the text lines for one run's detail view from a ranked bundle. findEntry sorts the
 * bundle, trims it to 100 runs and picks a run by its position among non-null entries.
 * buildDetails then produces section headers marked with a fixed prefix, single-space separator
 * lines, and two-column rows joined by a tab. Kill counts by type and weapon uses are laid out two
 * per row, with "none" when there are no entries.
 */
package game.render;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class RunDetailsFormatter {
    /**
     * Marks a line as a section header; the header text follows the prefix and its space.
     */
    private static final String sectionPrefix = "[[SECTION]] ";
    private static final String tabSeparator = "\t";
    /**
     * Dates use the system default time zone, so the same timestamp can show different clock times
     * on machines in different zones.
     */
    private static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ROOT).withZone(ZoneId.systemDefault());

    private RunDetailsFormatter() {
    }

    /**
     * Selects a run by column, its zero-based position among non-null entries after sorting; a
     * negative column, a null bundle or an empty list gives null.
     */
    public static RunRecord findEntry(ChunkBundle bundle, int rank, int column) {
        if (bundle == null || column < 0) {
            return null;
        }
        // This sorts and trims the caller's bundle to 100 runs, so a column of 100 or more always
        // returns null.
        RunList.trimRuns(bundle, 100);
        if (bundle.chunks == null || bundle.chunks.isEmpty()) {
            return null;
        }
        // Only non-null entries are counted, which matches the rows toCsvRows emits.
        int visible = 0;
        for (int i = 0; i < bundle.chunks.size(); i++) {
            RunRecord entry = bundle.chunks.get(i);
            if (entry != null) {
                if (visible == column) {
                    return entry;
                }
                visible++;
            }
        }
        return null;
    }

    /**
     * A rank of zero or below drops the prefix; a rank of 3 gives "#3 Run Details".
     */
    public static String rankTitle(int rank) {
        String prefix = rank > 0 ? "#" + rank + " " : "";
        return prefix + "Run Details";
    }

    /**
     * Builds four sections in a fixed order: overview, statistics, kills by type and weapon usage.
     * A null run gives a single placeholder line.
     */
    public static String[] buildDetails(RunRecord r) {
        if (r == null) {
            return new String[]{"No details available."};
        }
        List<String> lines = new ArrayList<>();
        lines.add(sectionPrefix + "Run Overview");
        lines.add(tabRow("Score: " + Math.max(0, r.score), "Playtime: " + formatDuration(Math.max(0f, r.playtime))));
        lines.add(tabRow("Difficulty: " + trimOrDash(r.difficulty), "Start Inventory: " + EnumNames.enumToLabel(r.startInventory)));
        // The seed is printed raw, even when negative; a timestamp of zero or below shows as a
        // dash.
        lines.add(tabRow("Seed: " + r.seed, "Recorded: " + formatDate(r.timestamp)));
        lines.add("Death: " + trimOrDash(r.deathCause) + " / " + trimOrDash(r.deathSource));
        // A single space, not an empty string, serves as the blank line between sections.
        lines.add(" ");
        lines.add(sectionPrefix + "Run Statistics");
        lines.add(tabRow("Travel X: " + formatCells(r.travelCells), "HP Consumed: " + Math.max(0, r.hpConsumed)));
        lines.add(tabRow("Traded Credits: " + Math.max(0, r.tradedCredits), "Kills: " + sumKills(r) + " total"));
        lines.add(tabRow("Collateral: friendly " + Math.max(0, r.collateralFriendly) + ", traders " + Math.max(0, r.collateralTraders),
                "Mounted Uses: micro " + Math.max(0, r.mountedMicro) + ", mech " + Math.max(0, r.mountedMech)));
        lines.add(" ");
        lines.add(sectionPrefix + "Kills By Type");
        addKillsByType(lines, r);
        lines.add(" ");
        lines.add(sectionPrefix + "Weapon Usage");
        addWeaponUsage(lines, r);
        return lines.toArray(new String[0]);
    }

    /**
     * Lists weapons in stored order, skipping null entries and blank names; negative use counts
     * show as 0.
     */
    private static void addWeaponUsage(List<String> lines, RunRecord r) {
        List<String> entries = new ArrayList<>();
        if (r.weapons != null) {
            for (int i = 0; i < r.weapons.size(); i++) {
                WeaponStat w = r.weapons.get(i);
                if (w != null && w.weaponName != null && !w.weaponName.trim().isEmpty()) {
                    entries.add(w.weaponName + ": " + Math.max(0, w.useCount));
                }
            }
        }
        addPairRows(lines, entries, "none");
    }

    /**
     * Only types with a positive count are listed, in this fixed order, so a run with no kills
     * shows "none". Boss kinds appear both in the bosses total and individually.
     */
    private static void addKillsByType(List<String> lines, RunRecord r) {
        List<String> entries = new ArrayList<>();
        addKillLine(entries, "Enemy (other)", r.killsOther);
        addKillLine(entries, "Drone", r.killsDrone);
        addKillLine(entries, "Spider", r.killsSpider);
        addKillLine(entries, "Ninja", r.killsNinja);
        addKillLine(entries, "Joker", r.killsJoker);
        addKillLine(entries, "Bosses (total)", r.killsBosses);
        addKillLine(entries, "Boss Grenadier", r.killsBossGrenadier);
        addKillLine(entries, "Boss Rocket", r.killsBossRocket);
        addKillLine(entries, "Boss Helicopter", r.killsBossHelicopter);
        addKillLine(entries, "Boss Squad", r.killsBossSquad);
        addKillLine(entries, "Boss Turret", r.killsBossTurret);
        addKillLine(entries, "Raider", r.killsRaider);
        addKillLine(entries, "Scout", r.killsScout);
        addKillLine(entries, "Brute", r.killsBrute);
        addKillLine(entries, "Mimic", r.killsMimic);
        addKillLine(entries, "Burrower", r.killsBurrower);
        addKillLine(entries, "Demolitionist", r.killsDemolitionist);
        addKillLine(entries, "Hazmat", r.killsHazmat);
        addKillLine(entries, "Sapper Drone", r.killsSapperDrone);
        addKillLine(entries, "Incinerator", r.killsIncinerator);
        addKillLine(entries, "Heavy Gunner", r.killsHeavyGunner);
        addKillLine(entries, "Mercenary", r.killsMercenary);
        addKillLine(entries, "Worker", r.killsWorker);
        addKillLine(entries, "Hermit", r.killsHermit);
        addKillLine(entries, "Wanderer", r.killsWanderer);
        addKillLine(entries, "Turret", r.killsTurret);
        addPairRows(lines, entries, "none");
    }

    private static void addKillLine(List<String> lines, String label, int count) {
        if (count > 0) {
            lines.add(label + ": " + count);
        }
    }

    /**
     * Pairs consecutive values into tab rows. With an odd count, the last row has an empty right
     * cell; five entries give three rows, and the third holds only the fifth value.
     */
    private static void addPairRows(List<String> lines, List<String> values, String emptyText) {
        if (values.isEmpty()) {
            lines.add(emptyText);
            return;
        }
        for (int i = 0; i < values.size(); i += 2) {
            String left = values.get(i);
            String right = i + 1 < values.size() ? values.get(i + 1) : "";
            lines.add(tabRow(left, right));
        }
    }

    /**
     * Both sides are trimmed and null becomes empty, so a row with a null side still has its tab
     * separator.
     */
    private static String tabRow(String left, String right) {
        String leftText = left == null ? "" : left.trim();
        String rightText = right == null ? "" : right.trim();
        return leftText + tabSeparator + rightText;
    }

    /**
     * Non-negative values get an explicit plus sign: 12 gives "+12 cells", 0 gives "+0 cells" and
     * -5 gives "-5 cells".
     */
    private static String formatCells(int col) {
        return (col >= 0 ? "+" : "") + col + " cells";
    }

    /**
     * Returns the trimmed text, or a dash for null, empty or whitespace-only input.
     */
    private static String trimOrDash(String text) {
        return text == null || text.trim().isEmpty() ? "-" : text.trim();
    }

    /**
     * Zero or negative values count as unset and show as a dash; other values are read as epoch
     * milliseconds.
     */
    private static String formatDate(long millis) {
        if (millis <= 0L) return "-";
        return dateFormatter.format(Instant.ofEpochMilli(millis));
    }

    /**
     * Rounds to whole seconds and splits them into hours, minutes and seconds. For example, 3725.6
     * rounds to 3726, which gives "01:02:06". Hours are not capped, so they can take more than two
     * digits.
     */
    private static String formatDuration(float playtime) {
        int totalSeconds = Math.max(0, Math.round(playtime));
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        return String.format(Locale.ROOT, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    // Individual boss kinds are left out; they are covered by killsBosses.
    private static int sumKills(RunRecord r) {
        // Each counter is clamped to zero separately, so one negative field cannot lower the
        // total; for example, killsOther -3 and killsDrone 2 give 2.
        return 0
                + Math.max(0, r.killsOther)
                + Math.max(0, r.killsDrone)
                + Math.max(0, r.killsSpider)
                + Math.max(0, r.killsNinja)
                + Math.max(0, r.killsJoker)
                + Math.max(0, r.killsBosses)
                + Math.max(0, r.killsRaider)
                + Math.max(0, r.killsScout)
                + Math.max(0, r.killsBrute)
                + Math.max(0, r.killsMimic)
                + Math.max(0, r.killsBurrower)
                + Math.max(0, r.killsDemolitionist)
                + Math.max(0, r.killsHazmat)
                + Math.max(0, r.killsSapperDrone)
                + Math.max(0, r.killsIncinerator)
                + Math.max(0, r.killsHeavyGunner)
                + Math.max(0, r.killsMercenary)
                + Math.max(0, r.killsWorker)
                + Math.max(0, r.killsHermit)
                + Math.max(0, r.killsWanderer)
                + Math.max(0, r.killsTurret);
    }
}
