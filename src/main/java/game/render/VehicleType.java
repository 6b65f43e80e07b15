/*
 * Five vehicle kinds; VehicleUpdater gives submarine pods, microcraft and hover tanks their own
 * motion.
 */
package game.render;

public enum VehicleType {
    MICROCRAFT, HOVER_TANK, SUBMARINE_POD, EARTHDRILL, MECH
}
