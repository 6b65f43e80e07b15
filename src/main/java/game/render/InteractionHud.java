/*
 * Draws the interaction overlays in a fixed order on each call. It draws a cursor dot in an
 * expanded panel, a pulsing marker placed relative to the player, the world prompt through a
 * callback and a modal dialog, then runs onDone, and last draws a centred terminal message box.
 * Every input comes from RenderState fields, and a null field skips its element. The two text
 * fitters are handed to ConsolePanel as method references, and each returns the raw text when its
 * fitter is null.
 */
package game.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;

import java.util.List;

public final class InteractionHud {
    private final WorldPromptDrawer worldPromptDrawer;
    private final Runnable onDone;
    private final TextFitter textFitter;
    private final TextFitter fallbackFitter;
    /**
     * These are bound once per instance, so ConsolePanel.drawText gets the same fitter objects
     * every frame instead of new method-reference objects on each call.
     */
    private final ConsolePanel.TextFitter fitTextRef = this::fitText;
    private final ConsolePanel.TextFitter fitFallbackRef = this::fitFallbackText;

    public InteractionHud(WorldPromptDrawer worldPromptDrawer,
                          Runnable onDone,
                          TextFitter textFitter,
                          TextFitter fallbackFitter) {
        this.worldPromptDrawer = worldPromptDrawer;
        this.onDone = onDone;
        this.textFitter = textFitter;
        this.fallbackFitter = fallbackFitter;
    }

