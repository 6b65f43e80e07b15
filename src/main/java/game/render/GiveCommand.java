/*
 * Handles the give console command through a GiveContext that supplies the player check, item
 * lookup, inventory insertion and reply output. execute first reads the first argument, or the one
 * after "all"/"alle", as a category. If that works, every matching Item is granted, plus ammo for
 * weapons; otherwise the argument is looked up as a single item. Amounts below 1 are raised to 1,
 * and each path replies with the count added, taking addItem's return as the number that did not
 * fit.
 */
package game.render;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Parses and executes player item grant/usage commands.
 */
public final class GiveCommand {

    /**
     * addItem returns how many of the requested amount were not added, and the replies subtract
     * that from the request.
     */
    public interface GiveContext {
        boolean hasPlayer();
        void reply(String line);
        Item findItem(String token);
        int addItem(Item item, int amount);
    }

    private GiveCommand() {
    }

    public static void execute(String[] args, GiveContext ctx) {
        if (!ctx.hasPlayer()) {
            ctx.reply("No player available.");
            return;
        }
        if (args == null || args.length < 2) {
            ctx.reply("Usage: give <ITEM_TYPE> [amount]");
            ctx.reply("       give [all] <weapons|tools|grenades> [amount]");
            return;
        }

        // first is lowercased only to test for the all keyword; parseCategory does its own
        // trimming and lowercasing.
        String first = args[1] == null ? "" : args[1].trim().toLowerCase(Locale.ROOT);
        int categoryStart = 2;
        ItemCategory category = parseCategory(args[1]);

        // The all prefix moves the category to args[2] and the amount to args[3]; without it,
        // "give weapons 2" reads the amount from args[2]. If args[2] is no category, category
        // becomes null and the single-item path runs with args[1].
        if ("all".equals(first) || "alle".equals(first)) {
            if (args.length < 3) {
                ctx.reply("Usage: give [all] <weapons|tools|grenades> [amount]");
                return;
            }
            category = parseCategory(args[2]);
            categoryStart = 3;
        }

        if (category != null) {
            int amount = 1;
            if (args.length > categoryStart) {
                try {
                    // Zero or negative amounts become 1; a non-integer ends the command with a
                    // reply and grants nothing.
                    amount = Math.max(1, Integer.parseInt(args[categoryStart]));
                } catch (NumberFormatException e) {
                    ctx.reply("Invalid amount: " + args[categoryStart]);
                    return;
                }
            }
            giveCategory(category, amount, ctx);
            return;
        }

        // Hyphens become underscores before lookup, so "shrapnel-grenade" is passed as
        // "shrapnel_grenade".
        Item item = ctx.findItem(args[1].replace('-', '_'));
        if (item == null) {
            ctx.reply("Unknown item: " + args[1]);
            return;
        }
        int amount = 1;
        if (args.length >= 3) {
            try {
                amount = Math.max(1, Integer.parseInt(args[2]));
            } catch (NumberFormatException e) {
                ctx.reply("Invalid amount: " + args[2]);
                return;
            }
        }
        int notAdded = ctx.addItem(item, amount);
        // Example: amount 5 with addItem returning 2 replies "Added 3x" plus the item name and "
        // (inv full)".
        int added = amount - notAdded;
        ctx.reply("Added " + added + "x " + item.name() + (notAdded > 0 ? " (inv full)" : ""));
    }

    private static ItemCategory parseCategory(String token) {
        if (token == null) return null;
        return switch (token.trim().toLowerCase(Locale.ROOT)) {
            case "weapons", "weapon", "waffen", "waffe" -> ItemCategory.WEAPON;
            case "tools", "tool", "werkzeuge", "werkzeug" -> ItemCategory.TOOL;
            case "grenades", "grenade", "granaten", "granate" -> ItemCategory.THROWABLE;
            default -> null;
        };
    }

