/*
 * Parses one console line into whitespace-separated tokens and routes it by its lower-cased first
 * token. Some commands are handled here against the CommandHost (help, heal, kill, save, load,
 * clear, fog, freecam); the rest pass the full token array on to a host method or to
 * RuntimeCommand. Every outcome is reported back through host.print, and the dispatcher keeps no
 * state between calls. Host methods that may find no player signal that with a negative return,
 * which the dispatcher turns into a message.
 */
package game.render;

import java.util.Locale;

/**
 * Command dispatcher for the in-game debug console. The caller implements the
 * {@link CommandHost} callback that performs the actual work.
 */
public final class CommandDispatcher {
  /**
   * Callback surface the dispatcher drives. The int-returning player actions use a negative value
   * to mean no player. The give, tp, tpbiome and spawn methods receive the raw token array, with
   * the command word still at index 0.
   */
  public interface CommandHost {
    void print(String message);
    /** Returns healed HP or -1 when no player available. */
    int healPlayer();
    /** Returns previous HP or -1 when no player available. */
    int killPlayer();
    void saveGame();
    void loadGame();
    boolean isFreecamLocked();
    boolean isFogOn();
    void setFog(boolean on);
    boolean isFreecamOn();
    void setFreecam(boolean on);
    void clearConsoleOutput();
    /** Returns cleared slot count or -1 when no player available. */
    int clearInventory();
    /** Returns cleared slot count or -1 when no player available. */
    int clearHotbar();
    float getRuntime();
    void setRuntime(float seconds);
    void giveItems(String[] parts);
    void teleportPlayer(String[] parts);
    void teleportBiome(String[] parts);
    void spawnEntities(String[] parts);
  }

  private CommandDispatcher() {}

  public static void dispatch(String command, CommandHost host) {
    if (command == null) return;
    // Trimming first means runs of blanks inside the line never produce empty tokens. A blank line
    // still splits into one empty token, so it reaches the default branch as an unknown command.
    String[] parts = command.trim().split("\\s+");
    if (parts.length == 0) return;

    // Only the command word is lower-cased here; arguments keep their case, and each handler
    // normalizes them itself.
    String cmd = parts[0].toLowerCase(Locale.ROOT);
    switch (cmd) {
      case "help":
        host.print("Commands: help, clear, heal, kill, save, load");
        host.print("          fog [on|off|toggle], freecam [on|off|toggle]");
        host.print("          give <ITEM> [amount], give [all] <weapons|tools|grenades> [amount]");
        host.print("          tp <x> <y>");
        host.print("          tpbiome <BIOME> <right|left>");
        host.print("          clear [inv|hotbar]");
        host.print("          runtime <minutes>");
        host.print("          spawn npc [type] [count] [x y]");
        host.print("          spawn furnace|ammopress|anvil|workbench|advworkbench [x y]");
        host.print("          spawn container [body] [fill] [x y]");
        return;
      case "clear":
        clearConsole(parts, host);
        return;
      case "heal":
        {
          int healed = host.healPlayer();
          if (healed < 0) {
            host.print("No player available.");
            return;
          }
          host.print("Healed +" + healed + " HP.");
          return;
        }
      case "kill":
        {
          int prevHp = host.killPlayer();
          if (prevHp < 0) {
            host.print("No player available.");
            return;
          }
          // Zero is the previous HP, so a player already at 0 HP is reported as dead rather than
          // killed.
          if (prevHp == 0) {
            host.print("Player already dead.");
            return;
          }
          host.print("Killed player.");
          return;
        }
      case "save":
        host.saveGame();
        host.print("Saved.");
        return;
      case "load":
        host.loadGame();
        host.print("Loaded.");
        return;
      case "fog":
        fogCommand(parts, host);
        return;
      case "freecam":
        freecamCommand(parts, host);
        return;
      case "give":
        host.giveItems(parts);
        return;
      case "tp":
        host.teleportPlayer(parts);
        return;
      case "tpbiome":
      case "biometp":
        host.teleportBiome(parts);
        return;
      case "spawn":
        host.spawnEntities(parts);
        return;
      case "runtime":
      case "playtime":
        // RuntimeCommand takes its own context type, so an anonymous adapter forwards its reply
        // and runtime get/set calls to the host; "playtime" is an alias.
        RuntimeCommand.setRuntime(
            parts,
            new RuntimeCommand.RuntimeContext() {
              @Override
              public void reply(String message) {
                host.print(message);
              }

              @Override
              public float getRuntimeSeconds() {
                return host.getRuntime();
              }

              @Override
              public void setRuntimeSeconds(float seconds) {
                host.setRuntime(seconds);
              }
            });
        return;
      default:
        host.print("Unknown command: " + cmd);
        return;
    }
  }

