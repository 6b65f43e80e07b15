/*
 * Maps each projectile type to a sound id and plays it at the blast position through a
 * SoundPlayer. Several types share an id, and the electric grenade plays a second, pitched sound.
 * Any type without its own case gets the generic explosion, and a null type plays nothing.
 */
package game.render;

public final class SoundEffects {
    public interface SoundPlayer {
        void play(String id, float x, float y);
        void playWithPitch(String id, float x, float y, boolean spatial, float potency);
    }

    private SoundEffects() {
    }

    public static void playExplosion(ProjectileType type, float x, float y, SoundPlayer player) {
        if (type == null) return;
        switch (type) {
            case SHRAPNEL_GRENADE -> player.play("explosion_shrapnel", x, y);
            case CLUSTER_GRENADE -> player.play("explosion_grenade", x, y);
            case GRENADE -> player.play("explosion_grenade", x, y);
            case STUN_GRENADE -> player.play("explosion_smoke", x, y);
            case THERMITE_GRENADE -> player.play("explosion_molotov", x, y);
            // Two sounds: the mine explosion, then the arc sound through playWithPitch with
            // spatial set and potency 0.82.
            case ELECTRIC_GRENADE -> {
                player.play("explosion_mine", x, y);
                player.playWithPitch("electric_arc", x, y, true, 0.82f);
            }
            case ACID_GRENADE -> player.play("explosion_smoke", x, y);
            case TEAR_GAS_GRENADE -> player.play("explosion_smoke", x, y);
            case MUSTARD_GAS_GRENADE -> player.play("explosion_smoke", x, y);
            case THROWING_STAR -> player.play("tool_machete", x, y);
            case THROWING_KNIFE -> player.play("tool_machete", x, y);
            case DYNAMITE -> player.play("explosion_grenade", x, y);
            case LAUNCHER_GRENADE -> player.play("explosion_launcher", x, y);
            case MORTAR_SHELL -> player.play("explosion_launcher", x, y);
            case TORPEDO -> player.play("explosion_launcher", x, y);
            case ROCKET -> player.play("explosion_launcher", x, y);
            case MOLOTOV -> player.play("explosion_molotov", x, y);
            case SMOKE_BOMB -> player.play("explosion_smoke", x, y);
            default -> player.play("explosion_generic", x, y);
        }
    }
}
