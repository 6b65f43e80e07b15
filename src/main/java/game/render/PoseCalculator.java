/*
 * Drives a PoseSink through one pose per update call and reports where the pose landed. Unless the
 * player or the sink is null, the sink receives facing, then aiming, then optional hit feedback,
 * then scale and beginPose, and both paths end with endPose. The result is a single PoseState
 * owned by the calculator and overwritten on every call, so callers must read it before the next
 * update.
 */
package game.render;

public final class PoseCalculator {
    private final PoseState state = new PoseState();

    public final PoseState update(Player player, float scale, float renderScale, int lastHealth, boolean fish, boolean mouseHeldFrames, float aimX, float aimY, PoseSink sink) {
        this.state.grounded = false;
        this.state.offsetX = 0.0f;
        this.state.offsetY = 0.0f;
        if (player == null || sink == null) {
            return this.state;
        }
        sink.setFacing(fish, aimX, aimY);
        sink.setAiming(mouseHeldFrames, aimX);
        // Hit feedback runs only when health fell below lastHealth: a drop from 100 to 85 passes
        // 15 to setFrame and drawShadow, while healing or no change skips both.
        int damageNow = lastHealth - player.health;
        if (damageNow > 0) {
            sink.setFrame(damageNow);
            sink.drawShadow(player.getCenterX(), player.y + player.profile.height * 0.58f, damageNow);
        }
        sink.setScale(scale);
        sink.beginPose();
        // A dead player gets head, torso and legs applied and is reported grounded, with the zero
        // offsets set at the top.
        if (player.isDead()) {
            sink.applyHead();
            sink.applyTorso();
            sink.applyLegs();
            sink.endPose();
            this.state.grounded = true;
            return this.state;
        }
        this.state.offsetX = player.getCenterX() * renderScale;
        this.state.offsetY = player.getCenterY() * renderScale;
        sink.endPose();
        return this.state;
    }

    public static interface PoseSink {
        public void setFacing(boolean facing, float aimX, float aimY);

        public void setAiming(boolean aiming, float aimX);

        public void setFrame(int damage);

        public void drawShadow(float x, float y, int damage);

        public void setScale(float scale);

        public void beginPose();

        public void applyHead();

        public void applyTorso();

        public void applyLegs();

        public void endPose();
    }

    public static final class PoseState {
        public float offsetX;
        public float offsetY;
        public boolean grounded;

        PoseState() {
        }
    }
}
