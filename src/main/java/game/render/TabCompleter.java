/*
 * Completes the last whitespace-delimited token of a console line from fixed or caller-supplied
 * word lists, chosen by the command word and argument position. A fresh press gathers matching
 * candidates into a CompletionState and writes the first one. Further presses with the same
 * preceding text step through those candidates in order, wrapping around. reset returns the state
 * to its empty form, which also happens when a fresh press finds nothing.
 */
package game.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static command line tab completion. This class computes and cycles through candidates for
 * console input.
 */
public final class TabCompleter {
  /** Mutable completion session state reused across tab presses. */
  public static final class CompletionState {
    /**
     * Preceding text, with its trailing blank, from the last fresh completion; a later press
     * continues the cycle only while this still matches.
     */
    public String lastText = "";
    public String lastCommand = null;
    public int lastArgCount = -1;
    /**
     * -1 marks no active cycle; otherwise this is an index into candidates.
     */
    public int cycleIndex = -1;
    public final List<String> candidates = new ArrayList<String>();
  }

  private static final String[] DIRECTIONS = {"right", "left", "next", "prev"};
  private static final String[] BIOMES =
      {
        "DESERT",
        "PLAINS",
        "FOREST",
        "JUNGLE",
        "JUNGLE_CANOPY",
        "SAVANNA",
        "SWAMP",
        "MARSH",
        "WATER",
        "FROZEN_LAKE",
        "ROCKY_LIGHT",
        "ROCKY",
        "FROZEN",
        "VOLCANIC",
        "ASHLAND",
        "SALT_FLATS",
        "RED_CANYON",
        "CRYSTAL_CAVERNS",
        "TOXIC",
        "INDUSTRIAL_RUINS"
      };

  private TabCompleter() {}

  /** Reset completion cycling. */
  public static void reset(CompletionState state) {
    if (state == null) return;
    state.lastText = "";
    state.lastCommand = null;
    state.lastArgCount = -1;
    state.cycleIndex = -1;
    state.candidates.clear();
  }

  /**
   * Apply a completion candidate to {@code line}. Re-uses {@code state} across presses for cycling
   * through multiple matches.
   */
  public static void complete(
      StringBuilder line,
      CompletionState state,
      String[] allCommands,
      String[] clearTargets,
      String[] toggleValues,
      String[] itemNames,
      String[] spawnTargets,
      String[] npcTypes) {
    if (line == null || state == null) return;
    String text = line.toString();
    int tokenStart = text.length();
    // Walks back from the end over non-blank characters. For "tpbiome vo" the token is "vo", the
    // base is "tpbiome " and argCount is 1.
    while (tokenStart > 0 && !Character.isWhitespace(text.charAt(tokenStart - 1))) {
      tokenStart--;
    }
    String base = text.substring(0, tokenStart);
    String token = text.substring(tokenStart);
    String trimmed = base.trim();
    String[] parts = trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
    int argCount = parts.length;
    String cmd = argCount > 0 ? parts[0].toLowerCase(Locale.ROOT) : null;

    // A repeat press is recognised by unchanged base text, argument count and command. The token
    // itself is ignored, because the previous press replaced it with a candidate.
    boolean continueCycle =
        state.cycleIndex >= 0
            && !state.candidates.isEmpty()
            && argCount == state.lastArgCount
            && base.equals(state.lastText)
            && ((cmd == null && state.lastCommand == null)
                || (cmd != null && cmd.equals(state.lastCommand)));

    if (continueCycle) {
      // With three candidates, the index goes 0, 1, 2, 0.
      state.cycleIndex = (state.cycleIndex + 1) % state.candidates.size();
    } else {
      List<String> res =
          collectSuggestions(
              token,
              argCount,
              cmd,
              parts,
              allCommands,
              clearTargets,
              toggleValues,
              itemNames,
              spawnTargets,
              npcTypes);
      if (res.isEmpty()) {
        reset(state);
        return;
      }
      state.candidates.clear();
      state.candidates.addAll(res);
      state.cycleIndex = 0;
      state.lastText = base;
      state.lastCommand = cmd;
      state.lastArgCount = argCount;
    }

    String candidate = state.candidates.get(state.cycleIndex);
    // Everything after the base is replaced, so the candidate overwrites whatever partial token
    // was typed.
    line.setLength(0);
    line.append(base).append(candidate);
  }

