/*
 * Checks that CrashReporter.report writes exactly one timestamped log into crash-reports, with the
 * exception type, a skipped emergency save and the arguments in plain text, while the stack trace
 * appears only inside the R5CR1-prefixed field.
 */
package game.render;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class CrashReporterTest {
    @Test
    void reportWritesEncryptedStackTrace() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path dir = Paths.get("crash-reports");
        Files.createDirectories(dir);
        List<Path> before;
        try (Stream<Path> s = Files.list(dir)) {
            before = s.collect(Collectors.toList());
        }
        // Earlier reports are removed so the single file listed afterwards is the one this call
        // wrote.
        before.forEach(p -> p.toFile().delete());

        CrashReporter.report(new IllegalStateException("boom"), new String[]{"--testworld"});

        List<Path> written;
        try (Stream<Path> s = Files.list(dir)) {
            written = s.collect(Collectors.toList());
        }
        assertEquals(1, written.size());
        // The name must hold an eight-digit and a six-digit group joined by underscores.
        assertTrue(written.get(0).getFileName().toString().matches("crash_\\d{8}_\\d{6}\\.log"));
        String text = Files.readString(written.get(0), StandardCharsets.UTF_8);
        assertTrue(text.contains("Type: IllegalStateException"));
        assertTrue(text.contains("Emergency Save: SKIPPED"));
        assertTrue(text.contains("Args: [--testworld]"));
        assertTrue(text.contains("Stacktrace Encrypted: R5CR1:"));
        assertFalse(text.contains("CrashReporterTest.java"), "the stack trace is not written in plain text");
    }
}
