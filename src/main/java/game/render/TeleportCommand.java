/*
 * Handles "tp <x> <y>". Both coordinates are parsed before moveTo, so a bad y leaves the player in
 * place and prints usage. Arguments after y are ignored, and the reply rounds the coordinates, so
 * 3.6 shows as 4.
 */
package game.render;

/**
 * Parses and executes teleport commands.
 */
public final class TeleportCommand {

    public interface TeleportContext {
        boolean hasPlayer();
        void reply(String line);
        void moveTo(float x, float y);
    }

    private TeleportCommand() {
    }

    public static void teleport(String[] args, TeleportContext ctx) {
        if (!ctx.hasPlayer()) {
            ctx.reply("No player available.");
            return;
        }
        if (args == null || args.length < 3) {
            ctx.reply("Usage: tp <x> <y>");
            return;
        }
        try {
            float tx = Float.parseFloat(args[1]);
            float ty = Float.parseFloat(args[2]);
            ctx.moveTo(tx, ty);
            ctx.reply("Teleported to (" + Math.round(tx) + ", " + Math.round(ty) + ").");
        } catch (NumberFormatException e) {
            ctx.reply("Usage: tp <x> <y>");
        }
    }
}
