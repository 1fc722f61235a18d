/*
 * Runs smc.KeyboardOperation in a separate JVM against a listener on a free local port, then
 * checks the exit code, the stderr message and the device's printed key lines. Every test goes
 * through send, which passes the fixed account and host arguments, the listener's port and the key
 * script. Extra settings are passed as -D options, and the temporary folder is the child's working
 * directory.
 */
package smc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tw.com.obterel.StandIn;

/** smc.KeyboardOperation sends a key script through RemoteVideo. */
public class KeyboardOperationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public StandIn.Device device = new StandIn.Device();

    /**
     * Blocks until the child process ends, within the 60-second limit in StandIn.run, and returns
     * its exit code and captured stdout and stderr.
     */
    private StandIn.Result send(List<String> settings, String keys) throws Exception {
        return StandIn.run(folder.getRoot(), settings, "smc.KeyboardOperation",
                "127.0.0.1", "ADMIN", "ADMIN", "host1", device.port(), keys);
    }

    @Test
    public void scriptPressesCombinationsTogetherAndWaitsBeforeTheNextOperation() throws Exception {
        // The start time is taken before the launch, so JVM start-up counts too; the check below
        // is only a lower bound that DELAY=1 must add to the run.
        long start = System.currentTimeMillis();
        StandIn.Result result = send(Collections.<String>emptyList(), "CONTROL+ALT+DELETE,DELAY=1,A");
        assertEquals(result.err, 0, result.exit);
        assertTrue(System.currentTimeMillis() - start >= 1000);
        String[] lines = result.out.split("\n");
        StringBuilder keys = new StringBuilder();
        // Only lines with the 12-character prefix "device: key " are kept, and substring(12)
        // strips it, so "device: key 0x04 down" becomes "0x04 down".
        for (String line : lines)
            if (line.startsWith("device: key "))
                keys.append(line.substring(12).trim()).append(';');
        // A plus-joined group presses all its keys in the order written before releasing any of
        // them, and the next comma item starts only after the group's releases.
        assertEquals("0xe0 down;0xe2 down;0x4c down;0xe0 up;0xe2 up;0x4c up;0x04 down;0x04 up;", keys.toString());
    }

    @Test
    public void unknownKeyOrBadDelayIsReportedAndNothingIsSent() throws Exception {
        // The whole script is checked before anything is sent: A is valid, but the bad second item
        // still means no device line appears at all.
        StandIn.Result result = send(Collections.<String>emptyList(), "A,CONTROL+NOSUCHKEY");
        assertEquals(1, result.exit);
        assertEquals("Unknown key: NOSUCHKEY", result.err.trim());
        assertFalse(result.out, result.out.contains("device:"));

        result = send(Collections.<String>emptyList(), "A,DELAY=x");
        assertEquals(1, result.exit);
        // The message shows DELAY=X in capitals while the script had a lowercase x, so the script
        // is upper-cased before it is parsed.
        assertEquals("Invalid delay: DELAY=X", result.err.trim());
    }

    @Test
    public void videoOnlyDeviceRefusesTheScript() throws Exception {
        // With standin.videoOnly set, the run fails with the permission message before any key
        // reaches the device.
        StandIn.Result result = send(Arrays.asList("-Dstandin.videoOnly=true"), "ENTER");
        assertEquals(1, result.exit);
        assertEquals("Can not get control permissions", result.err.trim());
        assertFalse(result.out, result.out.contains("device: key"));
    }
}
