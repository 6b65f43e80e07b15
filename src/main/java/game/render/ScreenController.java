/*
 * Handles one frame of pointer input. It resolves the mouse in world space and runs interactions.
 * Unless an interaction changed something, it then updates the hovered tile, station actions and
 * clicks, the grab controller and the action runner. One ScreenResult is reused per instance, and
 * resetResult seeds selectionMode, mapOpen and pauseMenuOpen from the caller. Those values pass
 * through unless a step overwrites them, and callers must read the result before the next update.
 */
package game.render;

import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.List;

public final class ScreenController {
    private final MouseStateTracker viewportSolver = new MouseStateTracker();
    private final InteractionRelay pointerTracker = new InteractionRelay();
    private final StationInteraction reticle = new StationInteraction();
    private final ActionRunner scrollAnimator = new ActionRunner();
    private final MouseStateTracker.InputContext viewportFactory;
    private final InteractionRules.InteractionListener selectionConfig;
    private final StationInteraction.StationContext reticleConfig;
    private final ActionHandler.ActionListener hudConfig;
    private final GrabController debugOverlay;
    private final ScreenListener screenState;
    private final ScreenResult result = new ScreenResult();

    /**
     * Callbacks into the surrounding screen: target updates, blocking checks, scene busy flags,
     * the hint type and hover notification.
     */
    public interface ScreenListener {
        void setTarget(int x, int y, boolean left);

        boolean isBlocked(int x, int y);

        boolean isAnimating();

        boolean isHovering();

        boolean isDragging();

        boolean isTouching();

        boolean isSnapping();

        WeaponType getHints();

        void onTileHovered(int x, int y, boolean tileValid, Material tile, String tileName);
    }

    /**
     * Collaborators are stored as given. Only screenState is null-checked at the start of update,
     * and debugOverlay is checked before its call.
     */
    public ScreenController(MouseStateTracker.InputContext viewportFactory,
            InteractionRules.InteractionListener selectionConfig,
            StationInteraction.StationContext reticleConfig,
            ActionHandler.ActionListener hudConfig,
            GrabController debugOverlay,
            ScreenListener screenState) {
        this.viewportFactory = viewportFactory;
        this.selectionConfig = selectionConfig;
        this.reticleConfig = reticleConfig;
        this.hudConfig = hudConfig;
        this.debugOverlay = debugOverlay;
        this.screenState = screenState;
    }

