/*
 * Draws a unit either from a sprite sheet or as procedural 16×16 pixel art, and both paths choose
 * a look from how much health is left. The frames grid is indexed by flash level, then by damage
 * row. Level 0 is the normal strip, 1 is used while the hurt countdown runs and 2 while the heal
 * countdown runs. advanceFlash must be given elapsed time for a started flash to run out.
 */
package game.render;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;

public final class UnitSprites2 {
    /**
     * Any level or entry may be null, and drawing then falls back to level 0.
     */
    public TextureRegion[][] frames;
    public final FlashTimers flash = new FlashTimers();

    public final void setFrames(TextureRegion[][] frames) {
        this.frames = frames;
    }

    public final void clearFrames() {
        frames = null;
    }

    public final void advanceFlash(float delta) {
        flash.advance(delta);
    }

    public final void resetFlash() {
        flash.reset();
    }

    public final void startHurtFlashTimer() {
        flash.startHurtFlash(0.22f);
    }

    public final void startHealFlashTimer() {
        flash.startHealFlash(0.16f);
    }

    public final boolean hasBaseFrames() {
        return hasFrameAt(0);
    }

    /**
     * Maps the health stage to a mood name. A dead player reads DEAD, and a stage outside the name
     * table reads N/A.
     */
    public static String stateLabel(Player state) {
        if (state == null) return "N/A";
        if (state.isDead()) return "DEAD";
        int row = healthStage(state);
        if (row >= 0 && row < GameConstants.moodNames.length) return GameConstants.moodNames[row];
        return "N/A";
    }

    public final void drawUnit(SpriteBatch batch, Player state, float x, float y, float size) {
        // Needs at least one non-null base frame, or nothing is drawn.
        if (batch == null || !hasFrameAt(0)) return;

        int flashLevel = pickFlashLevel();
        // A level outside the grid falls back to the base strip.
        if (flashLevel < 0 || flashLevel >= frames.length) flashLevel = 0;

        TextureRegion[] strip = frames[flashLevel];
        if (strip == null || strip.length == 0) {
            flashLevel = 0;
            strip = frames.length > 0 ? frames[0] : null;
        }
        if (strip == null || strip.length == 0) return;

        // Clamping lets a strip with fewer than ten frames still draw, using its last frame for
        // deeper damage.
        int row = MathUtils.clamp(damageRow(state), 0, strip.length - 1);
        TextureRegion region = strip[row];
        // Fall back to the unflashed strip when the flash strip lacks this frame
        if (region == null && flashLevel != 0 && hasFrameAt(0)) {
            TextureRegion[] baseStrip = frames[0];
            region = baseStrip[MathUtils.clamp(row, 0, baseStrip.length - 1)];
        }
        if (region == null) return;

        // SpriteBatch keeps its tint between draws, so it is reset to opaque white first.
        batch.setColor(1f, 1f, 1f, 1f);
        batch.draw(region, x, y, size, size);
    }

