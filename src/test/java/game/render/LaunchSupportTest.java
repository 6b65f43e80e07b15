/*
 * Checks LaunchSupport's startup helpers as plain functions: the start switch that sets a system
 * property, flag and present-mode parsing, window sizing against the desktop, the choice of
 * display mode, and the resource check that stops the start. Display modes are built by the local
 * mode helper. The resource check runs through reflection on a copy of the class loaded in
 * isolation, so the game's real resources are out of its sight.
 */
package game.render;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Graphics;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LaunchSupportTest {
    private static Graphics.DisplayMode mode(int w, int h, int hz) {
        // The empty anonymous body lets the test reach the DisplayMode constructor, which libGDX
        // declares protected; 32 is the bits per pixel.
        return new Graphics.DisplayMode(w, h, hz, 32) {};
    }

    @Test
    void startParameterSetsTestWorldPropertyOnly() {
        // The nanoTime suffix gives a property name that no earlier test or run can have set, so
        // the null check below means something.
        String property = "randalo.test.world." + System.nanoTime();
        // A null entry and an unrelated switch must be skipped without error and without setting
        // anything.
        LaunchSupport.applyStartParameter(new String[]{null, "--other"}, property);
        assertNull(System.getProperty(property));
        // The switch is still recognised with spaces around it and in a different case.
        LaunchSupport.applyStartParameter(new String[]{" --TestWorld "}, property);
        assertEquals("true", System.getProperty(property));
    }

    @Test
    void flagsAndPresentModeParse() {
        // Values are trimmed and case-folded, so " YES " counts as set, while other words such as
        // "enabled" and an unset property read as false.
        System.setProperty("randalo.test.flag", " YES ");
        assertTrue(LaunchSupport.readFlagProperty("randalo.test.flag"));
        System.setProperty("randalo.test.flag", "enabled");
        assertFalse(LaunchSupport.readFlagProperty("randalo.test.flag"));
        assertFalse(LaunchSupport.readFlagProperty("randalo.test.unset"));
        // parseAsyncFlag has three results: "async" gives TRUE, "stable" gives FALSE, and anything
        // else, null included, gives null.
        assertEquals(Boolean.TRUE, LaunchSupport.parseAsyncFlag(" async "));
        assertEquals(Boolean.FALSE, LaunchSupport.parseAsyncFlag("stable"));
        assertNull(LaunchSupport.parseAsyncFlag("fast"));
        assertNull(LaunchSupport.parseAsyncFlag(null));
    }

    @Test
    void windowSizesAreClampedToDesktopAndMinimum() {
        // Without a desktop mode the preferred 1600x900 comes back. On a 1366x768 desktop it is
        // cut to the desktop less the 64 and 96 margins: 1366-64=1302 wide and 768-96=672 high.
        assertArrayEquals(new int[]{1600, 900}, LaunchSupport.computeDefaultWindowSize(null, 960, 540, 64, 96));
        assertArrayEquals(new int[]{1302, 672}, LaunchSupport.computeDefaultWindowSize(mode(1366, 768, 60), 960, 540, 64, 96));
        // A 3000x200 request on 1920x1080 is cut to 1920-64=1856 wide and raised to the 540
        // minimum height; with no mode, a 1001x701 request comes back as 1000x700.
        assertArrayEquals(new int[]{1856, 540}, LaunchSupport.computeClampedWindowSize(mode(1920, 1080, 60), 3000, 200, 960, 540, 64, 96));
        assertArrayEquals(new int[]{1000, 700}, LaunchSupport.computeClampedWindowSize(null, 1001, 701, 960, 540, 64, 96));
    }

    @Test
    void bestDisplayModePrefersRefreshThenClosestSize() {
        Graphics.DisplayMode current = mode(1920, 1080, 60);
        Graphics.DisplayMode far144 = mode(1280, 720, 144);
        Graphics.DisplayMode near144 = mode(1920, 1080, 144);
        // Refresh rate outranks size: both 144 Hz modes beat the 60 Hz one, and of those the one
        // matching the current 1920x1080 wins.
        assertSame(near144, LaunchSupport.pickBestDisplayMode(current, new Graphics.DisplayMode[]{mode(1920, 1080, 60), far144, near144}));
        Graphics.DisplayMode slow = mode(800, 600, 50);
        // An 800x600 mode at 50 Hz still beats 1920x1080 at 30 Hz; with no candidates the current
        // mode is kept.
        assertSame(slow, LaunchSupport.pickBestDisplayMode(current, new Graphics.DisplayMode[]{mode(1920, 1080, 30), slow}));
        assertSame(current, LaunchSupport.pickBestDisplayMode(current, new Graphics.DisplayMode[0]));
    }

    @Test
    void missingResourcesStopTheStart(@TempDir Path dir) throws Exception {
        // Set before the isolated class runs, so any AWT code it reaches works without a display.
        System.setProperty("java.awt.headless", "true");
        // Only the class itself, without the resources beside it on the classpath.
        Path classFile = dir.resolve("game/render/LaunchSupport.class");
        Files.createDirectories(classFile.getParent());
        // Only LaunchSupport and its WindowSettings class are copied, so the check below finds
        // none of the files it requires except the weapons.json written here.
        Files.copy(Paths.get(LaunchSupport.class.getResource("LaunchSupport.class").toURI()), classFile);
        Files.copy(Paths.get(LaunchSupport.class.getResource("LaunchSupport$WindowSettings.class").toURI()),
                dir.resolve("game/render/LaunchSupport$WindowSettings.class"));
        // The sounds a weapons.json names are required too, under the keys WeaponConfigLoader reads.
        Files.createDirectories(dir.resolve("config"));
        // A weapon entry whose drySound names a sound that does not exist here, so the check must
        // report it.
        Files.writeString(dir.resolve("config/weapons.json"), "{\"weapons\":[{\"action\":\"SHOOT_PISTOL\",\"drySound\":\"gun_none_dry\"}]}");
        // With a null parent, lookups go to the bootstrap loader and then to this loader's own two
        // locations, never to the test classpath.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{dir.toUri().toURL(), Graphics.class.getProtectionDomain().getCodeSource().getLocation()}, null)) {
            Class<?> isolated = loader.loadClass("game.render.LaunchSupport");
            // Reflection wraps whatever the method throws, so the IllegalStateException is read
            // from the cause. Its message lists each missing file as "- path", and a sound may be
            // either a wav or an ogg file.
            InvocationTargetException e = assertThrows(InvocationTargetException.class,
                    () -> isolated.getMethod("validateRequiredResources").invoke(null));
            assertInstanceOf(IllegalStateException.class, e.getCause());
            assertTrue(e.getCause().getMessage().contains("- config/audio.json"));
            assertTrue(e.getCause().getMessage().contains("- icons/npc_style_27.png"));
            assertTrue(e.getCause().getMessage().contains("- sfx/player_liquid_enter.(wav|ogg)"));
            assertTrue(e.getCause().getMessage().contains("- sfx/gun_none_dry.(wav|ogg)"));
        }
    }
}
