package game.render;

import java.util.Locale;

/**
 * {@code tpbiome <BIOME> <right|left>} — scan the world horizontally, cell by cell, for the next
 * x whose biome id matches the requested id, then teleport the player to that x coordinate.
 */
public final class BiomeTeleport {
  /** Hard cap on horizontal scan distance to keep a single console command bounded. */
  private static final int MAX_SCAN_CELLS = 200_000;

  private BiomeTeleport() {}

  /** Host bridge that exposes only the world queries this command actually needs. */
  public interface BiomeTeleportHost {
    boolean isWorldReady();
    boolean hasPlayer();
    int playerX();
    String biomeAt(int x);
    int surfaceYAt(int x);
    void teleportTo(float x, float groundY);
    void reply(String text);
  }

  public static void teleportToBiome(String[] parts, BiomeTeleportHost ctx) {
    if (!ctx.isWorldReady()) {
      ctx.reply("World not ready.");
      return;
    }
    if (!ctx.hasPlayer()) {
      ctx.reply("No player available.");
      return;
    }
    // parts[0] is the command word, so two arguments are required.
    if (parts == null || parts.length < 3) {
      printUsage(ctx);
      return;
    }
    String firstArg = normalizeName(parts[1]);
    String secondArg = normalizeName(parts[2]);
    // The second argument is tried as a direction first. If it is not one, the first must be, and
    // the other is taken as the biome.
    int dir = parseDirection(secondArg);
    String biomeReq = firstArg;
    if (dir == 0) {
      dir = parseDirection(firstArg);
      biomeReq = secondArg;
    }
    if (dir == 0) {
      printUsage(ctx);
      return;
    }
    // Dashes or spaces become underscores and case is ignored, so "red-canyon" matches RED_CANYON.
    String target = toBiomeId(biomeReq);
    if (target.isEmpty()) {
      printUsage(ctx);
      return;
    }
    int px = ctx.playerX();
    int step = dir;
    // Sentinel for "not found". The scan starts at i = 1, so the player's own cell is never a hit.
    int hit = Integer.MIN_VALUE;
    for (int i = 1; i <= MAX_SCAN_CELLS; i++) {
      int wx = px + i * step;
      // Host biome names are normalised the same way before comparing.
      String bid = toBiomeId(ctx.biomeAt(wx));
      if (target.equals(bid)) {
        hit = wx;
        break;
      }
    }
    if (hit == Integer.MIN_VALUE) {
      ctx.reply(
          "Biome not found: "
              + target
              + " ("
              + directionName(step)
              + ", max "
              + MAX_SCAN_CELLS
              + " cells).");
      return;
    }
    float groundY = ctx.surfaceYAt(hit);
    // The player is placed 1.02 above the reported surface height.
    ctx.teleportTo(hit, groundY + 1.02f);
    ctx.reply(
        "Teleported to "
            + target
            + " at x="
            + hit
            + " ("
            + Math.abs(hit - px)
            + " cells "
            + directionName(step)
            + ").");
  }

  private static void printUsage(BiomeTeleportHost ctx) {
    ctx.reply("Usage: tpbiome <BIOME> <right|left>");
    ctx.reply("   or: tpbiome <right|left> <BIOME>");
  }

  private static String normalizeName(String raw) {
    if (raw == null) return "";
    return raw.trim().toLowerCase(Locale.ROOT);
  }

  /** Normalize a biome id to upper case with underscores ({@code "volcanic"} → {@code "VOLCANIC"}). */
  private static String toBiomeId(String raw) {
    if (raw == null) return "";
    return raw.trim().replace('-', '_').replace(' ', '_').toUpperCase(Locale.ROOT);
  }

  private static int parseDirection(String raw) {
    if (raw == null) return 0;
    switch (raw.trim().toLowerCase(Locale.ROOT)) {
      case "left":
      case "l":
      case "prev":
      case "previous":
      case "p":
      case "west":
      case "<":
        return -1;
      case "right":
      case "r":
      case "next":
      case "n":
      case "east":
      case ">":
        return 1;
      default:
        return 0;
    }
  }

  private static String directionName(int dir) {
    // Zero reports as right; dir is only ever -1 or 1 here.
    return dir >= 0 ? "right" : "left";
  }
}
