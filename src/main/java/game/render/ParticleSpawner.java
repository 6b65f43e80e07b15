package game.render;

import java.util.Random;

/**
 * Spawns smoke puffs above a smelting machine.
 */
public final class ParticleSpawner {

    private ParticleSpawner() {
    }

    @FunctionalInterface
    public interface Emitter {
        void emit(int wx, int wy, Material material, int segments);
    }

    public static void spawnSmoke(GameObject smeltMachine,
                                  float dt,
                                  Emitter emitter,
                                  Random rng,
                                  float segPerSec,
                                  float rise,
                                  float burst,
                                  float nozzleForward) {
        if (smeltMachine == null || dt <= 0f || emitter == null || rng == null) {
            return;
        }

        // The rate is a fixed 4.4 puffs per second, and the fractional part becomes a random
        // chance. A dt of 0.1 gives 0.44, so one puff 44% of the time.
        float rate = 4.4f * dt;
        int emit = (int) rate;
        if (rng.nextFloat() < (rate - emit)) {
            emit++;
        }
        if (emit <= 0) {
            return;
        }

        float cx = smeltMachine.x;
        float top = smeltMachine.y + (smeltMachine.height * 0.92f);
        // The spread has a floor of 0.06 by 0.04, so tiny machines still scatter their puffs.
        float spanX = Math.max(0.06f, smeltMachine.width * 0.22f);
        float spanY = Math.max(0.04f, smeltMachine.height * 0.12f);

        for (int i = 0; i < emit; i++) {
            float ox = (rng.nextFloat() - 0.5f) * spanX;
            float oy = rng.nextFloat() * spanY;

            // About 14% of puffs have two segments.
            int segs = (rng.nextFloat() < 0.14f) ? 2 : 1;

            emitter.emit(
                    Math.round(cx + ox),
                    Math.round(top + oy),
                    Material.SMOKE,
                    segs
            );
        }
    }
}