    public final ScreenResult update(float delta,
            boolean touchDown,
            boolean usePressed,
            boolean selectionMode,
            boolean mapOpen,
            boolean pauseMenuOpen,
            boolean pauseShown,
            float cinematicYaw,
            OrthographicCamera gameCamera,
            OrthographicCamera pauseCamera,
            ScreenScaler screenScaler,
            List<GameObject> worldObjects,
            Player player,
            float actionElapsed) {
        // A null screenState returns the seeded pass-through values.
        resetResult(selectionMode, mapOpen, pauseMenuOpen);
        if (screenState == null) {
            return result;
        }

        MouseStateTracker.MouseState mouse = viewportSolver.updateMouseState(touchDown, screenScaler, gameCamera, viewportFactory);
        // The world target is pushed before interactions run, using this frame's mouse state.
        screenState.setTarget(mouse.worldMouseX, mouse.worldMouseY, mouse.leftHeld);

        InteractionRules.InteractionState interaction = pointerTracker.perform(usePressed, selectionMode, mouse.leftHeld,
                mouse.leftPressed, mouse.rightPressed, mouse.button4Held, pauseShown,
                mouse.worldMouseX, mouse.worldMouseY, selectionConfig);
        // mapOpen goes true when the interaction step reports it performed, but the next check
        // wins. With neither left nor right held, mapOpen becomes false, which also drops a
        // mapOpen the caller passed in.
        if (pointerTracker.performed) {
            result.mapOpen = true;
        }
        if (!mouse.leftHeld && !mouse.rightHeld) {
            result.mapOpen = false;
        }

        // selectionMode becomes whether the interaction was handled, replacing the caller's value.
        result.selectionMode = interaction.handled;
        // An interaction that changed something blocks the rest: it returns before hover,
        // station, grab and action handling, leaving hover at tile 0,0 with EMPTY and "UNKNOWN".
        if (interaction.changed) {
            // The early return reports cinematicPressed true and leaves the caller's pauseMenuOpen
            // as passed.
            result.cinematicPressed = true;
            return result;
        }

        // A second query resolves the tile under the cursor using cinematicYaw and the pause
        // camera. Its results fill the hover fields and are reported through onTileHovered.
        MouseStateTracker.MouseState tileMouse = viewportSolver.updateTileUnderCursor(cinematicYaw, pauseCamera, viewportFactory);
        result.hoverX = tileMouse.tileX;
        result.hoverY = tileMouse.tileY;
        // moved holds whether the hovered tile is valid.
        result.moved = tileMouse.tileValid;
        result.tile = tileMouse.tileContent;
        result.statusText = tileMouse.tileName;
        screenState.onTileHovered(result.hoverX, result.hoverY, result.moved, result.tile, result.statusText);

        // Clicks are blocked over blocked screen points, during animation, or while mapOpen is
        // set.
        boolean screenBlocked = screenState.isBlocked(tileMouse.worldMouseX, tileMouse.worldMouseY)
                || screenState.isAnimating() || result.mapOpen;

        boolean sceneSelecting = screenState.isDragging();
        boolean sceneUsePressed = screenState.isTouching();
        boolean webBusy = screenState.isSnapping();

        // The station action runs every frame that reaches here, before the click handler.
        StationInteraction.handleStationAction(delta,
                sceneSelecting,
                screenState.getHints(),
                reticleConfig);

        StationInteraction.handleStationClick(touchDown,
                usePressed,
                pauseShown,
                tileMouse.rightPressed,
                screenBlocked,
                sceneUsePressed,
                webBusy,
                tileMouse.tileX,
                tileMouse.tileY,
                reticleConfig);

        // Grabbing needs a touch without use, no blocking or pause, no busy scene state and a
        // living player.
        boolean canGrab = touchDown && !usePressed && !screenBlocked && !pauseShown
                && !sceneUsePressed && !webBusy && !sceneSelecting
                && player != null && !player.isDead();
        if (debugOverlay != null) {
            // The grab controller is optional. It receives the hovered tile and hover flag along
            // with canGrab.
            debugOverlay.update(worldObjects, player, delta, 3.4f, tileMouse.tileX,
                    tileMouse.tileY, screenState.isHovering(), canGrab);
        }

        ActionHandler.ActionState actionState = scrollAnimator.performAction(delta, tileMouse.tileX, tileMouse.tileY,
                screenBlocked, usePressed, tileMouse.button4Held, tileMouse.leftHeld, tileMouse.leftPressed,
                tileMouse.rightHeld, tileMouse.button5Held, hudConfig);
        // The action runner's result overwrites pauseMenuOpen and cinematicPressed.
        result.pauseMenuOpen = actionState.stopped;
        result.cinematicPressed = actionState.consumed;
        return result;
    }

    private void resetResult(boolean selectionMode, boolean mapOpen, boolean pauseMenuOpen) {
        result.cinematicPressed = false;
        result.selectionMode = selectionMode;
        result.mapOpen = mapOpen;
        result.pauseMenuOpen = pauseMenuOpen;
        result.hoverX = 0;
        result.hoverY = 0;
        result.moved = false;
        result.tile = Material.EMPTY;
        result.statusText = "UNKNOWN";
    }

    /**
     * tile and statusText start as EMPTY and "UNKNOWN", the same values resetResult restores.
     */
    public static final class ScreenResult {
        public boolean cinematicPressed;
        public boolean selectionMode;
        public boolean mapOpen;
        public boolean pauseMenuOpen;
        public int hoverX;
        public int hoverY;
        public boolean moved;
        public Material tile;
        public String statusText;

        ScreenResult() {
            this.tile = Material.EMPTY;
            this.statusText = "UNKNOWN";
        }
    }
}
