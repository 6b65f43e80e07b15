/*
 * Draws a small pixel figure for a player out of colored rectangles on a fixed 8-by-12 cell grid,
 * using a ShapeRenderer the caller has already begun. drawFigure fits the grid into the player's
 * scaled bounds and takes frame numbers from the pose, swapping many for fixed values when
 * crouching. It then paints cells back to front through drawCell, which mirrors columns unless the
 * figure is flipped. Part way through, drawSway adds a trailing strand whose direction is eased
 * across frames in a caller-owned SwayState, and drawPulse adds a glow while the player's charge
 * is ready. The final origin, scale and several frame values go into a Placement so callers can
 * later find cell centers through mirroredX and gridPos.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;

public final class FigureRenderer {
    /**
     * The figure is laid out on this cell grid; gridWidth is also the axis drawCell and mirroredX
     * mirror columns against, so column 0 and column 7 swap sides when not flipped.
     */
    private static final int gridWidth = 8;
    private static final int gridHeight = 12;

    private FigureRenderer() {
    }

    /**
     * Per-figure strand direction, kept as a unit vector between frames so drawSway can ease
     * toward a new direction; it starts at, and resets to, (0, -1), pointing toward lower rows.
     */
    public static final class SwayState {
        public float swayX;
        public float swayY = -1f;

        public void reset() {
            swayX = 0f;
            swayY = -1f;
        }
    }

    /**
     * Filled by drawFigure with where the last figure was drawn; the getters turn stored cell
     * indices into rounded pixel centers through mirroredX and gridPos, so they only mean
     * something after a drawFigure call has completed.
     */
    public static final class Placement {
        public boolean flipped;
        public float scale;
        public float originX;
        public float originY;
        public int leftInset;
        public int topInset;
        public int widthSpan;
        public int heightSpan;
        public int rightInset;
        public int bottomInset;

        public float getLeftX() { return mirroredX(flipped, 8, originX, scale, rightInset, 1); }
        public float getTopY() { return gridPos(originY, scale, bottomInset + heightSpan - 1, 1); }
        public float getRightX() { return mirroredX(flipped, 8, originX, scale, leftInset, 1); }
        public float getBottomY() { return gridPos(originY, scale, topInset + widthSpan - 1, 1); }
    }

    public static void drawFigure(ShapeRenderer shape,
                                  Player player,
                                  float effectiveScale,
                                  boolean flipped,
                                  PoseBuilder.Pose pose,
                                  boolean crouching,
                                  float phase,
                                  float dt,
                                  long worldTime,
                                  SwayState swayState,
                                  Placement outPlacement) {
        // Any missing argument skips drawing entirely, leaving outPlacement and swayState as they
        // were.
        if (shape == null || player == null || pose == null || swayState == null || outPlacement == null) {
            return;
        }

        float targetX = (player.getCenterX() - player.profile.width * 0.5f) * effectiveScale;
        float baseY = player.y * effectiveScale;
        float widthPx = player.profile.width * effectiveScale;
        float heightPx = player.profile.height * effectiveScale;
        float scaleX = widthPx / gridWidth;
        float scaleY = heightPx / gridHeight;
        // One cell is the smaller per-axis scale so the whole figure fits, but never below one
        // pixel; e.g. a 20 by 24 profile at effectiveScale 2 gives 40 by 48 pixels, scaleX 5 and
        // scaleY 4, so cells are 4 pixels.
        float figureScale = Math.max(1f, Math.min(scaleX, scaleY));

        float figureW = gridWidth * figureScale;
        float figureH = gridHeight * figureScale;
        // Spare width is split evenly, so in that example the 32-pixel-wide figure sits 4 pixels
        // right of targetX; vertically only 2% of the spare height goes below it, then the pose's
        // head offset moves it in whole-cell units.
        float originX = Math.round(targetX + (widthPx - figureW) * 0.50f);
        float originY = Math.round(baseY + (heightPx - figureH) * 0.02f)
                + pose.headOffset * figureScale;

        int body = pose.bodyFrame;
        int leg = pose.legFrame;
        int arm = pose.armFrame;
        int hand = pose.handFrame;
        int foot = pose.tailFrame;
        int eye = pose.eyeFrame;
        int brow = pose.mouthFrame;
        int hair = pose.browFrame;
        int ear = pose.earFrame;
        int tailHair = pose.hairFrame;
        int cheek = pose.shadowFrame;
        int nose = pose.glowFrame;
        int lip = pose.chestFrame;
        int chin = pose.hipFrame;
        int hipLegFrame = pose.kneeFrame;
        int kneeFrame = pose.ankleFrame;
        int wrist = pose.wristFrame;
        int shoulderFrame = pose.shoulderFrame;
        int elbowFrame = pose.elbowFrame;
        int spine = pose.neckFrame;
        int pelvis = pose.spineFrame;
        int jaw = pose.pelvisFrame;
        int cheekMid = pose.jawFrame;
        int midLip = pose.cheekFrame;
        int chinTip = pose.noseFrame;
        int brow2 = pose.lipFrame;
        int browTip = pose.chinFrame;
        int eyebrowAccent = pose.toeFrame;
        int tilt = pose.tilt;
        int hairLen = pose.lean;

        // Crouching replaces most frame values with fixed ones whatever the pose says and lowers
        // the figure by 0.4 of a cell; since the Placement is filled from these same locals, it
        // reports the crouched layout.
        if (crouching) {
            body = 1; leg = 1; arm = 2; hand = 2; brow = 0; hair = 0;
            lip = 4; chin = 4; hipLegFrame = 3; kneeFrame = 3; shoulderFrame = 3; elbowFrame = 4; pelvis = 7;
            cheekMid = 9; midLip = 8; chinTip = 7; browTip = 7; eyebrowAccent = 4; brow2 = 7;
            originY -= figureScale * 0.40f;
        }

        // Cells are painted in order, so each later call covers what earlier calls drew in the
        // same cells; moving a call changes which parts appear in front.
        drawCell(shape, flipped, originX, originY, figureScale, foot, body, 2, arm, 0.29f, 0.28f, 0.26f, 1f);
        drawCell(shape, flipped, originX, originY, figureScale, eye, leg, 2, hand, 0.38f, 0.36f, 0.32f, 1f);
        drawCell(shape, flipped, originX, originY, figureScale, ear, brow, 2, 1, 0.09f, 0.09f, 0.10f, 1f);
        drawCell(shape, flipped, originX, originY, figureScale, tailHair, hair, 2, 1, 0.09f, 0.09f, 0.10f, 1f);
        drawCell(shape, flipped, originX, originY, figureScale, cheek, lip, 1, hipLegFrame, 0.63f, 0.48f, 0.37f, 1f);
        drawCell(shape, flipped, originX, originY, figureScale, wrist, shoulderFrame, 4, elbowFrame, 0.34f, 0.42f, 0.24f, 1f);

        drawCell(shape, flipped, originX, originY, figureScale, nose, chin, 1, kneeFrame, 0.76f, 0.58f, 0.44f, 1f);
        drawCell(shape, flipped, originX, originY, figureScale, 5, eyebrowAccent, 1, 2, 0.43f, 0.54f, 0.30f, 1f);

        drawCell(shape, flipped, originX, originY, figureScale, spine, pelvis, 4, jaw, 0.80f, 0.62f, 0.48f, 1f);
        drawCell(shape, flipped, originX, originY, figureScale, spine, cheekMid, 4, 1, 0.08f, 0.06f, 0.05f, 1f);
        drawCell(shape, flipped, originX, originY, figureScale, spine, midLip, 4, 1, 0.72f, 0.08f, 0.08f, 1f);

        // The strand is drawn after the cells above and before the ones below, so those later
        // cells sit on top of it.
        drawSway(shape, player, flipped, originX, originY, figureScale, chinTip, phase, dt, swayState);

        drawCell(shape, flipped, originX, originY, figureScale, 5, brow2, 1, 1, 0.05f, 0.05f, 0.05f, 1f);
        drawCell(shape, flipped, originX, originY, figureScale, 6, browTip, 1, 1, 0.74f, 0.56f, 0.42f, 1f);

        drawCell(shape, flipped, originX, originY, figureScale, 2, eyebrowAccent, 4, 1, 0.30f, 0.20f, 0.08f, 1f);
        // Columns 4 and 5 on the eyebrowAccent row get a brighter cell each, painted over the
        // four-wide band drawn just before.
        for (int i = 0; i < 2; i++) {
            drawCell(shape, flipped, originX, originY, figureScale, 4 + i, eyebrowAccent, 1, 1, 0.78f, 0.62f, 0.22f, 1f);
        }

        // The glow shows only while the charge is ready; drawSway also snaps its direction instead
        // of easing in that state.
        if (player.chargeReady) {
            drawPulse(shape, flipped, originX, originY, figureScale, tilt, hairLen, worldTime);
        }

        // These are the crouch-adjusted locals, not the raw pose fields.
        outPlacement.flipped = flipped;
        outPlacement.scale = figureScale;
        outPlacement.originX = originX;
        outPlacement.originY = originY;
        outPlacement.leftInset = cheek;
        outPlacement.topInset = lip;
        outPlacement.heightSpan = kneeFrame;
        outPlacement.rightInset = nose;
        outPlacement.bottomInset = chin;
        outPlacement.widthSpan = hipLegFrame;
    }

    /** Hıza göre yönlenen ve dalgalanan şeridi çizer; yön swayState içinde yumuşatılır. */
    private static void drawSway(ShapeRenderer shape, Player player, boolean flipped,
                                 float originX, float originY, float scale,
                                 int midLip, float phase, float dt,
                                 SwayState swayState) {
        float dx = player.vx;
        float dy = player.vy;
        // Velocity is measured against 8.5 horizontally and 16 vertically, so intensity is 1 at vx
        // 8.5 with vy 0 and 0.5 at vx 4.25.
        float normalizedDx = dx / 8.5f;
        float normalizedDy = dy / 16f;
        float intensity = MathUtils.clamp((float) Math.sqrt(normalizedDx * normalizedDx + normalizedDy * normalizedDy), 0f, 1f);
        // Below intensity 0.55 the weight is 0 and the strand hangs down; it rises to 1 at full
        // intensity through a smoothstep curve, e.g. intensity 0.775 gives 0.5 before and after
        // smoothing.
        float flapWeight = MathUtils.clamp((intensity - 0.55f) / 0.45f, 0f, 1f);
        flapWeight = flapWeight * flapWeight * (3f - 2f * flapWeight);

        float vectorLength = (float) Math.sqrt(dx * dx + dy * dy);
        float targetSwayX = 0f;
        float targetSwayY = -1f;
        // The target points opposite the velocity; near-zero velocity keeps it straight down so
        // the division never uses a tiny length.
        if (vectorLength > 0.001f) {
            targetSwayX = -dx / vectorLength;
            targetSwayY = -dy / vectorLength;
        }
        float driveSwayX = MathUtils.lerp(0f, targetSwayX, flapWeight);
        float driveSwayY = MathUtils.lerp(-1f, targetSwayY, flapWeight);
        // Blending can cancel out, e.g. moving straight up at weight 0.5 lerps Y from -1 to 1 and
        // gives (0, 0), so a degenerate result falls back to straight down.
        float driveLength = (float) Math.sqrt(driveSwayX * driveSwayX + driveSwayY * driveSwayY);
        if (driveLength > 0.001f) {
            driveSwayX /= driveLength;
            driveSwayY /= driveLength;
        } else {
            driveSwayX = 0f;
            driveSwayY = -1f;
        }

        if (player.chargeReady) {
            swayState.swayX = driveSwayX;
            swayState.swayY = driveSwayY;
        } else {
            float smoothing = 5f + intensity * 2.5f;
            // dt is clamped to 0..0.05 seconds, so one long frame moves at most about 31% of the
            // way at rate 7.5, while rate 5 with dt 0.016 gives alpha about 0.077 and a negative
            // dt gives 0.
            float alpha = 1f - (float) Math.exp(-smoothing * MathUtils.clamp(dt, 0f, 0.05f));
            swayState.swayX = MathUtils.lerp(swayState.swayX, driveSwayX, alpha);
            swayState.swayY = MathUtils.lerp(swayState.swayY, driveSwayY, alpha);
            // Blending two unit vectors shortens the result, so it is renormalized, and if it
            // collapses the state resets to straight down.
            float smoothedLength = (float) Math.sqrt(swayState.swayX * swayState.swayX + swayState.swayY * swayState.swayY);
            if (smoothedLength > 0.001f) {
                swayState.swayX /= smoothedLength;
                swayState.swayY /= smoothedLength;
            } else {
                swayState.reset();
            }
        }

        // drawCell mirrors columns when not flipped, so negating X here makes the strand lean
        // toward swayX on screen in both facings; perp is dir turned a quarter turn and carries
        // the sideways wave.
        float dirX = flipped ? swayState.swayX : -swayState.swayX;
        float dirY = swayState.swayY;
        float perpX = -dirY;
        float perpY = dirX;
        int swayBaseX = 6;
        int swayBaseY = midLip;
        int strandCount = 4;
        // Wave speed grows with intensity, from phase times 1.2 at rest to 3.4 at full intensity.
        float swayTimeOffset = phase * (1.20f + intensity * 2.20f);
        // The wave fades as flapWeight grows, so at full speed the strand is a straight line
        // pointing away from the motion.
        float swayAmplitude = 0.42f * (1f - flapWeight);

        drawCell(shape, flipped, originX, originY, scale, swayBaseX, swayBaseY, 1, 1, 0.76f, 0.10f, 0.10f, 1f);
        for (int i = 1; i <= strandCount; i++) {
            float t = i / (float) strandCount;
            // Each cell's sine is shifted 0.9 further and scaled from 0.35 near the base toward
            // 1.2 at the tip, so with amplitude 0.42 the tip swings about half a cell at most
            // before rounding.
            float waveOffset = MathUtils.sin(swayTimeOffset + i * 0.9f) * swayAmplitude * (0.35f + t * 0.85f);
            // Positions round to whole cells, so small waves often leave a cell in place.
            int px = Math.round(swayBaseX + (dirX * i) + (perpX * waveOffset));
            int py = Math.round(swayBaseY + (dirY * i) + (perpY * waveOffset));
            drawCell(shape, flipped, originX, originY, scale, px, py, 1, 1,
                    0.72f - t * 0.12f, 0.08f, 0.08f, 1f - t * 0.05f);
        }
    }

    /** Zamanla nabız gibi büyüyüp küçülen parıltı hücrelerini çizer. */
    private static void drawPulse(ShapeRenderer shape, boolean flipped, float originX, float originY, float scale,
                                  int baseRow, int baseHeight, long worldTime) {
        // pulse runs from 0 to 1 and back, one full cycle about every 74 units of worldTime.
        float pulse = 0.5f + 0.5f * MathUtils.sin(worldTime * 0.085f);
        int level = baseHeight;
        // Above 0.62 every layer grows by one row; each inner layer is one row shorter but never
        // under one, e.g. baseHeight 2 at pulse 0.7 gives heights 3, 2 and 1.
        if (pulse > 0.62f) {
            level++;
        }
        level = Math.max(1, level);
        int midLevel = Math.max(1, level - 1);
        int innerLevel = Math.max(1, level - 2);
        // Layers go from tallest and widest to smallest, so the paler inner cells at columns 2 and
        // 6 land on top of the two-wide blocks starting at columns 1 and 5.
        drawCell(shape, flipped, originX, originY, scale, 1, baseRow, 2, level, 1.0f, 0.40f, 0.08f, 0.86f);
        drawCell(shape, flipped, originX, originY, scale, 5, baseRow, 2, level, 1.0f, 0.40f, 0.08f, 0.86f);
        drawCell(shape, flipped, originX, originY, scale, 1, baseRow, 2, midLevel, 1.0f, 0.78f, 0.22f, 0.92f);
        drawCell(shape, flipped, originX, originY, scale, 5, baseRow, 2, midLevel, 1.0f, 0.78f, 0.22f, 0.92f);
        drawCell(shape, flipped, originX, originY, scale, 2, baseRow, 1, innerLevel, 0.72f, 0.92f, 1.0f, 0.94f);
        drawCell(shape, flipped, originX, originY, scale, 6, baseRow, 1, innerLevel, 0.72f, 0.92f, 1.0f, 0.94f);

        // Near the peak two extra cells light up at the outer columns 0 and 7, one row below
        // baseRow.
        if (pulse > 0.80f) {
            drawCell(shape, flipped, originX, originY, scale, 0, baseRow - 1, 1, 1, 1.0f, 0.62f, 0.15f, 0.86f);
            drawCell(shape, flipped, originX, originY, scale, 7, baseRow - 1, 1, 1, 1.0f, 0.62f, 0.15f, 0.86f);
        }
    }

    /** Izgara sütununun, yansıtma dikkate alınarak hesaplanan merkez X'i. */
    public static float mirroredX(boolean flipped, int absoluteX, float originX, float scale, int gx, int width) {
        // Non-flipped figures count columns from the far edge, matching drawCell for one-wide
        // cells; e.g. gx 1, scale 4 and originX 100 give local column 6 and a center of 126.
        int localX = flipped ? gx : (gridWidth - gx - 1);
        return Math.round(originX + (localX + 0.5f) * scale);
    }

    /** Izgara satırının merkez Y'si. */
    public static float gridPos(float originY, float scale, int y, int height) {
        // Rows are never mirrored; row 0 at originY 50 and scale 4 is centered at 52.
        return Math.round(originY + (y + 0.5f) * scale);
    }

    /**
     * Fills a width-by-height block of cells from grid cell (gx, gy) in one color; it must run
     * between the ShapeRenderer's begin and end.
     */
    private static void drawCell(ShapeRenderer shape, boolean flipped, float originX, float originY, float scale,
                                 int gx, int gy, int width, int height,
                                 float r, float g, float b, float a) {
        // Without flipping the block is mirrored as a whole, so its left column is gridWidth - gx
        // - width; e.g. gx 2 with width 4 and gx 5 with width 1 both start at column 2.
        int startX = flipped ? gx : (gridWidth - gx - width);
        // Only the corner snaps to whole pixels; the size stays width or height times scale.
        float x = Math.round((originX + startX * scale));
        float y = Math.round((originY + gy * scale));
        shape.setColor(r, g, b, a);
        shape.rect(x, y, width * scale, height * scale);
    }
}
