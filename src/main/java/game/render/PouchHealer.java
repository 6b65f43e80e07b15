/*
 * Heals the player from a bandage or combined leg pouch one item per use, with a cooldown between
 * uses. usePouch scans the first maxBagCapacity slots. It picks the healing stack that restores
 * the most without exceeding missing health, consumes one item and heals. On a positive heal it
 * notifies the listener, and it starts a 0.35 second cooldown that tickCooldown counts down to
 * zero.
 */
package game.render;

public final class PouchHealer {

    public interface HealListener {

        void showHealAt(float x, float y);

        void showHealAmount(int amount);

    }

    public float cooldown;

    public PouchHealer() {

        this.cooldown = 0f;

    }

    public final void resetCooldown() {

        cooldown = 0f;

    }

    public final void tickCooldown(float dtSeconds) {

        if (cooldown > 0 && dtSeconds > 0) {

            cooldown = Math.max(0, cooldown - dtSeconds);

        }

    }

    public final boolean usePouch(Player player, int maxBagCapacity, float dt, HealListener listener) {

        if (player == null || player.isDead()) return false;
        if (!isPouch(player)) return false;
        if (cooldown > 0) return false;

        int missing = Math.max(0, player.profile.maxHealth - player.health);
        Inventory2 pouch = player.legPouch;

        if (missing <= 0 || pouch == null || maxBagCapacity <= 0) return false;

        int bestSlot = -1;
        int bestHealAmount = -1;

        for (int i = 0; i < maxBagCapacity; i++) {

            ItemStack stack = pouch.getItem(i);

            if (stack == null || stack.type == null) continue;
            if (!stack.type.isHealing() || stack.count <= 0) continue;

            int healAmount = Math.max(0, stack.type.healAmount);

            // Items that would overheal are skipped: with 30 missing, stacks healing 10, 25 and 40
            // lead to 25.
            if (healAmount <= 0 || healAmount > missing) continue;

            // Strict comparison keeps the earliest slot when two stacks heal equally.
            if (healAmount > bestHealAmount) {

                bestSlot = i;
                bestHealAmount = healAmount;

            }

        }

        if (bestSlot < 0) return false;

        ItemStack stack = pouch.getItem(bestSlot);

        if (stack == null || stack.type == null) return false;

        Item healItem = stack.type;
        stack.removeCount(1);

        if (stack.isEmpty()) {

            // An emptied stack is cleared from its slot.
            pouch.setItem(bestSlot, null);

        }

        int healed = player.heal(healItem.healAmount);

        if (healed > 0 && listener != null) {

            listener.showHealAmount(healed);
            listener.showHealAt(player.getCenterX(), player.y + player.profile.height * 0.56f);

        }

        // The cooldown starts once an item is consumed, even if the heal reports nothing.
        cooldown = Math.max(0, 0.35f);

        return healed > 0;

    }

    private static boolean isPouch(Player player) {

        Item pouchItem = player.getLegPouchItem();

        return pouchItem == Item.BANDAGE_POUCH || pouchItem == Item.COMBINED_POUCH;

    }

}
