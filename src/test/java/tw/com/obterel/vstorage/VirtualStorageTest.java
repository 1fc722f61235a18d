/*
 * Drives the VirtualStorage Swing window through its own buttons, combo box, text field and tabs,
 * against a listener opened on the local address, and checks the history text and which buttons
 * are enabled. Each test first calls open(), which fills in vs, history and device1, and
 * terminate() runs after each test. plugIn() goes through the first device tab: it refreshes the
 * drive types, picks one, sets the image path and clicks Plug In. Window changes are made inside
 * SwingUtilities.invokeAndWait, and their results are awaited with StandIn.waitFor.
 */
package tw.com.obterel.vstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tw.com.obterel.StandIn;
import tw.com.obterel.bean.InfoRepository;

/** The virtual media window against the device stand-in. */
public class VirtualStorageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by open(), which each test must call before the helpers that read these fields.
     */
    private VirtualStorage vs;
    private JTextArea history;
    private Container device1;

    @BeforeClass
    public static void load() {
        StandIn.loadLibraries();
    }

    @After
    public void terminate() {
        // Shuts the storage session down before the window is released.
        vs.VS_Terminate();
        vs.dispose();
    }

    private void open(int port) throws Exception {
        InfoRepository infoRepository = new InfoRepository();
        infoRepository.getConnInfo().setIp("127.0.0.1");
        infoRepository.getUserInfo().setUserName("ADMIN");
        infoRepository.getUserInfo().setPassword("ADMIN");
        infoRepository.getVirtualUsbInfo().setPort(port);
        infoRepository.getPlatformInfo().setPlatformVer(0x57);
        // invokeAndWait blocks until the window is built on the event thread and assigned, so the
        // lookups below see it.
        SwingUtilities.invokeAndWait(() -> vs = new VirtualStorage(infoRepository));
        history = StandIn.find(vs.getContentPane(), JTextArea.class, t -> true);
        // Tab 0 is the panel whose messages the tests expect to begin with "Device 1 :".
        device1 = (Container) vs.getJAllDevTPane().getComponentAt(0);
    }

    /**
     * Looked up again on each call, so it always reflects the button's current enabled state.
     */
    private JButton button(String text) {
        return StandIn.find(device1, JButton.class, b -> b.getText().equals(text));
    }

    private void plugIn(String path) throws Exception {
        JComboBox<?> types = StandIn.find(device1, JComboBox.class, c -> true);
        // emptied first, so that three items mean the refresh has filled it again
        SwingUtilities.invokeAndWait(() -> {
            types.removeAllItems();
            button("Refresh").doClick();
        });
        StandIn.waitFor("the drive types", () -> types.getItemCount() == 3);
        SwingUtilities.invokeAndWait(() -> {
            // Index 1 is the second of the three types that the refresh filled in.
            types.setSelectedIndex(1);
            StandIn.find(device1, JTextField.class, t -> true).setText(path);
            button("Plug In").doClick();
        });
    }

    @Test
    public void imagePlugsInAndOut() throws Exception {
        // try-with-resources closes the listener when the test ends.
        try (ServerSocket port = StandIn.listen("127.0.0.1", 0)) {
            open(port.getLocalPort());
            StandIn.waitFor("the connection", () -> history.getText().contains("Device 1 :Connected"));
            File image = folder.newFile("disk.img");
            plugIn(image.getPath());
            StandIn.waitFor("plug in", () -> history.getText().contains("Device 1 :Plugged in"));
            // Once plugged in, the tab should allow only Plug Out, so Open Image and Refresh are
            // checked as disabled too.
            StandIn.waitFor("the buttons", () -> button("Plug Out").isEnabled() && !button("Plug In").isEnabled());
            assertFalse(button("Open Image").isEnabled());
            assertFalse(button("Refresh").isEnabled());

            SwingUtilities.invokeAndWait(() -> button("Plug Out").doClick());
            StandIn.waitFor("plug out", () -> history.getText().contains("Device 1 :Plugged out"));
            StandIn.waitFor("the buttons", () -> button("Plug In").isEnabled() && !button("Plug Out").isEnabled());
            assertTrue(button("Open Image").isEnabled());
        }
    }

    /**
     * Returns the first file chooser in any showing window, or null, so waitFor can wait until one
     * appears.
     */
    private static JFileChooser chooser() {
        return Arrays.stream(Window.getWindows()).filter(Window::isShowing)
                .map(w -> StandIn.find(w, JFileChooser.class, c -> true)).filter(Objects::nonNull).findFirst().orElse(null);
    }

    @Test
    public void clicksQueuedWhileAChooserIsOpenKeepTheirOwnDevice() throws Exception {
        try (ServerSocket port = StandIn.listen("127.0.0.1", 0)) {
            open(port.getLocalPort());
            vs.setParentAsSelf();
            StandIn.waitFor("the connection", () -> button("Open Image").isEnabled());
            SwingUtilities.invokeAndWait(() -> button("Open Image").doClick());
            StandIn.waitFor("the chooser", () -> chooser() != null);
            Container device2 = (Container) vs.getJAllDevTPane().getComponentAt(1);
            JComboBox<?> types = StandIn.find(device1, JComboBox.class, c -> true);
            // device 1's Refresh, then device 2's, both queued behind the open chooser
            SwingUtilities.invokeAndWait(() -> {
                types.removeAllItems();
                button("Refresh").doClick();
                StandIn.find(device2, JButton.class, b -> b.getText().equals("Refresh")).doClick();
                // Cancelling the chooser lets the two queued Refresh clicks run.
                chooser().cancelSelection();
            });
            // This passes only if the click queued first still refreshes device 1's list, even
            // though device 2's click came after it.
            StandIn.waitFor("device 1's drive types", () -> types.getItemCount() == 3);
        }
    }

    @Test
    public void unreadableImageAndClosedPortAreReported() throws Exception {
        try (ServerSocket port = StandIn.listen("127.0.0.1", 0)) {
            open(port.getLocalPort());
            StandIn.waitFor("the connection", () -> history.getText().contains("Connected"));
            // missing.iso is never created, so this path names a file that does not exist.
            plugIn(new File(folder.getRoot(), "missing.iso").getPath());
            StandIn.waitFor("the refusal", () -> history.getText().contains("Device 1 :The image cannot be opened"));
            assertTrue(button("Plug In").isEnabled());
            assertFalse(button("Plug Out").isEnabled());
        }
        // Closes the first window here, because a second one is opened below; the @After method
        // then closes that second window.
        terminate();
        // Binding and then closing a listener gives a port number that nothing listens on, so the
        // connection attempt fails.
        ServerSocket closed = StandIn.listen("127.0.0.1", 0);
        closed.close();
        open(closed.getLocalPort());
        StandIn.waitFor("the failure", () -> history.getText().contains("Device 1 :Connection failed"));
        // A failed connection should still leave all three device tabs in place.
        assertEquals(3, vs.getJAllDevTPane().getTabCount());
    }
}
