/*
 * Maps an item to a movement multiplier. The parachute gives 0.32, and the auxiliary jetpack gives
 * 1.75 for lift and 1.4 for boost. Any other item, null included, gives 1.
 */
package game.render;

public final class ItemFactors {

    private static float jetpackBoostFactor = 1.4f;

    private static float jetpackLiftFactor = 1.75f;

    private static float parachuteFactor = 0.32f;

    private ItemFactors() {

    }

    public static float getParachuteScale(Item p) {

        return p == Item.PARACHUTE ? parachuteFactor : 1f;

    }

    public static float getJetpackLift(Item p) {

        return p == Item.AUXILIARY_JETPACK ? jetpackLiftFactor : 1f;

    }

    public static float getJetpackBoost(Item p) {

        return p == Item.AUXILIARY_JETPACK ? jetpackBoostFactor : 1f;

    }

}
