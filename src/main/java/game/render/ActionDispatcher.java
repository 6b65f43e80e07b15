/*
 * Routes one entity's per-frame update to exactly one of four caller-supplied actions, chosen by
 * flags in priority order: NPC things, then turret, then flying, with enemy combat as the
 * fallback. When a flag matches but its action is null, nothing runs and control does not fall
 * through to the next branch. A null entity skips everything.
 */
package game.render;

public final class ActionDispatcher {

    private ActionDispatcher() {
    }

    @FunctionalInterface
    public interface Action {
        void update(GameObject entity, float dt);
    }

    public static void dispatchAction(GameObject e,
                                      float dt,
                                      boolean isNpcThings,
                                      boolean isTurret,
                                      boolean isFlying,
                                      Action npcThings,
                                      Action turret,
                                      Action flying,
                                      Action enemyCombat) {
        if (e == null) {
            return;
        }

        if (isNpcThings) {
            if (npcThings != null) {
                npcThings.update(e, dt);
            }
            // Returning here keeps a lower-priority action from also running when several flags
            // are set; isTurret and isFlying both true runs only the turret action.
            return;
        }
        if (isTurret) {
            if (turret != null) {
                turret.update(e, dt);
            }
            return;
        }
        if (isFlying) {
            if (flying != null) {
                flying.update(e, dt);
            }
            return;
        }

        if (enemyCombat != null) {
            enemyCombat.update(e, dt);
        }
    }
}
