/*
 * Turns a character's motion state into a Pose: integer frame indices per body part plus a few
 * offsets. fillPose derives walking, airborne, jumping and falling flags from the velocities and
 * contact flags. It then picks frames in two passes: a ground pass for the walking gait or idle
 * breathing, then an override pass for jumping, falling or rope hanging. Results go into a
 * caller-supplied Pose when one is given, so one instance can be reused each frame; otherwise a
 * new one is created.
 */
package game.render;

public final class PoseBuilder {
    private PoseBuilder() {
    }

    /**
     * Always allocates a fresh Pose, by passing null as the output.
     */
    private static Pose buildPose(
        float cyclePhase,
        float velocityY,
        float absoluteVelocityX,
        float absoluteVelocityY,
        boolean onGround,
        boolean onRope,
        float wallGap
    ) {
        return fillPose(cyclePhase, velocityY, absoluteVelocityX, absoluteVelocityY,
            onGround, onRope, wallGap, null);
    }

    public static Pose fillPose(
        float cyclePhase,
        float velocityY,
        float absoluteVelocityX,
        float absoluteVelocityY,
        boolean onGround,
        boolean onRope,
        float wallGap,
        Pose out
    ) {
        // Every field of the reused instance is overwritten below, so no earlier value survives a
        // call.
        Pose pose = out != null ? out : new Pose();
        float speed = Math.abs(absoluteVelocityX);
        // Uses the same 0.45 speed threshold that WheelPhase uses to decide whether its phase
        // advances.
        boolean walking = onGround && speed > 0.45f;
        // Rope contact counts as not airborne, so jumping and falling can be true only when
        // neither onGround nor onRope is set.
        boolean airborne = !onGround && !onRope;
        boolean jumping = airborne && absoluteVelocityY > 1.5f;
        // Falling needs velocityY above 0.1 and absoluteVelocityY below -3 together. An airborne
        // state matching neither this nor the jump test keeps the default frames.
        boolean falling = airborne && velocityY > 0.1f && absoluteVelocityY < -3f;
        // wallGap acts as an angle: its sine picks the part of the stride, and its cosine picks
        // the direction within a planted step.
        float sin = (float) Math.sin(wallGap);
        float cos = (float) Math.cos(wallGap);
        // inhale is true on the non-negative half of a sine running at 16 times the cycle phase.
        // Only the rope branch reads it.
        float breathe = (float) Math.sin(cyclePhase * 16f);
        boolean inhale = breathe >= 0f;
        float blinkDrive = cyclePhase * 2.35f;
        // 0 or 1, added to the idle frame indices
        int blink = Math.sin(blinkDrive) > 0d ? 1 : 0;

        // These defaults survive when no branch below changes them, for example when airborne
        // without a jump, fall or rope.
        int headOffset = 0;
        int bodyFrame = 1;
        int legFrame = 1;
        int armFrame = 3;
        int handFrame = 3;
        int tailFrame = 1;
        int eyeFrame = 5;
        int mouthFrame = 0;
        int earFrame = 1;
        int hairFrame = 5;
        int chestFrame = 5;
        int hipFrame = 5;
        int kneeFrame = 3;
        int ankleFrame = 3;
        int shoulderFrame = 4;
        int elbowFrame = 5;
        int spineFrame = 9;
        int jawFrame = 11;
        int cheekFrame = 10;
        int noseFrame = 10;
        int lipFrame = 9;
        int chinFrame = 9;
        int toeFrame = 6;
        int tilt = -1;
        int lean = 1;
        int browFrame = 0;

        if (walking) {
            // planted covers the part of the cycle where the sine is near zero. For wallGap 0 (sin
            // 0, cos 1) it gives the forward planted frames, body 1 and leg 2. For wallGap π (cos
            // -1) it gives body 2 and leg 1. π/2 takes the sin>0 branch and 3π/2 takes the last
            // branch.
            boolean planted = Math.abs(sin) < 0.4f;
            headOffset = 0;
            if (planted) {
                boolean forward = cos >= 0f;
                bodyFrame = forward ? 1 : 2;
                legFrame = forward ? 2 : 1;
                armFrame = forward ? 3 : 2;
                handFrame = forward ? 2 : 3;
                tailFrame = forward ? 2 : 2;
                eyeFrame = 4;
                mouthFrame = forward ? 0 : 1;
                browFrame = forward ? 1 : 0;
                earFrame = forward ? 2 : 1;
                hairFrame = forward ? 5 : 4;
                chestFrame = forward ? 5 : 4;
                hipFrame = forward ? 4 : 5;
                kneeFrame = 3;
                ankleFrame = 3;
                shoulderFrame = 4;
                elbowFrame = 5;
            } else if (sin > 0f) {
                bodyFrame = 1;
                legFrame = 1;
                armFrame = 3;
                handFrame = 3;
                tailFrame = 1;
                eyeFrame = 5;
                mouthFrame = 0;
                earFrame = 0;
                hairFrame = 6;
                chestFrame = 6;
                hipFrame = 4;
                kneeFrame = 3;
                ankleFrame = 3;
                shoulderFrame = 4;
                elbowFrame = 5;
            } else {
                bodyFrame = 1;
                legFrame = 1;
                armFrame = 3;
                handFrame = 3;
                tailFrame = 5;
                eyeFrame = 1;
                mouthFrame = 0;
                earFrame = 6;
                hairFrame = 0;
                chestFrame = 4;
                hipFrame = 6;
                kneeFrame = 3;
                ankleFrame = 3;
                shoulderFrame = 4;
                elbowFrame = 5;
            }
            // These face and foot frames are reset after every gait branch, so they equal the
            // defaults while walking.
            spineFrame = 9;
            jawFrame = 11;
            cheekFrame = 10;
            lipFrame = 9;
            chinFrame = 9;
            toeFrame = 6;
        } else if (onGround) {
            headOffset = 0;
            armFrame = blink + 3;
            handFrame = blink + 3;
            shoulderFrame = blink + 4;
            chestFrame = blink + 5;
            hipFrame = blink + 5;
            spineFrame = shoulderFrame + 5;
            jawFrame = spineFrame + 2;
            cheekFrame = spineFrame + 1;
            lipFrame = spineFrame;
            chinFrame = spineFrame;
            toeFrame = shoulderFrame + 2;
            noseFrame = blink + 10;
        }

        // This second pass overrides the ground pass. Jumping and falling require airborne, so
        // they always start from the defaults; only the rope branch can stack on ground frames,
        // when onRope and onGround are both set.
        if (jumping) {
            headOffset += 1;
            bodyFrame = 3;
            legFrame = 3;
            armFrame = 2;
            handFrame = 2;
            mouthFrame = 2;
            browFrame = 2;
            kneeFrame = 2;
            ankleFrame = 2;
            shoulderFrame = 3;
            elbowFrame = 4;
            chestFrame = 7;
            hipFrame = 7;
            spineFrame = 8;
            jawFrame = 10;
            cheekFrame = 9;
            lipFrame = 8;
            chinFrame = 8;
            toeFrame = 5;
            noseFrame = 9;
        } else if (falling) {
            headOffset -= 1;
            legFrame = 0;
            armFrame = 4;
            handFrame = 4;
            mouthFrame = 0;
            browFrame = 0;
            chestFrame = 3;
            hipFrame = 3;
            kneeFrame = 4;
            ankleFrame = 4;
            shoulderFrame = 5;
            elbowFrame = 4;
            spineFrame = 9;
            jawFrame = 11;
            cheekFrame = 10;
            lipFrame = 9;
            chinFrame = 9;
            toeFrame = 6;
            // Falling implies not onGround, so noseFrame still holds its default 10 here and this
            // yields max(9, 8) = 9.
            noseFrame = Math.max(9, noseFrame - 2);
            bodyFrame = 0;
        } else if (onRope) {
            // The rope pose alternates with the breathing half-cycle. While inhaling, the head
            // rises by 1, tilt is -3, lean is 3 and nose gains 1; otherwise tilt is -1 and lean 2.
            // Most other rope frames are the same either way.
            boolean swing = inhale;
            headOffset += swing ? 1 : 0;
            bodyFrame = 3;
            legFrame = swing ? 3 : 3;
            armFrame = swing ? 3 : 3;
            handFrame = swing ? 3 : 3;
            mouthFrame = 2;
            browFrame = 2;
            chestFrame = swing ? 7 : 7;
            hipFrame = swing ? 7 : 7;
            kneeFrame = swing ? 2 : 2;
            ankleFrame = 2;
            shoulderFrame = swing ? 3 : 3;
            elbowFrame = swing ? 4 : 4;
            spineFrame = swing ? 8 : 8;
            tilt = swing ? -3 : -1;
            lean = swing ? 3 : 2;
            jawFrame = 10;
            cheekFrame = 9;
            lipFrame = 8;
            chinFrame = 8;
            noseFrame += swing ? 1 : 0;
            toeFrame = 5;
        }

        pose.headOffset = headOffset;
        pose.bodyFrame = bodyFrame;
        pose.legFrame = legFrame;
        pose.armFrame = armFrame;
        pose.handFrame = handFrame;
        pose.tailFrame = tailFrame;
        pose.eyeFrame = eyeFrame;
        pose.mouthFrame = mouthFrame;
        pose.browFrame = browFrame;
        pose.earFrame = earFrame;
        pose.hairFrame = hairFrame;
        // Shadow, glow, wrist, neck and pelvis get fixed values in every state.
        pose.shadowFrame = 1;
        pose.glowFrame = 6;
        pose.chestFrame = chestFrame;
        pose.hipFrame = hipFrame;
        pose.kneeFrame = kneeFrame;
        pose.ankleFrame = ankleFrame;
        pose.wristFrame = 2;
        pose.shoulderFrame = shoulderFrame;
        pose.elbowFrame = elbowFrame;
        pose.neckFrame = 2;
        pose.spineFrame = spineFrame;
        pose.pelvisFrame = 3;
        pose.jawFrame = jawFrame;
        pose.cheekFrame = cheekFrame;
        pose.noseFrame = noseFrame;
        pose.lipFrame = lipFrame;
        pose.chinFrame = chinFrame;
        pose.toeFrame = toeFrame;
        pose.tilt = tilt;
        pose.lean = lean;
        return pose;
    }

