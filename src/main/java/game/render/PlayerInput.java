/*
 * Polls bound actions, plus hard-wired arrow and W/S keys, into one reused InputState each frame.
 * It also fires the minimap and cinematic hotkeys and drives ladder climbing through the
 * InputSource. wasJumping carries across frames to detect the frame on which jumping starts, and
 * reset clears it.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

public final class PlayerInput {

    public static final class InputState {
        public boolean active;
        public boolean left;
        public boolean right;
        public boolean up;
        public boolean down;
        public boolean climbing;
        public boolean jumping;
        public boolean jumpPressed;

        InputState() {
        }
    }

    public interface InputSource {
        boolean isActionHeld(int action);
        boolean isActionPressed(int action);
        void onMinimapTap();
        void onCinematicTap();
        void onHoldBegin();
        void onHoldEnd();
        boolean isLadderUnderfoot();
        void setVerticalSpeed(float speed);
    }

    private final InputState state = new InputState();
    public boolean wasJumping;

    public PlayerInput() {
    }

    // Action indices follow the KeyBindings order: 0 left, 1 right, 2 dive, 3 jump, 8 minimap, 9 cinematic.
    public final InputState update(float delta, boolean mapOpen, boolean paused, boolean hotkeysEnabled,
                      boolean blockedInput, InputSource source) {
        // Flags are cleared first, so any early return reports nothing held.
        clearFlags();
        if (source == null) {
            wasJumping = false;
            return state;
        }

        // Hotkeys fire only with the map closed, the game unpaused and hotkeys enabled.
        if (!mapOpen && !paused && hotkeysEnabled) {
            if (source.isActionPressed(8)) {
                source.onMinimapTap();
            }
            if (source.isActionPressed(9)) {
                source.onCinematicTap();
            }
        }

        // While the map is open, neither hold callback runs.
        if (paused && !mapOpen) {
            source.onHoldBegin();
        } else if (!mapOpen) {
            source.onHoldEnd();
        }

        state.active = !paused && !mapOpen && !blockedInput;
        // Arrow keys work alongside the bound keys. Up has no binding and reads only W and UP.
        state.left = state.active && (source.isActionHeld(0) || Gdx.input.isKeyPressed(Input.Keys.LEFT));
        state.right = state.active && (source.isActionHeld(1) || Gdx.input.isKeyPressed(Input.Keys.RIGHT));
        state.up = state.active && (Gdx.input.isKeyPressed(Input.Keys.W)
                || Gdx.input.isKeyPressed(Input.Keys.UP));
        state.down = state.active && (source.isActionHeld(2)
                || Gdx.input.isKeyPressed(Input.Keys.S)
                || Gdx.input.isKeyPressed(Input.Keys.DOWN));
        state.climbing = state.active && source.isLadderUnderfoot();

        // On a ladder the vertical keys set climb speed at 62 per second scaled by delta, and
        // holding up and down together cancels to zero. The speed is sent even when it is zero.
        // The directional flags are then cleared so the character neither walks nor uses up as a
        // jump.
        if (state.climbing) {
            boolean upHeld = Gdx.input.isKeyPressed(Input.Keys.W)
                    || Gdx.input.isKeyPressed(Input.Keys.UP);
            boolean downHeld = Gdx.input.isKeyPressed(Input.Keys.S)
                    || source.isActionHeld(2)
                    || Gdx.input.isKeyPressed(Input.Keys.DOWN);
            float climbSpeed = 0.0f;
            if (upHeld) {
                climbSpeed += 62.0f * delta;
            }
            if (downHeld) {
                climbSpeed -= 62.0f * delta;
            }
            source.setVerticalSpeed(climbSpeed);
            state.left = false;
            state.right = false;
            state.up = false;
            state.down = false;
        }

        // Because up was cleared while climbing, only the bound jump action can jump on a ladder.
        state.jumping = state.active && (source.isActionHeld(3) || state.up);
        // Over frames where jumping is false, true, true, jumpPressed is false, true, false. An
        // inactive frame sets wasJumping false, so the next held jump counts as new.
        state.jumpPressed = state.jumping && !wasJumping;
        wasJumping = state.jumping;
        return state;
    }

    public final void reset() {
        wasJumping = false;
    }

    private void clearFlags() {
        state.active = false;
        state.left = false;
        state.right = false;
        state.up = false;
        state.down = false;
        state.climbing = false;
        state.jumping = false;
        state.jumpPressed = false;
    }
}
