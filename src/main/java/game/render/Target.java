/*
 * Mutable set of hit areas: a rectangle in hitX, hitY, hitWidth and hitHeight that
 * HitChecks.hitsAny always tests, plus a box, bounds and shape that it tests depending on its
 * flags and on shape being non-null. configure replaces all seven values and returns this.
 */
package game.render;

public final class Target {
    public float hitX;
    public float hitY;
    public float hitWidth;
    public float hitHeight;
    public HitRect box;
    public HitBox bounds;
    public Anchor shape;

    public Target() {
    }

    private Target(float hitX, float hitY, float hitWidth, float hitHeight,
                   HitRect box, HitBox bounds, Anchor shape) {
        configure(hitX, hitY, hitWidth, hitHeight, box, bounds, shape);
    }

    public final Target configure(float hitX, float hitY, float hitWidth, float hitHeight,
                                  HitRect box, HitBox bounds, Anchor shape) {
        this.hitX = hitX;
        this.hitY = hitY;
        this.hitWidth = hitWidth;
        this.hitHeight = hitHeight;
        this.box = box;
        this.bounds = bounds;
        this.shape = shape;
        return this;
    }
}
