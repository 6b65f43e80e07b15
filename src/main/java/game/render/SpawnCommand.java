/*
 * Dispatches spawn console commands by their second argument to NPC, structure or container
 * handlers, which parse optional counts and coordinates and call SpawnContext to do the spawning.
 * Without coordinates the point is the player position offset by +0.5 in x and +0.05 in y. An
 * explicit x gets +0.5, and y is used as given. Unknown subcommands and malformed arguments reply
 * with usage text instead of spawning.
 */
package game.render;

import com.badlogic.gdx.math.MathUtils;

import java.util.Locale;

/**
 * Parses and executes spawn commands against context callbacks.
 */
public final class SpawnCommand {

    public interface SpawnContext {
        boolean isWorldReady();
        void reply(String line);
        float getPlayerX();
        float getPlayerY();

        int spawnNpcs(String type, int count, float x, float y);
        boolean spawnAt(String token, float x, float y);
        boolean spawnContainerAt(String bodyToken, String contentsToken, float x, float y);
    }

    private SpawnCommand() {
    }

    public static void spawn(String[] args, SpawnContext ctx) {
        if (!ctx.isWorldReady()) {
            ctx.reply("World not ready.");
            return;
        }
        if (args == null || args.length < 2) {
            printSpawnUsage(ctx);
            return;
        }
        // The lowercased token is what spawnStructure passes on, so aliases like
        // "advanced-workbench" reach spawnAt unchanged.
        String type = args[1] == null ? "" : args[1].trim().toLowerCase(Locale.ROOT);
        switch (type) {
            case "npc" -> spawnNpc(args, ctx);
            case "furnace", "ammopress", "anvil", "workbench",
                 "advworkbench", "advancedworkbench", "advanced_workbench", "advanced-workbench" ->
                    spawnStructure(type, args, ctx);
            case "container" -> spawnContainer(args, ctx);
            default -> printSpawnUsage(ctx);
        }
    }

    /**
     * Arguments are read left to right through idx: an optional non-numeric type, an optional
     * integer count, then an optional x y pair, and anything left over is a usage error. Example:
     * "spawn npc 3 10 20" keeps type enemy, count 3, at (10.5, 20).
     */
    static void spawnNpc(String[] args, SpawnContext ctx) {
        // spawn npc [type] [count] [x y]
        // spawn npc [count] [x y]
        int idx = 2;
        String type = "enemy";
        // A number in this slot means the type was omitted, so "spawn npc 5" keeps enemy and reads
        // 5 as the count.
        if (idx < args.length && !isNumeric(args[idx])) {
            type = args[idx].trim().toLowerCase(Locale.ROOT);
            idx++;
        }
        if (!isNpcType(type)) {
            ctx.reply("Unknown npc type: " + type);
            ctx.reply("Types: enemy, friend, neutral, spider, shield, ninja, joker, mimic, boss, squad, heli, drone, trader, worker, scout, raider, brute, hermit, wanderer");
            return;
        }

        int count = 1;
        // isInteger allows only an optional minus and digits; parseInt can still overflow, which
        // is caught below. The count is clamped to 1..4 for squad and 1..24 otherwise, so "0"
        // becomes 1 and "100" becomes 24.
        if (idx < args.length && isInteger(args[idx])) {
            try {
                int maxCount = "squad".equals(type) ? 4 : 24;
                count = MathUtils.clamp(Integer.parseInt(args[idx]), 1, maxCount);
                idx++;
            } catch (NumberFormatException e) {
                ctx.reply("Invalid count: " + args[idx]);
                return;
            }
        }

        Float x = null;
        Float y = null;
        if (idx < args.length) {
            // Coordinates must come as a pair; a single trailing number, as in "spawn npc boss 2
            // 7", gives usage.
            if (idx + 1 < args.length && isFloat(args[idx]) && isFloat(args[idx + 1])) {
                try {
                    x = Float.parseFloat(args[idx]);
                    y = Float.parseFloat(args[idx + 1]);
                    idx += 2;
                } catch (NumberFormatException e) {
                    ctx.reply("Usage: spawn npc [type] [count] [x y]");
                    return;
                }
            } else {
                ctx.reply("Usage: spawn npc [type] [count] [x y]");
                return;
            }
        }
        if (idx < args.length) {
            ctx.reply("Usage: spawn npc [type] [count] [x y]");
            return;
        }

        int spawned = ctx.spawnNpcs(
                type,
                count,
                x != null ? x + 0.5f : ctx.getPlayerX() + 0.5f,
                y != null ? y : ctx.getPlayerY() + 0.05f
        );
        // The reply puts spawnNpcs's returned count against the requested count.
        if ("squad".equals(type)) {
            ctx.reply("Spawned " + spawned + "/" + count + " Boss Squad encounter(s).");
        } else {
            ctx.reply("Spawned " + spawned + "/" + count + " NPC(s): " + type + ".");
        }
    }

