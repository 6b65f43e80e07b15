/*
 * Lists eleven perk constants; their ordinals follow this declaration order.
 */
package game.render;

public enum Perk {
  DEBUG,
  SCAVENGER,
  ENGINEER,
  DEMOLITION,
  MEDIC,
  MARKSMAN,
  BREACHER,
  MINER,
  STEALTH,
  PYRO,
  RICH_START
}