    public void render(ShapeRenderer shape,
                       SpriteBatch batch,
                       BitmapFont font,
                       OrthographicCamera camera,
                       RenderState state) {
        if (shape == null || batch == null || font == null || camera == null || state == null) {
            return;
        }

        PanelBounds cursorTarget = state.panelBounds;
        boolean cursorHeld = state.cursorHeld;
        // The dot needs an expanded panel and the cursor held at the same time.
        if (cursorTarget != null && cursorTarget.expanded && cursorHeld && shape != null) {
            // The dot sits at the centre of the panel's inner area: a 4x4 red square with a 2x2
            // light square on top.
            float dotX = cursorTarget.innerX + cursorTarget.innerWidth * 0.5f;
            float dotY = cursorTarget.innerY + cursorTarget.innerHeight * 0.5f;
            shape.begin(ShapeRenderer.ShapeType.Filled);
            shape.setColor(0.95f, 0.18f, 0.16f, 1f);
            shape.rect(dotX - 2f, dotY - 2f, 4f, 4f);
            shape.setColor(1f, 0.96f, 0.86f, 1f);
            shape.rect(dotX - 1f, dotY - 1f, 2f, 2f);
            shape.end();
        }

        Player player = state.player;
        PanelBounds cursorTarget2 = state.panelBounds;
        TerminalMessage cameraFollow = state.cameraFollow;
        // With no player, the marker is placed relative to world point (0, 0).
        float playerX = player == null ? 0f : player.getCenterX();
        float playerY = player == null ? 0f : player.y + player.profile.height * 0.5f;
        // A world span of 720 by 340 units maps onto the whole inner panel, with the player at its
        // centre.
        float worldW = 720f;
        float worldH = 340f;
        if (shape != null && cursorTarget2 != null && cursorTarget2.expanded && cameraFollow != null && cameraFollow.markerActive) {
            // Example: a marker 180 units right of the player gives 180/720 + 0.5 = 0.75, three
            // quarters across the panel. A marker more than 360 units away falls outside 0..1 and
            // is clamped below.
            float markerU = (cameraFollow.markerX - playerX) / worldW + 0.5f;
            float markerV = (cameraFollow.markerY - playerY) / worldH + 0.5f;
            // The inset is 5 panel units, capped at 5.5% across and 8.5% up. For example,
            // innerWidth 200 gives min(0.055, 0.025) = 0.025. Math.max(1, ...) keeps a zero-size
            // panel from dividing by zero.
            float edgeU = Math.min(0.055f, 5f / Math.max(1f, cursorTarget2.innerWidth));
            float edgeV = Math.min(0.085f, 5f / Math.max(1f, cursorTarget2.innerHeight));
            float displayU = MathUtils.clamp(markerU, edgeU, 1f - edgeU);
            float displayV = MathUtils.clamp(markerV, edgeV, 1f - edgeV);
            float markerX = cursorTarget2.innerX + cursorTarget2.innerWidth * displayU;
            float markerY = cursorTarget2.innerY + cursorTarget2.innerHeight * displayV;
            // The radius swings between 1.5 and 3.1, because (sin + 1) * 0.8 runs from 0 to 1.6,
            // at 6 radians per unit of markerElapsed.
            float markerPulse = 1.5f + (MathUtils.sin(cameraFollow.markerElapsed * 6f) + 1f) * 0.8f;
            shape.begin(ShapeRenderer.ShapeType.Filled);
            shape.setColor(0.06f, 0.05f, 0.03f, 0.92f);
            shape.circle(markerX, markerY, markerPulse + 3f, 12);
            shape.setColor(1f, 0.68f, 0.12f, 1f);
            shape.rectLine(markerX - markerPulse - 2f, markerY, markerX + markerPulse + 2f, markerY, 1.5f);
            shape.rectLine(markerX, markerY - markerPulse - 2f, markerX, markerY + markerPulse + 2f, 1.5f);
            shape.setColor(1f, 0.94f, 0.7f, 1f);
            shape.circle(markerX, markerY, 1.6f, 8);
            shape.end();
        }

        if (worldPromptDrawer != null) {
            // This is called whenever a drawer is set, even with no target; the drawer decides
            // what to show from the three values.
            worldPromptDrawer.drawWorldInteractionPrompt(state.targetShape, state.showHud, state.vehicleStatus);
        }

        Panel dialogPanel = state.dialogPanel;
        String dialogTitle = state.dialogTitle;
        List<String> dialogLines = state.dialogLines;
        // The dialog first dims the whole viewport, then draws the body, a 24-unit header strip at
        // the top and an input strip inset by the padding at the bottom.
        if (shape != null && batch != null && font != null && camera != null && dialogPanel != null) {
            float headerHeight = 24f;
            float padding = 8f;
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shape.setProjectionMatrix(camera.combined);
            shape.begin(ShapeRenderer.ShapeType.Filled);
            shape.setColor(0f, 0f, 0f, 0.58f);
            shape.rect(0f, 0f, camera.viewportWidth, camera.viewportHeight);
            shape.setColor(0.04f, 0.04f, 0.06f, 0.96f);
            shape.rect(dialogPanel.x, dialogPanel.y, dialogPanel.width, dialogPanel.height);
            shape.setColor(0.12f, 0.06f, 0.06f, 0.98f);
            shape.rect(dialogPanel.x, dialogPanel.y + dialogPanel.height - headerHeight, dialogPanel.width, headerHeight);
            float inputX = dialogPanel.x + padding;
            float inputY = dialogPanel.y + padding;
            float inputWidth = dialogPanel.width - padding * 2f;
            shape.setColor(0.08f, 0.09f, 0.12f, 0.98f);
            shape.rect(inputX, inputY, inputWidth, headerHeight);
            shape.end();

            // The outlines need a second begin/end pass, because each ShapeRenderer pass draws
            // only one shape type.
            shape.begin(ShapeRenderer.ShapeType.Line);
            shape.setColor(0.22f, 0.24f, 0.3f, 1f);
            ConsolePanel.drawOutline(shape, dialogPanel.x, dialogPanel.y, dialogPanel.width, dialogPanel.height);
            ConsolePanel.drawOutline(shape, dialogPanel.x + padding, dialogPanel.y + padding,
                    dialogPanel.width - padding * 2f, headerHeight);
            shape.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);

            // The text starts only after the shape pass has ended. The same 8 padding and 24
            // header height are passed so the text lines up with the boxes.
            batch.setProjectionMatrix(camera.combined);
            batch.begin();
            ConsolePanel.drawText(batch, font, dialogPanel, dialogTitle, dialogLines,
                    8f, 24f, fitTextRef, fitFallbackRef);
            batch.end();
        }

