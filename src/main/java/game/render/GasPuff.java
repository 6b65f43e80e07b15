/*
 * Holds one gas cloud, a fixed source point and substance with a countdown life and growth
 * counters that callers advance. A null substance becomes TEAR_GAS.
 */
package game.render;

public final class GasPuff {
    public final float sourceX;
    public final float sourceY;
    public final Material substance;
    public final float lifespan;
    public float life;
    public float elapsed;
    public float spreadPhase;
    public GasPuff(float sourceX, float sourceY, Material substance, float spreadRadius) {
        this.sourceX = sourceX;
        this.sourceY = sourceY;
        this.substance = substance == null ? Material.TEAR_GAS : substance;
        // This always gives 5.8, and life starts full at that value.
        this.lifespan = Math.max(0.6f, 5.8f);
        this.life = this.lifespan;
        this.elapsed = 0.0f;
        this.spreadPhase = 0.0f;
    }
}
