/*
 * Immutable single-value holder; the distance is stored as given, with no range check.
 */
package game.render;

/**
 * A unit's stand-off stance: how far from its target it likes to stay while chasing.
 * MovementUpdater gets it from MovementCallbacks.getStanceProfile and hands it back to hasStance
 * and preferredDistance.
 */
public final class StanceProfile {
    public final float preferredDistance;

    public StanceProfile(float preferredDistance) {
        this.preferredDistance = preferredDistance;
    }
}
