/*
 * Holds one visual flare: motion state that callers update, plus look settings fixed at
 * construction. The full constructor clamps its inputs into safe ranges. FlareRenderer reads kind,
 * size, scale, angle, color and age from it to choose a shape and a fade.
 */
package game.render;

public final class Flare {
    /**
     * Kind codes used by FlareRenderer, which branches on the raw ints 2 to 7. PUFF, the value 1,
     * is the fallback.
     */
    public static final class FlareKind {
        public static final int PUFF = 1;
        public static final int TORCH = 2;
        public static final int JET = 3;
        public static final int SPARK = 4;
        public static final int EMBER = 5;
        public static final int SMOKE = 6;
        public static final int DROP = 7;
        private static final int[] KINDS = new int[]{PUFF, TORCH, JET, SPARK, EMBER, SMOKE, DROP};

        private FlareKind() {
        }

        public static int[] values() {
            // Returns a copy so callers can't change the shared array.
            return KINDS.clone();
        }
    }

    public float x;
    public float y;
    public float vx;
    public float vy;
    public float size;
    public final float lifetime;
    public float age;
    public final int color;
    public final float drag;
    public final float buoyancy;
    public final float turbulence;
    public final int kind;
    public final float scale;
    public float angle;
    public final float spin;
    public final float floorTemp;
    public final float fade;
    public final float heat;

    public Flare(float x, float y, float vx, float vy, float size, float lifetime, int color, float drag, float buoyancy, float turbulence) {
        // Defaults to a PUFF with scale 1, no rotation or spin, floor temperature 20, fade 0.965
        // and zero heat.
        this(x, y, vx, vy, size, lifetime, color, drag, buoyancy, turbulence, FlareKind.PUFF, 1.0f, 0.0f, 0.0f, 20.0f, 0.965f, 0.0f);
    }

    public Flare(float x, float y, float vx, float vy, float size, float lifetime, int color, float drag, float buoyancy, float turbulence, int kind, float scale, float angle, float spin, float floorTemp, float fade, float heat) {
        this.x = x;
        this.y = y;
        this.vx = vx;
        this.vy = vy;
        // Size and lifetime have small positive floors, so a later age/lifetime division never
        // divides by zero.
        this.size = Math.max(0.02f, size);
        this.lifetime = Math.max(0.06f, lifetime);
        this.age = 0.0f;
        this.color = color;
        // Drag is stored as given, with no clamp, unlike the other factors.
        this.drag = drag;
        this.buoyancy = Math.max(0.0f, buoyancy);
        this.turbulence = Math.max(0.0f, turbulence);
        // A kind of 0 becomes PUFF; other out-of-range values are kept and drawn as puffs by the
        // renderer's default branches.
        this.kind = kind == 0 ? FlareKind.PUFF : kind;
        this.scale = Math.max(0.25f, scale);
        this.angle = angle;
        this.spin = spin;
        this.floorTemp = Math.max(-20.0f, floorTemp);
        // Fade is clamped to [0.7, 1], so 1.2 becomes 1 and 0.5 becomes 0.7.
        this.fade = Math.max(0.7f, Math.min(1.0f, fade));
        this.heat = heat;
    }
}
