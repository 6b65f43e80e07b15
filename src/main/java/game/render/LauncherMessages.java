/*
 * Every method returns a new string built from constants and its arguments, with no shared state:
 * the window title plus the [Launcher] log lines for swap interval, test mode, present flags,
 * display mode, diagnostics and icons.
 */
package game.render;

public final class LauncherMessages {
    private LauncherMessages() {
    }

    public static String productTitle() {
        return "Randalo: Pixel Chaos";
    }

    public static String forcedSwapIntervalMessage() {
        return "[Launcher] Forced GLFW swap interval = 0";
    }

    public static String box2dTestModeMessage(String property) {
        return "[Launcher] Box2D container test mode active (-D" + property + "=true)";
    }

    public static String swapIntervalFailureMessage(String message) {
        return "[Launcher] Could not force swap interval: " + message;
    }

    public static String conflictingPresentFlagsMessage(String forceWindowedProperty, String forceFullscreenProperty) {
        return "[Launcher] Conflicting present flags. Using windowed: -D" + forceWindowedProperty + "=true and -D" + forceFullscreenProperty + "=false";
    }

    public static String displayModeMessage(String desktopLabel, String selectedModeLabel, int targetFps, int backendCapFps, int backendIdleFps) {
        return "[Launcher] Display mode current=" + desktopLabel + " selected=" + selectedModeLabel
                + " targetFPS=" + targetFps + " backendCapFPS=" + 0 + " backendIdleFPS=" + 1_000_000;
    }

    /**
     * Booleans print as 1 or 0; vsync true shows presentMode=ASYNC and false shows STABLE.
     */
    public static String diagFlagsMessage(
            boolean noAudio,
            boolean forcedWindowed,
            boolean forcedFullscreen,
            boolean vsync,
            String startupMode,
            boolean glfwAsync
    ) {
        return "[Launcher] Diag flags: audio.disable=" + (noAudio ? 1 : 0)
                + " forceWindowed=" + (forcedWindowed ? 1 : 0)
                + " forceFullscreen=" + (forcedFullscreen ? 1 : 0)
                + " presentMode=" + (vsync ? "ASYNC" : "STABLE")
                + " startupMode=" + startupMode
                + " glfwAsyncLegacy=" + (glfwAsync ? 1 : 0);
    }

    /**
     * Fullscreen wins when both flags are set and is also the result when neither is, so only
     * forcedWindowed on its own gives WINDOWED.
     */
    public static String windowModeName(boolean forcedFullscreen, boolean forcedWindowed) {
        if (forcedFullscreen) {
            return "FULLSCREEN";
        }
        if (forcedWindowed) {
            return "WINDOWED";
        }
        return "FULLSCREEN";
    }

    public static String noWindowIconMessage() {
        return "[Launcher] No classpath window icon resources found; skipping setWindowIcon().";
    }
}