        // onDone runs on every call that passes the first guard, whether or not a dialog was
        // drawn, and before the terminal box.
        if (onDone != null) {
            onDone.run();
        }
        int screenWidth = state.screenWidth;
        int screenHeight = state.screenHeight;
        TerminalMessage terminalMessage = state.cameraFollow;
        if (shape == null || batch == null || font == null || camera == null || terminalMessage == null || !terminalMessage.visible) {
            return;
        }

        // The size is the screen minus a 26-pixel margin per side, kept within 320..760 wide and
        // 250..430 high. A 1280-wide screen gives 760. A 300-wide screen gives 320, so x becomes
        // -10.
        float boxWidth = Math.min(760f, Math.max(320f, screenWidth - 52f));
        float boxHeight = Math.min(430f, Math.max(250f, screenHeight - 52f));
        float x = (screenWidth - boxWidth) * 0.5f;
        float y = (screenHeight - boxHeight) * 0.5f;
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shape.setProjectionMatrix(camera.combined);
        shape.begin(ShapeRenderer.ShapeType.Filled);
        shape.setColor(0f, 0f, 0f, 0.70f);
        shape.rect(0f, 0f, screenWidth, screenHeight);
        shape.setColor(0.035f, 0.045f, 0.052f, 0.985f);
        shape.rect(x, y, boxWidth, boxHeight);
        shape.setColor(0.10f, 0.20f, 0.22f, 1f);
        // This pass draws a 42-unit header band, a 3-unit accent on the top edge and 2-unit
        // borders on the other sides. The 44-unit strip starting 58 units up sits behind the
        // footer text.
        shape.rect(x, y + boxHeight - 42f, boxWidth, 42f);
        shape.setColor(0.18f, 0.82f, 0.78f, 1f);
        shape.rect(x, y + boxHeight - 3f, boxWidth, 3f);
        shape.rect(x, y, boxWidth, 2f);
        shape.rect(x, y, 2f, boxHeight);
        shape.rect(x + boxWidth - 2f, y, 2f, boxHeight);
        shape.setColor(0.08f, 0.13f, 0.14f, 1f);
        shape.rect(x + 24f, y + 58f, boxWidth - 48f, 44f);
        shape.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);

        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        font.setColor(0.78f, 1f, 0.96f, 1f);
        // Baselines are measured down from the top: the title sits 13 below the top edge, the
        // subtitle 27 below the header band, and the wrapped body 35 below the subtitle.
        font.draw(batch, terminalMessage.titleLine, x + 24f, y + boxHeight - 13f);
        font.setColor(1f, 0.76f, 0.24f, 1f);
        font.draw(batch, terminalMessage.subtitleLine, x + 24f, y + boxHeight - 42f - 27f);
        font.setColor(0.90f, 0.93f, 0.92f, 1f);
        font.draw(batch, terminalMessage.bodyLine, x + 24f, y + boxHeight - 42f - 62f, boxWidth - 48f, Align.left, true);
        font.setColor(0.48f, 0.96f, 0.66f, 1f);
        // The footer is indented 12 further inside the dark strip, with its wrap width shrunk to
        // match.
        font.draw(batch, terminalMessage.footerLine, x + 24f + 12f, y + 86f, boxWidth - 48f - 24f, Align.left, true);
        font.setColor(0.58f, 0.68f, 0.70f, 1f);
        font.draw(batch, "[E] / [ENTER] / [ESC] CLOSE", x + 24f, y + 27f);
        // The shared font is reset to white, so later users of it don't inherit the last colour.
        font.setColor(1f, 1f, 1f, 1f);
        batch.end();
    }

    private String fitText(String text, float maxWidth) {
        return textFitter == null ? text : textFitter.fitText(text, maxWidth);
    }

    private String fitFallbackText(String text, float maxWidth) {
        return fallbackFitter == null ? text : fallbackFitter.fitText(text, maxWidth);
    }

    /**
     * The callback receives the current target anchor, whether the HUD is shown, and the vehicle
     * status.
     */
    @FunctionalInterface
    public interface WorldPromptDrawer {
        void drawWorldInteractionPrompt(Anchor promptTarget, boolean promptOpen, VehicleReports.Status vehicleStatus);
    }

    @FunctionalInterface
    public interface TextFitter {
        String fitText(String text, float maxWidth);
    }
}
