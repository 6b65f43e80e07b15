/*
 * Turns an explosion or a smoke puff at a world point into a fixed sequence of calls on hooks the
 * host supplies. The order is sound, then terrain destruction, then hazard and scheduling (explode
 * only), then fire and smoke painted into cells, then an ember scatter. Every hook is a
 * single-method interface, so all world state stays with the caller. Cell coordinates come from
 * rounding the float position, and both methods put their smoke on the cell at round(y + 1).
 */
package game.render;

public final class ExplosionFx {

    private ExplosionFx() {
    }

    // ---- hooks the host injects ----
    @FunctionalInterface
    public interface SoundPlayer {
        void play(String name, float worldX, float worldY);
    }

    @FunctionalInterface
    public interface Destroyer {
        void destroy(int centerX, int centerY, int coreRadius, float pushForce);
    }

    @FunctionalInterface
    public interface HazardApplier {
        void apply(float centerX, float centerY, float blastRadius, int healthDamage, String source);
    }

    @FunctionalInterface
    public interface Scheduler {
        void schedule(float centerX, float centerY, int maxCreeperStage, String source);
    }

    @FunctionalInterface
    public interface Scatterer {
        void scatter(int centerX, int centerY, int emberCount);
    }

    public static void explode(float x, float y, FireParams.Tuning tuning, String sourceLabel,
                               SoundPlayer sound, Destroyer destroy, HazardApplier hazard,
                               Scheduler scheduler, FireSim.CellPainter paint, Scatterer scatter) {
        // If the tuning or any hook is missing, the whole call does nothing, so the host never
        // gets a partial explosion such as a sound with no damage.
        if (tuning == null || sound == null || destroy == null || hazard == null || scheduler == null
                || paint == null || scatter == null) {
            return;
        }
        // A null or empty label falls back to a fixed default, so the hazard and the scheduler
        // always receive a non-empty source.
        String source = sourceLabel == null || sourceLabel.isEmpty() ? "container explosion" : sourceLabel;
        // Math.round rounds halves upward: 3.5 gives 4 and -3.5 gives -3.
        int worldX = Math.round(x);
        int worldY = Math.round(y);

        sound.play("explosion_launcher", x, y);
        destroy.destroy(worldX, worldY, tuning.smoke, tuning.scale);
        hazard.apply(x, y, tuning.speed, tuning.heat, source);
        scheduler.schedule(x, y, tuning.heat, source);

        // Fire goes on the rounded centre, with tuning.ticks as its data. Smoke rounds y + 1 on
        // its own, so y = 2.6 puts fire on row 3 and smoke on row 4.
        paint.paint(worldX, worldY, Material.FIRE, tuning.ticks);
        paint.paint(worldX, Math.round(y + 1f), Material.SMOKE, tuning.soot);

        scatter.scatter(worldX, worldY, tuning.ember);
    }

    public static void smokePuff(float x, float y, int destroyRadius, float pushForce, int smokeFill,
                                 SoundPlayer sound, Destroyer destroy, FireSim.CellPainter paint) {
        if (sound == null || destroy == null || paint == null) {
            return;
        }
        int worldX = Math.round(x);
        int worldY = Math.round(y);
        // A puff makes no hazard, scheduling or ember calls. It plays its sound, clears around the
        // centre and paints one smoke cell above it.
        sound.play("explosion_smoke", x, y);
        destroy.destroy(worldX, worldY, destroyRadius, 1.02f);
        paint.paint(worldX, Math.round(y + 1f), Material.SMOKE, 2);
    }
}