  // ---------- Internal helpers ----------

  private static List<String> collectSuggestions(
      String token,
      int argCount,
      String cmd,
      String[] parts,
      String[] allCommands,
      String[] clearTargets,
      String[] toggleValues,
      String[] itemNames,
      String[] spawnTargets,
      String[] npcTypes) {
    List<String> res = new ArrayList<String>();
    if (argCount == 0) {
      addMatching(allCommands, token, res);
      return res;
    }
    if (argCount == 1) {
      if ("clear".equals(cmd)) {
        addMatching(clearTargets, token, res);
        return res;
      }
      if ("fog".equals(cmd) || "freecam".equals(cmd)) {
        addMatching(toggleValues, token, res);
        return res;
      }
      if ("give".equals(cmd)) {
        addMatching(itemNames, token, res);
        // Item enum names are also offered, matched against the token after dashes become
        // underscores and it is upper-cased; "iron-s" matches names starting with IRON_S.
        String pfx = token == null ? "" : token.replace('-', '_').toUpperCase(Locale.ROOT);
        for (Item it : Item.values()) {
          if (pfx.isEmpty() || it.name().startsWith(pfx)) res.add(it.name());
        }
        return res;
      }
      if ("spawn".equals(cmd)) {
        addMatching(spawnTargets, token, res);
        return res;
      }
      if ("tpbiome".equals(cmd) || "biometp".equals(cmd)) {
        // The first tpbiome argument may be either a biome or a direction, so both lists are
        // offered, biomes first.
        addMatching(BIOMES, token, res);
        addMatching(DIRECTIONS, token, res);
        return res;
      }
    }
    if (argCount == 2 && "give".equals(cmd) && parts.length > 1) {
      String scope = parts[1] == null ? "" : parts[1].trim().toLowerCase(Locale.ROOT);
      // Both all and alle select the category words for the second give argument.
      if ("all".equals(scope) || "alle".equals(scope)) {
        addMatching(new String[] {"weapons", "tools", "grenades"}, token, res);
        return res;
      }
    }
    if (argCount == 2 && "spawn".equals(cmd) && parts.length > 1) {
      String scope = parts[1] == null ? "" : parts[1].trim().toLowerCase(Locale.ROOT);
      if ("npc".equals(scope)) {
        addMatching(npcTypes, token, res);
        return res;
      }
      if ("container".equals(scope)) {
        addMatching(new String[] {"canister", "barrel", "tank", "bottle"}, token, res);
        return res;
      }
    }
    if (argCount == 2 && ("tpbiome".equals(cmd) || "biometp".equals(cmd))) {
      final String a0 = parts.length > 1 ? parts[1] : "";
      String arg = a0 == null ? "" : a0.trim().toLowerCase(Locale.ROOT);
      // If the first argument is one of these four direction words, the second must be a biome;
      // otherwise directions are offered.
      if ("left".equals(arg) || "right".equals(arg) || "next".equals(arg) || "prev".equals(arg)) {
        addMatching(BIOMES, token, res);
      } else {
        addMatching(DIRECTIONS, token, res);
      }
      return res;
    }
    return res;
  }

  private static void addMatching(String[] options, String prefix, List<String> out) {
    if (options == null) return;
    // Matching is a case-insensitive prefix test, and an empty token matches every option; null
    // arrays and null entries are skipped.
    String pfx = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
    for (String opt : options) {
      if (opt == null) continue;
      if (pfx.isEmpty() || opt.toLowerCase(Locale.ROOT).startsWith(pfx)) out.add(opt);
    }
  }
}
