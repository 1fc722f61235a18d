/*
 * Runs KVMMain as its own process through StandIn.run against a chassis file with two blades of
 * two nodes each. It then builds a Viewer and its blade switch dialog in this JVM to check button
 * states, the hover label, a switch to another node and a chassis reload. Node listeners are bound
 * on loopback addresses so that a run finds a host at the node it picks.
 */
package smc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.supermicro.ipmi.microblade.MicroBladeInfoManager;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tw.com.obterel.StandIn;
import tw.com.obterel.bean.InfoRepository;
import tw.com.obterel.ikvm.bean.KVMInfoRepository;
import tw.com.obterel.ikvm.ui.Viewer;

/** Node selection in KVMMain, the chassis poll and the blade switch dialog. */
public class BladeChassisTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File chassis(boolean firstPresent, boolean secondPresent) throws IOException {
        File file = new File(folder.getRoot(), "chassis.properties");
        try (FileWriter out = new FileWriter(file)) {
            out.write("blades=2\nblade.0.present=" + firstPresent + "\nblade.0.nodes=127.0.0.4,127.0.0.5\n"
                    + "blade.1.present=" + secondPresent + "\nblade.1.nodes=127.0.0.2,127.0.0.3\n");
        }
        return file;
    }

    /**
     * The -D settings travel in their own list, apart from the arguments, which are the address,
     * the account, host name "chassis", the given port, then fixed values.
     */
    private StandIn.Result kvmMain(String port, String... settings) throws Exception {
        return StandIn.run(folder.getRoot(), Arrays.asList(settings), "tw.com.obterel.ikvm.KVMMain",
                "127.0.0.1", "ADMIN", "ADMIN", "chassis", port, "623", "0", "0", "ENG", "0");
    }

    @Test
    public void kvmMainOpensTheFirstNodeOfTheFirstPresentBlade() throws Exception {
        File screen = StandIn.ppm(folder.getRoot(), 16, 12);
        try (ServerSocket node = StandIn.listen("127.0.0.2", 0)) {
            StandIn.Result result = kvmMain(String.valueOf(node.getLocalPort()),
                    "-Dstandin.chassis=" + chassis(false, true), "-Dstandin.screen=" + screen);
            assertEquals(result.err, 0, result.exit);
            // The capture is named after the node's address, followed by eight and then six
            // digits.
            File[] captures = folder.getRoot().listFiles((d, name) -> name.matches("127\\.0\\.0\\.2-\\d{8}-\\d{6}\\.png"));
            assertEquals(1, captures.length);
            StandIn.assertSamePixels(screen, captures[0]);
        }
    }

    @Test
    public void kvmMainEndsWithoutAPresentBladeOrAReadableChassis() throws Exception {
        StandIn.Result result = kvmMain("5900", "-Dstandin.chassis=" + chassis(false, false));
        // Both failure cases exit with 255, and the test tells them apart by where the message
        // appears: stdout when no blade is present, stderr when the chassis file is unreadable.
        assertEquals(255, result.exit);
        assertTrue(result.out, result.out.contains("no node found"));

        result = kvmMain("5900", "-Dstandin.chassis=" + new File(folder.getRoot(), "missing.properties"));
        assertEquals(255, result.exit);
        assertTrue(result.err, result.err.contains("IPMIException"));
    }

    @Test
    public void switchDialogFollowsTheChassisAndSwitchesTheSession() throws Exception {
        // The Viewer is built in this JVM, so the libraries are loaded here too, and the
        // properties are set before getData so it sees blade 0 absent and blade 1 present.
        StandIn.loadLibraries();
        System.setProperty("standin.screen", new File(folder.getRoot(), "no-video-yet.ppm").getPath());
        System.setProperty("standin.chassis", chassis(false, true).getPath());
        MicroBladeInfoManager.getInstance().getData();
        ServerSocket second = null;
        try {
            second = StandIn.listen("127.0.0.3", 5900);
        } catch (BindException e) {
            // a listener, such as the README's, already stands at the node
        }
        // the nodes take the session's account, not the device's default one
        System.setProperty("standin.user", "OPERATOR");
        System.setProperty("standin.password", "secret");
        try (ServerSocket first = StandIn.listen("127.0.0.2", 0)) {
            InfoRepository infoRepository = new InfoRepository();
            infoRepository.getUserInfo().setUserName("OPERATOR");
            infoRepository.getUserInfo().setPassword("secret");
            infoRepository.getConnInfo().setIp("127.0.0.2");
            infoRepository.getConnInfo().setPort(first.getLocalPort());
            // One-element arrays carry the objects out of the lambdas, because captured locals
            // must be effectively final.
            Viewer[] viewer = new Viewer[1];
            MicroBladeKVMSwitchDialog2[] dialog = new MicroBladeKVMSwitchDialog2[1];
            SwingUtilities.invokeAndWait(() -> {
                viewer[0] = new Viewer(infoRepository, new KVMInfoRepository());
                dialog[0] = new MicroBladeKVMSwitchDialog2(viewer[0], viewer[0].getRemoteVideo());
            });
            MicroBladeKVMButtons absent = StandIn.find(dialog[0].getContentPane(), MicroBladeKVMButtons.class, b -> b.bladeIndex == 0);
            MicroBladeKVMButtons present = StandIn.find(dialog[0].getContentPane(), MicroBladeKVMButtons.class, b -> b.bladeIndex == 1);
            assertFalse(absent.getKVMButton(0).isEnabled());
            assertTrue(present.getKVMButton(1).isEnabled());

            // Hovering over the present column's label shows both of its nodes as B2-1 and B2-2,
            // that is, "B" plus blade index 1 plus one.
            SwingUtilities.invokeAndWait(() -> present.mouseEntered(new MouseEvent(present.bladeModelNamelabel,
                    MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false)));
            JLabel selected = dialog[0].microBladeKVMSwitch.selectedLabel;
            assertEquals(" B2-1:127.0.0.2     B2-2:127.0.0.3    ", selected.getText());

            SwingUtilities.invokeAndWait(() -> present.getKVMButton(1).doClick());
            // The empty task runs after anything the click queued on the event thread, so the
            // checks below see the finished switch.
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals("127.0.0.3", infoRepository.getConnInfo().getIp());
            assertEquals(" B2-2 127.0.0.3", viewer[0].getRemoteVideo().titleLabel);
            assertEquals("OPERATOR", infoRepository.getUserInfo().getUserName());
            assertEquals("secret", infoRepository.getUserInfo().getPassword());

            // Rewriting the file and reading it again enables blade 0's buttons with no
            // event-thread round trip before the check.
            chassis(true, true);
            MicroBladeInfoManager.getInstance().getData();
            assertTrue(absent.getKVMButton(0).isEnabled());

            assertFalse(viewer[0].getRemoteVideo().switchKVM("127.0.0.6", "ADMIN", "ADMIN", "5900", "623", "B1-1"));
        } finally {
            // The account properties are cleared, and the second listener closed only if this test
            // bound it, so later tests start without them.
            System.clearProperty("standin.user");
            System.clearProperty("standin.password");
            if (second != null)
                second.close();
        }
    }
}
