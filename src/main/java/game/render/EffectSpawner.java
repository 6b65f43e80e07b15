/*
 * Fans one weapon effect out to up to three optional callbacks: an object spawner, a typed spawner
 * and a sound player. Nothing runs without a spec, and each null callback is skipped.
 */
package game.render;

public final class EffectSpawner {
    private EffectSpawner() {
    }

    @FunctionalInterface
    public interface ObjectSpawner {
        void spawn(float x, float y, float dirX, float dirY, Object o);
    }

    @FunctionalInterface
    public interface TypedSpawner {
        void spawn(float x, float y, float dirX, float dirY, WeaponType t);
    }

    @FunctionalInterface
    public interface SoundPlayer {
        void play(String name, float x, float y);
    }

    public static void spawnEffects(WeaponSpec spec, String flyAudio, WeaponType type, float x, float y, float dx, float dy,
                                    ObjectSpawner objectSpawner, TypedSpawner typedSpawner, SoundPlayer sound) {
        if (spec == null) return;
        if (objectSpawner != null) {
            // Spawns 0.6 of the direction vector ahead; from (10, 4) with direction (1, 0) that is
            // (10.6, 4), with the spec passed as the object.
            objectSpawner.spawn(x + dx * 0.6f, y + dy * 0.6f, dx, dy, spec);
        }
        if (typedSpawner != null) {
            typedSpawner.spawn(x, y, dx, dy, type);
        }
        // Sound plays only for a non-null, non-empty audio name.
        if (sound != null && flyAudio != null && !flyAudio.isEmpty()) {
            sound.play(flyAudio, x, y);
        }
    }
}
