/*
 * Decides at launch whether to relaunch the JVM on macOS with -XstartOnFirstThread. It checks the
 * OS, a marker system property and a per-process environment variable, then rebuilds the java
 * command from the running process's own arguments and starts it. The marker property passed to
 * the child stops the child from relaunching again.
 */
package game;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs before anything touches GLFW. On macOS GLFW must own the first thread, so a JVM started
 * without -XstartOnFirstThread is started again with it, and the launcher's main then returns.
 */
public final class StartupGuard {
    /**
     * Set to true on the child's command line; its presence alone, whatever its value, skips the
     * relaunch.
     */
    private static final String restartedProperty = "randalo.startup.restarted";

    private StartupGuard() {
    }

    /**
     * Returns true when a new JVM was started in place of this one, so the caller must exit.
     * inheritOutput lets the new JVM write to this console; the call then waits for it to end.
     */
    public static boolean shouldExit(boolean inheritOutput) {
        String os = System.getProperty("os.name", "").toLowerCase();
        if (!os.contains("mac") || System.getProperty(restartedProperty) != null) {
            return false;
        }
        String pid = String.valueOf(ProcessHandle.current().pid());
        if ("1".equals(System.getenv("JAVA_STARTED_ON_FIRST_THREAD_" + pid))) {
            return false;
        }
        String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String mainClass = System.getProperty("sun.java.command", "").split(" ")[0];
        String[] launchArguments = ProcessHandle.current().info().arguments().orElse(null);
        if (mainClass.isEmpty() || launchArguments == null || !new File(javaBin).exists()) {
            return false;
        }
        List<String> command = new ArrayList<>();
        command.add(javaBin);
        command.add("-XstartOnFirstThread");
        command.add("-D" + restartedProperty + "=true");
        // The reported launch arguments already hold the JVM options, main class and program
        // arguments, so they are appended unchanged after the two added flags; when the platform
        // cannot report them, the relaunch is skipped.
        command.addAll(List.of(launchArguments));
        try {
            ProcessBuilder builder = new ProcessBuilder(command);
            if (inheritOutput) {
                builder.inheritIO().start().waitFor();
            } else {
                builder.start();
            }
            return true;
        } catch (Exception e) {
            System.err.println("[Launcher] Could not restart the JVM with -XstartOnFirstThread: " + e.getMessage());
            return false;
        }
    }
}