    /**
     * Mutable holder for one pose. headOffset, tilt and lean are offsets rather than frames: as
     * fillPose sets them, headOffset stays within -1..1, tilt is -1 or -3, and lean is 1 to 3.
     */
    public static final class Pose {
        public int headOffset;
        public int bodyFrame;
        public int legFrame;
        public int armFrame;
        public int handFrame;
        public int tailFrame;
        public int eyeFrame;
        public int mouthFrame;
        public int browFrame;
        public int earFrame;
        public int hairFrame;
        public int shadowFrame;
        public int glowFrame;
        public int chestFrame;
        public int hipFrame;
        public int kneeFrame;
        public int ankleFrame;
        public int wristFrame;
        public int shoulderFrame;
        public int elbowFrame;
        public int neckFrame;
        public int spineFrame;
        public int pelvisFrame;
        public int jawFrame;
        public int cheekFrame;
        public int noseFrame;
        public int lipFrame;
        public int chinFrame;
        public int toeFrame;
        public int tilt;
        public int lean;

        /**
         * Every field starts at 0 until fillPose writes it.
         */
        public Pose() {
        }

        private Pose(int headOffset, int bodyFrame, int legFrame, int armFrame, int handFrame, int tailFrame,
                     int eyeFrame, int mouthFrame, int browFrame, int earFrame, int hairFrame, int shadowFrame,
                     int glowFrame, int chestFrame, int hipFrame, int kneeFrame, int ankleFrame, int wristFrame,
                     int shoulderFrame, int elbowFrame, int neckFrame, int spineFrame, int pelvisFrame, int jawFrame,
                     int cheekFrame, int noseFrame, int lipFrame, int chinFrame, int toeFrame, int tilt, int lean) {
            this.headOffset = headOffset;
            this.bodyFrame = bodyFrame;
            this.legFrame = legFrame;
            this.armFrame = armFrame;
            this.handFrame = handFrame;
            this.tailFrame = tailFrame;
            this.eyeFrame = eyeFrame;
            this.mouthFrame = mouthFrame;
            this.browFrame = browFrame;
            this.earFrame = earFrame;
            this.hairFrame = hairFrame;
            this.shadowFrame = shadowFrame;
            this.glowFrame = glowFrame;
            this.chestFrame = chestFrame;
            this.hipFrame = hipFrame;
            this.kneeFrame = kneeFrame;
            this.ankleFrame = ankleFrame;
            this.wristFrame = wristFrame;
            this.shoulderFrame = shoulderFrame;
            this.elbowFrame = elbowFrame;
            this.neckFrame = neckFrame;
            this.spineFrame = spineFrame;
            this.pelvisFrame = pelvisFrame;
            this.jawFrame = jawFrame;
            this.cheekFrame = cheekFrame;
            this.noseFrame = noseFrame;
            this.lipFrame = lipFrame;
            this.chinFrame = chinFrame;
            this.toeFrame = toeFrame;
            this.tilt = tilt;
            this.lean = lean;
        }
    }
}