    /**
     * Builds the face from blocks painted with fillPixel, so the caller must already have begun
     * shapes.
     */
    public static void drawUnitPixels(ShapeRenderer shapes, Player state, float x, float y, float size) {
        if (shapes == null || state == null) return;

        // Health fraction from 0 to 1, or 0 when max health is not positive. It shades the body
        // from darker at 0 to lighter at 1; half health gives red 0.61.
        float hpPercent = state.profile.maxHealth <= 0 ? 0f : MathUtils.clamp(state.health / (float) state.profile.maxHealth, 0f, 1f);
        int stage = healthStage(state);

        // One grid cell is a sixteenth of size, and cells are placed upward and rightward from (x,
        // y).
        float p = size / 16f;
        float bodyR = MathUtils.lerp(0.52f, 0.70f, hpPercent);
        float bodyG = MathUtils.lerp(0.40f, 0.58f, hpPercent);
        float bodyB = MathUtils.lerp(0.31f, 0.45f, hpPercent);
        // Edges use the body colour at 80 %.
        float darkR = bodyR * 0.8f;
        float darkG = bodyG * 0.8f;
        float darkB = bodyB * 0.8f;

        fillPixel(shapes, x, y, p, 0, 0, 16, 16, 0.08f, 0.09f, 0.11f, 1f);
        fillPixel(shapes, x, y, p, 2, 2, 12, 11, bodyR, bodyG, bodyB, 1f);
        fillPixel(shapes, x, y, p, 3, 1, 10, 2, bodyR * 0.95f, bodyG * 0.95f, bodyB * 0.95f, 1f);
        fillPixel(shapes, x, y, p, 2, 2, 1, 11, darkR, darkG, darkB, 1f);
        fillPixel(shapes, x, y, p, 13, 2, 1, 11, darkR, darkG, darkB, 1f);
        fillPixel(shapes, x, y, p, 4, 1, 8, 1, darkR, darkG, darkB, 1f);
        fillPixel(shapes, x, y, p, 2, 11, 12, 2, 0.78f, 0.10f, 0.10f, 1f);
        fillPixel(shapes, x, y, p, 13, 10, 2, 1, 0.7176f, 0.092f, 0.092f, 1f);

        fillPixel(shapes, x, y, p, 1, 12, 14, 2, 0.10f, 0.08f, 0.06f, 1f);
        fillPixel(shapes, x, y, p, 0, 13, 2, 1, 0.10f, 0.08f, 0.06f, 1f);
        fillPixel(shapes, x, y, p, 14, 13, 2, 1, 0.10f, 0.08f, 0.06f, 1f);
        fillPixel(shapes, x, y, p, 4, 9, 3, 1, 0.11f, 0.08f, 0.06f, 1f);
        fillPixel(shapes, x, y, p, 9, 9, 3, 1, 0.11f, 0.08f, 0.06f, 1f);
        fillPixel(shapes, x, y, p, 6, 8, 1, 1, 0.11f, 0.08f, 0.06f, 1f);
        fillPixel(shapes, x, y, p, 9, 8, 1, 1, 0.11f, 0.08f, 0.06f, 1f);

        // From stage 3 on, the eyes sit one cell lower.
        int eyeY = stage <= 2 ? 8 : 7;
        // A dead unit gets two red bars per eye in place of open eyes.
        if (state.isDead()) {
            fillPixel(shapes, x, y, p, 4, 8, 2, 1, 0.78f, 0.10f, 0.10f, 1f);
            fillPixel(shapes, x, y, p, 4, 6, 2, 1, 0.78f, 0.10f, 0.10f, 1f);
            fillPixel(shapes, x, y, p, 10, 8, 2, 1, 0.78f, 0.10f, 0.10f, 1f);
            fillPixel(shapes, x, y, p, 10, 6, 2, 1, 0.78f, 0.10f, 0.10f, 1f);
        } else {
            fillPixel(shapes, x, y, p, 4, eyeY, 2, 1, 0.93f, 0.93f, 0.93f, 1f);
            fillPixel(shapes, x, y, p, 10, eyeY, 2, 1, 0.93f, 0.93f, 0.93f, 1f);
            fillPixel(shapes, x, y, p, 5, eyeY, 1, 1, 0.08f, 0.08f, 0.08f, 1f);
            fillPixel(shapes, x, y, p, 10, eyeY, 1, 1, 0.08f, 0.08f, 0.08f, 1f);
        }

        fillPixel(shapes, x, y, p, 7, 6, 2, 2, darkR, darkG, darkB, 1f);
        fillPixel(shapes, x, y, p, 4, 2, 8, 1, 0.16f, 0.11f, 0.10f, 0.95f);

        // The dark line at rows 3–4 takes one of four shapes, for stages 0–1, 2–4, 5–7 and 8–9.
        if (stage <= 1) {
            fillPixel(shapes, x, y, p, 5, 4, 6, 1, 0.20f, 0.07f, 0.07f, 1f);
            fillPixel(shapes, x, y, p, 4, 4, 1, 1, 0.20f, 0.07f, 0.07f, 1f);
            fillPixel(shapes, x, y, p, 11, 4, 1, 1, 0.20f, 0.07f, 0.07f, 1f);
        } else if (stage <= 4) {
            fillPixel(shapes, x, y, p, 4, 4, 8, 1, 0.20f, 0.07f, 0.07f, 1f);
        } else if (stage <= 7) {
            fillPixel(shapes, x, y, p, 4, 4, 1, 1, 0.20f, 0.07f, 0.07f, 1f);
            fillPixel(shapes, x, y, p, 5, 3, 6, 1, 0.20f, 0.07f, 0.07f, 1f);
            fillPixel(shapes, x, y, p, 11, 4, 1, 1, 0.20f, 0.07f, 0.07f, 1f);
        } else {
            fillPixel(shapes, x, y, p, 4, 3, 8, 1, 0.20f, 0.07f, 0.07f, 1f);
            fillPixel(shapes, x, y, p, 4, 4, 1, 1, 0.20f, 0.07f, 0.07f, 1f);
            fillPixel(shapes, x, y, p, 11, 4, 1, 1, 0.20f, 0.07f, 0.07f, 1f);
        }

        // Red marks build up: one from stage 1, and more from stages 3, 5 and 8, each drawn on top
        // of the earlier ones.
        if (stage > 0) {
            fillPixel(shapes, x, y, p, 11, 7, 1, 2, 0.52f, 0.08f, 0.08f, 0.95f);
        }

        if (stage >= 3) {
            fillPixel(shapes, x, y, p, 3, eyeY - 1, 3, 3, 0.30f, 0.10f, 0.12f, 0.85f);
            fillPixel(shapes, x, y, p, 3, eyeY - 2, 2, 1, 0.42f, 0.07f, 0.07f, 0.90f);
            fillPixel(shapes, x, y, p, 8, 5, 1, 2, 0.55f, 0.08f, 0.08f, 0.92f);
        }

        if (stage >= 5) {
            fillPixel(shapes, x, y, p, 6, 10, 3, 1, 0.55f, 0.08f, 0.08f, 0.95f);
            fillPixel(shapes, x, y, p, 7, 9, 1, 2, 0.55f, 0.08f, 0.08f, 0.95f);
            fillPixel(shapes, x, y, p, 10, 6, 2, 2, 0.25f, 0.09f, 0.13f, 0.80f);
        }

        if (stage >= 8) {
            fillPixel(shapes, x, y, p, 2, 6, 2, 2, 0.48f, 0.06f, 0.06f, 0.90f);
            fillPixel(shapes, x, y, p, 12, 5, 1, 3, 0.60f, 0.07f, 0.07f, 0.95f);
            fillPixel(shapes, x, y, p, 5, 1, 6, 1, 0.12f, 0.06f, 0.06f, 1f);
        }
    }

