/*
 * Checks, in this JVM and without a device connection, the AVI recorder, process CPU times, the
 * clipboard helper, key-code mapping and the round trip of the settings file. Each test builds its
 * object directly and asserts on what comes out, either bytes in a written file or values read
 * back. The temporary folder rule gives each test fresh files.
 */
package tw.com.obterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import smc.SMCClipboard;
import tw.com.obterel.ikvm.bean.HotKey;
import tw.com.obterel.ikvm.bean.KeyboardMode;
import tw.com.obterel.ikvm.bean.MouseMode;
import tw.com.obterel.ikvm.bean.OptionInfo;
import tw.com.obterel.ikvm.bean.UserInterfaceStyle;
import tw.com.obterel.ikvm.bean.YUVMode;
import tw.com.obterel.ikvm.util.KeyMap;
import tw.com.obterel.ikvm.util.VideoRecorder;
import tw.com.obterel.util.ProcessStatus;
import tw.com.obterel.util.ProcessTimes;

/** The parts that callers use directly. */
public class PartsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void videoRecorderWritesJpegFramesOfTheSetSize() throws Exception {
        File avi = folder.newFile("record.avi");
        // The source image is 64x48, but the last two arguments ask for 32x24, so the checks below
        // expect scaled frames of the smaller size.
        VideoRecorder recorder = new VideoRecorder(avi, new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), 4, 32, 24);
        recorder.start();
        // Recording goes on by itself between start and stop; the sleep must leave time for at
        // least three frames to be written.
        Thread.sleep(1100);
        recorder.stop();

        byte[] data = Files.readAllBytes(avi.toPath());
        ByteBuffer le = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        String text = new String(data, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("RIFF") && text.startsWith("AVI ", 8));
        // avih is the AVI main header chunk: +8 skips its four-byte id and four-byte length, and
        // width and height sit 32 and 36 bytes into its body as little-endian ints.
        int avih = text.indexOf("avih") + 8;
        assertEquals(32, le.getInt(avih + 32));
        assertEquals(24, le.getInt(avih + 36));
        int frames = 0, index = text.indexOf("idx1");
        // Each 00dc chunk is one video frame: a four-byte id, a four-byte little-endian size, then
        // the data. The search stops at idx1 because index entries also contain 00dc, and it
        // resumes 8 bytes past the last match.
        for (int at = text.indexOf("00dc"); at >= 0 && at < index; at = text.indexOf("00dc", at + 8)) {
            int size = le.getInt(at + 4);
            // ImageIO.read returns null for data it cannot decode, so a non-null image that is 32
            // wide shows each chunk is a whole image at the set size.
            BufferedImage frame = ImageIO.read(new ByteArrayInputStream(data, at + 8, size));
            assertNotNull(frame);
            assertEquals(32, frame.getWidth());
            frames++;
        }
        assertTrue("frames: " + frames, frames >= 3);
    }

    @Test
    public void processUserTimeGrowsWithWork() {
        ProcessTimes before = ProcessStatus.getProcessTimes();
        long sum = 0;
        // Busy-spins for about 300 ms of wall time; summing into sum and asserting on it gives the
        // loop a result that is used.
        for (long end = System.nanoTime() + 300_000_000L; System.nanoTime() < end;)
            sum += Long.bitCount(end - sum);
        ProcessTimes after = ProcessStatus.getProcessTimes();
        // Only requires user time to rise between the two snapshots, not by any particular amount.
        assertTrue(sum > 0 && after.userTime > before.userTime);
    }

    @Test
    public void clipboardGivesBackTheTextSet() throws Exception {
        SMCClipboard clipboard = new SMCClipboard();
        clipboard.setContents("remote console text");
        assertEquals("remote console text", clipboard.getContents());
    }

    @Test
    public void keyMapTellsExtendedKeysAndRightHandModifiers() {
        assertTrue(KeyMap.isExtendedKey(KeyEvent.VK_DELETE));
        assertFalse(KeyMap.isExtendedKey(KeyEvent.VK_A));
        // The location argument picks the side for modifiers: right Shift and the
        // standard-location Windows key each get their own usage. DELETE gives 0x4c, the same
        // usage as the third key of Ctrl+Alt+Delete in the key script test.
        assertEquals(0xe5, KeyMap.VKtoHID(KeyEvent.VK_SHIFT, KeyEvent.KEY_LOCATION_RIGHT));
        assertEquals(0xe7, KeyMap.VKtoHID(KeyEvent.VK_WINDOWS, KeyEvent.KEY_LOCATION_STANDARD));
        assertEquals(0x4c, KeyMap.VKtoHID(KeyEvent.VK_DELETE, KeyEvent.KEY_LOCATION_RIGHT));
    }

    @Test
    public void settingFileRestoresEverySavedField() throws Exception {
        OptionInfo saved = new OptionInfo();
        // The default file is kvmViewerSetting in the user's home directory; the test saves to a
        // temporary file of that name instead.
        assertEquals(new File(System.getProperty("user.home"), "kvmViewerSetting"), saved.getDefaultSettingFile());
        // clone gives a separate array, so replacing entry 2 changes only the array passed to
        // setAllOption.
        HotKey[] hotKeys = saved.getHotKeys().clone();
        hotKeys[2] = new HotKey(KeyEvent.VK_F11, KeyEvent.ALT_MASK);
        // The last UserInterfaceStyle constant is used, and each numeric and enum argument gets
        // its own value, so a field read back wrongly shows up below.
        saved.setAllOption(false, true, 75, (short) 7, YUVMode.YUV444, MouseMode.SINGLE, KeyboardMode.NORMAL, 300,
                UserInterfaceStyle.values()[UserInterfaceStyle.values().length - 1], hotKeys);
        File file = folder.newFile("kvmViewerSetting");
        saved.saveSettingFile(file);

        OptionInfo loaded = new OptionInfo();
        loaded.loadSettingFile(file);
        // The two booleans are compared with the saved object's getters rather than with the
        // literals given to setAllOption.
        assertEquals(saved.isToogleKeyboard(), loaded.isToogleKeyboard());
        assertEquals(saved.isToogleMouse(), loaded.isToogleMouse());
        assertEquals(75, loaded.getImageScale());
        assertEquals(7, loaded.getImageQuality());
        assertEquals(YUVMode.YUV444, loaded.getYuvMode());
        assertEquals(MouseMode.SINGLE, loaded.getMouseMode());
        assertEquals(KeyboardMode.NORMAL, loaded.getKeyboardMode());
        assertEquals(300, loaded.getRepeatKeyTimeout());
        assertEquals(saved.getUserInterfaceStyle(), loaded.getUserInterfaceStyle());
        // Hot keys are compared by key code and modifier, index by index, over the length of the
        // saved array.
        for (int i = 0; i < hotKeys.length; i++) {
            assertEquals(hotKeys[i].getKeyCode(), loaded.getHotKeys()[i].getKeyCode());
            assertEquals(hotKeys[i].getModifier(), loaded.getHotKeys()[i].getModifier());
        }
    }
}
