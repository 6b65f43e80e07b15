/*
 * Draws a jointed arm reaching from a figure toward a grid cell, bent and rotated by release and
 * reset animations. It hands the tip to ActionRenderer and reports it in a caller-supplied
 * LimbState. drawLimb turns the target cell into a unit direction and rotates or flips it through
 * the release, preview and reset stages. It scales the arm length by the same stages and draws two
 * segments, plus a support arm for handheld items. It never calls begin or end, so the
 * ShapeRenderer must already be drawing.
 */
package game.render;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;

public final class LimbRenderer {

    private LimbRenderer() {
    }

    /**
     * Output of drawLimb, reused across calls; reset restores the defaults, so a call that returns
     * early leaves hasTip false.
     */
    public static final class LimbState {
        public boolean hasTip;
        public float tipX;
        public float tipY;
        public float dirX = 1f;
        public float dirY = 0f;
        public float length = 1f;
        public boolean wide;

        public final void reset() {
            hasTip = false;
            tipX = 0f;
            tipY = 0f;
            dirX = 1f;
            dirY = 0f;
            length = 1f;
            wide = false;
        }
    }

    public static void drawLimb(ShapeRenderer shapeRenderer,
                                Item item,
                                FigureRenderer.Placement placement,
                                int targetCol,
                                int targetRow,
                                float cellSize,
                                boolean releasing,
                                boolean releaseExecuted,
                                float releaseElapsed,
                                float releasePreviewElapsed,
                                float releaseHoldStrength,
                                boolean resetting,
                                float resetElapsed,
                                float resetDuration,
                                float time,
                                LimbState outState) {
        if (outState == null) {
            return;
        }
        // Cleared before the null checks, so a skipped draw still overwrites the previous call's
        // tip.
        outState.reset();

        if (shapeRenderer == null || item == null || placement == null) {
            return;
        }

        float originX = placement.getRightX();
        float originY = placement.getBottomY();
        float secondaryX = placement.getLeftX();
        float secondaryY = placement.getTopY();

        // Aims at the centre of the cell: column 3 with cellSize 16 gives x 56.
        float targetX = (targetCol + 0.5f) * cellSize;
        float targetY = (targetRow + 0.5f) * cellSize;

        float pointX = targetX - originX;
        float pointY = targetY - originY;

        float pointLength = (float) Math.sqrt(pointX * pointX + pointY * pointY);
        // A target on top of the origin gives no direction, so the arm points horizontally, toward
        // negative x unless the placement is flipped.
        if (pointLength < 0.001f) {
            pointX = placement.flipped ? 1f : -1f;
            pointY = 0f;
        } else {
            pointX /= pointLength;
            pointY /= pointLength;
        }

        boolean wide = item.isHandheld();
        boolean isWhip = item == Item.WHIP;
        float holdProgress = 0f;
        float commitProgress = 0f;
        // Positive rotation angles turn the direction counterclockwise, so the swing depends on
        // which side the target is on.
        float swingDirection = pointX >= 0f ? 1f : -1f;

        if (releasing) {
            if (releaseExecuted) {
                // An executed release runs over 1.85 seconds; holdProgress also shortens the arm
                // and drives the reversal further down.
                holdProgress = clamp01(releaseElapsed / 1.85f);
                // Rotate the pointing direction by up to 66 degrees while the release runs.
                float overshootAngle = (float) Math.toRadians(66.0) * holdProgress * swingDirection;
                float rotatedX = pointX * (float) Math.cos(overshootAngle) - pointY * (float) Math.sin(overshootAngle);
                float rotatedY = pointX * (float) Math.sin(overshootAngle) + pointY * (float) Math.cos(overshootAngle);
                pointX = rotatedX;
                pointY = rotatedY;
            } else if (releasePreviewElapsed > 0f && releaseHoldStrength > 0f) {
                // Before the release executes, the preview ramps in over 0.15 seconds scaled by
                // hold strength, so a half-strength hold turns the arm at most 21 degrees and
                // lengthens it at most 10%.
                commitProgress = clamp01(releasePreviewElapsed / 0.15f) * releaseHoldStrength;
                float previewOvershootAngle = (float) Math.toRadians(42.0) * commitProgress * swingDirection;
                float rotatedX = pointX * (float) Math.cos(previewOvershootAngle) - pointY * (float) Math.sin(previewOvershootAngle);
                float rotatedY = pointX * (float) Math.sin(previewOvershootAngle) + pointY * (float) Math.cos(previewOvershootAngle);
                pointX = rotatedX;
                pointY = rotatedY;
            }
        }
        // resetProgress runs backwards: it is 1 when the reset starts and 0 once resetElapsed
        // reaches resetDuration.
        float resetProgress = resetting ? clamp01(1f - (resetElapsed / Math.max(0.001f, resetDuration))) : 0f;

        if (resetting && !isWhip) {
            // The blend goes from 1 to -1, so non-whip items sweep from +58 to -58 degrees, with
            // the sign mirrored by flipped. A quarter of the way through, progress 0.75 gives a
            // blend of 0.5 and 29 degrees.
            float resetBlend = -1f + resetProgress * 2f;
            float resetRotation = (float) Math.toRadians(58.0) * resetBlend * (placement.flipped ? 1f : -1f);
            float swungX = pointX * (float) Math.cos(resetRotation) - pointY * (float) Math.sin(resetRotation);
            float swungY = pointX * (float) Math.sin(resetRotation) + pointY * (float) Math.cos(resetRotation);
            pointX = swungX;
            pointY = swungY;
        }

        float release180Blend = 0f;
        if (releasing && holdProgress > 0f) {
            // Capped at 0.7. The direction is later scaled by 1 - 2 * blend, so it keeps its
            // heading below 0.5 and reverses above it; 0.7 * h^0.82 crosses 0.5 near h 0.66, about
            // 1.23 seconds into the release.
            release180Blend = Math.max(0f, (float) Math.pow(clamp01(holdProgress), 0.82f) * 0.70f);
        }

        // For the whip, the snap applies only in the final 36% of the reset and grows to 0.9 at
        // its end, so the whip direction reverses late in the reset.
        if (isWhip && resetting && resetProgress < 0.36f) {
            float whipStartSnap = 1f - clamp01(resetProgress / 0.36f);
            release180Blend = Math.max(release180Blend, whipStartSnap * 0.90f);
        }

        if (release180Blend > 0.001f) {
            // We blend from current direction (1) toward opposite direction (-1), then normalize.
            float dirBlend = MathUtils.lerp(1f, -1f, clamp01(release180Blend));
            float blendedX = pointX * dirBlend;
            float blendedY = pointY * dirBlend;
            float blendedLength = (float) Math.sqrt(blendedX * blendedX + blendedY * blendedY);
            // At a blend of exactly 0.5 the scaled vector has zero length and is kept as is.
            if (blendedLength > 0.0001f) {
                blendedX /= blendedLength;
                blendedY /= blendedLength;
            }
            pointX = blendedX;
            pointY = blendedY;
        }

        // Handheld items get a longer arm. Executed releases shorten it by up to 28%, previews
        // lengthen it by up to 20%, and a non-whip reset stretches it by up to 16% at its
        // midpoint, where the sine peaks.
        float baseLength = placement.scale * (wide ? 4.2f : 3.25f);
        if (releasing) {
            if (holdProgress > 0f) {
                baseLength *= 1f - 0.28f * holdProgress;
            } else if (commitProgress > 0f) {
                baseLength *= 1f + 0.20f * commitProgress;
            }
        }
        if (resetting && !isWhip) {
            float resetStrength = (float) Math.sin(resetProgress * Math.PI);
            baseLength *= 1f + 0.16f * resetStrength;
        }
        float jointThickness = Math.max(1.6f, placement.scale * (wide ? .98f : .82f));
        // lateral pushes the elbow sideways along the direction's left-hand normal (-y, x),
        // bending the arm; the whip uses a much smaller offset, so its arm is nearly straight.
        float lateral = wide ? placement.scale * .72f : placement.scale * .52f;
        if (isWhip) {
            lateral = placement.scale * .16f;
        }

        float defaultUpperLength = baseLength * 0.5f;
        float jointX = originX + pointX * defaultUpperLength + (-pointY) * lateral;
        float jointY = originY + pointY * defaultUpperLength + pointX * lateral;

        float defaultLowerLength = baseLength * 0.5f;
        // The tip is the joint plus the second half-length, so it stays offset by lateral from the
        // straight line out of the origin.
        float endX = jointX + pointX * defaultLowerLength;
        float endY = jointY + pointY * defaultLowerLength;

        shapeRenderer.setColor(.76f, .58f, .44f, 1f);
        shapeRenderer.rectLine(originX, originY, jointX, jointY, jointThickness);
        shapeRenderer.rectLine(jointX, jointY, endX, endY, jointThickness * 0.96f);

        // The support arm starts at the placement's top-left corner and reaches out 36% of the
        // length, offset to the opposite side. It then joins the main direction line at 66% of the
        // length from the origin.
        if (wide) {
            float supportUpperLength = baseLength * 0.66f;
            float supportJointX = originX + pointX * supportUpperLength;
            float supportJointY = originY + pointY * supportUpperLength;

            float supportLowerLength = baseLength * 0.36f;
            float supportEndX = secondaryX + pointX * supportLowerLength - (-pointY) * (lateral * 0.55f);
            float supportEndY = secondaryY + pointY * supportLowerLength - pointX * (lateral * 0.55f);

            shapeRenderer.setColor(.63f, .48f, .37f, 1f);
            shapeRenderer.rectLine(secondaryX, secondaryY, supportEndX, supportEndY, jointThickness * 0.92f);
            shapeRenderer.rectLine(supportEndX, supportEndY, supportJointX, supportJointY, jointThickness * 0.88f);
        }

        // ActionRenderer gets the tip and the final direction after all rotations, with the reset
        // duration floored as above.
        ActionRenderer.drawAction(
            shapeRenderer,
            item,
            endX,
            endY,
            pointX,
            pointY,
            placement.scale,
            wide,
            resetElapsed,
            resetting,
            Math.max(0.001f, resetDuration),
            time
        );

        // length reports placement.scale, not the drawn arm length.
        outState.hasTip = true;
        outState.tipX = endX;
        outState.tipY = endY;
        outState.dirX = pointX;
        outState.dirY = pointY;
        outState.length = placement.scale;
        outState.wide = wide;
    }

    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
