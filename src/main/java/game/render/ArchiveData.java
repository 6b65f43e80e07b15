/*
 * Supplies the data that terminals hand out: archive-type names, keycard labels, a fixed pool of
 * five lore entries, a seeded choice among recipe items, and a search for the best nearby point of
 * interest. Each choice comes from a terminal's id or depth, so the same terminal always gets the
 * same type, text and recipe. Type indices pass through wrapIndex, which TerminalInteraction and
 * KeycardSelector also use, so the label, the required keycard and the reward agree for one depth.
 * Two private switch helpers supply the candidate filter and the weights that nearestInterest
 * uses.
 */
package game.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Deterministic archive catalogue and lightweight point-of-interest lookup helpers. */
public final class ArchiveData {
    private static int TYPE_CARTOGRAPHY = 0;
    private static int TYPE_FABRICATION = 1;
    private static int TYPE_INCIDENT = 2;
    private static int TYPE_SURVEY = 3;
    private static int TYPE_COUNT = 4;

    private static float ringRadiusSmall = 1.72f;
    private static float ringRadiusLarge = 2.24f;

    private static int revealRadius = 46;
    private static float markerDurationSeconds = 180f;
    /**
     * Outer search limit in world units for nearestInterest, compared there against squared
     * distances.
     */
    private static float searchRadius = 340f;

    /**
     * Lore pool for incident terminals. archiveFor indexes it modulo its length, so adding or
     * removing entries changes which text each existing terminal shows.
     */
    private static final ArchiveEntry[] ARCHIVES = {
            new ArchiveEntry(
                    "SHIFT LOG 04",
                    "The lower pumps failed again. Management ordered the crew to keep the western shaft open, even while the acid level climbed. Three miners never checked back in."),
            new ArchiveEntry(
                    "SECURITY BULLETIN",
                    "Automated defenses no longer distinguish raiders from maintenance staff. Yellow access lamps indicate a local override, but most control keys were moved into sealed supply rooms."),
            new ArchiveEntry(
                    "FIELD REPORT",
                    "The falling material is not random. Deep scans show pressure fronts moving through old cavities hours before a collapse. Watch dust, loose gravel and fluid flow before entering a shaft."),
            new ArchiveEntry(
                    "EVACUATION NOTE",
                    "The surface convoy never arrived. Survivors moved supplies into the underground depots and marked safe routes with green paint. Red markings mean the route was lost."),
            new ArchiveEntry(
                    "PROJECT RANDALO",
                    "Containment was designed around predictable terrain. Once the simulation began rewriting its own material boundaries, every fixed evacuation map became obsolete.")
    };

    private ArchiveData() {
    }

    /**
     * Reduces any int, including negatives, to a type index 0..3 while TYPE_COUNT is 4. floorMod
     * keeps the result non-negative: -1 gives 3, where % would give -1.
     */
    public static int wrapIndex(int seed) {
        return Math.floorMod(seed, TYPE_COUNT);
    }

    public static String terminalLabel(GameObject terminal, String keyName) {
        // A null, empty or blank key name falls back to the "[E]" prompt; any other name is shown
        // trimmed.
        String safeKey = (keyName == null || keyName.trim().isEmpty()) ? "[E]" : keyName.trim();
        if (terminal != null && terminal.opened) {
            return safeKey + " Review Data Terminal";
        }
        // Uses the same depth-to-keycard mapping that TerminalInteraction enforces, so the label
        // names the card that will be consumed. A null terminal is treated as depth 0, which is
        // the first keycard.
        Item keycard = KeycardSelector.keycardFor(terminal == null ? 0 : terminal.depth);
        return safeKey + " Access Data Terminal [" + keycard.getDisplayName() + "]";
    }

    public static String archiveName(int archiveIndex) {
        // Index 3 falls to the default survey label.
        switch (wrapIndex(archiveIndex)) {
            case 0:
                return "CARTOGRAPHY ARCHIVE";
            case 1:
                return "FABRICATION ARCHIVE";
            case 2:
                return "INCIDENT ARCHIVE";
            default:
                return "SURVEY BEACON";
        }
    }

    public static ArchiveEntry archiveFor(GameObject terminal) {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves before the modulo, so
        // ids that differ only in the high bits still spread across entries. For example, id 7
        // gives 7 mod 5 = 2, the third entry.
        long seed = terminal == null ? 0L : terminal.id;
        int index = Math.floorMod((int) (seed ^ (seed >>> 32)), ARCHIVES.length);
        return ARCHIVES[index];
    }