  /**
   * With no argument this clears the console text. With inv or inventory it clears inventory slots
   * only, and with hotbar it clears only the hotbar; each reports the slot count returned by the
   * host.
   */
  private static void clearConsole(String[] parts, CommandHost host) {
    if (parts == null || parts.length < 2) {
      host.clearConsoleOutput();
      host.print("Console cleared.");
      return;
    }
    String scope = parts[1] == null ? "" : parts[1].trim().toLowerCase(Locale.ROOT);
    switch (scope) {
      case "inv":
      case "inventory":
        {
          int cleared = host.clearInventory();
          if (cleared < 0) {
            host.print("No player available.");
            return;
          }
          host.print("Inventory cleared (without hotbar): " + cleared + " slots.");
          return;
        }
      case "hotbar":
        {
          int cleared = host.clearHotbar();
          if (cleared < 0) {
            host.print("No player available.");
            return;
          }
          host.print("Hotbar cleared (without inventory): " + cleared + " slots.");
          return;
        }
      default:
        host.print("Usage: clear [inv|hotbar]");
        return;
    }
  }

  private static void fogCommand(String[] parts, CommandHost host) {
    // A missing argument or the word toggle, in any case, flips the current state. The printed
    // state is read back from the host after setting it, so it shows what the host actually
    // applied.
    if (parts.length < 2 || "toggle".equalsIgnoreCase(parts[1])) {
      host.setFog(!host.isFogOn());
      host.print("Fog of war: " + onOff(host.isFogOn()));
      return;
    }
    Boolean value = parseToggle(parts[1]);
    if (value == null) {
      host.print("Usage: fog [on|off|toggle]");
      return;
    }
    host.setFog(value.booleanValue());
    host.print("Fog of war: " + onOff(host.isFogOn()));
  }

  private static void freecamCommand(String[] parts, CommandHost host) {
    // Installer builds keep the free camera disabled.
    if (host.isFreecamLocked()) {
      host.print("Free camera is disabled in installer build.");
      // While the camera is locked it is switched off on every call, whatever the argument, so an
      // on request cannot leave it enabled.
      host.setFreecam(false);
      return;
    }
    if (parts.length < 2 || "toggle".equalsIgnoreCase(parts[1])) {
      host.setFreecam(!host.isFreecamOn());
      host.print("Free camera: " + onOff(host.isFreecamOn()));
      return;
    }
    Boolean value = parseToggle(parts[1]);
    if (value == null) {
      host.print("Usage: freecam [on|off|toggle]");
      return;
    }
    host.setFreecam(value.booleanValue());
    host.print("Free camera: " + onOff(host.isFreecamOn()));
  }

  /** Parse an on/off word into a Boolean; returns null for unrecognised tokens. */
  private static Boolean parseToggle(String raw) {
    // Matching ignores case and surrounding blanks, so " YES " gives TRUE, while "2" gives null,
    // which callers turn into a usage message.
    if (raw == null) return null;
    switch (raw.trim().toLowerCase(Locale.ROOT)) {
      case "on":
      case "true":
      case "1":
      case "yes":
        return Boolean.TRUE;
      case "off":
      case "false":
      case "0":
      case "no":
        return Boolean.FALSE;
      default:
        return null;
    }
  }

  private static String onOff(boolean v) {
    return v ? "ON" : "OFF";
  }
}
