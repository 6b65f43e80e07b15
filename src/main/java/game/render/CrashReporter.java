/*
 * Writes a text crash report into a crash-reports folder under the working directory, either from
 * the default uncaught-exception handler that installHandler sets up or from a direct call to
 * report. Before the report is built, emergencySave uses reflection on the running libGDX
 * application listener to try to save the game, and the outcome is recorded. The report lists the
 * timestamp, thread, environment, heap figures, launch arguments, exception type and message, the
 * stack trace's SHA-256, and the trace encrypted by StacktraceCipher; a Swing dialog then shows
 * where it was written. One shared AtomicBoolean lets only one report run at a time, and failures
 * inside the report body are caught and printed to standard error.
 */
package game.render;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Writes best-effort crash diagnostics for uncaught exceptions and explicitly reported failures.
 *
 * Native crashes (segfault, access violation) cannot be intercepted from pure Java.
 * For these, the JVM itself writes {@code hs_err_pid*.log}. This reporter captures
 * environment details and the exception's stacktrace (hashed and encrypted).
 */
public final class CrashReporter {

    /**
     * Second resolution with no separators, so two reports in the same second resolve to the same
     * file, and the later write replaces the earlier one.
     */
    private static final DateTimeFormatter FILE_TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");

    private static final DateTimeFormatter LOG_TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Relative path, so reports land under the process's current working directory.
     */
    private static final String REPORT_DIR = "crash-reports";

    /**
     * Guard shared by every thread: set by compareAndSet when a report starts and cleared in the
     * finally block when it ends.
     */
    private static final AtomicBoolean reporting = new AtomicBoolean(false);

    private CrashReporter() {
    }

