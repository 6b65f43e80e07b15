/*
 * Builds the HUD status-effect list from per-effect turn counts. It reuses one list and three
 * preallocated effect objects, so the shown code makes no new objects per call. The returned list
 * is the same instance every time and is cleared on the next call.
 */
package game.render;

import java.util.ArrayList;
import java.util.List;

public final class StatusEffectList {
    public final List<StatusPanelDrawer.StatusEffect> activeEffects = new ArrayList<>(3);
    public final StatusPanelDrawer.StatusEffect slowEffect = new StatusPanelDrawer.StatusEffect("Slow", 0f, 1f, 0.58f, 0.86f, 1f);
    public final StatusPanelDrawer.StatusEffect confuseEffect = new StatusPanelDrawer.StatusEffect("Confuse", 0f, 1f, 0.92f, 0.64f, 0.98f);
    public final StatusPanelDrawer.StatusEffect stunEffect = new StatusPanelDrawer.StatusEffect("Stun", 0f, 1f, 0.52f, 0.74f, 1f);

    public final List<StatusPanelDrawer.StatusEffect> collectEffects(boolean isSlowed, float slowTurnsLeft, float slowTurnsMax,
                                                                  float confuseTurnsLeft, float confuseTurnsMax,
                                                                  float stunTurnsLeft, float stunTurnsMax) {
        var effects = activeEffects;
        effects.clear();
        // When this flag is false the list comes back empty, whatever the turn counts are.
        if (!isSlowed) {
            return effects;
        }

        addEffect(slowEffect, slowTurnsLeft, slowTurnsMax);
        addEffect(confuseEffect, confuseTurnsLeft, confuseTurnsMax);
        addEffect(stunEffect, stunTurnsLeft, stunTurnsMax);
        return effects;
    }

    public void addEffect(StatusPanelDrawer.StatusEffect effect, float remaining, float fallbackDuration) {
        // An effect with no time left is left out.
        if (remaining <= 0f) {
            return;
        }
        // A non-positive max falls back to the remaining time, with a floor of 0.1, so the bar
        // shows full. For example, remaining 3 and max 0 give a duration of 3.
        effect.setTiming(remaining, fallbackDuration > 0f ? fallbackDuration : Math.max(0.1f, remaining));
        activeEffects.add(effect);
    }
}
