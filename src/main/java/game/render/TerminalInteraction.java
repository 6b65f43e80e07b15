/*
 * Resolves one attempt to use a data terminal and reports the outcome as an AccessResult plus text
 * written into the supplied TerminalMessage. The archive type comes from the terminal's depth. An
 * opened terminal is only re-read; an unopened one first consumes the matching keycard, then
 * grants one reward by type (fog reveal, recipe, lore entry or a timed point-of-interest marker)
 * and is marked opened. Effects on the wider game go only through the KeyConsumer, FogRevealer and
 * RecipeCollector callbacks, so the class holds no state of its own.
 */
package game.render;

import java.util.List;
import java.util.Map;

/** Handles all gameplay logic behind opening a color-coded data terminal. */
public final class TerminalInteraction {
    private TerminalInteraction() {
    }

    public static AccessResult accessTerminal(
            GameObject terminal,
            List<GameObject> worldObjects,
            Map<Item, Inventory.Recipe> recipeCosts,
            TerminalMessage message,
            KeyConsumer keyConsumer,
            FogRevealer fogRevealer,
            RecipeCollector recipeCollector) {
        // With no terminal or no message there is nowhere to report, so nothing is consumed or
        // changed.
        if (terminal == null || message == null) {
            return AccessResult.INVALID;
        }

        // For example, depth 6 gives index 2, the incident archive; the same index selects the
        // keycard below.
        int archiveIndex = ArchiveData.wrapIndex(terminal.depth);
        // An opened terminal never asks for another keycard or grants another reward.
        if (terminal.opened) {
            showStatus(terminal, message, archiveIndex);
            return AccessResult.REVIEWED;
        }

        Item requiredKeycard = KeycardSelector.keycardFor(archiveIndex);
        // A missing consumer counts as a refusal. On denial the terminal stays unopened, so the
        // player can retry once they hold the card.
        if (keyConsumer == null || !keyConsumer.consume(requiredKeycard)) {
            message.show(
                    "ACCESS DENIED",
                    requiredKeycard.getDisplayName().toUpperCase() + " REQUIRED",
                    "This archive is protected by a color-coded security lock. Find the matching keycard in a loot chest.",
                    "TERMINAL REMAINS LOCKED."
            );
            return AccessResult.ACCESS_DENIED;
        }

        switch (archiveIndex) {
            case 0 -> {
                // A null revealer skips the reveal, but the keycard is already spent and the
                // terminal is still marked opened.
                if (fogRevealer != null) {
                    // The centre is the terminal's vertical middle, rounded to whole units, and
                    // the radius is 46.
                    fogRevealer.reveal(
                            Math.round(terminal.x),
                            Math.round(terminal.y + terminal.height * 0.5f),
                            46
                    );
                }
                message.show(
                        ArchiveData.archiveName(archiveIndex),
                        "LOCAL SURVEY MERGED",
                        "A surviving terrain survey has been synchronized with your exploration map.",
                        "MAP FRAGMENT: nearby fog permanently revealed."
                );
            }
            case 1 -> {
                // The recipe is seeded by the terminal id among items that have a recipe entry, so
                // it is fixed for each terminal.
                Item unlockedRecipe = ArchiveData.pickKeycardFor(terminal, recipeCosts);
                // Stays false when no item is picked, the recipe lookup is null, the collector is
                // missing or the collector declines; each of these cases shows the capacity
                // footer.
                boolean added = false;
                if (unlockedRecipe != null && recipeCosts != null) {
                    Inventory.Recipe target = recipeCosts.get(unlockedRecipe);
                    if (target != null && recipeCollector != null) {
                        added = recipeCollector.add(unlockedRecipe, target);
                    }
                }
                String title = unlockedRecipe == null
                        ? "NO VALID BLUEPRINT"
                        : unlockedRecipe.getDisplayName().toUpperCase();
                message.show(
                        ArchiveData.archiveName(archiveIndex),
                        title,
                        "The fabrication record contains a complete component manifest and compatible station profile.",
                        added
                                ? "RECIPE DATA: added to the material list."
                                : "RECIPE DATA: archive read; material-list entry was already at capacity."
                );
            }
            case 2 -> {
                // The type comes from depth but the lore text comes from the id, so two incident
                // terminals at one depth can show different entries.
                ArchiveData.ArchiveEntry entry = ArchiveData.archiveFor(terminal);
                message.show(
                        ArchiveData.archiveName(archiveIndex),
                        entry.title,
                        entry.body,
                        "ARCHIVE ENTRY RECOVERED."
                );
            }
            // Reached only for index 3, the survey beacon.
            default -> {
                GameObject interest = ArchiveData.nearestInterest(terminal, worldObjects);
                if (interest != null) {
                    String markerLabel = ArchiveData.signalLabel(interest);
                    // The marker sits at the object's vertical centre, the same point
                    // nearestInterest measured to.
                    message.showMarker(
                            interest.x,
                            interest.y + interest.height * 0.5f,
                            markerLabel,
                            180f
                    );
                    message.show(
                            ArchiveData.archiveName(archiveIndex),
                            markerLabel,
                            "A weak local transponder was isolated and triangulated from the terminal's survey records.",
                            "SIGNAL MARKER: visible on the minimap for 3 minutes."
                    );
                } else {
                    message.show(
                            ArchiveData.archiveName(archiveIndex),
                            "NO SIGNAL LOCK",
                            "No intact point-of-interest transponder was found inside the current survey radius.",
                            "The archive has been read, but no temporary marker was created."
                    );
                }
            }
        }

        // Set after every reward branch, including no signal lock and a declined recipe, so the
        // terminal counts as used either way.
        terminal.opened = true;
        return AccessResult.ACCESSED;
    }

    /**
     * Incident archives replay their lore entry; every other type only reports that its reward is
     * spent.
     */
    private static void showStatus(GameObject terminal, TerminalMessage message, int archiveIndex) {
        if (archiveIndex == 2) {
            ArchiveData.ArchiveEntry entry = ArchiveData.archiveFor(terminal);
            message.show(
                    ArchiveData.archiveName(archiveIndex),
                    entry.title,
                    entry.body,
                    "ARCHIVE ALREADY RECOVERED."
            );
            return;
        }
        message.show(
                ArchiveData.archiveName(archiveIndex),
                "ARCHIVE DEPLETED",
                "This terminal's usable data has already been transferred. The local copy remains accessible for verification.",
                "NO ADDITIONAL REWARD AVAILABLE."
        );
    }

    @FunctionalInterface
    public interface KeyConsumer {
        /**
         * Returning false leaves access denied and the terminal locked.
         */
        boolean consume(Item requiredKeycard);
    }

    @FunctionalInterface
    public interface FogRevealer {
        void reveal(int centerX, int centerY, int radius);
    }

    @FunctionalInterface
    public interface RecipeCollector {
        /**
         * Returns whether the recipe was stored, which selects the footer text.
         */
        boolean add(Item recipe, Inventory.Recipe target);
    }

    /**
     * ACCESSED after a reward, ACCESS_DENIED when the keycard was refused, REVIEWED for an already
     * opened terminal, and INVALID for a null terminal or message.
     */
    public enum AccessResult {
        ACCESSED,
        ACCESS_DENIED,
        REVIEWED,
        INVALID
    }
}