    /**
     * Walks every Item value, skipping other categories and, for throwables, anything outside the
     * grenade list. Each kept item is requested copiesPerItem times. For weapons, the ammo items
     * go into a set, so ammo shared by several weapons is granted once per ammo type, not once per
     * weapon.
     */
    private static void giveCategory(ItemCategory category, int copiesPerItem, GiveContext ctx) {
        int itemCount = 0;
        int added = 0;
        int requested = 0;
        Set<Item> ammoTypes = category == ItemCategory.WEAPON ? new HashSet<>() : null;
        for (Item item : Item.values()) {
            if (item.category != category) continue;
            if (category == ItemCategory.THROWABLE && !isThrowableGrenade(item)) continue;
            itemCount++;
            requested += copiesPerItem;
            int notAdded = ctx.addItem(item, copiesPerItem);
            added += (copiesPerItem - notAdded);
            if (ammoTypes != null) {
                Item ammo = Item.findAmmoFor(item.action);
                if (ammo != null) ammoTypes.add(ammo);
            }
        }
        int ammoRequested = 0;
        int ammoAdded = 0;
        int ammoTypeCount = 0;
        if (ammoTypes != null && !ammoTypes.isEmpty()) {
            for (Item ammo : ammoTypes) {
                int ammoAmount = computeGiveAmount(ammo, copiesPerItem);
                ammoTypeCount++;
                ammoRequested += ammoAmount;
                int ammoNotAdded = ctx.addItem(ammo, ammoAmount);
                ammoAdded += (ammoAmount - ammoNotAdded);
            }
        }
        // Any category other than weapon or throwable is labelled "tools"; parseCategory only
        // yields these three.
        ctx.reply("Added " + added + "/" + requested + " items from " + itemCount + " "
                + (category == ItemCategory.WEAPON ? "weapons" : category == ItemCategory.THROWABLE ? "grenades" : "tools")
                + " types" + (added < requested ? " (inv full)" : ""));
        if (ammoTypeCount > 0) {
            ctx.reply("Ammo: +" + ammoAdded + "/" + ammoRequested + " from " + ammoTypeCount + " ammo types"
                    + (ammoAdded < ammoRequested ? " (inv full)" : ""));
        }
    }

    private static boolean isThrowableGrenade(Item item) {
        if (item == null || item.category != ItemCategory.THROWABLE) return false;
        return switch (item) {
            case GRENADE,
                 SHRAPNEL_GRENADE,
                 CLUSTER_GRENADE,
                 STUN_GRENADE,
                 THERMITE_GRENADE,
                 ELECTRIC_GRENADE,
                 ACID_GRENADE,
                 TEAR_GAS_GRENADE,
                 MUSTARD_GAS_GRENADE,
                 MOLOTOV,
                 SMOKE_BOMB,
                 GLOW_STICK,
                 DYNAMITE,
                 C4,
                 HEAVY_DEMOLITION_CHARGE -> true;
            default -> false;
        };
    }

    /**
     * Ammo per type is a base amount times the copy count, capped at the stack size. Example:
     * RIFLE_AMMO with 2 copies asks for 180, then min with stackSize. Unlisted items use stackSize
     * / 8, at least 1, so a stackSize of 64 gives 8.
     */
    private static int computeGiveAmount(Item item, int copiesPerItem) {
        if (item == null) return 0;
        int baseMag = switch (item) {
            case PISTOL_AMMO -> 60;
            case REVOLVER_AMMO -> 30;
            case RIFLE_AMMO -> 90;
            case SHOTGUN_SHELLS -> 24;
            case SNIPER_AMMO -> 24;
            case MINIGUN_BELT -> 180;
            case ROCKET_AMMO -> 8;
            case HOMING_ROCKET_AMMO -> 6;
            case LASER_CELLS -> 70;
            case FLAME_FUEL -> 90;
            case AIRSTRIKE_CHARGE -> 1;
            case RAIL_SLUGS -> 36;
            case GRENADE_ROUNDS -> 16;
            default -> Math.max(1, item.stackSize / 8);
        };
        // The max calls keep the amount at least 1 before the stack cap is applied.
        int perWeapon = Math.max(1, Math.max(1, copiesPerItem) * baseMag);
        return Math.min(item.stackSize, perWeapon);
    }
}
