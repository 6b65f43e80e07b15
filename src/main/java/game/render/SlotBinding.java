package game.render;

/**
 * Reusable holder for a source, a target, an owner and a slot grid.
 */
public final class SlotBinding {
    private static SlotBinding shared;
    public GameObject source;
    public GameObject target;
    public GameObject owner;
    public SlotGrid slots;

    static {
        new SlotBinding(null, null, null, null);
    }

    public SlotBinding() {}

    private SlotBinding(GameObject source, GameObject target, GameObject owner, SlotGrid slots) {
        bind(null, null, null, null);
    }

    /** Replaces every parameter and returns this holder. */
    public final SlotBinding bind(GameObject source, GameObject target, GameObject owner, SlotGrid slots) {
        // Every field is overwritten, nulls included, so a reused holder keeps nothing from its
        // previous binding.
        this.source = source;
        this.target = target;
        this.owner = owner;
        this.slots = slots;
        // Returned to allow call chaining.
        return this;
    }

    /** True when a target is set but no source. */
    private boolean hasPendingTarget() {
        return target != null && source == null;
    }

    /** Layer count of the bound grid, or 0 when none is bound. */
    private int capacity() {
        // Returns 0 both when no grid is bound and when the bound grid has no layers.
        return slots == null ? 0 : slots.layers;
    }

}
