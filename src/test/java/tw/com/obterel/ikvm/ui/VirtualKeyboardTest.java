/*
 * Opens the Viewer through ViewerToolsTest.openViewer, shows the virtual keyboard from its menu,
 * and checks the keys it sends and the state it reports. A click is a synthesized mouse press at
 * the centre of a key's rectangle; the key is found by its usage value in keyboard.keys. The
 * device's key lines are read from the shared output buffer, which is reset before each test.
 */
package tw.com.obterel.ikvm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import tw.com.obterel.StandIn;
import tw.com.obterel.ikvm.bean.KeyDef;

/** The virtual keyboard from the Viewer's menu. */
public class VirtualKeyboardTest {

    static MyKeyboardPanel keyboard;

    @BeforeClass
    public static void openKeyboard() throws Exception {
        // Reuses the other test's static Viewer and listener, so shutdown also goes through
        // ViewerToolsTest.close.
        ViewerToolsTest.openViewer();
        ViewerToolsTest.menu("Virtual Keyboard");
        keyboard = ViewerToolsTest.viewer.getRemoteVideo().kb.keyboard;
        assertTrue(ViewerToolsTest.viewer.getRemoteVideo().kb.isShowing());
    }

    @AfterClass
    public static void close() throws Exception {
        ViewerToolsTest.close();
    }

    @Before
    public void clear() {
        ViewerToolsTest.output.reset();
    }

    private static KeyDef key(int usage) {
        // get throws if no key has that usage, which fails the test.
        return keyboard.keys.stream().filter(k -> k.scankey == usage).findFirst().get();
    }

    private static void click(int usage) throws Exception {
        KeyDef key = key(usage);
        // Only MOUSE_PRESSED is dispatched, yet one press both presses and releases the usage, as
        // the first test shows.
        SwingUtilities.invokeAndWait(() -> keyboard.dispatchEvent(new MouseEvent(keyboard, MouseEvent.MOUSE_PRESSED,
                0, 0, (int) key.rc.getCenterX(), (int) key.rc.getCenterY(), 1, false, MouseEvent.BUTTON1)));
    }

    @Test
    public void clickingAKeyPressesAndReleasesItsUsage() throws Exception {
        click(0x04);
        assertEquals(Arrays.asList("0x04 down", "0x04 up"), StandIn.keys(ViewerToolsTest.output));
    }

    @Test
    public void shiftLatchesUntilTheNextOrdinaryKey() throws Exception {
        click(0xe1);
        // The 0xf8 mask keeps bits 3 to 7, and after Shift only bit 4 (0x10) of them is set.
        assertEquals(1 << 4, keyboard.DescribeKeyState() & 0xf8);
        click(0x04);
        // Shift is held around the letter and released after it, and the latched bit clears
        // afterwards.
        assertEquals(Arrays.asList("0xe1 down", "0x04 down", "0x04 up", "0xe1 up"),
                StandIn.keys(ViewerToolsTest.output));
        assertEquals(0, keyboard.DescribeKeyState() & 0xf8);
    }

    @Test
    public void capsLockLedFollowsTheRemote() throws Exception {
        // The starting state is read rather than assumed, and bit 0x4 must flip after each click;
        // two clicks leave it where it began.
        int before = keyboard.DescribeKeyState() & 0x4;
        click(0x39);
        assertEquals(before ^ 0x4, keyboard.DescribeKeyState() & 0x4);
        click(0x39);
        assertEquals(before, keyboard.DescribeKeyState() & 0x4);
    }

    @Test
    public void remoteLanguageSelectsTheGermanLayout() throws Exception {
        // getScreenUILangConf(0, 3) plays the remote reporting its language, and the value 3 must
        // select the German layout.
        SwingUtilities.invokeAndWait(() -> ViewerToolsTest.viewer.getRemoteVideo().getScreenUILangConf(0, 3));
        assertTrue(keyboard.germanButton.isSelected());
        // Usage 0x1c shows Z in the German layout and Y in the English one; usage 0x33 shows Ö in
        // German.
        assertEquals("Z", key(0x1c).strUp);
        assertEquals("\u00d6", key(0x33).strUp);
        // Clicking English switches back to the English layout.
        SwingUtilities.invokeAndWait(() -> keyboard.englishButton.doClick());
        assertEquals("Y", key(0x1c).strUp);
    }
}