    /**
     * Deterministically picks one of the items that have a recipe entry, based on the
     * source's seed, so re-reading the same terminal yields the same recipe.
     */
    public static Item pickKeycardFor(GameObject source,
                                      Map<Item, Inventory.Recipe> recipeCosts) {
        if (recipeCosts == null || recipeCosts.isEmpty()) {
            return null;
        }
        List<Item> candidates = new ArrayList<>();
        // Candidates are gathered in Item declaration order, not map iteration order, which keeps
        // the pick stable whatever Map implementation is passed.
        for (Item candidate : Item.values()) {
            if (recipeCosts.containsKey(candidate)) {
                candidates.add(candidate);
            }
        }
        if (candidates.isEmpty()) {
            return null;
        }
        long sourceSeed = source == null ? 0L : source.id;
        // Shift binds tighter than XOR, so this is (seed*31) ^ (seed>>>29). For example, seed 2
        // gives 62, and with three candidates 62 mod 3 = 2 selects the third.
        int index = Math.floorMod((int) (sourceSeed * 31L ^ (sourceSeed >>> 29)), candidates.size());
        return candidates.get(index);
    }

    /**
     * Returns the qualifying object with the lowest weighted score, or null when none lies between
     * 18 and searchRadius units away.
     */
    public static GameObject nearestInterest(GameObject terminal, List<GameObject> worldObjects) {
        if (terminal == null || worldObjects == null || worldObjects.isEmpty()) {
            return null;
        }

        GameObject best = null;
        float bestScore = Float.MAX_VALUE;

        for (GameObject object : worldObjects) {
            if (!isSignalCandidate(terminal, object)) {
                continue;
            }
            float dx = object.x - terminal.x;
            // Distance is measured to the object's vertical centre but from the terminal's own y,
            // the same point TerminalInteraction later uses for the marker.
            float dy = (object.y + object.height * 0.5f) - terminal.y;
            float distanceSq = dx * dx + dy * dy;
            // Objects closer than 18 units are skipped as well as those past searchRadius, so
            // something right beside the terminal is never chosen.
            if (distanceSq < 18f * 18f || distanceSq > searchRadius * searchRadius) {
                continue;
            }

            int priority = interestWeight(object);
            // Each weight point is worth 2800 squared units. An unopened chest (weight 4) at 100
            // units scores 10000 - 11200 = -1200 and beats a workbench (weight 1) at 60 units,
            // which scores 3600 - 2800 = 800.
            float score = distanceSq - priority * 2800f;
            // Strict comparison keeps the earlier list entry on a tie.
            if (score < bestScore) {
                bestScore = score;
                best = object;
            }
        }
        return best;
    }

    public static String signalLabel(GameObject object) {
        if (object == null || object.kind == null) {
            return "UNKNOWN SIGNAL";
        }
        switch (object.kind) {
            case LOOT_CHEST:
                return "SUPPLY CACHE";
            case VEHICLE:
                return "VEHICLE SIGNAL";
            case ADVANCED_WORKBENCH:
                return "ADVANCED WORKSHOP";
            case WORKBENCH:
            case AMMO_PRESS:
            case ANVIL:
            case FURNACE:
                return "WORKSHOP";
            case PUZZLE_DOOR:
                return "SECURITY CHAMBER";
            default:
                return "POINT OF INTEREST";
        }
    }

    /**
     * Chests and puzzle doors qualify only while unopened, and vehicles and the workshop kinds
     * always qualify. The terminal itself and every other kind are excluded.
     */
    private static boolean isSignalCandidate(GameObject terminal, GameObject object) {
        if (object == null || object == terminal || object.kind == null) {
            return false;
        }
        switch (object.kind) {
            case LOOT_CHEST:
                return !object.opened;
            case PUZZLE_DOOR:
                return !object.opened;
            case VEHICLE:
            case WORKBENCH:
            case ADVANCED_WORKBENCH:
            case AMMO_PRESS:
            case ANVIL:
            case FURNACE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Called only after isSignalCandidate; a higher weight lets a farther object beat a nearer one
     * in nearestInterest's score.
     */
    private static int interestWeight(GameObject object) {
        switch (object.kind) {
            case LOOT_CHEST:
                return 4;
            case PUZZLE_DOOR:
                return 5;
            case VEHICLE:
                return 3;
            case ADVANCED_WORKBENCH:
                return 2;
            case WORKBENCH:
            case AMMO_PRESS:
            case ANVIL:
            case FURNACE:
            default:
                return 1;
        }
    }

    /**
     * Immutable title and body pair returned by archiveFor.
     */
    public static final class ArchiveEntry {
        public final String title;
        public final String body;

        ArchiveEntry(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }
}