    /**
     * Chains rather than replaces: the handler that was installed before is captured so it still
     * runs after the report. The args array is only read when a crash happens, so the report shows
     * its contents at that time.
     */
    public static void installHandler(String[] args) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                writeCrashReport(thread, throwable, args);
            } catch (Throwable ignored) {
                // If the reporter itself breaks, still hand over to the previous handler.
            }

            // Without an earlier handler the stack trace goes to standard error, so the exception
            // still appears on the console.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            } else if (throwable != null) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Used for failures the caller has caught; it does not call any other handler, and it names
     * the calling thread in the report.
     */
    public static void report(Throwable throwable, String[] args) {
        writeCrashReport(Thread.currentThread(), throwable, args);
    }

    private static void writeCrashReport(Thread thread, Throwable throwable, String[] args) {
        if (throwable == null) return;
        // A second call while a report is in progress returns at once without waiting, so that
        // exception gets no report.
        if (!reporting.compareAndSet(false, true)) return;

        try {
            // Runs before the report is built so its outcome can be printed in the header and in
            // the dialog.
            EmergencyOutcome emergencyOutcome = emergencySave();

            LocalDateTime now = LocalDateTime.now();
            Path dir = Paths.get(REPORT_DIR);
            Files.createDirectories(dir);

            String fileName = "crash_" + FILE_TIMESTAMP_FORMAT.format(now) + ".log";
            Path out = dir.resolve(fileName);

            StringBuilder sb = new StringBuilder(4096);
            sb.append("Randalo Crash Report\n");
            sb.append("====================\n");
            sb.append("Timestamp: ").append(LOG_TIMESTAMP_FORMAT.format(now)).append('\n');
            sb.append("Zone: ").append(ZoneId.systemDefault()).append('\n');
            sb.append("Thread: ").append(thread == null ? "n/a" : thread.getName()).append('\n');
            sb.append("App: Randalo: Pixel Chaos\n");
            sb.append("Emergency Save: ").append(emergencyOutcome.name()).append('\n');
            sb.append('\n');

            sb.append("Environment\n");
            sb.append("-----------\n");
            sb.append("OS: ").append(System.getProperty("os.name", "n/a")).append(" ")
                    .append(System.getProperty("os.version", "n/a")).append(" (")
                    .append(System.getProperty("os.arch", "n/a")).append(")\n");
            sb.append("Java: ").append(System.getProperty("java.version", "n/a")).append(" (")
                    .append(System.getProperty("java.vendor", "n/a")).append(")\n");
            sb.append("JVM: ").append(System.getProperty("java.vm.name", "n/a")).append(" ")
                    .append(System.getProperty("java.vm.version", "n/a")).append('\n');
            sb.append("Locale: ").append(Locale.getDefault()).append('\n');

            Runtime runtime = Runtime.getRuntime();
            sb.append("CPU Cores: ").append(runtime.availableProcessors()).append('\n');
            // Used heap is total minus free, in whole MB; for example 512 MB total with 200 MB
            // free prints 312.
            sb.append("Heap (used/max): ").append((runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024))
                    .append(" MB / ").append(runtime.maxMemory() / (1024 * 1024)).append(" MB\n");
            sb.append("Args: ").append(args == null ? "[]" : Arrays.toString(args)).append('\n');
            sb.append('\n');

            sb.append("Exception\n");
            sb.append("---------\n");
            String stack = stackTraceText(throwable);
            // The hash is taken over the plain trace, so identical traces share a hash even though
            // each encrypted form differs.
            String stackHash = StacktraceCipher.sha256Hex(stack);
            sb.append("Type: ").append(throwable.getClass().getSimpleName()).append('\n');
            sb.append("Message: ").append(throwable.getMessage() == null ? "" : throwable.getMessage()).append('\n');
            sb.append("Stacktrace SHA-256: ").append(stackHash).append('\n');
            // Encryption has its own catch so that a failure still leaves a written report, with
            // only the error's class name in place of the trace.
            try {
                String encrypted = StacktraceCipher.encrypt(stack);
                sb.append("Stacktrace Encrypted: ").append(encrypted).append('\n');
            } catch (Throwable encryptError) {
                sb.append("Stacktrace Encrypted: <encryption_failed>\n");
                sb.append("Encryption Error: ").append(encryptError.getClass().getSimpleName()).append('\n');
            }
            sb.append('\n');

            sb.append("Note: Native JVM crashes (EXCEPTION_ACCESS_VIOLATION, SIGSEGV, ...) are written by the JVM as hs_err_pid*.log.\n");

            Files.write(out, sb.toString().getBytes(StandardCharsets.UTF_8));
            System.err.println("[CrashReport] Wrote crash report: " + out.toAbsolutePath());
            // Reached only after the file write succeeds; the modal dialog blocks this thread, and
            // the guard stays set until it closes.
            showCrashDialog(out, throwable, emergencyOutcome);
        } catch (Throwable ignored) {
            System.err.println("[CrashReport] Failed to write crash report: " + ignored.getMessage());
        } finally {
            // Cleared on every path, including failure, so later crashes can still be reported.
            reporting.set(false);
        }
    }

    /**
     * printStackTrace also writes the cause chain and suppressed exceptions into the returned
     * text.
     */
    private static String stackTraceText(Throwable throwable) {
        StringWriter sw = new StringWriter(4096);
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Returns SKIPPED when there is no app or listener, the run flag is explicitly false, world or
     * player is missing, or the player reports being dead; FAILED when any reflective step or the
     * save itself throws; otherwise SAVED.
     */
    private static EmergencyOutcome emergencySave() {
        try {
            if (Gdx.app == null) return EmergencyOutcome.SKIPPED;
            ApplicationListener rawListener = Gdx.app.getApplicationListener();
            if (rawListener == null) return EmergencyOutcome.SKIPPED;

            Boolean runStarted = readBooleanField(rawListener, "runStartedForPersistence");
            Object world = readField(rawListener, "world");
            Object player = readField(rawListener, "player");

            // A missing or non-Boolean flag comes back as null and does not stop the save; only an
            // explicit false does.
            if (runStarted != null && !runStarted) return EmergencyOutcome.SKIPPED;
            if (world == null || player == null) return EmergencyOutcome.SKIPPED;

            // An unknown death state, which is null, also lets the save go ahead.
            Boolean dead = invokeBooleanGetter(player, "isDead");
            if (dead != null && dead) return EmergencyOutcome.SKIPPED;

            // getDeclaredMethod searches only the listener's own class, not its superclasses; if
            // the method is absent, this ends in FAILED.
            Method save = rawListener.getClass().getDeclaredMethod("saveGameToDefaultSlot");
            save.setAccessible(true);
            save.invoke(rawListener);
            return EmergencyOutcome.SAVED;
        } catch (Throwable ignored) {
            System.err.println("[CrashReport] Emergency save attempt failed: " + ignored.getMessage());
            return EmergencyOutcome.FAILED;
        }
    }

    /**
     * Looks only in the runtime class's declared fields, not inherited ones; a missing field, an
     * access failure and a field holding null all return null.
     */
    private static Object readField(Object target, String fieldName) {
        if (target == null || fieldName == null || fieldName.isBlank()) return null;
        try {
            Field field = target.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Boolean readBooleanField(ApplicationListener target, String fieldName) {
        Object value = readField(target, fieldName);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    private static Boolean invokeBooleanGetter(Object target, String methodName) {
        if (target == null || methodName.isBlank()) return null;
        try {
            // getMethod finds only public methods, inherited ones included.
            Method method = target.getClass().getMethod(methodName);
            Object value = method.invoke(target);
            return value instanceof Boolean ? (Boolean) value : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Every input is allowed to be null, and any Swing failure, such as a HeadlessException on a
     * display-less system, is ignored.
     */
    private static void showCrashDialog(Path reportPath, Throwable throwable, EmergencyOutcome outcome) {
        try {
            String reportPathText = reportPath == null ? "<unknown>" : reportPath.toAbsolutePath().toString();
            String title = "Randalo Crash";
            String type = throwable == null ? "UnknownError" : throwable.getClass().getSimpleName();
            // The message is trimmed, and when it is empty the Message line is left out.
            String message = throwable == null || throwable.getMessage() == null ? "" : throwable.getMessage().trim();

            StringBuilder sb = new StringBuilder(256);
            sb.append("The game crashed and a crash report was generated.\n\n");
            sb.append("Type: ").append(type).append('\n');
            if (!message.isEmpty()) {
                sb.append("Message: ").append(message).append('\n');
            }
            sb.append("Emergency Save: ").append(outcome == null ? EmergencyOutcome.SKIPPED.name() : outcome.name()).append('\n');
            sb.append("Report: ").append(reportPathText).append('\n');
            sb.append("\nPlease send this file for debugging.");

            // A read-only, word-wrapped area 10 rows by 80 columns inside a scroll pane keeps long
            // messages and paths readable.
            JTextArea area = new JTextArea(sb.toString(), 10, 80);
            area.setEditable(false);
            area.setLineWrap(true);
            area.setWrapStyleWord(true);

            JOptionPane.showMessageDialog(null, new JScrollPane(area), title, JOptionPane.ERROR_MESSAGE);
        } catch (Throwable ignored) {
            // ignore dialog failures
        }
    }

    /**
     * Result of the emergency save attempt, shown by name in both the report and the dialog.
     */
    enum EmergencyOutcome {
        SAVED,
        SKIPPED,
        FAILED
    }
}
