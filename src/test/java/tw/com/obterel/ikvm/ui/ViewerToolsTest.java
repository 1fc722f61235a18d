/*
 * Drives a real Viewer in this JVM through its menu bar: the options windows, the hot-key window
 * and Send Ctrl+Alt+Del, reading what the device prints into the recorded output buffer.
 * openViewer loads the native libraries, binds a local listener and points the connection info at
 * its port, starts recording System.out, and then builds the Viewer on the event thread. Every
 * test shares these static objects, and VirtualKeyboardTest reuses openViewer, menu and output.
 * Tests reset output before acting, so they read only their own key lines.
 */
package tw.com.obterel.ikvm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tw.com.obterel.StandIn;
import tw.com.obterel.bean.InfoRepository;
import tw.com.obterel.ikvm.bean.KVMInfoRepository;
import tw.com.obterel.ikvm.bean.OptionInfo;

/** The options and hot keys windows and Send Ctrl+Alt+Del, from the Viewer's menu. */
public class ViewerToolsTest {

    static ServerSocket device;
    static Viewer viewer;
    static InfoRepository infoRepository = new InfoRepository();
    static KVMInfoRepository kvmInfoRepository = new KVMInfoRepository();
    static ByteArrayOutputStream output;

    @BeforeClass
    public static void openViewer() throws Exception {
        StandIn.loadLibraries();
        // The screen setting names a file that the test does not write.
        System.setProperty("standin.screen", "no-video-yet.ppm");
        device = StandIn.listen("127.0.0.1", 0);
        infoRepository.getConnInfo().setIp("127.0.0.1");
        infoRepository.getConnInfo().setPort(device.getLocalPort());
        // Recording starts before the Viewer is built, so lines printed during setup are captured
        // too; tests call reset to drop them.
        output = StandIn.recordDevice();
        SwingUtilities.invokeAndWait(() -> viewer = new Viewer(infoRepository, kvmInfoRepository));
    }

    @AfterClass
    public static void close() throws Exception {
        device.close();
    }

