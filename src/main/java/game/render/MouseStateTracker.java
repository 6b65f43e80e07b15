/*
 * Samples the mouse once per frame into a single reused MouseState. It stores the screen position
 * with Y counted from the bottom, the world position through the screen scaler, and button states
 * that depend on window focus. updateTileUnderCursor works from the screen coordinates stored by
 * updateMouseState, so it must run after it to see the current position. Both methods return the
 * same mutable object, so callers see later frames' values in it.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

public final class MouseStateTracker {
    private final MouseState mouseState = new MouseState();
    private final Vector3 screenPos = new Vector3();
    private final Vector3 worldPos = new Vector3();
    /**
     * Scratch result that the resolver fills on each call. When the resolver returns early it
     * keeps its previous values, which are EMPTY and UNKNOWN on first use.
     */
    private final CursorTileResolver.TileCursorResult emptyTile = new CursorTileResolver.TileCursorResult(0, 0, false, Material.EMPTY, "UNKNOWN");

    public MouseState updateMouseState(boolean gameHasFocus, ScreenScaler screenScaler, OrthographicCamera camera, InputContext inputContext) {
        int mousePosX = Gdx.input.getX();
        int mousePosY = Gdx.input.getY();
        mouseState.mouseScreenX = mousePosX;
        // Gdx reports Y from the top, and this stores it from the bottom. On a window 720 high, a
        // raw Y of 100 is stored as 620.
        mouseState.mouseScreenY = Gdx.graphics.getHeight() - mousePosY;
        if (screenScaler != null) {
            screenScaler.unproject(camera, screenPos, mousePosX, mousePosY);
            mouseState.worldMouseX = Math.round(screenPos.x);
            mouseState.worldMouseY = Math.round(screenPos.y);
        } else {
            // Without a scaler, the raw Gdx coordinates are used as world coordinates, with Y
            // still counted from the top.
            mouseState.worldMouseX = mousePosX;
            mouseState.worldMouseY = mousePosY;
        }
        // Without focus, every button reads as not pressed.
        mouseState.leftHeld = gameHasFocus && Gdx.input.isButtonPressed(0);
        mouseState.leftPressed = gameHasFocus && Gdx.input.isButtonJustPressed(0);
        mouseState.rightPressed = gameHasFocus && Gdx.input.isButtonJustPressed(1);
        mouseState.rightHeld = gameHasFocus && Gdx.input.isButtonPressed(1);
        // Buttons 4 and 5 are read from the context rather than from Gdx, and read false when no
        // context is given.
        mouseState.button4Held = gameHasFocus && inputContext != null && inputContext.isMouseButtonHeld(4);
        mouseState.button5Held = gameHasFocus && inputContext != null && inputContext.isMouseButtonHeld(5);
        return mouseState;
    }

    public MouseState updateTileUnderCursor(float tileSize, OrthographicCamera camera, InputContext inputContext) {
        // Passes the bottom-up Y stored above. The resolver subtracts it from the window height
        // again, which gives back the raw top-down Y for unprojection.
        CursorTileResolver.fillTileResult(mouseState.mouseScreenX,
                mouseState.mouseScreenY,
                Gdx.graphics.getHeight(),
                tileSize,
                camera,
                worldPos,
                inputContext,
                emptyTile);
        mouseState.tileX = emptyTile.tileX;
        mouseState.tileY = emptyTile.tileY;
        mouseState.tileValid = emptyTile.tileValid;
        mouseState.tileContent = emptyTile.tileContent;
        mouseState.tileName = emptyTile.tileName;
        return mouseState;
    }

    public static final class MouseState {
        public int mouseScreenX;
        public int mouseScreenY;
        public int worldMouseX;
        public int worldMouseY;
        public boolean leftHeld;
        public boolean leftPressed;
        public boolean rightPressed;
        public boolean rightHeld;
        public boolean button4Held;
        public boolean button5Held;
        public int tileX;
        public int tileY;
        public boolean tileValid;
        public Material tileContent = Material.EMPTY;
        public String tileName = "UNKNOWN";

        MouseState() {
        }
    }

    public interface InputContext extends CursorTileResolver.TileWorldView {
        boolean isMouseButtonHeld(int button);
    }
}
