/*
 * Runs the viewer entry point and the screen-capture command as child JVMs against a local
 * listener, then checks the PNG files they leave in the working directory. The standin.screen
 * setting names a PPM file that supplies the remote screen. StandIn.ppm writes a patterned one,
 * and assertSamePixels compares it pixel by pixel with the capture. captures counts files named
 * with a prefix, a hyphen, eight digits, a hyphen, six digits and .png, which is how dated
 * captures are found.
 */
package tw.com.obterel.ikvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tw.com.obterel.StandIn;

/** Capture through KVMMain and its Viewer, and through smc.ScreenCapture, run as a user starts them. */
public class CaptureTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public StandIn.Device device = new StandIn.Device();

    private File[] captures(File dir) {
        return dir.listFiles((d, name) -> name.matches(".+-\\d{8}-\\d{6}\\.png"));
    }

    @Test
    public void viewerCapturesTheRemoteScreenToADatedPng() throws Exception {
        File dir = folder.getRoot(), screen = StandIn.ppm(dir, 40, 30);
        StandIn.Result result = StandIn.run(dir, Arrays.asList("-Dstandin.screen=" + screen),
                "tw.com.obterel.ikvm.KVMMain", "127.0.0.1", "ADMIN", "ADMIN", "host1", device.port(), "623", "0", "0", "ENG", "2");
        assertEquals(result.err, 0, result.exit);
        // Exactly one dated PNG must appear, and its name starts with the first argument followed
        // by a hyphen.
        assertEquals(1, captures(dir).length);
        assertTrue(captures(dir)[0].getName(), captures(dir)[0].getName().startsWith("127.0.0.1-"));
        StandIn.assertSamePixels(screen, captures(dir)[0]);
    }

    @Test
    public void noSignalEndsTheViewerWithoutACapture() throws Exception {
        // newFile creates an empty file, so the screen source holds no image and the viewer
        // reports no signal.
        File dir = folder.getRoot(), screen = folder.newFile("empty.ppm");
        StandIn.Result result = StandIn.run(dir, Arrays.asList("-Dstandin.screen=" + screen),
                "tw.com.obterel.ikvm.KVMMain", "127.0.0.1", "ADMIN", "ADMIN", "host1", device.port(), "623", "0", "0", "ENG", "2");
        // Only stdout and the absence of a capture are checked here, not the exit code.
        assertTrue(result.out, result.out.contains("iKVM No Signal"));
        assertEquals(0, captures(dir).length);
    }

    @Test
    public void captureCommandWakesTheScreenThenWritesTheNamedFile() throws Exception {
        File dir = folder.getRoot(), screen = StandIn.ppm(dir, 33, 17);
        StandIn.Result result = StandIn.run(dir, Arrays.asList("-Dstandin.screen=" + screen),
                "smc.ScreenCapture", "127.0.0.1", "ADMIN", "ADMIN", "host1", device.port(), "shot.png", "--wakeup");
        assertEquals(result.err, 0, result.exit);
        // With --wakeup a key is pressed and released before the capture is taken; the down line
        // must be printed before the up line.
        assertTrue(result.out, result.out.indexOf("device: key 0xe5 down") < result.out.indexOf("device: key 0xe5 up"));
        StandIn.assertSamePixels(screen, new File(dir, "shot.png"));
    }

    @Test
    public void captureCommandNamesTheFileByDateWhenTheFirstArgumentIsAnOption() throws Exception {
        File dir = folder.getRoot(), screen = StandIn.ppm(dir, 8, 8);
        StandIn.Result result = StandIn.run(dir, Arrays.asList("-Dstandin.screen=" + screen),
                "smc.ScreenCapture", "127.0.0.1", "ADMIN", "ADMIN", "host1", device.port(), "--display");
        assertEquals(result.err, 0, result.exit);
        assertEquals(1, captures(dir).length);
        assertTrue(result.out, !result.out.contains("device: key"));
    }

    @Test
    public void captureCommandRefusesAWrongAccountAClosedPortAndTooFewArguments() throws Exception {
        File dir = folder.getRoot();
        StandIn.Result result = StandIn.run(dir, Collections.<String>emptyList(),
                "smc.ScreenCapture", "127.0.0.1", "ADMIN", "wrong", "host1", device.port());
        assertEquals(1, result.exit);
        assertEquals("Authentication failed", result.err.trim());

        // Closing the listener makes the same port refuse connections, which gives the
        // connection-failure message.
        device.socket.close();
        result = StandIn.run(dir, Collections.<String>emptyList(),
                "smc.ScreenCapture", "127.0.0.1", "ADMIN", "ADMIN", "host1", device.port());
        assertEquals(1, result.exit);
        assertEquals("Connection failed", result.err.trim());

        // With only two arguments after the class name, the command prints its usage and exits
        // with 1; across all three runs no capture was written.
        result = StandIn.run(dir, Collections.<String>emptyList(), "smc.ScreenCapture", "127.0.0.1", "ADMIN");
        assertEquals(1, result.exit);
        assertTrue(result.err, result.err.startsWith("Usage:"));
        assertEquals(0, captures(dir).length);
    }
}