    /**
     * Clicks every item, in every menu, whose text matches. doClick runs the item's listeners
     * synchronously on the event thread, so this call returns only after they finish.
     */
    static void menu(String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int m = 0; m < viewer.menuBar.getMenuCount(); m++) {
                JMenu menu = viewer.menuBar.getMenu(m);
                for (int i = 0; i < menu.getItemCount(); i++)
                    if (menu.getItem(i).getText().equals(text))
                        menu.getItem(i).doClick();
            }
        });
    }

    /**
     * Polls Window.getWindows every 50 ms, for up to 10 s, until a showing window of the type
     * exists, then returns the first such window.
     */
    static <T extends Window> T shown(Class<T> type) throws Exception {
        StandIn.waitFor(type.getSimpleName(), () -> Arrays.stream(Window.getWindows()).anyMatch(w -> type.isInstance(w) && w.isShowing()));
        return type.cast(Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing()).findFirst().get());
    }

    static JButton button(Window window, String text) {
        return StandIn.find(window, JButton.class, b -> b.getText().equals(text));
    }

    /** Clicks OK, which must refuse with an error dialog; returns its message and closes it. */
    static String refusal(Window frame) throws Exception {
        // invokeLater is needed because the refusal opens a modal dialog. A click run through
        // invokeAndWait would not return until that dialog closed, and this thread could then
        // never find the dialog and dispose it.
        SwingUtilities.invokeLater(button(frame, "OK")::doClick);
        JDialog dialog = shown(JDialog.class);
        // The message is read from the JOptionPane inside the dialog; String.valueOf turns
        // whatever message object it holds into text.
        String message = String.valueOf(StandIn.find(dialog, JOptionPane.class, p -> true).getMessage());
        SwingUtilities.invokeAndWait(dialog::dispose);
        // the click has returned once the event queued after it runs
        SwingUtilities.invokeAndWait(() -> { });
        return message;
    }

    /**
     * Shared by both option windows: platformVer decides which OptionFrame subclass the Options
     * menu opens, and the two callers pass 0 and 0x59.
     */
    private void optionsWindowRefusesZeroThenStores(int platformVer, Class<? extends OptionFrame> type) throws Exception {
        OptionInfo optionInfo = kvmInfoRepository.getOptinoInfo();
        infoRepository.getPlatformInfo().setPlatformVer(platformVer);
        // FPS is set to 0 before the window opens, so the window starts with the value it must
        // refuse.
        optionInfo.setFps(0);
        menu("Options");
        OptionFrame frame = shown(type);
        assertEquals("FPS can NOT be zero", refusal(frame));
        // A refused OK leaves the window open; it is disposed here so that the next menu click
        // opens a new one.
        assertTrue(frame.isShowing());
        frame.dispose();

        optionInfo.setFps(10);
        menu("Options");
        OptionFrame again = shown(type);
        // The first text field found is taken as the record buffer length field.
        JTextField recordLength = StandIn.find(again, JTextField.class, t -> true);
        // The field's key listeners are called directly with a typed letter; a consumed event
        // means the field drops characters that are not digits.
        KeyEvent letter = new KeyEvent(recordLength, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x');
        for (KeyListener listener : recordLength.getKeyListeners())
            listener.keyTyped(letter);
        assertTrue("a letter is not typed", letter.isConsumed());
        recordLength.setText("0");
        assertEquals("Record buffer length can not be zero", refusal(again));
        // An empty field is refused with the same message as zero.
        recordLength.setText("");
        assertEquals("Record buffer length can not be zero", refusal(again));
        // Neither refusal marks the options as changed.
        assertFalse(optionInfo.isOptionChanged());

        output.reset();
        // All the edits and the OK click run in one event-thread task, so the field text, the
        // checkbox and the three-item combo are set before OK reads them.
        SwingUtilities.invokeAndWait(() -> {
            recordLength.setText("5");
            StandIn.find(again, JCheckBox.class, c -> c.getText().equals("Enable Flow Control")).doClick();
            StandIn.find(again, JComboBox.class, c -> c.getItemCount() == 3).setSelectedIndex(1);
            button(again, "OK").doClick();
        });
        assertFalse(again.isShowing());
        assertEquals(5, optionInfo.getRecLength());
        assertEquals(10, optionInfo.getFps());
        assertTrue(optionInfo.isOptionChanged());
        // Accepting sends the device a qos line. With the flow-control box toggled and combo index
        // 1 chosen, the first value is 1544 * 1024 / 8 = 197632, followed by 0 and the FPS of 10.
        assertTrue(output.toString(), output.toString().contains("device: qos " + (1544 * 1024 / 8) + " 0 10"));
        // The flag is cleared because the other options test asserts it is still false after its
        // refusals, and both tests share one OptionInfo.
        optionInfo.setOptionChanged(false);
        again.dispose();
    }

    @Test
    public void ast2050OptionsRefuseZeroAndStoreTheChoices() throws Exception {
        optionsWindowRefusesZeroThenStores(0, AST2050OptionFrame.class);
    }

    @Test
    public void hermonOptionsRefuseZeroAndStoreTheChoices() throws Exception {
        // 0x59 makes the Options menu open the Hermon window instead of the AST2050 one.
        optionsWindowRefusesZeroThenStores(0x59, HermonOptionFrame.class);
    }

    @Test
    public void optionsWindowsWithoutVideoAdjustmentOpenAndChangeLanguage() throws Exception {
        // Both windows are Swing components built directly, so they are created and disposed on
        // the event thread.
        SwingUtilities.invokeAndWait(() -> {
            OptionInfo optionInfo = kvmInfoRepository.getOptinoInfo();
            for (OptionFrame frame : new OptionFrame[] {
                    new AST2050OptionFrame(viewer, infoRepository, optionInfo, false, viewer.getRemoteVideo()),
                    new HermonOptionFrame(viewer, infoRepository, optionInfo, false, viewer.getRemoteVideo()) }) {
                // getUIString(0) supplies the language strings; the title check shows the tab
                // titles were set from them.
                frame.changeUILanguage(infoRepository.getUIString(0));
                // Input is the fourth tab from the end in both windows
                assertEquals("Input", frame.getTabbedPane().getTitleAt(frame.getTabbedPane().getTabCount() - 4));
                frame.dispose();
            }
        });
    }

    /**
     * KeyEvents with the viewer as source, used both to feed the hot-key window and to query
     * isHotKey.
     */
    private static KeyEvent key(int modifiers, int keyCode) {
        return new KeyEvent(viewer, KeyEvent.KEY_PRESSED, 0, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED);
    }

    /**
     * A RemoteVideo built from fresh repositories and a null viewer. It sees a changed binding
     * only if hot keys are stored where a new session reads them, which is the "next session" part
     * of the test.
     */
    private static RemoteVideo newSession() {
        return new RemoteVideo(null, new InfoRepository(), new KVMInfoRepository());
    }

    @Test
    public void assignedHotKeyIsStoredForTheNextSessionAndDefaultRestoresIt() throws Exception {
        menu("Hot Keys");
        HotKeyFrame frame = shown(HotKeyFrame.class);
        // The enabled list holds the actions and the disabled list shows the hot keys; entry 3 is
        // the one changed.
        JList<?> actions = StandIn.find(frame, JList.class, JList::isEnabled);
        JList<?> hotKeys = StandIn.find(frame, JList.class, l -> !l.isEnabled());
        Object before = hotKeys.getModel().getElementAt(3);
        SwingUtilities.invokeAndWait(() -> {
            button(frame, "Start").doClick();
            // keyPressed is called directly between Start and Stop, so Ctrl+F9 becomes the
            // captured combination.
            frame.keyPressed(key(KeyEvent.CTRL_MASK, KeyEvent.VK_F9));
            button(frame, "Stop").doClick();
            // with no action selected, Assign binds nothing
            actions.clearSelection();
            button(frame, "Assign").doClick();
            assertEquals(before, hotKeys.getModel().getElementAt(3));
            button(frame, "Start").doClick();
            frame.keyPressed(key(KeyEvent.CTRL_MASK, KeyEvent.VK_F9));
            button(frame, "Stop").doClick();
            // Selecting action 3 ties the captured combination to hot-key entry 3.
            actions.setSelectedIndex(3);
            button(frame, "Assign").doClick();
        });
        assertEquals("Ctrl + F9", hotKeys.getModel().getElementAt(3));
        // New sessions then treat Ctrl+F9 as a hot key and F5, the entry's value after Default, as
        // not one.
        assertTrue(newSession().isHotKey(key(KeyEvent.CTRL_MASK, KeyEvent.VK_F9)));
        assertFalse(newSession().isHotKey(key(0, KeyEvent.VK_F5)));

        // Default puts F5 back in entry 3, and new sessions stop treating Ctrl+F9 as a hot key.
        SwingUtilities.invokeAndWait(() -> button(frame, "Default").doClick());
        assertEquals("F5", hotKeys.getModel().getElementAt(3));
        assertTrue(newSession().isHotKey(key(0, KeyEvent.VK_F5)));
        assertFalse(newSession().isHotKey(key(KeyEvent.CTRL_MASK, KeyEvent.VK_F9)));
        frame.dispose();
    }

    @Test
    public void sendCtrlAltDelPressesTheThreeKeysAndReleasesThem() throws Exception {
        output.reset();
        menu("Send Ctrl+Alt+Del");
        // The three keys are pressed in order, then the third is released before the first two,
        // unlike the key script, which releases in press order.
        assertEquals(Arrays.asList("0xe0 down", "0xe2 down", "0x4c down", "0x4c up", "0xe0 up", "0xe2 up"),
                StandIn.keys(output));
    }
}
