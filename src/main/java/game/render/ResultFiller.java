package game.render;

/**
 * Helper for filling a {@link SlotBinding} from a primary game object or, when that is
 * missing, a fallback object.
 */
public final class ResultFiller {
    /**
     * Mutable bundle that holds the output of a single fill: the populated
     * {@link SlotBinding}, the id of the resolved object, and the
     * {@link SlotGrid} layout for the bound object.
     *
     * <p>The contents are overwritten by each call to
     * {@link #fill(FilledLayout, boolean, GameObject, GameObject, long, SlotGrid, java.util.function.Function)}.
     */
    public static final class FilledLayout {
        /**
         * state is final and reused. Each fill rebinds it in place rather than replacing it.
         */
        public final SlotBinding state = new SlotBinding();
        public long key = -1L;
        public SlotGrid layout = null;
    }

    private ResultFiller() { }

    /**
     * Allocating variant of
     * {@link #fill(FilledLayout, boolean, GameObject, GameObject, long, SlotGrid, java.util.function.Function)}
     * that fills a fresh instance.
     */
    private static FilledLayout build(boolean popupExists,
                                      GameObject primary,
                                      GameObject secondary,
                                      long cachedId,
                                      SlotGrid cachedLayout,
                                      java.util.function.Function<GameObject, SlotGrid> lazyBuild) {
        // Each call allocates a new FilledLayout. fill with a caller-held instance does not.
        return fill(new FilledLayout(), popupExists, primary, secondary, cachedId, cachedLayout, lazyBuild);
    }

    /**
     * Populate {@code result} with the resolved object and layout. Re-uses
     * {@code cachedLayout} when it is non-null and {@code cachedId} matches the resolved
     * object's id, otherwise invokes {@code lazyBuild} to construct a fresh grid descriptor.
     *
     * @param result         caller-owned container to mutate (returned for chaining)
     * @param popupExists    when false, the result is cleared (no object, id -1)
     * @param primary        preferred object
     * @param secondary      fallback object used when {@code primary} is null
     * @param cachedId       id of the object that {@code cachedLayout} was built for
     * @param cachedLayout   previously built layout, or null
     * @param lazyBuild      function that builds a {@link SlotGrid} from a resolved object
     */
    public static FilledLayout fill(FilledLayout result,
                                    boolean popupExists,
                                    GameObject primary,
                                    GameObject secondary,
                                    long cachedId,
                                    SlotGrid cachedLayout,
                                    java.util.function.Function<GameObject, SlotGrid> lazyBuild) {
        // result is written to and returned, so null is rejected up front.
        if (result == null) throw new IllegalArgumentException("result must not be null");
        if (!popupExists) {
            // A closed popup clears everything: no objects, no layout, key -1.
            return store(result, null, null, null, null, -1L);
        }
        // primary wins whenever it is non-null. secondary is used only when primary is null.
        GameObject resolved = (primary != null) ? primary : secondary;
        if (resolved == null) {
            // With neither object the result has no layout and key -1, and lazyBuild is not
            // called.
            return store(result, primary, secondary, null, null, -1L);
        }
        SlotGrid layout = cachedLayout;
        // The cache is reused only when it is non-null and was built for this id. Otherwise
        // lazyBuild runs, so it must be non-null whenever that can happen. Example: cachedId 7
        // with resolved id 9 rebuilds.
        if (layout == null || cachedId != resolved.id) {
            layout = lazyBuild.apply(resolved);
        }
        return store(result, primary, secondary, resolved, layout, resolved.id);
    }

    private static FilledLayout store(FilledLayout result,
                                      GameObject primary,
                                      GameObject secondary,
                                      GameObject resolved,
                                      SlotGrid layout,
                                      long resolvedId) {
        // Binding, key and layout are written together so they always describe the same
        // resolution.
        result.state.bind(primary, secondary, resolved, layout);
        result.key = resolvedId;
        result.layout = layout;
        return result;
    }
}
