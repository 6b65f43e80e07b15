/*
 * Starts the desktop game with libGDX's LWJGL3 backend. main installs a crash handler and checks
 * startup and resource preconditions. It then combines system properties, a saved config and the
 * monitor's display modes into one Lwjgl3ApplicationConfiguration before opening the window.
 * Either a test adapter or the main app runs, chosen by the randalo.box2d.test flag. Present-mode,
 * window and audio choices follow fixed precedence rules, and the outcomes are printed to stdout.
 * createConfiguration and createApplication split the same setup into a config builder and an app
 * factory that uses it.
 */
package de.elroren.randalo5.lwjgl3;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.glutils.HdpiMode;

import org.lwjgl.glfw.GLFW;

import game.render.ContainerTestApp;
import game.render.CrashReporter;
import game.render.LaunchSupport;
import game.render.LauncherMessages;
import game.MainApp;
import game.StartupGuard;

/** Launches the desktop (LWJGL3) application. */
public class Lwjgl3Launcher {
    /**
     * Passed to setAudioConfig as the simultaneous source count, buffer size and buffer count;
     * they have no effect when the audio-disable flag turns audio off.
     */
    private static final int audioSourceCount = 32;
    private static final int audioBufferSize = 512;
    private static final int audioBufferCount = 9;

