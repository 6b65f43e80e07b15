/*
 * Maps a trap kind to the positional explosion sounds played at its location, routing every sound
 * through a caller-supplied player.
 */
package game.render;

public final class ExplosionSounds {
    private ExplosionSounds() {
    }

    public static void playExplosion(TrapKind kind, float x, float y, SoundPlayer sounds) {
        // A null kind plays nothing.
        if (kind == null) {
            return;
        }
        switch (kind) {
            case LANDMINE:
                sounds.play("explosion_mine_landmine", x, y);
                break;
            case CLAYMORE:
                sounds.play("explosion_mine_claymore", x, y);
                break;
            case TRIPWIRE:
                sounds.play("explosion_mine_tripwire", x, y);
                break;
            case ELECTRIC:
                // Electric traps layer a low-pass-filtered arc over the generic mine blast at
                // strength 0.84.
                sounds.play("explosion_mine", x, y);
                sounds.playLayered("electric_arc", x, y, true, 0.84f);
                break;
            case DYNAMITE:
                sounds.play("explosion_grenade", x, y);
                break;
            case C4:
                sounds.play("explosion_launcher", x, y);
                break;
            case HEAVY_CHARGE:
                // Heavy charges share the launcher blast with C4 and add a filtered mine layer at
                // strength 0.82.
                sounds.play("explosion_launcher", x, y);
                sounds.playLayered("explosion_mine", x, y, true, 0.82f);
                break;
            // Any kind not matched above falls back to the generic mine sound.
            default:
                sounds.play("explosion_mine", x, y);
                break;
        }
    }

    public interface SoundPlayer {
        void play(String key, float x, float y);

        void playLayered(String layerKey, float x, float y, boolean lowpassFilter, float lowpassStrength);
    }
}