    /**
     * True only when the strip exists and holds at least one non-null region, so a strip of all
     * nulls counts as missing.
     */
    public boolean hasFrameAt(int row) {
        if (frames == null || row < 0 || row >= frames.length) return false;
        TextureRegion[] strip = frames[row];
        if (strip == null || strip.length == 0) return false;
        for (TextureRegion region : strip) {
            if (region != null) return true;
        }
        return false;
    }

    /**
     * The heal flash wins when both timers run, and a flash shows only if its strip has a frame.
     */
    private int pickFlashLevel() {
        if (flash.getHealFlash() > 0f && hasFrameAt(2)) return 2;
        if (flash.getHurtFlash() > 0f && hasFrameAt(1)) return 1;
        return 0;
    }

    // 0 at full health, rising by one per lost tenth of health, 9 when health is gone
    public static int healthStage(Player state) {
        // A null player counts as fully damaged.
        if (state == null) return 9;
        int maxHp = Math.max(1, state.profile.maxHealth);
        // Health above max is treated as max, and negative health as zero.
        int hp = Math.max(0, Math.min(state.health, maxHp));
        if (hp <= 0) return 9;

        // Rounding up and then subtracting one puts 91–100 % in step 9 and 1–10 % in step 0. Each
        // tenth of health is therefore one stage.
        int percent = (int) Math.ceil((hp * 100f) / maxHp);
        int damageStep = (percent - 1) / 10;
        // With max 100 and health 45, percent is 45, step is 4 and stage is 5. Health 100 gives
        // stage 0, and health 1 gives stage 9.
        return 9 - MathUtils.clamp(damageStep, 0, 9);
    }

    private static int damageRow(Player state) {
        if (state == null) return 0;
        // A dead player always maps to the last row, whatever its health still reads.
        if (state.isDead()) return 9;
        return MathUtils.clamp(healthStage(state), 0, 9);
    }

    /**
     * Paints a block w cells wide and h cells high, starting at cell (px, py), with each cell p
     * units across, in the given colour.
     */
    public static void fillPixel(ShapeRenderer shapes, float ox, float oy, float p, int px, int py, int w, int h, float r, float g, float b, float a) {
        shapes.setColor(r, g, b, a);
        shapes.rect(ox + px * p, oy + py * p, w * p, h * p);
    }
}