    /**
     * Runs the whole launch inside one try, so any Throwable, including one from the application
     * constructor, is handed to CrashReporter with the arguments before it propagates.
     */
    public static void main(String[] args) {
        // Runs before the guarded block, so it happens even when the startup guard ends main
        // early.
        CrashReporter.installHandler(args);
        try {
            // A true result ends main quietly, with no window and no crash report.
            if (StartupGuard.shouldExit(true)) {
                return;
            }
            // Runs before any of the flags below is read.
            LaunchSupport.applyStartParameter(args, "randalo.world.test");
            LaunchSupport.validateRequiredResources();
            boolean runBox2dTest = LaunchSupport.readFlagProperty("randalo.box2d.test");
            ApplicationAdapter app = runBox2dTest ? new ContainerTestApp() : new MainApp();
            // Present choice precedence: a set randalo.present.glfwAsync property (any value)
            // wins, then a parseable randalo.present.mode, then the saved config, else true.
            // Example: neither property is set and the config yields null, so effectiveVsync is
            // true.
            boolean glfwAsyncPresent = System.getProperty("randalo.present.glfwAsync") != null;
            Boolean presentMode = LaunchSupport.parseAsyncFlag(System.getProperty("randalo.present.mode"));
            Boolean configPresentMode = null;
            if (!glfwAsyncPresent && presentMode == null) {
                configPresentMode = LaunchSupport.readPresentModeFromConfig();
            }
            boolean effectiveVsync = false;
            if (glfwAsyncPresent) {
                effectiveVsync = LaunchSupport.readFlagProperty("randalo.present.glfwAsync");
            } else if (presentMode != null) {
                effectiveVsync = presentMode;
            } else if (configPresentMode != null) {
                effectiveVsync = configPresentMode;
            } else {
                effectiveVsync = true;
            }
            // useGlfwAsync is a static switch, so it is set before the configuration object is
            // built and before the display-mode queries below start GLFW.
            if (effectiveVsync) {
                Lwjgl3ApplicationConfiguration.useGlfwAsync();
            }
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setTitle("Randalo: Pixel Chaos");
            config.setHdpiMode(HdpiMode.Pixels);
            config.setAudioConfig(audioSourceCount, audioBufferSize, audioBufferCount);

            boolean disableAudio = LaunchSupport.readFlagProperty("randalo.audio.disable");
            boolean forceWindowed = LaunchSupport.readFlagProperty("randalo.present.forceWindowed");
            boolean forceFullscreen = LaunchSupport.readFlagProperty("randalo.present.forceFullscreen");
            // When both flags are set, windowed wins and a warning naming both properties is
            // printed.
            if (forceWindowed && forceFullscreen) {
                forceFullscreen = false;
                System.out.println(LauncherMessages.conflictingPresentFlagsMessage(
                    "randalo.present.forceWindowed", "randalo.present.forceFullscreen"));
            }
            // Vsync stays off in the config whatever effectiveVsync says; that flag only decides
            // the useGlfwAsync call above.
            config.useVsync(false);
            // The loop keeps running while the window is unfocused or minimized.
            config.setPauseWhenLostFocus(false);
            config.setPauseWhenMinimized(false);
            if (disableAudio) {
                config.disableAudio(true);
            }

            Graphics.DisplayMode currentMode = Lwjgl3ApplicationConfiguration.getDisplayMode();
            // bestMode is used both for fullscreen and for the logged refresh rate; the null
            // checks below allow either mode to be absent.
            Graphics.DisplayMode bestMode = LaunchSupport.pickBestDisplayMode(currentMode, Lwjgl3ApplicationConfiguration.getDisplayModes());
            // Saved window settings, with 960x540 passed as the fallback size; a null result is
            // handled by the windowed check below.
            LaunchSupport.WindowSettings windowSettings = LaunchSupport.readWindowSettings(960, 540);

            // Refresh rate for the log: chosen mode first, then the current mode, else 60 Hz.
            int targetHz = 60;
            if (bestMode != null && bestMode.refreshRate > 0) {
                targetHz = bestMode.refreshRate;
            } else if (currentMode != null && currentMode.refreshRate > 0) {
                targetHz = currentMode.refreshRate;
            }

            // Run render loop unthrottled.
            int foregroundFps = 0;
            // A foreground FPS of 0 leaves the loop uncapped, and the very large idle value means
            // the unfocused window is in practice not throttled either.
            int idleFps = 1_000_000;
            config.setForegroundFPS(foregroundFps);
            config.setIdleFPS(idleFps);
            System.out.println(LauncherMessages.displayModeMessage(
                LaunchSupport.describeDisplayMode(currentMode),
                LaunchSupport.describeDisplayMode(bestMode),
                targetHz,
                foregroundFps,
                idleFps));
            // Window choice: forced windowed uses the default size. With no force flag, saved
            // settings marked windowed switch to windowed, using the saved size clamped against
            // the current mode. Otherwise the window goes fullscreen on bestMode. Example: no
            // flags and no saved settings give fullscreen.
            boolean windowedMode = forceWindowed;
            // Element 0 is the width and element 1 the height, as read by setWindowedMode.
            int[] windowedSize = LaunchSupport.computeDefaultWindowSize(currentMode, 960, 540, 64, 96);
            if (!forceWindowed && !forceFullscreen && windowSettings != null && windowSettings.windowed) {
                windowedMode = true;
                windowedSize = LaunchSupport.computeClampedWindowSize(
                    currentMode,
                    windowSettings.windowedWidth,
                    windowSettings.windowedHeight,
                    960,
                    540,
                    64,
                    96);
            }
            if (forceFullscreen || !windowedMode) {
                config.setFullscreenMode(bestMode);
            } else {
                config.setWindowedMode(windowedSize[0], windowedSize[1]);
            }

            
            // Mirrors the branch above: the name is FULLSCREEN unless windowedMode is set and
            // fullscreen was not forced.
            String windowMode = forceFullscreen ? "FULLSCREEN" : (windowedMode ? "WINDOWED" : "FULLSCREEN");
            System.out.println(LauncherMessages.diagFlagsMessage(
                disableAudio,
                forceWindowed,
                forceFullscreen,
                effectiveVsync,
                windowMode,
                glfwAsyncPresent));
            // setWindowIcon gets only the paths the filter reports as present on the classpath,
            // and it is skipped when none are found.
            String[] availableIcons = LaunchSupport.filterExistingResources(Lwjgl3Launcher.class.getClassLoader(), LaunchSupport.windowIconPaths);
            if (availableIcons.length > 0) {
                config.setWindowIcon(Files.FileType.Classpath, availableIcons);
            } else {
                System.out.println("[Launcher] No classpath window icon resources found; skipping setWindowIcon().");
            }

            // Constructing Lwjgl3Application starts the backend with the chosen adapter and
            // config.
            Lwjgl3Application app0 = new Lwjgl3Application(app, config);
            LaunchSupport.applyTaskbarIcon(Lwjgl3Launcher.class.getClassLoader());
            // Errors from the swap-interval call are caught and logged with their message only, so
            // they never reach the outer crash handler.
            app0.postRunnable(() -> {
                try {
                    GLFW.glfwSwapInterval(0); // 0 = keine vertikale Synchronisierung
                    System.out.println("[Launcher] Forced GLFW swap interval = 0");
                    if (runBox2dTest) {
                        System.out.println(LauncherMessages.box2dTestModeMessage("randalo.box2d.test"));
                    }
                } catch (Throwable t) {
                    System.out.println(LauncherMessages.swapIntervalFailureMessage(t.getMessage()));
                }
            });
        } catch (Throwable t) {
            // The failure is reported first, then rethrown so main still ends abnormally.
            CrashReporter.report(t, args);
            throw t;
        }
    }

    /**
     * Builds the same kind of application as main, chosen by the same flag, takes its settings
     * from createConfiguration and queues the same swap-interval runnable.
     */
    private static Lwjgl3Application createApplication() {
        boolean runBox2dTest = LaunchSupport.readFlagProperty("randalo.box2d.test");
        // The adapter is created first, then createConfiguration runs as an argument, so its
        // useGlfwAsync call still comes before the backend starts.
        Lwjgl3Application app0 = new Lwjgl3Application(runBox2dTest ? new ContainerTestApp() : new MainApp(), createConfiguration());
        LaunchSupport.applyTaskbarIcon(Lwjgl3Launcher.class.getClassLoader());
        app0.postRunnable(() -> {
            try {
                GLFW.glfwSwapInterval(0); // 0 = keine vertikale Synchronisierung
                System.out.println("[Launcher] Forced GLFW swap interval = 0");
                if (runBox2dTest) {
                    System.out.println(LauncherMessages.box2dTestModeMessage("randalo.box2d.test"));
                }
            } catch (Throwable t) {
                System.out.println(LauncherMessages.swapIntervalFailureMessage(t.getMessage()));
            }
        });
        return app0;
    }

