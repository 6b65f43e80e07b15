/*
 * Draws a lying body as stacked filled rectangles with a ShapeRenderer, shaped and tinted by the
 * cause of death. draw turns the cause into a DeathProfile of eight weights through profileFor. It
 * then eases the time since death into a settle factor. From those two values it derives every
 * size, offset and colour, then issues the rectangles back to front. Each call opens and closes
 * its own Filled batch, so no state carries over between calls.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;

public final class CorpseRenderer {

    private CorpseRenderer() {
    }

    /**
     * Returns without drawing when the renderer or matrix is null or either size is not positive.
     * x is the left edge and y the bottom of the box the body is centred in; flipped moves the
     * head from the left end of the body to the right end.
     */
    public static void draw(ShapeRenderer shapeRenderer,
                            Matrix4 matrix,
                            float x,
                            float y,
                            float width,
                            float height,
                            boolean flipped,
                            DeathCause deathType,
                            float elapsedSinceDeath,
                            float decayDurationSeconds,
                            float time) {
        if (shapeRenderer == null || matrix == null) {
            return;
        }

        if (width <= 0f || height <= 0f) {
            return;
        }

        DeathProfile profile = profileFor(deathType);
        // The collapse runs over decayDurationSeconds of elapsedSinceDeath. The floor keeps the
        // divisor above zero.
        float collapseDuration = Math.max(0.0001f, decayDurationSeconds);
        float collapseT = elapsedSinceDeath / collapseDuration;
        // Negative elapsed times count as 0 and anything past the duration counts as 1, so every
        // value below stays between its two endpoints.
        collapseT = MathUtils.clamp(collapseT, 0f, 1f);
        float settle = 1f - collapseT;
        // Smoothstep on the remaining fraction: settle is 1 right at death and eases to 0 once the
        // duration has passed. With decayDurationSeconds 1 and elapsed 0.25, collapseT is 0.25,
        // settle 0.75, and 0.5625 * 1.5 gives 0.84375.
        settle = settle * settle * (3f - 2f * settle);

        // Sway is zero at death and reaches the profile's full weight once settle hits 0; the
        // electrocuted weight of 1.10 is the largest in profileFor, so those bodies move the most.
        float swayAmount = profile.sway * (1f - settle);
    float ch = height;
    float cw = width;
        // The average of two sines at unrelated frequencies stays within -1..1, so horizontal
        // jitter is at most 3% of the width times swayAmount, and vertical jitter at most 2% of
        // the height.
        float swayX = (MathUtils.sin(time * 44f) + MathUtils.sin(time * 71f + 0.7f)) * 0.5f * cw * 0.03f * swayAmount;
        float swayY = MathUtils.sin(time * 53f + 1.2f) * ch * 0.02f * swayAmount;

        // Each lerp here yields its second endpoint while settle is 1 and its first once settle
        // reaches 0. At settle 1 the body sits 12% up the box, is 0.18 of the height tall shifted
        // by swelling and sagging, and 0.7 of the width plus the width bias; the floors of 2 and 8
        // units keep tiny boxes drawable.
        float bodyCenterY = y + ch * MathUtils.lerp(0.42f, 0.12f, settle) + swayY;
    float bodyHeight = Math.max(2f, height * MathUtils.lerp(0.32f, 0.18f + (profile.swelling * 0.05f) - (profile.sagging * 0.05f), settle));
    float bodyWidth = Math.max(8f, width * MathUtils.lerp(0.42f, 0.7f + (profile.widthBias * 0.08f), settle));

    // Centres the body horizontally in the box before adding the sway.
    float bodyLeft = x + (cw - bodyWidth) * 0.5f + swayX;

        // Each tint starts from a base colour, shifts by pallor, bruising and decay, and is
        // clamped to 0..1. For the explosion profile (pallor 0.42, no bruising or decay) the skin
        // red is 0.8 - 0.126 = 0.674.
        float tintSkin = clamp01(0.8f - profile.pallor * 0.3f - profile.bruising * 0.18f - profile.decay * 0.1f);
        float tintSkinG = clamp01(0.62f - profile.pallor * 0.24f - profile.bruising * 0.08f - profile.decay * 0.1f);
        float tintSkinB = clamp01(0.48f - profile.pallor * 0.2f + profile.bruising * 0.04f + profile.decay * 0.12f);

        float tintShirtR = clamp01(0.34f - profile.pallor * 0.18f - profile.bruising * 0.08f + profile.decay * 0.02f);
        float tintShirtG = clamp01(0.42f - profile.pallor * 0.15f + profile.bruising * 0.05f + profile.decay * 0.06f);
        float tintShirtB = clamp01(0.24f - profile.pallor * 0.1f - profile.bruising * 0.02f + profile.decay * 0.12f);

        float tintPantsR = clamp01(0.36f - profile.pallor * 0.15f - profile.bruising * 0.06f + profile.decay * 0.01f);
        float tintPantsG = clamp01(0.34f - profile.pallor * 0.12f + profile.bruising * 0.02f + profile.decay * 0.03f);
        float tintPantsB = clamp01(0.30f - profile.pallor * 0.10f + profile.decay * 0.08f);

        // The matrix is set before begin so the batch draws with it. Because begin is called here,
        // the caller must not already have this renderer drawing; libGDX rejects a second begin
        // before end.
        shapeRenderer.setProjectionMatrix(matrix);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        // Parts are drawn back to front, so each covers what came before: legs, dark patches,
        // torso, torso highlight, the lower band with its gold-toned patch, arms, head, then the
        // cause-specific marks.
        float legHeight = bodyHeight * (0.24f - profile.sagging * 0.07f + profile.swelling * 0.10f);
        float legsLift = bodyHeight * (0.05f + profile.sagging * 0.32f + profile.swelling * 0.12f);
        float legLeftX = bodyLeft + bodyWidth * (0.14f - profile.widthBias * 0.08f);
        float legRightX = bodyLeft + bodyWidth * (0.66f + profile.widthBias * 0.02f);
        float legY = bodyCenterY + legsLift;
        // The left leg uses an 82% shade of the pants tint; the right leg uses the full tint and
        // is lifted by 1% of the body height.
        shapeRenderer.setColor(tintPantsR * 0.82f, tintPantsG * 0.82f, tintPantsB * 0.82f, 1f);
        shapeRenderer.rect(legLeftX, legY, bodyWidth * 0.18f, legHeight);
        shapeRenderer.setColor(tintPantsR, tintPantsG, tintPantsB, 1f);
        shapeRenderer.rect(legRightX, legY + bodyHeight * 0.01f, bodyWidth * 0.18f, legHeight);

        // boarderLineY places the two near-black rectangles, each slightly wider than a leg,
        // relative to the body rather than to the legs. Sagging raises them, and widthBias lifts
        // them further.
        float boarderLineY = bodyCenterY - bodyHeight * (0.26f - profile.sagging * 0.16f) + profile.widthBias * bodyHeight * 0.06f;
        shapeRenderer.setColor(0.09f, 0.09f, 0.10f, 1f);
        shapeRenderer.rect(legLeftX - bodyWidth * 0.02f, boarderLineY, bodyWidth * 0.20f, bodyHeight * 0.18f);
        shapeRenderer.rect(legRightX - bodyWidth * 0.01f, boarderLineY + bodyHeight * 0.02f, bodyWidth * 0.20f, bodyHeight * 0.18f);

        shapeRenderer.setColor(tintShirtR, tintShirtG, tintShirtB, 1f);
        shapeRenderer.rect(bodyLeft, bodyCenterY, bodyWidth, bodyHeight);
        shapeRenderer.setColor(
            clamp01(tintShirtR + .08f),
            clamp01(tintShirtG + 0.1f),
            clamp01(tintShirtB + 0.06f),
            1f
        );
        shapeRenderer.rect(bodyLeft + bodyWidth * 0.12f, bodyCenterY + bodyHeight * 0.56f, bodyWidth * 0.42f, bodyHeight * 0.28f);

        shapeRenderer.setColor(0.3f, 0.2f, 0.08f, 1f);
        shapeRenderer.rect(bodyLeft + bodyWidth * 0.24f, bodyCenterY + bodyHeight * 0.10f, bodyWidth * 0.42f, bodyHeight * 0.18f);
        shapeRenderer.setColor(0.78f, 0.62f, 0.22f, 1f);
        shapeRenderer.rect(bodyLeft + bodyWidth * 0.54f, bodyCenterY + bodyHeight * 0.10f, bodyWidth * 0.08f, bodyHeight * 0.18f);

        float leftArmDrop = bodyHeight * (0.44f + profile.swelling * 0.18f - profile.sagging * 0.08f);
        float rightArmDrop = bodyHeight * (0.36f + profile.swelling * 0.24f - profile.sagging * 0.05f);
        float leftArmWidth = bodyWidth * (0.20f + profile.widthBias * 0.04f);
        float rightArmWidth = bodyWidth * (0.18f + profile.widthBias * 0.12f);

        shapeRenderer.setColor(clamp01(tintSkin * 0.82f), clamp01(tintSkinG * 0.82f), clamp01(tintSkinB * 0.82f), 1f);
        shapeRenderer.rect(bodyLeft + bodyWidth * (0.24f - profile.widthBias * 0.06f), bodyCenterY + leftArmDrop, leftArmWidth, bodyHeight * 0.22f);
        shapeRenderer.setColor(tintSkin, tintSkinG, tintSkinB, 1f);
        shapeRenderer.rect(bodyLeft + bodyWidth * (0.54f + profile.widthBias * 0.04f), bodyCenterY + rightArmDrop, rightArmWidth, bodyHeight * 0.22f);

        // The head is sized from the full box height rather than from the body, with a 3-unit
        // floor.
        float headSize = Math.max(3f, height * 0.2f);
        // headDrop lowers the head against the body, and swelling raises it.
        float headY = bodyCenterY + bodyHeight * (0.34f - profile.headDrop + profile.swelling * 0.08f);
        // With flipped, the head overhangs the right end of the body by 28% of its size; otherwise
        // it overhangs the left end by the same amount.
        float headX = flipped ? bodyLeft + bodyWidth - headSize * 0.72f : bodyLeft - headSize * 0.28f;

        shapeRenderer.setColor(tintSkin, tintSkinG, tintSkinB, 1f);
        shapeRenderer.rect(headX, headY, headSize, headSize);
        shapeRenderer.setColor(0.08f, 0.06f, 0.05f, 1f);
        // Every head gets a dark band across its top fifth and a red band below it before any
        // cause-specific mark.
        shapeRenderer.rect(headX, headY + headSize * 0.76f, headSize, headSize * 0.20f);
        shapeRenderer.setColor(0.72f, 0.08f, 0.08f, 1f);
        shapeRenderer.rect(headX, headY + headSize * 0.56f, headSize, headSize * 0.14f);

        // Only one branch runs. Drowning gets a dark horizontal bar. Explosion or mine gets two
        // dark red marks plus a translucent dark sheet over the whole body. Every other cause,
        // null included, gets one small dark square.
        if (deathType == DeathCause.DROWNED) {
            shapeRenderer.setColor(0.12f, 0.16f, 0.22f, 1f);
            shapeRenderer.rect(headX + headSize * 0.10f, headY + headSize * 0.30f, headSize * 0.80f, headSize * 0.10f);
        } else if (deathType == DeathCause.EXPLOSION || deathType == DeathCause.MINE) {
            shapeRenderer.setColor(0.20f, 0.03f, 0.03f, 1f);
            shapeRenderer.rect(headX + headSize * 0.2f, headY + headSize * 0.32f, headSize * 0.18f, headSize * 0.08f);
            shapeRenderer.rect(headX + headSize * 0.60f, headY + headSize * 0.32f, headSize * 0.18f, headSize * 0.08f);
            shapeRenderer.setColor(0.06f, 0.06f, 0.06f, .35f);
            shapeRenderer.rect(bodyLeft - bodyWidth * 0.06f, bodyCenterY - bodyHeight * 0.12f, bodyWidth * 1.12f, bodyHeight * 0.30f);
        } else {
            shapeRenderer.setColor(0.1f, 0.08f, 0.08f, 1f);
            shapeRenderer.rect(headX + headSize * 0.66f, headY + headSize * 0.30f, headSize * 0.16f, headSize * 0.16f);
        }


        shapeRenderer.end();
    }

    /**
     * Maps a cause to fixed weights. Null is treated as UNKNOWN, which shares the default branch
     * with any cause not listed. Each call builds a new DeathProfile.
     */
    private static DeathProfile profileFor(DeathCause deathType) {
        DeathCause type = deathType == null ? DeathCause.UNKNOWN : deathType;
        switch (type) {
            case EXPLOSION:
            case MINE:
                return new DeathProfile(0.72f, 0.08f, 0.20f, 0.20f, 0.04f, 0.42f, 0.00f, 0.00f);
            case FALL:
                return new DeathProfile(0.24f, 0.48f, 0.04f, 0.12f, 0.18f, 0.00f, 0.00f, 0.00f);
            case BURNED:
                return new DeathProfile(0.12f, 0.34f, 0.08f, 0.10f, 0.08f, 0.80f, 0.00f, 0.00f);
            case DROWNED:
                return new DeathProfile(0.08f, 0.24f, 0.02f, 0.05f, 0.16f, 0.00f, 0.00f, 0.95f);
            case ACID:
                return new DeathProfile(0.12f, 0.44f, 0.04f, 0.20f, 0.12f, 0.15f, 0.85f, 0.00f);
            case GAS_INHALED:
                return new DeathProfile(0.10f, 0.38f, 0.06f, 0.18f, 0.10f, 0.00f, 0.60f, 0.20f);
            case CRUSHED_BY_MATERIAL:
                return new DeathProfile(0.10f, 0.65f, 0.02f, 0.08f, 0.22f, 0.00f, 0.00f, 0.00f);
            case ELECTROCUTED:
                return new DeathProfile(0.06f, 0.04f, 0.46f, 1.10f, 0.00f, 0.00f, 0.00f, 0.00f);
            case SHOT_BY_NPC:
            case SHOT_BY_TURRET:
                return new DeathProfile(0.20f, 0.16f, 0.10f, 0.10f, 0.02f, 0.00f, 0.00f, 0.00f);
            default:
                return new DeathProfile(0.08f, 0.18f, 0.06f, 0.08f, 0.04f, 0.00f, 0.00f, 0.00f);
        }
    }

    private static float clamp01(float value) {
        return MathUtils.clamp(value, 0f, 1f);
    }

    /**
     * Eight weights read by draw. The constructor is positional, so the numbers in profileFor must
     * follow the order widthBias, sagging, swelling, sway, headDrop, pallor, bruising, decay.
     */
    static final class DeathProfile {
        final float widthBias;
        final float sagging;
        final float swelling;
        final float sway;
        final float headDrop;
        final float pallor;
        final float bruising;
        final float decay;

        DeathProfile(float widthBias, float sagging, float swelling, float sway, float headDrop, float pallor,
                     float bruising, float decay) {
            this.widthBias = widthBias;
            this.sagging = sagging;
            this.swelling = swelling;
            this.sway = sway;
            this.headDrop = headDrop;
            this.pallor = pallor;
            this.bruising = bruising;
            this.decay = decay;
        }
    }
}