    /**
     * Accepts either nothing after the token or exactly two numbers; three arguments or a
     * non-number give usage.
     */
    static void spawnStructure(String structureToken, String[] args, SpawnContext ctx) {
        Float x = null;
        Float y = null;
        if (args.length > 2) {
            if (args.length == 4 && isFloat(args[2]) && isFloat(args[3])) {
                try {
                    x = Float.parseFloat(args[2]);
                    y = Float.parseFloat(args[3]);
                } catch (NumberFormatException e) {
                    ctx.reply("Usage: spawn " + structureToken + " [x y]");
                    return;
                }
            } else {
                ctx.reply("Usage: spawn " + structureToken + " [x y]");
                return;
            }
        }

        float spawnX = x != null ? x + 0.5f : ctx.getPlayerX() + 0.5f;
        float spawnY = y != null ? y : ctx.getPlayerY() + 0.05f;

        boolean ok = ctx.spawnAt(structureToken, spawnX, spawnY);

        if (ok) {
            // Taking the 0.5 back off reports x as typed: "spawn anvil 10 5" spawns at (10.5, 5)
            // and replies "10, 5". With player x 3.2, spawnX is 3.7 and the reply shows 3.
            ctx.reply("Spawned " + structureToken + " at " + Math.round(spawnX - 0.5f) + ", " + Math.round(spawnY) + ".");
        } else {
            ctx.reply("Spawn failed for " + structureToken + ".");
        }
    }

    /**
     * Coordinates are taken from the last two arguments, so body and fill may come in either order
     * before them. Example: "spawn container barrel water 4 9" gives a barrel filled with water at
     * (4.5, 9).
     */
    static void spawnContainer(String[] args, SpawnContext ctx) {
        int len = args.length;
        Float x = null;
        Float y = null;
        int tokenEnd = len;

        // Parse optional trailing coordinates: container x y
        if (len >= 4 && isFloat(args[len - 2]) && isFloat(args[len - 1])) {
            try {
                x = Float.parseFloat(args[len - 2]);
                y = Float.parseFloat(args[len - 1]);
                tokenEnd = len - 2;
            } catch (NumberFormatException e) {
                ctx.reply("Usage: spawn container [body] [fill] [x y]");
                ctx.reply("Bodies: canister, barrel, tank, bottle");
                return;
            }
        }

        String body = "canister";
        String contentsToken = null;
        // A token that names a body replaces the body, so the last one wins. The first other token
        // becomes the fill, and a second one is a usage error. Defaults are canister and a null
        // fill, reported as "default".
        for (int i = 2; i < tokenEnd; i++) {
            String token = args[i] == null ? "" : args[i].trim();
            if (token.isEmpty()) continue;
            String parsedBody = parseBody(token);
            if (parsedBody != null) {
                body = parsedBody;
                continue;
            }
            if (contentsToken != null) {
                ctx.reply("Usage: spawn container [body] [fill] [x y]");
                ctx.reply("Bodies: canister, barrel, tank, bottle");
                return;
            }
            contentsToken = token;
        }

        float spawnX = x != null ? x + 0.5f : ctx.getPlayerX() + 0.5f;
        float spawnY = y != null ? y : ctx.getPlayerY() + 0.05f;

        boolean ok = ctx.spawnContainerAt(body, contentsToken, spawnX, spawnY);

        if (ok) {
            ctx.reply("Spawned container (" + body
                    + ", fill=" + (contentsToken == null || contentsToken.isEmpty() ? "default" : contentsToken)
                    + ") at " + Math.round(spawnX - 0.5f) + ", " + Math.round(spawnY) + ".");
        } else {
            ctx.reply("Spawn failed for container.");
        }
    }

    static void printSpawnUsage(SpawnContext ctx) {
        ctx.reply("Usage: spawn npc [type] [count] [x y]");
        ctx.reply("       spawn furnace|ammopress|anvil|workbench|advworkbench [x y]");
        ctx.reply("       spawn container [body] [fill] [x y]");
        ctx.reply("       bodies: canister, barrel, tank, bottle");
    }

    private static String parseBody(String token) {
        if (token == null) return null;
        // Hyphens become underscores, so "gas-bottle" matches gas_bottle; the result is the
        // canonical body name, or null when the token is not a body.
        return switch (token.trim().toLowerCase(Locale.ROOT).replace('-', '_')) {
            case "canister", "kanister" -> "canister";
            case "barrel", "fass", "drum" -> "barrel";
            case "tank" -> "tank";
            case "bottle", "gas_bottle", "gasbottle", "gasflasche", "propane_bottle", "propanebottle" -> "bottle";
            default -> null;
        };
    }

    /**
     * Accepts more names than the usage reply lists, including aliases and "random"; the caller
     * has already lowercased the type.
     */
    private static boolean isNpcType(String type) {
        if (type == null) return false;
        return switch (type) {
            case "enemy", "friend", "ally", "neutral",
                 "spider", "shield", "ninja", "joker", "mimic", "burrower",
                 "demolitionist", "demolition", "demo", "hazmat", "sapper", "sapper_drone", "sapperdrone",
                 "incinerator",
                 "heavy", "heavy_gunner", "heavygunner",
                 "mercenary", "merc",
                 "boss", "squad",
                 "heli", "helicopter", "drone",
                 "trader", "worker", "scout", "raider", "brute", "hermit", "wanderer", "random" -> true;
            default -> false;
        };
    }

    /**
     * Only an optional leading minus followed by digits passes, so "-", "+5" and "1.0" fail.
     */
    private static boolean isInteger(String s) {
        if (s == null || s.isEmpty()) return false;
        int start = 0;
        if (s.charAt(0) == '-') start = 1;
        if (start >= s.length()) return false;
        for (int i = start; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) return false;
        }
        return true;
    }

    /**
     * Passes anything Float.parseFloat accepts, including "NaN", "Infinity", "1e3" and a trailing
     * type suffix such as "2f".
     */
    private static boolean isFloat(String s) {
        if (s == null || s.isEmpty()) return false;
        try {
            Float.parseFloat(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean isNumeric(String s) {
        return isInteger(s) || isFloat(s);
    }
}