    /**
     * Applies the same present, window and icon rules as main but returns the configuration
     * instead of launching. Calling it has a global side effect, because a true present flag turns
     * on useGlfwAsync.
     */
    private static Lwjgl3ApplicationConfiguration createConfiguration() {
        boolean glfwAsyncPresent = System.getProperty("randalo.present.glfwAsync") != null;
        Boolean presentMode = LaunchSupport.parseAsyncFlag(System.getProperty("randalo.present.mode"));
        Boolean configPresentMode = null;
        if (!glfwAsyncPresent && presentMode == null) {
            configPresentMode = LaunchSupport.readPresentModeFromConfig();
        }
        boolean effectiveVsync = false;
        if (glfwAsyncPresent) {
            effectiveVsync = LaunchSupport.readFlagProperty("randalo.present.glfwAsync");
        } else if (presentMode != null) {
            effectiveVsync = presentMode;
        } else if (configPresentMode != null) {
            effectiveVsync = configPresentMode;
        } else {
            effectiveVsync = true;
        }
        if (effectiveVsync) {
            Lwjgl3ApplicationConfiguration.useGlfwAsync();
        }
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Randalo: Pixel Chaos");
        config.setHdpiMode(HdpiMode.Pixels);
        config.setAudioConfig(audioSourceCount, audioBufferSize, audioBufferCount);

        boolean disableAudio = LaunchSupport.readFlagProperty("randalo.audio.disable");
        boolean forceWindowed = LaunchSupport.readFlagProperty("randalo.present.forceWindowed");
        boolean forceFullscreen = LaunchSupport.readFlagProperty("randalo.present.forceFullscreen");
        if (forceWindowed && forceFullscreen) {
            forceFullscreen = false;
            System.out.println(LauncherMessages.conflictingPresentFlagsMessage(
                "randalo.present.forceWindowed", "randalo.present.forceFullscreen"));
        }
        config.useVsync(false);
        config.setPauseWhenLostFocus(false);
        config.setPauseWhenMinimized(false);
        if (disableAudio) {
            config.disableAudio(true);
        }

        Graphics.DisplayMode currentMode = Lwjgl3ApplicationConfiguration.getDisplayMode();
        Graphics.DisplayMode bestMode = LaunchSupport.pickBestDisplayMode(currentMode, Lwjgl3ApplicationConfiguration.getDisplayModes());
        LaunchSupport.WindowSettings windowSettings = LaunchSupport.readWindowSettings(960, 540);

        // Refresh rate for the log: chosen mode first, then the current mode, else 60 Hz.
        int targetHz = 60;
        if (bestMode != null && bestMode.refreshRate > 0) {
            targetHz = bestMode.refreshRate;
        } else if (currentMode != null && currentMode.refreshRate > 0) {
            targetHz = currentMode.refreshRate;
        }

        // Run render loop unthrottled.
        int foregroundFps = 0;
        int idleFps = 1_000_000;
        config.setForegroundFPS(foregroundFps);
        config.setIdleFPS(idleFps);
        System.out.println(LauncherMessages.displayModeMessage(
            LaunchSupport.describeDisplayMode(currentMode),
            LaunchSupport.describeDisplayMode(bestMode),
            targetHz,
            foregroundFps,
            idleFps));
        boolean windowedMode = forceWindowed;
        int[] windowedSize = LaunchSupport.computeDefaultWindowSize(currentMode, 960, 540, 64, 96);
        if (!forceWindowed && !forceFullscreen && windowSettings != null && windowSettings.windowed) {
            windowedMode = true;
            windowedSize = LaunchSupport.computeClampedWindowSize(
                currentMode,
                windowSettings.windowedWidth,
                windowSettings.windowedHeight,
                960,
                540,
                64,
                96);
        }
        if (forceFullscreen || !windowedMode) {
            config.setFullscreenMode(bestMode);
        } else {
            config.setWindowedMode(windowedSize[0], windowedSize[1]);
        }

        
        // The name comes from LauncherMessages.windowModeName, given the same two inputs that
        // decide fullscreen above.
        String windowMode = LauncherMessages.windowModeName(forceFullscreen, windowedMode);
        System.out.println(LauncherMessages.diagFlagsMessage(
            disableAudio,
            forceWindowed,
            forceFullscreen,
            effectiveVsync,
            windowMode,
            glfwAsyncPresent));
        String[] availableIcons = LaunchSupport.filterExistingResources(Lwjgl3Launcher.class.getClassLoader(), LaunchSupport.windowIconPaths);
        if (availableIcons.length > 0) {
            config.setWindowIcon(Files.FileType.Classpath, availableIcons);
        } else {
            System.out.println("[Launcher] No classpath window icon resources found; skipping setWindowIcon().");
        }
        // Returned fully set up; createApplication builds the application from it.
        return config;
    }
}
