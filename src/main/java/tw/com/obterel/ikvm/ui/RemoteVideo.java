/*
 * Runs one remote-console session through native methods. The constructor allocates direct frame
 * and cursor buffers, hands them to native init, and wraps large int arrays in BufferedImages that
 * later resolution changes re-view without reallocating. Once go or startScreenCapture starts the
 * threads, DecodeThread calls runImage under protocolLock and copies the full frame or queued
 * dirty rectangles into rawData and mergeRawData; on the first full frame it writes a screenshot
 * and exits the JVM. A timer updates the window title each second, sends keep-alives and applies
 * changed options, and a separate path replays scripted key sequences through keyboardAction and
 * also exits when done. Connection loss goes through errorHandler and connectionRetry, and
 * stopStunnel ends a helper tunnel process and deletes its temporary folder.
 */
package tw.com.obterel.ikvm.ui;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import smc.KeyboardOperation;
import smc.ScreenCapture;

import tw.com.obterel.bean.InfoRepository;
import tw.com.obterel.ikvm.KVMParam;
import tw.com.obterel.ikvm.bean.HotKey;
import tw.com.obterel.ikvm.bean.KVMInfoRepository;
import tw.com.obterel.ikvm.bean.MouseMode;
import tw.com.obterel.ikvm.bean.OptionInfo;
import tw.com.obterel.ikvm.bean.UserInterfaceStyle;
import tw.com.obterel.ikvm.bean.YUVMode;
import tw.com.obterel.ikvm.jni.RMConnection;
import tw.com.obterel.ikvm.util.KeyMap;
import tw.com.obterel.ikvm.util.VideoRecorder;
import tw.com.obterel.vstorage.VirtualStorage;

/**
 * Fields here are shared by the decode, quick-cursor, catch and timer threads; the only Java-side
 * guards are lock around redraw and protocolLock around runImage.
 */
public class RemoteVideo {

	/**
	 * Placed between brackets in the window titles built by ResetTask and closeRemoteVideo; set
	 * through setTitleLabel, including from switchKVM.
	 */
	public String titleLabel = "";

	/**
	 * Appended to the title by ResetTask whenever it is positive, and zeroed by that task after
	 * each one-second run.
	 */
	private int quickCursorRate = 0;
	private int QCRef = 0;

	private boolean isDrawScreen = false;
	private boolean isDrawCursor = false;
	/**
	 * While true, DecodeThread makes one runImage call per pass instead of its retry loop, and
	 * quickCursorThread only sleeps 50 ms per pass; errorHandler clears it after a successful
	 * recording stop or unload.
	 */
	private boolean replayRecord = false;
	private boolean isSynPowerStatus = false;
	private boolean ready = false;

	/**
	 * Every pixel array and the frame buffer are sized for this maximum once, so changeResolution
	 * only re-views them: 1920 * 1200 = 2,304,000 ints, or 9,216,000 bytes in frameBuffer.
	 */
	private static final int MAX_RES_WIDTH = 1920;
	private static final int MAX_RES_HEIGHT = 1200;

	/**
	 * Used at start-up and whenever changeResolution receives a width or height below 1.
	 */
	private static final int DEFAULT_RES_WIDTH = 640;
	private static final int DEFAULT_RES_HEIGHT = 480;
	private static final int BITS_PER_PIXEL = 32;
	/**
	 * Red is taken from the low byte, green from the second and blue from the third, so the pixel
	 * int 0x00332211 shows red 0x11, green 0x22 and blue 0x33; BAND_MASK keeps the rasters' bands
	 * in the same order as the DirectColorModel masks.
	 */
	private static final int RED_MASK = 0x00FF;
	private static final int GREEN_MASK = 0xFF00;
	private static final int BLUE_MASK = 0xFF0000;
	private static final int[] BAND_MASK = { RED_MASK, GREEN_MASK, BLUE_MASK };
	private static final String[] SUPPORTED_VIDEO_RESOLUTION = { "640x480", "800x600", "1024x768", "1280x1024" };

	private Viewer parent;
	/**
	 * Lets the inner task, thread and Runnable classes reach this instance by a plain name.
	 */
	private RemoteVideo self;

	/**
	 * Current remote size, mutated in place by changeResolution; getPreferredSize scales a clone
	 * of it and the partial-update clip test reads it.
	 */
	private Dimension resolution;

	private InfoRepository infoRepository;
	private KVMInfoRepository kvmInfoRepository;

	private int resWidth;
	private int resHeight;
	/**
	 * rawData backs bi through dbInt; the DataBufferInt size and the raster width limit the
	 * visible part to resWidth * resHeight while the array keeps its maximum length.
	 */
	private int[] rawData;
	private DataBuffer dbInt;
	private WritableRaster writeableRaster;
	private ColorModel directCM;
	private BufferedImage bi;

	/**
	 * Given mergeBI as its data source by changeResolution while recording is on.
	 */
	private VideoRecorder vr; // video recorder
	private int videoFps = 4; // video recorder fps

	/**
	 * Second copy of each decoded update; mergeBI and mergeWriteableRaster are first created by
	 * changeResolution, so they stay null until it runs.
	 */
	private BufferedImage mergeBI;
	private DataBuffer mergeDbInt;
	private WritableRaster mergeWriteableRaster;
	private int[] mergeRawData;
	private ColorModel mergeDirectCM;
	private Graphics gm;

	private int cursorWidth;
	private int cursorHeight;
	/**
	 * Header read from the start of cursorBuffer on each pass by both decode threads; element 0
	 * equal to 1 switches them onto their cursor path.
	 */
	private int[] cursorPosition;
	private int[] cursorPositionClone;

	/**
	 * Fixed 64 x 64 cursor image; cursorBI wraps cursorData directly, so a change to the array
	 * shows in the image without a copy.
	 */
	private int[] cursorData;
	private DataBuffer cursorDBInt;
	private WritableRaster cursorWriteableRaster;
	private ColorModel cursorDirectCM;
	private BufferedImage cursorBI;

	/**
	 * Direct buffers passed to native init; frameBuffer holds four bytes per pixel at the maximum
	 * size, and cursorBuffer holds a five-int header followed by 64 * 64 pixels, 20 + 16384 =
	 * 16404 bytes.
	 */
	private ByteBuffer frameBuffer;
	private ByteBuffer cursorBuffer;

	/**
	 * Recreated by every scheduleTasks call and cancelled by cancelTasks and closeRemoteVideo.
	 */
	private Timer scheduler;
	private Timer recScheduler;
	private Timer keyScheduler;

	private int mouseState;

	/**
	 * Counts decode passes per second that drew no queued rectangle; ResetTask shows the smaller
	 * of it and native getFPS, then zeroes it.
	 */
	private int refreshRate;
	private double refreshTime;

	/**
	 * True while windowed and false after enableFullScreen enters fullscreen; changeResolution and
	 * adjustSize branch on it through isAdjustSize.
	 */
	public boolean adjustSize;

	private boolean shown;
	/**
	 * Set when changeResolution gets a non-positive size; DecodeThread then clears the queue and
	 * exits the process.
	 */
	private boolean noSignal;
	/**
	 * Loop condition of DecodeThread and quickCursorThread; cleared by closeRemoteVideo and before
	 * each exit inside DecodeThread.
	 */
	private boolean doDecode;

	private int lastX;
	private int lastY;
	private String recordPath;
	private String tmpPath;
	private String alterPath;
	/**
	 * Incremented once per ResetTask run; its remainder modulo 3 picks the one to three dots shown
	 * while recording.
	 */
	private int recordTime;

	private String saveImagePath;
	private String tmpImagePath;
	private String thePath;

	private int dirtyCursorW = 0;
	private int dirtyCursorH = 0;
	private int dirtyCursorPosX = 0;
	private int dirtyCursorPosY = 0;

	private Thread quickCursorThread;
	private Thread decodeThread;
	private Thread workerThread;
	private Thread catchThread;

	/**
	 * Sent back with sendPrivilegeCtrl when privilegeCtrl handles a close request.
	 */
	public int sessionID;
	public VirtualStorage vs;
	public onScreenKeyboard kb;
	private JInternalFrame hotKeyInFrame, vsInFrame;
	private JPanel vsInFramePane;
	private JInternalFrame kbInFrame;
	private JInternalFrame optionInFrame;
	private JInternalFrame privilegeInFrame;

	/**
	 * Gate polled by BlockThreadWithAbnormalConnect: the catch and quick-cursor threads,
	 * keep-alives and key repeats wait until setNormalStart stores 1.
	 */
	public int thread_normal_start = 0;
	/**
	 * LED bits read back from native code after privilegeCtrl synchronises them.
	 */
	public int keyboardled = 0;

	/**
	 * Becomes LOGOUT on a close request, which switches errorHandler from the fixed English text
	 * to the translated disconnect message.
	 */
	private WebStatus wStatus;

	private enum frameType {
		HOTKEY, VIRTUALSTORAGE, VIRTUALKEYBOARD, OPTION, PRIVILEGE
	}

	private enum WebStatus {
		ONLINE, LOGOUT
	}

	// for recording and playback
	private boolean stepFrame = false;
	/**
	 * When true, DecodeThread waits in 500 ms sleeps at the end of its pass until it is cleared.
	 */
	private boolean stopRender = false;
	/**
	 * Dirty rectangles queued by addClipBounds in block units; the partial-update branch of
	 * DecodeThread drains it from the front.
	 */
	public List<Rectangle> arrayList;
	/**
	 * Starts true so the first decoded frame takes the full-copy path; addClipBounds sets it again
	 * for the coordinates (-1, -1).
	 */
	public boolean fullFrameUpdate;

	private TimerTask resetTask;
	private TimerTask keepAliveTask;
	private TimerTask optionTask;

	// For local keys pressed by user
	private List<Integer> pressedKeys;

	private static Robot smmRobot = null;
	private int smm_cursor_hide = 0;
	public int x_rel_org = 0;
	public int y_rel_org = 0;
	public int delta_x, delta_y;
	/**
	 * Serialises native runImage calls between DecodeThread and quickCursorThread.
	 */
	private Object protocolLock;

	/**
	 * Guards redraw, which enableFullScreen clears while it disposes and rebuilds the window and
	 * sets again afterwards.
	 */
	private final Object lock;
	private boolean redraw;

	private boolean videoEnabled;
	/**
	 * Set from setViewerConfig; when false the title gains " - Video Only" and
	 * startKeyboardOperation refuses to run.
	 */
	private boolean keyboardMouseEnabled;
	private boolean vstorageEnabled;

	private long prevFullScreen;

	public static boolean screnMode;

	/**
	 * Stays false until the first changeResolution finishes; before then a full update does not
	 * copy frameBuffer into rawData.
	 */
	private boolean resStable = false;

	/**
	 * Order matters here: hotkeys must exist before loadHotKey fills it, and both buffers must
	 * exist before native init receives them. getPlatVer is read after init and stored on the
	 * platform info, which later code compares with 89. Threads and timers are created here but
	 * not started.
	 */
	public RemoteVideo(Viewer parent, InfoRepository infoRepository,
			KVMInfoRepository kvmInfoRepository) {

		this.parent = parent;
		this.infoRepository = infoRepository;
		this.kvmInfoRepository = kvmInfoRepository;

		self = this;
		fullFrameUpdate = true;
		redraw = true;
		doDecode = true;
		adjustSize = true;

		noSignal = false;

		keyboardMouseEnabled = false;
		vstorageEnabled = false;

		shown = false;
		mouseState = 0;

		refreshRate = 0;
		refreshTime = 0;

		lastX = 0;
		lastY = 0;

		arrayList = new ArrayList<Rectangle>();

		pressedKeys = new ArrayList<Integer>();
		lock = new Object();
		protocolLock = new Object();

		// Seven slots, filled from preferences by loadHotKey, which loops over this array's
		// length.
		hotkeys = new HotKey[7];
		loadHotKey();

		resWidth = DEFAULT_RES_WIDTH;
		resHeight = DEFAULT_RES_HEIGHT;
		resolution = new Dimension(resWidth, resHeight);

		// Allocated at the maximum size but viewed as 640 * 480 = 307,200 ints through the
		// DataBufferInt size argument.
		rawData = new int[MAX_RES_WIDTH * MAX_RES_HEIGHT];
		dbInt = new DataBufferInt(rawData, resWidth * resHeight);
		writeableRaster = Raster.createPackedRaster(dbInt, resWidth, resHeight,
				resWidth, BAND_MASK, null);
		directCM = new DirectColorModel(BITS_PER_PIXEL, RED_MASK, GREEN_MASK,
				BLUE_MASK);
		bi = new BufferedImage(directCM, writeableRaster, false, null);

		mergeRawData = new int[MAX_RES_WIDTH * MAX_RES_HEIGHT];
		mergeDbInt = new DataBufferInt(mergeRawData, resWidth * resHeight);
		mergeDirectCM = new DirectColorModel(BITS_PER_PIXEL, RED_MASK,
				GREEN_MASK, BLUE_MASK);

		// Data for cursor image
		cursorWidth = -1;
		cursorHeight = -1;
		cursorPosition = new int[5];
		cursorPositionClone = new int[5];
		cursorData = new int[64 * 64];
		cursorDBInt = new DataBufferInt(cursorData, 64 * 64);
		cursorWriteableRaster = Raster.createPackedRaster(cursorDBInt, 64, 64,
				64, BAND_MASK, null);
		cursorDirectCM = new DirectColorModel(BITS_PER_PIXEL, RED_MASK,
				GREEN_MASK, BLUE_MASK);
		cursorBI = new BufferedImage(cursorDirectCM, cursorWriteableRaster,
				false, null);

		// allocateDirect gives memory outside the Java heap that native code can address without
		// copying; both buffers keep these sizes for the whole session because connectionRetry
		// passes them to init again.
		frameBuffer = ByteBuffer
				.allocateDirect(MAX_RES_WIDTH * MAX_RES_HEIGHT * 4);
		cursorBuffer = ByteBuffer.allocateDirect(5 * 4 + 64 * 64 * 4);
		init(RemoteVideo.class, frameBuffer, cursorBuffer);
		infoRepository.getPlatformInfo().setPlatformVer(getPlatVer());

		// Not started here; go starts all three and startScreenCapture starts decodeThread alone,
		// and since a Java Thread can be started only once, only one of those calls may be made
		// per instance.
		quickCursorThread = new Thread(new quickCursorThread());
		decodeThread = new Thread(new DecodeThread());
		catchThread = new Thread(new CatchThread());
		keyScheduler = new Timer();

		wStatus = WebStatus.ONLINE;

		pressedKey = new keyInfo();
		taskKey = new keyInfo();
		rKeyTask = new repeatKeyTask();
		keySendingFilter = -1;

		macroHoldRightAlt = false;
		macroHoldLeftAlt = false;
		holdRightWin = false;
		holdLeftWin = false;

		prevFullScreen = 0;
	}

	/**
	 * Builds a Windows-key KeyEvent, KEY_RELEASED for 0 and KEY_PRESSED for 1; any other
	 * keyPressed value builds nothing.
	 */
	public void genKeyEvent(int virtualKey, int keyPressed) {
		KeyEvent ke;
		switch (keyPressed) {
		case 0:
			ke = new KeyEvent(null, KeyEvent.KEY_RELEASED,
					System.currentTimeMillis(), 0, KeyEvent.VK_WINDOWS, KeyEvent.CHAR_UNDEFINED);
			break;
		case 1:
			ke = new KeyEvent(null, KeyEvent.KEY_PRESSED,
					System.currentTimeMillis(), 0, KeyEvent.VK_WINDOWS, KeyEvent.CHAR_UNDEFINED);
			break;
		}
	}

	private HotKey[] hotkeys;

	/**
	 * Reads each hot key from the user preferences node of this class's package, under the names
	 * KVMParam.HOT_KEY_STRING[i] + "_KeyCode" and "_Modifier", with KVMParam defaults; the three
	 * KVMParam arrays need at least seven entries or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void loadHotKey() {
		Preferences prefs = Preferences.userNodeForPackage(this.getClass());
		for (int i = 0; i < hotkeys.length; i++) {
			String prefix = KVMParam.HOT_KEY_STRING[i];
			int keyCode = prefs.getInt(prefix + "_KeyCode",
					KVMParam.DEFAULT_HOST_KEY_KEY_CODE[i]);
			int modifier = prefs.getInt(prefix + "_Modifier",
					KVMParam.DEFAULT_HOST_KEY_MODIFIER[i]);
			hotkeys[i] = new HotKey(keyCode, modifier);
		}
	}

	/**
	 * Starts the decode, catch and quick-cursor threads and then the timers; workerThread is
	 * started only when something has set it.
	 */
	public void go() {
		decodeThread.start();
		if (workerThread != null)
			workerThread.start();
		catchThread.start(); // thread for monitor messages

		quickCursorThread.start();

		scheduleTasks();
	}

	/**
	 * When the wake-up flag is set, holds right Shift on the remote side for one second, press
	 * then release, before decoding starts. This path starts only decodeThread, so no catch
	 * thread, quick-cursor thread or timers run.
	 */
	public void startScreenCapture() {

		if (infoRepository.wakeUp) {
			// send shift
			int vir = KeyMap.VKtoHID(KeyEvent.VK_SHIFT);
			int scan = KeyMap.VKtoHID(KeyEvent.VK_SHIFT, KeyEvent.KEY_LOCATION_RIGHT);
			int ext = KeyMap.isExtendedKey(KeyEvent.VK_SHIFT) ? 1 : 0;
			keyboardAction(vir, scan, ext, 1, 0, 0, 0);
			try {
				Thread.sleep(1000l);
			} catch (InterruptedException e) {
			}
			keyboardAction(vir, scan, ext, 0, 0, 0, 0);
		}
		decodeThread.start();
	}

	/**
	 * Same as the two-argument form with a 50 ms hold delay between key events.
	 */
	public void startKeyboardOperation(KeyboardOperation.OperationAction operationAction) throws Exception {
		this.startKeyboardOperation(operationAction, 50);
	}

	/**
	 * Replays a scripted key sequence and then ends the process. Each key entry is a list of
	 * virtual key codes: a single code is pressed, released and followed by holdDelay ms; several
	 * codes are pressed in order and released in the same order, with holdDelay after each event.
	 * Each delay entry is [key index, seconds] and is slept before the key entry with that index
	 * is sent. Throws before sending anything when keyboard and mouse control is off.
	 */
	public void startKeyboardOperation(KeyboardOperation.OperationAction operationAction, int holdDelay)
			throws Exception {
		int virtualKey, scanKey, extendedKey, keyPressed, numLock, capsLock, scrollLock;
		keyPressed = numLock = capsLock = scrollLock = virtualKey = scanKey = extendedKey = 0;
		// index
		int keyIndex, delayIndex;
		keyIndex = delayIndex = 0;

		if (!self.getKMEnabled())
			throw new Exception("Can not get control permissions");

		ArrayList<ArrayList<Integer>> keyOperationList = operationAction.getKeyboardOperation();
		ArrayList<ArrayList<Integer>> delayOperationList = operationAction.getDelayOperation();

		// Example: keys [[A], [CTRL, ALT, DELETE]] with delays [[1, 2]] send A, sleep 2000 ms,
		// then press and release the three keys; a delay whose index equals the key count runs
		// after the last key, on the pass that follows the final keyIndex++.
		do {
			// need delay
			if (delayIndex < delayOperationList.size()) {
				// Every pass scans the whole delay list, so two entries with the same index both
				// sleep and both advance delayIndex.
				for (int j = 0; j < delayOperationList.size(); j++) {
					if (delayOperationList.get(j).get(0) == keyIndex) {
						// Seconds are multiplied into an int number of milliseconds for
						// Thread.sleep.
						Thread.sleep(delayOperationList.get(j).get(1) * 1000);
						delayIndex++;
					}
				}
			}
			// do keyboard operation
			if (keyIndex < keyOperationList.size()) {
				// only one key
				if (keyOperationList.get(keyIndex).size() == 1) {
					keyPressed = 1;
					// The single-argument KeyMap.VKtoHID result is sent as both the virtual and
					// the scan value.
					virtualKey = KeyMap.VKtoHID(keyOperationList.get(keyIndex).get(0));
					scanKey = KeyMap.VKtoHID(keyOperationList.get(keyIndex).get(0));
					extendedKey = KeyMap.isExtendedKey(keyOperationList.get(keyIndex).get(0)) ? 1 : 0;
					keyboardAction(virtualKey, scanKey, extendedKey, keyPressed, numLock, capsLock, scrollLock);
					keyPressed = 0;
					virtualKey = KeyMap.VKtoHID(keyOperationList.get(keyIndex).get(0));
					scanKey = KeyMap.VKtoHID(keyOperationList.get(keyIndex).get(0));
					extendedKey = KeyMap.isExtendedKey(keyOperationList.get(keyIndex).get(0)) ? 1 : 0;
					keyboardAction(virtualKey, scanKey, extendedKey, keyPressed, numLock, capsLock, scrollLock);
					try {
						Thread.sleep(holdDelay);
					} catch (InterruptedException ie) {
					}
				} else {
					// combination key
					for (int j = 0; j < keyOperationList.get(keyIndex).size(); j++) {
						keyPressed = 1;
						virtualKey = KeyMap.VKtoHID(keyOperationList.get(keyIndex).get(j));
						scanKey = KeyMap.VKtoHID(keyOperationList.get(keyIndex).get(j));
						extendedKey = KeyMap.isExtendedKey(keyOperationList.get(keyIndex).get(j)) ? 1 : 0;
						keyboardAction(virtualKey, scanKey, extendedKey, keyPressed, numLock, capsLock, scrollLock);
						try {
							Thread.sleep(holdDelay);
						} catch (InterruptedException ie) {
						}
					}
					for (int j = 0; j < keyOperationList.get(keyIndex).size(); j++) {
						keyPressed = 0;
						virtualKey = KeyMap.VKtoHID(keyOperationList.get(keyIndex).get(j));
						scanKey = KeyMap.VKtoHID(keyOperationList.get(keyIndex).get(j));
						extendedKey = KeyMap.isExtendedKey(keyOperationList.get(keyIndex).get(j)) ? 1 : 0;
						keyboardAction(virtualKey, scanKey, extendedKey, keyPressed, numLock, capsLock, scrollLock);
						try {
							Thread.sleep(holdDelay);
						} catch (InterruptedException ie) {
						}
					}
				}
				keyIndex++;
			}
		} while (keyIndex != keyOperationList.size() || delayIndex != delayOperationList.size());

		// After the last key the native session is torn down and the JVM exits, so this method
		// never returns normally.
		destory();
		System.out.println("Done");
		System.out.println(KeyboardOperation.needRemoveStunnel);
		if (KeyboardOperation.needRemoveStunnel)
			stopStunnel(KeyboardOperation.stunnelFolder);
		System.exit(0);
	}

	/**
	 * Runs ResetTask and OptionTask every second and keepAliveTask every three seconds, each first
	 * running 10 ms after scheduling, all on one new Timer thread.
	 */
	private void scheduleTasks() {
		resetTask = new ResetTask();
		keepAliveTask = new keepAliveTask();
		optionTask = new OptionTask();

		scheduler = new Timer();
		scheduler.schedule(resetTask, 10, 1000);
		scheduler.schedule(keepAliveTask, 10, 3000);
		scheduler.schedule(optionTask, 10, 1000);
	}

	private void cancelTasks() {
		scheduler.cancel();
	}

	/**
	 * Tears down the native session and blanks both pixel arrays, then tries keepActive up to
	 * three times one second apart. On success the user is checked again, and only then is native
	 * init repeated with the same buffers, followed by refresh, updateInfo, updateImage and a
	 * fresh set of timers. Returns false when all three tries fail or the user check fails.
	 */
	private boolean connectionRetry() {
		int count = 0;
		boolean connected = false;
		destory();
		Arrays.fill(rawData, 0);
		Arrays.fill(mergeRawData, 0);
		while (count < 3) {
			connected = RMConnection.keepActive(infoRepository.getConnInfo());
			if (connected) {
				break;
			} else {
				System.out.println(count);
				count++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}
		if (connected) {
			if (!RMConnection.checkValidUser(infoRepository.getUserInfo())) {
				connected = false;
			} else {
				init(RemoteVideo.class, frameBuffer, cursorBuffer);
				refresh();
				updateInfo();

				updateImage();
				scheduleTasks();
			}
		}
		return connected;
	}

	public void resetToolbarLocation() {

	}

	/**
	 * Polls every 500 ms until thread_normal_start is 1; an interrupt is printed and the wait goes
	 * on, so an interrupt does not end it.
	 */
	public void BlockThreadWithAbnormalConnect() {
		while (thread_normal_start != 1) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void setNormalStart(int value) {
		thread_normal_start = value;
	}

	/**
	 * Codes -1 and -2 try to reconnect, -3 shows a dialog, -4 and -5 end playback, -6 handles
	 * logout, and any other code shows a fallback dialog. stopViewer starts true, so -3, unknown
	 * codes and failed reconnects finish by sending WINDOW_CLOSING to the parent; UIString entries
	 * come from the current language table.
	 */
	public void errorHandler(int errorCode) {
		boolean stopViewer = true;
		boolean result = false;

		// get UI String
		String UIString[] = infoRepository.getUIString(infoRepository.getLangIdx());

		switch (errorCode) {
		case -1:
			if (connectionRetry()) {
				stopViewer = false;
			} else {
				// The logged-out state picks the translated message; an online session shows fixed
				// English text.
				if (wStatus == WebStatus.ONLINE) {
					JOptionPane.showMessageDialog(parent,
							"Connection disconnected", UIString[94],
							JOptionPane.ERROR_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(parent,
							UIString[54], UIString[94],
							JOptionPane.ERROR_MESSAGE);
				}
			}
			break;
		case -2:
			if (connectionRetry()) {
				stopViewer = false;
			} else {
				if (wStatus == WebStatus.ONLINE) {
					JOptionPane.showMessageDialog(parent,
							"Connection disconnected", UIString[94],
							JOptionPane.ERROR_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(parent,
							 UIString[54], UIString[94],
							JOptionPane.ERROR_MESSAGE);
				}
			}
			break;
		case -3:
			JOptionPane.showMessageDialog(parent, UIString[97], UIString[96],
					JOptionPane.ERROR_MESSAGE);
			break;
		case -4:
			JOptionPane.showMessageDialog(null, UIString[98],
					UIString[6], JOptionPane.INFORMATION_MESSAGE);
			// stopRender pauses decoding before the recording is stopped; on success stopRender is
			// cleared with stepFrame set, so DecodeThread renders one frame and pauses again.
			stopRender = true;
			stopViewer = false;
			result = screenRecordingStop();
			System.out.println("screenRecordingStop: " + result);
			if (result == true) {
				replayRecord = false;
				stopRender = false;
				stepFrame = true;
			}
			break;
		case -5:
			JOptionPane.showMessageDialog(null,
					"The file may be corrupted", "Playback",
					JOptionPane.ERROR_MESSAGE);
			stopViewer = false;
			// On a successful unload, replay mode ends, the screen is refreshed and redrawn, and
			// frame-rate control and playback are switched off before rendering resumes.
			result = screenRecordingUnload();
			System.out.println("screenRecordingUnload: " + result);
			if (result == true) {
				replayRecord = false;
				refresh();

				updateImage();

				kvmInfoRepository.getOptinoInfo().setFpsControl(false);
				stopRender = false;
				kvmInfoRepository.getOptinoInfo().setPlayback(false);
			}
			break;
		case -6:
			JOptionPane.showMessageDialog(parent, UIString[54], UIString[94],
					JOptionPane.ERROR_MESSAGE);
			// closeRemoteVideo exits the JVM, so nothing after this case runs for -6.
			closeRemoteVideo();
			break;
		default:
			JOptionPane.showMessageDialog(null,
					"This dialog should NOT be seen", "Unknown issue",
					JOptionPane.ERROR_MESSAGE);
		}

		if (stopViewer)
			parent.dispatchEvent(new WindowEvent(parent,
					WindowEvent.WINDOW_CLOSING));
	}

	/**
	 * Shuts the session down and ends the process. It first sends key-up events for any Alt or
	 * Windows key a macro left down, each with its own key location, then stops decoding and the
	 * catch loop, joins the worker, decode, quick-cursor and catch threads for up to two seconds
	 * each, tears down the native session and the virtual storage, and calls System.exit(0). Any
	 * exception or error on the way is shown in a dialog, and the exit still happens.
	 */
	public void closeRemoteVideo() {
		parent.setTitle("Java iKVM Viewer v" + KVMParam.VERSION + " [" + titleLabel
				+ "] " + infoRepository.getConnInfo().getHostName()
				+ " - Closing...");

		if (kvmInfoRepository.getOptinoInfo().isRecording()) {
		}

		// release keys held by macros
		if (macroHoldRightAlt) {
			int vir = KeyMap.VKtoHID(KeyEvent.VK_ALT);
			int scan = KeyMap.VKtoHID(KeyEvent.VK_ALT,
					KeyEvent.KEY_LOCATION_RIGHT);
			int ext = KeyMap.isExtendedKey(KeyEvent.VK_ALT) ? 1 : 0;
			keyboardAction(vir, scan, ext, 0, 0, 0, 0);
			macroHoldRightAlt = false;
		}

		if (macroHoldLeftAlt) {
			int vir = KeyMap.VKtoHID(KeyEvent.VK_ALT);
			int scan = KeyMap.VKtoHID(KeyEvent.VK_ALT,
					KeyEvent.KEY_LOCATION_LEFT);
			int ext = KeyMap.isExtendedKey(KeyEvent.VK_ALT) ? 1 : 0;
			keyboardAction(vir, scan, ext, 0, 0, 0, 0);
			macroHoldLeftAlt = false;
		}

		if (holdRightWin) {
			int vir = KeyMap.VKtoHID(KeyEvent.VK_WINDOWS);
			int scan = KeyMap.VKtoHID(KeyEvent.VK_WINDOWS,
					KeyEvent.KEY_LOCATION_STANDARD);
			int ext = KeyMap.isExtendedKey(KeyEvent.VK_WINDOWS) ? 1 : 0;

			keyboardAction(vir, scan, ext, 0, 0, 0, 0);
			holdRightWin = false;
		}

		if (holdLeftWin) {
			int vir = KeyMap.VKtoHID(KeyEvent.VK_WINDOWS);
			int scan = KeyMap.VKtoHID(KeyEvent.VK_WINDOWS,
					KeyEvent.KEY_LOCATION_UNKNOWN);
			int ext = KeyMap.isExtendedKey(KeyEvent.VK_WINDOWS) ? 1 : 0;
			keyboardAction(vir, scan, ext, 0, 0, 0, 0);
			holdLeftWin = false;
		}

		try {
			doDecode = false;
			stopCatch();
			// The worker, decode and quick-cursor joins are skipped when the caller is that same
			// thread, because a thread joining itself just waits out the timeout.
			if (workerThread != null && Thread.currentThread().getId() != workerThread.getId()) {
				workerThread.join(2000);
			}
			if (scheduler != null)
				scheduler.cancel();
			if (Thread.currentThread().getId() != decodeThread.getId()) {
				decodeThread.join(2000);
			}
			if (Thread.currentThread().getId() != quickCursorThread.getId()) {
				quickCursorThread.join(2000);
			}
			catchThread.join(2000);
			destory();
			if (vs != null)
				vs.VS_Terminate();

		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.getMessage(),
					"Post-process exception: " + e.getLocalizedMessage(),
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		} catch (Error e) {
			JOptionPane.showMessageDialog(null, e.getMessage(),
					"Post-process error: " + e.getLocalizedMessage(),
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		System.exit(0);
	}

	public void showToolbar() {

	}

	public void updateSettings() {

	}

	public void showCurcor() {

	}

	/**
	 * Among the default screen's modes with exactly this size, picks the first one and replaces it
	 * only on a strictly greater bit depth; returns null when none match. Example: modes 1024x768
	 * at 16, 32 and again 32 bits give the first 32-bit mode.
	 */
	private DisplayMode getDisplayMode(int resWidth, int resHeight) {
		GraphicsDevice dev = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice();
		DisplayMode[] supportedModes = dev.getDisplayModes();

		DisplayMode mode = null;

		for (int i = 0; i < supportedModes.length; i++) {
			int bitDepth = supportedModes[i].getBitDepth();
			int width = supportedModes[i].getWidth();
			int height = supportedModes[i].getHeight();
			if (width == resWidth && height == resHeight) {
				if (mode == null) { // choose 1st mode in this resolution
					mode = supportedModes[i];
				} else { // choose the displaymode with the greatest bitdepth
					int prevBitDepth = mode.getBitDepth();
					if (prevBitDepth < bitDepth)
						mode = supportedModes[i];
				}
			}
		}

		return mode;
	}

	/**
	 * Toggles fullscreen on the default screen. With no local mode for the remote size it shows a
	 * message, leaves fullscreen if active, and returns false; otherwise it enters fullscreen with
	 * that mode or returns to a window, and returns true in both cases.
	 */
	public boolean enableFullScreen() {
		DisplayMode mode = getDisplayMode(resWidth, resHeight);
		boolean isContinued = false;
		GraphicsEnvironment ge = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		GraphicsDevice gs = ge.getDefaultScreenDevice();

		if (mode == null) {
			JOptionPane.showMessageDialog(null,
					"Local machine could not supports resolution " + resWidth
							+ "x" + resHeight, "Information",
					JOptionPane.INFORMATION_MESSAGE);

			// if already in fullscreen mode, switch windowed mode.
			if (null != gs.getFullScreenWindow()) {
				synchronized (lock) {
					redraw = false;
				}
				gs.setFullScreenWindow(null);
				adjustSize = true;
				// The frame is disposed before setUndecorated because AWT refuses to change
				// decoration on a displayable frame; setVisible then rebuilds it.
				parent.dispose();
				parent.setUndecorated(false);
				parent.setVisible(true);
				if (kvmInfoRepository.getOptinoInfo().getUserInterfaceStyle() == UserInterfaceStyle.MENUBAR) {
					parent.menuBar.setVisible(true);
				}
				synchronized (lock) {
					redraw = true;
				}
			}
		} else {
			// disable current window and switch to fullscreen mode.
			if (null == gs.getFullScreenWindow()) {
				parent.scrollPane
						.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				parent.scrollPane
						.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
				synchronized (lock) {
					redraw = false;
				}

				adjustSize = false;
				parent.dispose();
				parent.setUndecorated(true);
				parent.setVisible(true);

				// The window becomes the fullscreen window before setDisplayMode, since display
				// changes are generally supported only in fullscreen exclusive mode.
				gs.setFullScreenWindow(parent);
				gs.setDisplayMode(mode);
				synchronized (lock) {
					redraw = true;
					isContinued = true;
				}

			}

			else {
				parent.scrollPane
						.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				parent.scrollPane
						.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

				// switch from fullscreen to windowed mode
				adjustSize = true;
				synchronized (lock) {
					redraw = false;
				}

				gs.setFullScreenWindow(null);
				parent.dispose();
				parent.setUndecorated(false);
				parent.setVisible(true);
				if (kvmInfoRepository.getOptinoInfo().getUserInterfaceStyle() == UserInterfaceStyle.MENUBAR) {
					parent.menuBar.setVisible(true);
				}

				synchronized (lock) {
					redraw = true;
				}

				// Two nested invokeLater calls run in order on the event thread: first the frame
				// shrinks to 320x240, then it is packed when the screen is larger than the remote
				// size in both directions, or set to the maximum window bounds otherwise. Example:
				// a 1920x1080 screen packs for 1280x1024 but uses maximum bounds for 1920x1200.
				Runnable r1 = new Runnable() {
					public void run() {
						parent.setSize(320, 240);

						Runnable r = new Runnable() {
							public void run() {
								Dimension screenSize = Toolkit
										.getDefaultToolkit().getScreenSize();
								int maxWidth = screenSize.width;
								int maxHeight = screenSize.height;

								if (maxWidth > resWidth
										&& maxHeight > resHeight) {
									parent.setResizable(true);
									parent.pack();
									// The frame stays resizable only when automatic window
									// resizing is off.
									parent.setResizable(!kvmInfoRepository
											.getOptinoInfo()
											.isAutoResizeWindow());
								} else { // draw maximum window without adding
											// scrollbar
									GraphicsEnvironment env = GraphicsEnvironment
											.getLocalGraphicsEnvironment();

									parent.setBounds(env
											.getMaximumWindowBounds());
								}
							}
						};
						SwingUtilities.invokeLater(r);
					}
				};
				SwingUtilities.invokeLater(r1);
				isContinued = true;
			}

		}

		return isContinued;
	}

	/**
	 * Sends Ctrl, Alt and Delete down in that order, then releases Delete, Ctrl and Alt, with no
	 * pauses; going through keyboardActionWithHold keeps each key in pressedKeys between its press
	 * and release.
	 */
	public void sendCtrlAltDel() {
		int virtualKey, scanKey, extendedKey, keyPressed, numLock, capsLock, scrollLock;
		virtualKey = scanKey = extendedKey = keyPressed = numLock = capsLock = scrollLock = 0;

		keyPressed = 1;
		virtualKey = KeyMap.VKtoHID(KeyEvent.VK_CONTROL);
		scanKey = KeyMap.VKtoHID(KeyEvent.VK_CONTROL);
		extendedKey = KeyMap.isExtendedKey(KeyEvent.VK_CONTROL) ? 1 : 0;
		keyboardActionWithHold(virtualKey, scanKey, extendedKey, keyPressed,
				numLock, capsLock, scrollLock);

		virtualKey = KeyMap.VKtoHID(KeyEvent.VK_ALT);
		scanKey = KeyMap.VKtoHID(KeyEvent.VK_ALT);
		extendedKey = KeyMap.isExtendedKey(KeyEvent.VK_ALT) ? 1 : 0;
		keyboardActionWithHold(virtualKey, scanKey, extendedKey, keyPressed,
				numLock, capsLock, scrollLock);

		virtualKey = KeyMap.VKtoHID(KeyEvent.VK_DELETE);
		scanKey = KeyMap.VKtoHID(KeyEvent.VK_DELETE);
		extendedKey = KeyMap.isExtendedKey(KeyEvent.VK_DELETE) ? 1 : 0;
		keyboardActionWithHold(virtualKey, scanKey, extendedKey, keyPressed,
				numLock, capsLock, scrollLock);

		keyPressed = 0;
		virtualKey = KeyMap.VKtoHID(KeyEvent.VK_DELETE);
		scanKey = KeyMap.VKtoHID(KeyEvent.VK_DELETE);
		extendedKey = KeyMap.isExtendedKey(KeyEvent.VK_DELETE) ? 1 : 0;
		keyboardActionWithHold(virtualKey, scanKey, extendedKey, keyPressed,
				numLock, capsLock, scrollLock);

		virtualKey = KeyMap.VKtoHID(KeyEvent.VK_CONTROL);
		scanKey = KeyMap.VKtoHID(KeyEvent.VK_CONTROL);
		extendedKey = KeyMap.isExtendedKey(KeyEvent.VK_CONTROL) ? 1 : 0;
		keyboardActionWithHold(virtualKey, scanKey, extendedKey, keyPressed,
				numLock, capsLock, scrollLock);

		virtualKey = KeyMap.VKtoHID(KeyEvent.VK_ALT);
		scanKey = KeyMap.VKtoHID(KeyEvent.VK_ALT);
		extendedKey = KeyMap.isExtendedKey(KeyEvent.VK_ALT) ? 1 : 0;
		keyboardActionWithHold(virtualKey, scanKey, extendedKey, keyPressed,
				numLock, capsLock, scrollLock);
	}

	/**
	 * In windowed mode the frame is packed to the remote size, made resizable just for the pack.
	 * In fullscreen, when the remote size is smaller than the screen in either dimension, it drops
	 * back to a decorated window.
	 */
	public void adjustSize() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int maxWidth = screenSize.width;
		int maxHeight = screenSize.height;
		if (isAdjustSize()) {
			parent.setResizable(true);
			parent.pack();
			parent.setResizable(!kvmInfoRepository.getOptinoInfo()
					.isAutoResizeWindow());

		} else if (resWidth < maxWidth || resHeight < maxHeight) {
			GraphicsEnvironment ge = GraphicsEnvironment
					.getLocalGraphicsEnvironment();
			GraphicsDevice gs = ge.getDefaultScreenDevice();

			if (null != gs.getFullScreenWindow()) {
				gs.setFullScreenWindow(null);
				parent.dispose();
				adjustSize = true;
				parent.setUndecorated(false);
				parent.setVisible(true);
				parent.repaint();
			}
		}
	}

	/**
	 * Re-views the preallocated pixel arrays at a new size without reallocating them; sizes up to
	 * 1920x1200 fit. A width or height below 1 blanks both arrays, sets noSignal and falls back to
	 * 640x480, which makes DecodeThread exit on its next check.
	 */
	public void changeResolution(int width, int height) {

		if (width < 1 || height < 1) {
			Arrays.fill(rawData, 0); // initialize rawData, using all 0s pixels
			Arrays.fill(mergeRawData, 0);
			noSignal = true;

			// change width and height to default.
			width = DEFAULT_RES_WIDTH;
			height = DEFAULT_RES_HEIGHT;
		} else {
			noSignal = false;
		}

		int targetWidth = width;
		int targetHeight = height;
		resolution.setSize(width, height);
		resWidth = width;
		resHeight = height;

		// On platform version 89 the images are capped at 1280x1024 while resWidth and resHeight
		// keep the full size; a 1600x1200 source gives a 1280x1024 bi and the title gains " - Out
		// of Resolution".
		if (infoRepository.getPlatformInfo().getPlatformVer() == 89) {
			if (resWidth <= 1280 && resHeight <= 1024) {
				// normal behavior
				dbInt = new DataBufferInt(rawData, resWidth * resHeight);
				writeableRaster = Raster.createPackedRaster(dbInt, resWidth,
						resHeight, resWidth, BAND_MASK, null);
				bi = new BufferedImage(directCM, writeableRaster, false, null);

				mergeDbInt = new DataBufferInt(mergeRawData,
						resWidth * resHeight);
				mergeWriteableRaster = Raster.createPackedRaster(mergeDbInt,
						resWidth, resHeight, resWidth, BAND_MASK, null);
				mergeBI = new BufferedImage(mergeDirectCM, mergeWriteableRaster,
						false, null);
			} else {
				dbInt = new DataBufferInt(rawData, 1280 * 1024);
				writeableRaster = Raster.createPackedRaster(dbInt, 1280, 1024,
						1280, BAND_MASK, null);
				bi = new BufferedImage(directCM, writeableRaster, false, null);

				mergeDbInt = new DataBufferInt(mergeRawData, 1280 * 1024);
				mergeWriteableRaster = Raster.createPackedRaster(mergeDbInt,
						1280, 1024, 1280, BAND_MASK, null);
				mergeBI = new BufferedImage(mergeDirectCM, mergeWriteableRaster,
						false, null);
			}
		} else {
			// normal behavior
			dbInt = new DataBufferInt(rawData, resWidth * resHeight);
			writeableRaster = Raster.createPackedRaster(dbInt, resWidth,
					resHeight, resWidth, BAND_MASK, null);
			bi = new BufferedImage(directCM, writeableRaster, false, null);

			mergeDbInt = new DataBufferInt(mergeRawData, resWidth * resHeight);
			mergeWriteableRaster = null;
			mergeWriteableRaster = Raster.createPackedRaster(mergeDbInt,
					resWidth, resHeight, resWidth, BAND_MASK, null);
			mergeBI = new BufferedImage(mergeDirectCM, mergeWriteableRaster,
					false, null);
		}

		// mergeBI was just replaced, so the recorder is pointed at the new image.
		if (kvmInfoRepository.getOptinoInfo().isRecording())
			vr.setDataSource(mergeBI);

		if (isAdjustSize()) {
			if (kvmInfoRepository.getOptinoInfo().isAutoResizeWindow()) {
				Runnable r1 = new Runnable() {
					public void run() {

						Dimension screenSize = Toolkit.getDefaultToolkit()
								.getScreenSize();
						int maxWidth = screenSize.width;
						int maxHeight = screenSize.height;

						resolution.setSize(targetWidth, targetHeight);

						self.resWidth = targetWidth;
						self.resHeight = targetHeight;
						resolution.setSize(targetWidth, targetHeight);

						if (maxWidth <= targetWidth || maxHeight <= targetHeight) {
							GraphicsEnvironment env = GraphicsEnvironment
									.getLocalGraphicsEnvironment();
						}
					}
				};
			}
		} else { // fullscreen mode

			// This branch runs in fullscreen: the first call takes the already-fullscreen branch
			// and returns to a window, and when it returns true the second call enters fullscreen
			// again with the display mode for the new size; if no mode exists, the first call
			// returns false and the window stays.
			if (enableFullScreen()) {

				enableFullScreen(); // disable fullscreen

			}

		}

		refresh();
		resetToolbarLocation();
		syncMouse();
		// From here on, full updates in DecodeThread copy frameBuffer into rawData.
		resStable = true;
	}

	/**
	 * Handles control messages by code: 4 shows the -3 error, 7 matches local LED bits to msg[3],
	 * 3 is a close request, and 1 and 2 only parse the message. Every code except 4 and 7 needs
	 * msg to hold at least 256 bytes in the layout noted below.
	 */
	public void privilegeCtrl(int msg_count, int ctrlCode, byte[] msg) {
		if (ctrlCode == 4) {
			errorHandler(-3);
			return;
		}

		if (ctrlCode == 7) // sync led
		{
			int led = getLEDstatus();
			// Local bit 2 is compared with message bit 1, local bit 1 with message bit 0 and local
			// bit 0 with message bit 2, and each mismatch sends changeLEDstatus with its own scan
			// code. Example: led 0b100 and msg[3] 0b000 differ at the first test. The last two
			// tests are skipped when QueryOS reports Mac.
			if (((led & 0x4) >> 2) != ((msg[3] & 0x2) >> 1)) {
				changeLEDstatus(0, 0x39, 0, 0, 0, 0, 0);
			}
			// check if Mac's OS keyboard
			if (QueryOS() != 2) {
				if (((led & 0x2) >> 1) != (msg[3] & 0x1)) {
					changeLEDstatus(0, 0x53, 0, 0, 0, 0, 0);
				}
				if ((led & 0x1) != ((msg[3] & 0x4) >> 2)) {
					changeLEDstatus(0, 0x47, 0, 0, 0, 0, 0);
				}
			}
			keyboardled = getLEDstatus();

			return;
		}

		// Each byte is cast to a char, so only ASCII text comes through unchanged.
		char cmsg[] = new char[256];
		int i;
		for (i = 0; i < 256; i++) {
			cmsg[i] = (char) msg[i];
		}
		// message layout: "<id> <name> <ip>" terminated by 0
		i = 0;
		// Example: "7 user host" then a zero byte gives idLength 1, nameLength 6 - 1 - 1 = 4 and
		// ipLength 11 - 1 - 4 - 2 = 4. Both spaces and the zero must be present, or the scans run
		// past the array and throw.
		while (msg[i] != 32) {
			i++;
		}
		int idLength = i;
		i++;
		while (msg[i] != 32) {
			i++;
		}
		int nameLength = i - idLength - 1;
		i++;
		while (msg[i] != 0) {
			i++;
		}
		int ipLength = i - idLength - nameLength - 2;
		int session_id;
		String username;
		String ip;
		// A close request ignores the parsed fields; for other codes a non-numeric id throws
		// NumberFormatException.
		if (ctrlCode == 3) // close request
		{
			session_id = -1;
			username = "none";
			ip = "none";
		} else {
			session_id = Integer.parseInt(String.valueOf(cmsg, 0, idLength));
			username = String.valueOf(cmsg, idLength + 1, nameLength);
			ip = String.valueOf(cmsg, idLength + nameLength + 2, ipLength);
		}

		if (ctrlCode == 1)
		{
			Vector<Object> vec = new Vector<Object>(Arrays.asList(
					session_id, username, ip));
		} else if (ctrlCode == 2) {

		}

		else if (ctrlCode == 3) // close request
		{

			// Marks the session logged out, answers with this viewer's sessionID and action 0, and
			// closes through errorHandler -6, which exits.
			wStatus = WebStatus.LOGOUT;
			sendPrivilegeCtrl(sessionID, 0, msg);
			errorHandler(-6);

		}

	}

	/**
	 * Only byte 1 of config is read; zero turns keyboard and mouse input off, any other value
	 * turns it on.
	 */
	public void setViewerConfig(int session_id, byte[] config) {
		if (config[1] == 0)
			keyboardMouseEnabled = false;
		else
			keyboardMouseEnabled = true;
	}

	/**
	 * Scales a clone of the remote size by the image scale percentage, forced to 100 in
	 * fullscreen; 1024x768 at 150 gives 1536x1152, and resolution itself is not changed.
	 */
	public Dimension getPreferredSize() {
		double scale = kvmInfoRepository.getOptinoInfo().getImageScale();
		GraphicsEnvironment ge = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		GraphicsDevice gs = ge.getDefaultScreenDevice();

		if (gs.getFullScreenWindow() != null) {
			scale = 100;
		}

		double m = scale / 100;
		Dimension dim = (Dimension) resolution.clone();
		dim.setSize(dim.getWidth() * m, dim.getHeight() * m);
		return dim;
	}

	/**
	 * Matches the event against each of the seven hot keys through HotKey.equals.
	 */
	public boolean isHotKey(KeyEvent ke) {
		boolean result = false;
		for (int idx = 0; idx < hotkeys.length; idx++) {
			if (hotkeys[idx].equals(ke)) {
				result = true;
				break;
			}
		}

		// while a macro holds right or left ALT, a hot key only counts
		// if the event itself carries KeyEvent.ALT_MASK
		if (result && (macroHoldRightAlt || macroHoldLeftAlt)
				&& !((ke.getModifiers() & KeyEvent.ALT_MASK) != 0))
			result = false;
		return result;
	}

	public boolean doHotKey(KeyEvent ke) {
		return false;
	}


	public boolean isAdjustSize() {
		return adjustSize;
	}

	/**
	 * down 1 records scanKey in pressedKeys and 0 removes one matching entry; the Integer cast
	 * makes List.remove(Object) remove by value rather than by index. Pressing the same key twice
	 * leaves two entries until two releases. Other down values are only forwarded.
	 */
	public void keyboardActionWithHold(int virtualKey, int scanKey,
			int extended, int down, int numLock, int capsLock, int scrollLock) {

		switch (down) {
		case 0:
			pressedKeys.remove((Integer) scanKey);
			break;
		case 1:
			pressedKeys.add(scanKey);
			break;
		}

		keyboardAction(virtualKey, scanKey, extended, down, numLock, capsLock,
				scrollLock);
	}

	/**
	 * Returns 0 for any os.name containing "win", checked before "mac", 2 for "mac" and 1
	 * otherwise; privilegeCtrl skips two LED checks for 2.
	 */
	public static char QueryOS() {
		String os = System.getProperty("os.name").toLowerCase();
		if (os.indexOf("win") >= 0)
			return 0; // Windows
		else if (os.indexOf("mac") >= 0)
			return 2; // Mac OS
		return 1; // Other OS
	}

	/**
	 * Pulls image quality, sampling mode and mouse mode from native code into the option info.
	 * Native 422 maps to YUV420 and 444 to YUV444, mouse 1, 2 and 3 to ABSOLUTE, NORMAL and
	 * SINGLE; other codes leave the option unchanged. OptionTask applies the reverse mapping, so
	 * both switches have to change together.
	 */
	private void syncInfo() {
		int level = 0;
		int mode = 0;
		level = getScreenLevel();
		kvmInfoRepository.getOptinoInfo().setImageQuality(level);

		mode = getScreenMode();
		switch (mode) {
		case 422:
			kvmInfoRepository.getOptinoInfo().setYuvMode(YUVMode.YUV420);
			break;
		case 444:
			kvmInfoRepository.getOptinoInfo().setYuvMode(YUVMode.YUV444);
			break;
		}

		mode = getMouseMode();
		switch (mode) {
		case 1:
			kvmInfoRepository.getOptinoInfo().setMouseMode(MouseMode.ABSOLUTE);
			break;
		case 2:
			kvmInfoRepository.getOptinoInfo().setMouseMode(MouseMode.NORMAL);
			break;
		case 3:
			kvmInfoRepository.getOptinoInfo().setMouseMode(MouseMode.SINGLE);
			break;
		}
	}

	/**
	 * (-1, -1) requests a full-frame copy; any other rectangle is queued in block units, which
	 * DecodeThread multiplies by the rectangle size to get pixels.
	 */
	private void addClipBounds(int x, int y, int width, int height) {
		if (x == -1 && y == -1) {
			fullFrameUpdate = true;
		} else {
			Rectangle rect = new Rectangle(x, y, width, height);
			arrayList.add(rect);
		}
	}

	/**
	 * Runs once a second. It rebuilds the title from the host name, the video-only and
	 * out-of-resolution notes, the resolution and the smaller of native getFPS and refreshRate,
	 * with rotating dots while recording, then resets the per-second counters so each title shows
	 * one second's values.
	 */
	private class ResetTask extends TimerTask {
		public void run() {
			String prefix = "Java iKVM Viewer v" + KVMParam.VERSION + " ["
					+ titleLabel + "] "
					+ infoRepository.getConnInfo().getHostName();
			String title = null;
			String dots = null; // for recording
			++recordTime;
			if (!keyboardMouseEnabled)
				prefix += " - Video Only";

			if (infoRepository.getPlatformInfo().getPlatformVer() == 89) {
				if (resWidth > 1280 || resHeight > 1024)
					prefix += " - Out of Resolution";
			}

			// recordTime 4 gives 4 % 3 = 1 and "..". Only a negative count, after int overflow,
			// would reach the default case.
			switch (recordTime % 3) {
			case 0:
				dots = ".";
				break;
			case 1:
				dots = "..";
				break;
			case 2:
				dots = "...";
				break;
			default:
				dots = "";
			}

			if (noSignal) {
				title = " - No Signal";
			} else if (quickCursorRate > 0) {
				title = " - Resolution " + resWidth + " X" + " " + resHeight
						+ " - FPS " + Math.min(self.getFPS(), refreshRate)
						+ " QuickCursor " + quickCursorRate + " - FPS ";
			} else {
				title = " - Resolution " + resWidth + " X" + " " + resHeight
						+ " - FPS " + Math.min(self.getFPS(), refreshRate);
			}

			if (kvmInfoRepository.getOptinoInfo().isRecording())
				title = title + " - Recording" + dots;

			if (parent != null)
				parent.setTitle(prefix + title);
			resetFPS();

			refreshRate = 0;
			refreshTime = 0;
			quickCursorRate = 0;
		}
	}

	private class StopRecordTask extends TimerTask {
		public void run() {
			JOptionPane.showMessageDialog(null,
					"Stop recording automatically");
		}

	}

	/**
	 * Waits for the start gate and then acknowledges a keep-alive every three seconds. The Timer
	 * runs all its tasks on one thread, so this wait also holds back ResetTask and OptionTask.
	 */
	private class keepAliveTask extends TimerTask {
		public void run() {
			BlockThreadWithAbnormalConnect();
			sendKeepAliveAck();
		}
	}

	/**
	 * Sends another key-down for taskKey and marks pressedKey as fired.
	 */
	private class repeatKeyTask extends TimerTask {
		public void run() {
			BlockThreadWithAbnormalConnect();
			keyboardActionWithHold(taskKey.virtualKey, taskKey.scanKey,
					taskKey.extendedKey, 1, 0, 0, 0);
			pressedKey.isFired = true;
		}
	}

	/**
	 * Runs every second but acts only when the option info reports a change. It maps the enums
	 * back to native codes (YUV420 to 422, YUV444 to 444, mouse modes to 1 to 3, 0 when nothing
	 * matches), resizes a non-fullscreen window when automatic resizing is on, pushes image
	 * settings only when they changed, sets the mouse mode, and clears the change flag last.
	 */
	private class OptionTask extends TimerTask {
		private int level, qualityMode, mouseMode;
		private GraphicsEnvironment ge;
		private GraphicsDevice gs;

		public void run() {
			OptionInfo optionInfo = kvmInfoRepository.getOptinoInfo();

			if (optionInfo.isOptionChanged()) {
				level = optionInfo.getImageQuality();

				qualityMode = 0;
				mouseMode = 0;

				switch (optionInfo.getYuvMode()) {
				case YUV420:
					qualityMode = 422;
					break;
				case YUV444:
					qualityMode = 444;
					break;
				}

				switch (optionInfo.getMouseMode()) {
				case ABSOLUTE:
					mouseMode = 1;
					break;
				case NORMAL:
					mouseMode = 2;
					break;
				case SINGLE:
					mouseMode = 3;
					break;
				}

				parent.setResizable(!optionInfo.isAutoResizeWindow());

				if (optionInfo.isAutoResizeWindow()) {

					ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
					gs = ge.getDefaultScreenDevice();

					if (gs.getFullScreenWindow() == null) {
						try {
							adjustSize();
							resetToolbarLocation();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				if (kvmInfoRepository.getOptinoInfo().isImageOptionChanged()) {
					self.changeScreenInfo(level, qualityMode);
					kvmInfoRepository.getOptinoInfo().setImageOptionChanged(
							false);
				}

				setMouseMode(mouseMode);

				optionInfo.setOptionChanged(false);
			}
		}
	}

	/**
	 * Waits for the start gate, then runs the native catch loop on this thread; closeRemoteVideo
	 * calls stopCatch before joining it.
	 */
	private class CatchThread implements Runnable {
		public void run() {
			BlockThreadWithAbnormalConnect();
			catchLoop();
		}
	}

	/**
	 * Decodes in a loop until doDecode is cleared. Each pass reads the cursor header, calls
	 * runImage under protocolLock, and copies changed pixels into rawData and mergeRawData; a full
	 * update also writes the screenshot and exits. The pass then sleeps to hold the playback or
	 * configured frame rate, and waits while stopRender is set.
	 */
	private class DecodeThread implements Runnable {

		@Override
		public void run() {

			boolean isNotZeroBlock = true;
			long begin = 0;
			int result = -1;
			int evt_ignore_cnt = 0;

			// Native refresh, info update and image update run once before the first pass.
			refresh();

			updateInfo();

			updateImage();

			while (doDecode) {

				if (stepFrame) {
					stopRender = true;
					stepFrame = false;
				}
				begin = System.currentTimeMillis();

				isNotZeroBlock = false;

				// A fresh view starting at position 0 is made on each pass, so the five header
				// ints are always read from the buffer start, in ByteBuffer's default big-endian
				// order.
				IntBuffer cursorRgbBuffer = cursorBuffer.asIntBuffer();
				cursorRgbBuffer.get(cursorPosition);

				if (replayRecord) {
					synchronized (protocolLock) {
						result = runImage();
						if (result == 0) {
							isNotZeroBlock = true;
						} else {
							isNotZeroBlock = false;
						}
					}
				} else {
					synchronized (protocolLock) {
						evt_ignore_cnt = 0;
						// runImage is retried while it returns 4, up to 4000 calls. The count
						// check sits before the increment, so getDecodeImage(-2) runs after the
						// eleventh call when the cursor flag is set.
						do {
							result = runImage();

							if (cursorPosition[0] == 1
									&& result == 4
									&& evt_ignore_cnt == 10) {

								getDecodeImage(-2);
							}

							evt_ignore_cnt += 1;

						} while (result == 4
								&& (evt_ignore_cnt < 4000));

					}// sync
					// With the cursor flag set, results 0 and -1 are passed to getDecodeImage and
					// count as drawn; without it only 0 counts, and any other result leaves the
					// pass undrawn.
					if (cursorPosition[0] == 1) {
						if (result == 0 || result == -1) {
							getDecodeImage(result);
							isNotZeroBlock = true;
						} else {
							isNotZeroBlock = false;
						}
					} else {
						if (result == 0) {
							isNotZeroBlock = true;
						}
						if (result == -1)
							isNotZeroBlock = false;

					}
				} // else

				// No signal ends the process after stopping decode and the catch loop and tearing
				// down the native session.
				if (noSignal) {
					arrayList.clear();
					System.out.println("iKVM No Signal");
					doDecode = false;
					stopCatch();
					destory();
					if (ScreenCapture.needRemoveStunnel)
						stopStunnel(ScreenCapture.stunnelFolder);
					System.exit(0);
				}

				if (!noSignal && isNotZeroBlock) {
					// The whole frame is copied, written by captureScreen from bi, and then the
					// process exits, so a full update ends the run. The copy from frameBuffer is
					// skipped until resStable is set, and the arraycopy covers the full
					// maximum-size array.
					if (fullFrameUpdate) {
						// Full update
						fullFrameUpdate = false;
						if (resStable) {
							frameBuffer.asIntBuffer().get(rawData, 0,
									resWidth * resHeight);
						}
						System.arraycopy(rawData, 0, // src
								mergeRawData, 0, // dst
								rawData.length); // len

						captureScreen();
						doDecode = false;
						stopCatch();
						destory();
						if (ScreenCapture.needRemoveStunnel)
							stopStunnel(ScreenCapture.stunnelFolder);
						System.exit(0);

					} else {
						// Partial update
						IntBuffer rgbBuffer = frameBuffer.asIntBuffer();
						Rectangle rect;
						Rectangle dirtyRegion = null;

						while (!arrayList.isEmpty()) {
							rect = arrayList.remove(0);

							// Clip
							if (rect.y * rect.width > resolution.height
									|| rect.x * rect.height > resolution.width) {
								arrayList.clear();
								continue;
							}

							int tmpWidth = resolution.width;
							// On platform version 89 the stride is capped at 1280 to match the
							// capped image width.
							if (infoRepository.getPlatformInfo()
									.getPlatformVer() == 89
									&& tmpWidth > 1280)
								tmpWidth = 1280;
							// rect.x and rect.y are block indexes. Example: x 2, y 1, 16x16,
							// stride 1024 gives base 1 * 16 * 1024 + 2 * 16 = 16416; each of 16
							// rows copies 16 ints and moves base on by 1024.
							int base = rect.y * rect.width * tmpWidth + rect.x
									* rect.width;

							for (int i = 0; i < rect.height; i++) {
								// The same offset is used in frameBuffer, rawData and
								// mergeRawData, so all three share one layout.
								rgbBuffer.position(base);
								rgbBuffer.get(rawData, base, rect.width);
								System.arraycopy(rawData, base, mergeRawData,
										base, rect.width);
								base += tmpWidth;
							}
							// Turns the block indexes into pixel coordinates before the rectangle
							// joins the union in dirtyRegion.
							int absoluteX = rect.x * rect.width;
							int absoluteY = rect.y * rect.height;
							rect.x = absoluteX;
							rect.y = absoluteY;

							if (dirtyRegion == null)
								dirtyRegion = (Rectangle) rect.clone();
							else
								dirtyRegion = dirtyRegion.union(rect);

						} // while

						// A pass whose queue held no usable rectangle counts toward refreshRate.
						if (dirtyRegion == null) {
							refreshRate++;
						}
					} // else
				} else {
					refreshRate++;
				}

				long end = System.currentTimeMillis();
				long spent = end - begin;
				long fps;
				long interval;

				// Playback is held at 10 fps, a 100 ms interval; with frame-rate control the
				// interval is 1000 / fps, so fps 4 and a 60 ms pass sleep 190 ms. getFps must be
				// positive here, as 0 throws ArithmeticException.
				if (kvmInfoRepository.getOptinoInfo().isPlayback()) {
					fps = 10;
					interval = 1000 / fps;
					if (interval > spent) {
						try {
							Thread.sleep(interval - spent);

						} catch (InterruptedException ie) {
							ie.printStackTrace();
						}
					}
				} else if (kvmInfoRepository.getOptinoInfo().isFpsControl()) {
					fps = kvmInfoRepository.getOptinoInfo().getFps();
					interval = 1000 / fps;
					if (interval > spent) {
						try {
							Thread.sleep(interval - spent);
						} catch (InterruptedException ie) {
							ie.printStackTrace();
						}
					}
				}

				while (stopRender) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			} // while

			// Reached only when doDecode is cleared from outside, as every exit inside the loop
			// ends the JVM first.
			if (ScreenCapture.needRemoveStunnel)
				stopStunnel(ScreenCapture.stunnelFolder);

		}
	}

	/**
	 * Polls the cursor header: with flag 1 it calls runImage under protocolLock every 50 ms,
	 * otherwise it checks again after one second, and during replay it only sleeps. An interrupt
	 * ends the loop silently.
	 */
	private class quickCursorThread implements Runnable {
		public void run() {
			int result = -1;
			BlockThreadWithAbnormalConnect();
			try {
				while (doDecode) { 
					if (replayRecord) {
						Thread.sleep(50);
						continue;
					}
					
					IntBuffer cursorRgbBuffer = cursorBuffer.asIntBuffer();
					cursorRgbBuffer.get(cursorPosition);
										
					if (cursorPosition[0] == 1) {
						synchronized (protocolLock) {
							result = runImage();
						} // sync
					}

					if (cursorPosition[0] == 1) {
						Thread.sleep(50);
						continue;
					}
					
					Thread.sleep(1000);
				}
			} catch (InterruptedException exception) {
				
			};
		}
	}

	public void getQuickCursorUpdate() {

	}

	/**
	 * A key code of -1 means no key is set.
	 */
	private class keyInfo {
		public int virtualKey = -1;
		public int scanKey = -1;
		public int extendedKey = -1;
		public boolean isFired = false;
	}

	private keyInfo pressedKey;
	private keyInfo taskKey;
	private repeatKeyTask rKeyTask;
	private int keySendingFilter;

	// handle macro
	private boolean macroHoldRightAlt;
	private boolean macroHoldLeftAlt;
	private boolean holdRightWin;
	private boolean holdLeftWin;

	public boolean getKMEnabled() {
		return keyboardMouseEnabled;
	}

	public boolean getVideoEnabled() {
		return videoEnabled;
	}

	/**
	 * Copies in 1 KB chunks; try-with-resources closes both streams. A missing file prints a
	 * message and exits the JVM, while other I/O errors are printed and may leave a partial copy.
	 */
	public static class CopyFile {
		private static void copyfile(File f1, File f2) {
			try (InputStream in = new FileInputStream(f1);
					OutputStream out = new FileOutputStream(f2)) {
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} catch (FileNotFoundException ex) {
				System.out.println(ex.getMessage()
						+ " in the specified directory.");
				System.exit(0);
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		}
	}

	public void setLEDstatus() {
		setLEDstate();
	}

	public int getLEDstatus() {
		return getLEDstate();
	}

	public void changeLEDstatus(int virtualKey, int scanKey, int extended,
			int down, int numLock, int capsLock, int scrollLock) {
		changeLEDstate(virtualKey, scanKey, extended, down, numLock, capsLock,
				scrollLock);
	}

	/**
	 * Cancels the repeat task, which a TimerTask cannot undo. A pending key is first sent down
	 * again through keyboardActionWithHold, which adds it to pressedKeys, so the loop below
	 * releases it with every other held key. Each release sends the scan code as both virtual and
	 * scan value with no extended flag.
	 */
	public void releasePressedKeys() {
		rKeyTask.cancel();
		if (pressedKey.virtualKey != -1) {
			keyboardActionWithHold(pressedKey.virtualKey, pressedKey.scanKey,
					pressedKey.extendedKey, 1, 0, 0, 0);
		}
		pressedKey.virtualKey = -1;
		pressedKey.isFired = true;
		for (Integer scanKey : pressedKeys) {
			keyboardAction(scanKey, scanKey, 0, 0, 0, 0, 0);
		}
		pressedKeys.clear();
	}

	private native boolean setReplayRecord();

	/**
	 * Called from the constructor and again from connectionRetry with the same two buffers.
	 */
	public native void init(Class<?> caller, ByteBuffer frameBuffer,
			ByteBuffer cursorBuffer);

	private native void destory();

	private native void changeLEDstate(int virtualKey, int scanKey,
			int extended, int down, int numLock, int capsLock, int scrollLock);

	private native int getLEDstate();

	private native void setLEDstate();

	public native void keyboardAction(int virtualKey, int scanKey,
			int extended, int down, int numLock, int capsLock, int scrollLock);

	public native void doCatch(int catchMode);

	public native void catchLoop();

	public native void stopCatch();

	/**
	 * DecodeThread branches on its results 0, -1 and 4.
	 */
	private native int runImage();

	private native void updateImage();

	private native int getDecodeImage(int resultCode);

	private native void changeScreenInfo(int quality, int lvl);

	private native int getScreenLevel();

	private native int getScreenMode();

	private native int getFPS();

	private native void resetFPS();

	public native void refresh();

	public native void mouseAction(int absX, int absY, int buttonMaskPressed,
			int buttonSpecial);

	private native int getMouseMode();

	private native void setMouseMode(int mouseMode);

	public native void syncMouse();

	private native void updateInfo();

	private native void hotPlug();

	private native void setPowerOn();

	private native void setPowerOff();

	private native void setSoftPowerOff();

	private native void setPowerReset();

	private native int getPowerStatus();

	private native int getPlatVer();

	private native void getScreenUILang();

	private native void setScreenUILang(int langSelect, int kbSelect);

	private native void setQosParameter(int latency, int loss, int mode);
	
	public static native void sendPrivilegeCtrl(int session_id, int action,
			byte[] username);

	private native void sendKeepAliveAck();

	public native boolean screenRecordingStartCapture(String recordingFileName);

	public native boolean screenRecordingStopCapture();

	public native boolean screenRecordingLoad(String recordingFileName);

	public native boolean screenRecordingStop();

	public native boolean screenRecordingUnload();

	public void SetUILanguage(String[] UIString, int langIndex) {
	}

	public void changeMouseMode(MouseMode mouseMode) {
	}

	/**
	 * Applies the interface strings for langIndex, then maps kbLangIndex 0 to 9 to a keyboard
	 * locale and an on-screen keyboard language number (0 gives 1, later indexes give index + 2),
	 * loads that layout and selects its button. Indexes 0 to 9 need kb set; -1 and any other value
	 * change nothing.
	 */
	public void getScreenUILangConf(int langIndex, int kbLangIndex) {
		String UIString[] = infoRepository.getUIString(langIndex);
		SetUILanguage(UIString, langIndex);
		OptionInfo optionInfo = kvmInfoRepository.getOptinoInfo();

		switch (kbLangIndex) {
		case 0:
			optionInfo.setKbLayout(Locale.ENGLISH);
			kb.keyboard.m_nLanguage = 1;
			kb.keyboard.loadKeyboard(kb.keyboard.m_nLanguage);
			kb.keyboard.englishButton.setSelected(true);
			break;
		case 1:
			optionInfo.setKbLayout(Locale.ENGLISH);
			kb.keyboard.m_nLanguage = 3;
			kb.keyboard.loadKeyboard(kb.keyboard.m_nLanguage);
			kb.keyboard.chineseButton.setSelected(true);
			break;
		case 2:
			optionInfo.setKbLayout(Locale.JAPAN);
			kb.keyboard.m_nLanguage = 4;
			kb.keyboard.loadKeyboard(kb.keyboard.m_nLanguage);
			kb.keyboard.japaneseButton.setSelected(true);
			break;
		case 3:
			optionInfo.setKbLayout(Locale.GERMANY);
			kb.keyboard.m_nLanguage = 5;
			kb.keyboard.loadKeyboard(kb.keyboard.m_nLanguage);
			kb.keyboard.germanButton.setSelected(true);
			break;
		case 4:
			optionInfo.setKbLayout(Locale.FRENCH);
			kb.keyboard.m_nLanguage = 6;
			kb.keyboard.loadKeyboard(kb.keyboard.m_nLanguage);
			kb.keyboard.frenchButton.setSelected(true);
			break;
		case 5:
			optionInfo.setKbLayout(Locale.ENGLISH);
			kb.keyboard.m_nLanguage = 7;
			kb.keyboard.loadKeyboard(kb.keyboard.m_nLanguage);
			kb.keyboard.spanishButton.setSelected(true);
			break;
		case 6:
			optionInfo.setKbLayout(Locale.ENGLISH);
			kb.keyboard.m_nLanguage = 8;
			kb.keyboard.loadKeyboard(kb.keyboard.m_nLanguage);
			kb.keyboard.koreanButton.setSelected(true);
			break;
		case 7:
			optionInfo.setKbLayout(Locale.ENGLISH);
			kb.keyboard.m_nLanguage = 9;
			kb.keyboard.loadKeyboard(kb.keyboard.m_nLanguage);
			kb.keyboard.italianButton.setSelected(true);
			break;
		case 8:
			optionInfo.setKbLayout(Locale.UK);
			kb.keyboard.m_nLanguage = 10;
			kb.keyboard.loadKeyboard(kb.keyboard.m_nLanguage);
			kb.keyboard.ukButton.setSelected(true);
			break;
		case 9:
			optionInfo.setKbLayout(Locale.ENGLISH);
			kb.keyboard.m_nLanguage = 11;
			kb.keyboard.loadKeyboard(kb.keyboard.m_nLanguage);
			kb.keyboard.swissButton.setSelected(true);
			break;
		case -1:
			break;

		}
	}

	public void sendScreenUILang(int langSelect, int kbSelect) {
		setScreenUILang(langSelect, kbSelect);
	}

	public void setQosEvent(int outgo, int income, int sensitiveness) {
		setQosParameter(outgo, income, sensitiveness);
	}

	public void setInteranlFrameTitle(String title) {
		kbInFrame.setTitle(title);
	}

	private void BELOW_ARE_ADDED_BY_JIM______________________________________() {
	}

	/**
	 * Stores the new target and credentials, then reconnects through connectionRetry. The ip is
	 * stored before the port is parsed, so a non-numeric port throws NumberFormatException with
	 * the ip already changed.
	 */
	public boolean switchKVM(String ip, String id, String pw, String port,
			String vmPort, String label) {
		infoRepository.getConnInfo().setIp(ip);
		infoRepository.getConnInfo().setPort(Integer.parseInt(port));
		infoRepository.getUserInfo().setUserName(id);
		infoRepository.getUserInfo().setPassword(pw);
		infoRepository.getVirtualUsbInfo().setPort(Integer.parseInt(vmPort));
		setTitleLabel(label);
		return connectionRetry();
	}

	public void reGo() {

	}

	public void showScreen() {

	}// showScreen

	// Captures screen and other related methods

	public static String getDateTimeShortString() {
		// Local time as yyyyMMdd-HHmmss, fifteen characters that sort in time order.
		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd-HHmmss");
		return f.format(date);
	}

	/**
	 * Without a usable name (null or starting with "--") the file is named ip-timestamp.png. The
	 * image written is bi, not the merged copy. When display after capture is on and a display
	 * exists, the file is opened with Desktop; failures there and I/O errors are only printed.
	 */
	public void captureScreen() {
		if (infoRepository.captureFilename == null
				|| infoRepository.captureFilename.startsWith("--"))
			infoRepository.captureFilename = infoRepository.getConnInfo()
					.getIp()
					+ "-"
					+ getDateTimeShortString()
					+ ".png";

		try {
			File f = new File(infoRepository.captureFilename);
			writeimage(bi, f);
			System.out.println("Write file \""
					+ infoRepository.captureFilename + "\" done");
			if (infoRepository.isDisplayAfterCapture) {
				boolean result = GraphicsEnvironment.isHeadless();

				if (result) {
					System.out.println("No graphic environment here !");
				} else {
					try {
						Desktop dt = Desktop.getDesktop();
						dt.open(f);
					} catch (Exception e) {
						System.out
								.println("No graphic environment supported !");
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when AWT reports headless or no screen devices, or when asking for them throws
	 * HeadlessException.
	 */
	private static boolean isReallyHeadless() {
		if (GraphicsEnvironment.isHeadless()) {
			return true;
		}
		try {
			GraphicsDevice[] screenDevices = GraphicsEnvironment
					.getLocalGraphicsEnvironment().getScreenDevices();
			return ((screenDevices == null) || (screenDevices.length == 0));
		} catch (HeadlessException e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Writes the cursor image as a JPG in a fixed directory, named by epoch milliseconds; I/O
	 * errors are printed.
	 */
	public void captureCursor() {
		System.out.println("Sam... write Curosr JPG ");
		try {
			writeimage(
					cursorBI,
					new File("d:\\testJPG\\myCursorJPG"
							+ Calendar.getInstance().getTime().getTime()
							+ ".jpg"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the format from the suffix; a missing suffix or anything other than jpg or png becomes
	 * PNG under the same name made absolute, so "shot.bmp" gets PNG bytes. Throws IOException when
	 * ImageIO finds no writer, and returns the file used.
	 */
	public static File writeimage(BufferedImage image, File file)
			throws IOException {
		String ext = null;
		try {
			ext = getSuffix(file);
		} catch (IOException ex) {
			ext = "png";
			file = new File(file.getAbsolutePath());
		}
		if (!(ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png"))) {
			ext = "png";
			file = new File(file.getAbsolutePath());
		}
		if (!ImageIO.write(image, ext, file)) {
			throw new IOException("No writer for " + file);
		}
		return file;
	}

	/**
	 * Returns the text after the last dot: "a.tar.gz" gives "gz" and "name." gives an empty
	 * string, which writeimage turns into PNG.
	 */
	public static String getSuffix(File file) throws IOException {
		String filename = file.getName();
		int dot = filename.lastIndexOf('.');
		if (dot == -1) {
			throw new IOException("No suffix in file " + file);
		}
		return filename.substring(1 + dot);
	}

	/**
	 * copyData gives the copy its own raster, so later writes to the shared pixel arrays do not
	 * reach it.
	 */
	public BufferedImage deepCopy(BufferedImage bi) {
		ColorModel cm = bi.getColorModel();
		boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
		WritableRaster raster = bi.copyData(null);
		return new BufferedImage(cm, raster, isAlphaPremultiplied, null);
	}

	public InfoRepository getInfoRepository() {
		return infoRepository;
	}

	public void setTitleLabel(String titleLabel) {
		this.titleLabel = titleLabel;
	}

	/**
	 * Gives for example "Linux:amd64"; stopStunnel picks the executable name from this string.
	 */
	public String checkOS() {
		return (System.getProperty("os.name") + ":" + System.getProperty("os.arch"));
	}
	
	/**
	 * The folder is the temp directory plus stunnelFolder, and the executable path is that plus
	 * the file name with no separator added, so stunnelFolder must end with one. Each branch stops
	 * the process, waits three seconds, deletes the folder, and repeats once if the folder still
	 * exists; all errors are only printed.
	 */
	public void stopStunnel(String stunnelFolder) {
        String tmp = getTmpDir(), stunnel="";
        String stunnelFolderDir = tmp + stunnelFolder;
        File file = new File(stunnelFolderDir);

        String OS = checkOS();
        if (OS.indexOf("Windows") > -1) {
            stunnel = "stunnel.exe";

            if (file.exists()) {
                File stunnelFile = new File(stunnelFolderDir + stunnel);

                if (stunnelFile.exists()) {
                    String execCmd = stunnelFolderDir + stunnel + " -exit -quiet";
                    // pass arguments separately so paths containing spaces stay intact
                    String[] execArgs = { stunnelFolderDir + stunnel, "-exit", "-quiet" };
                    System.out.println(execCmd);
                    try {
                        Process process = Runtime.getRuntime().exec(execArgs);
                        Thread.sleep(3000);
                        deleteDir(file);
                        if (file.exists()) {
                            process = Runtime.getRuntime().exec(execArgs);
                            Thread.sleep(3000);
                            deleteDir(file);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // "Mac OS X:x86_64" matches "mac" first and gets plain stunnel although it contains
            // 64; "Linux:amd64" gets stunnel64.
            if (OS.toLowerCase().indexOf("mac") > -1) {
                stunnel = "stunnel";
            } else if (OS.indexOf("64") > -1) {
                stunnel = "stunnel64";
            } else {
                stunnel = "stunnel";
            }

            try{
                if (file.exists()) {
                    File stunnelFile = new File(stunnelFolderDir + stunnel);
                    if (stunnelFile.exists()) {
                        try {
                            // killall gets the full path; waitFor returns when killall ends, and
                            // the three-second sleep follows.
                            ProcessBuilder builder = new ProcessBuilder("killall", stunnelFolderDir + stunnel);
                            System.out.println("killall " + stunnelFolderDir + stunnel);
                            builder.redirectErrorStream(true);

                            Process process = builder.start();
                            process.waitFor();

                            Thread.sleep(3000);
                            deleteDir(file);

                            if (file.exists()) {
                                builder = new ProcessBuilder("killall", stunnelFolderDir + stunnel);
                                System.out.println("killall " + stunnelFolderDir + stunnel);
                                builder.redirectErrorStream(true);

                                process = builder.start();
                                process.waitFor();

                                Thread.sleep(3000);
                                deleteDir(file);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }// stopStunnel
	
	/**
	 * The result always ends with the separator, so names can be appended directly.
	 */
	public String getTmpDir() {
		String  tempDIR = System.getProperty("java.io.tmpdir");

		if (!File.separator.equals(tempDIR.substring(tempDIR.length()-1, tempDIR.length()))) {
			tempDIR += File.separator;
		}

		return tempDIR;
	}
	
	/**
	 * Deletes depth-first; listFiles returns null for a plain file, which ends the recursion
	 * there. Failed deletes are not reported, and stopStunnel checks exists() afterwards.
	 */
	void deleteDir(File file) {
        File[] contents = file.listFiles();
        if (contents != null) {
            for (File f : contents) {
                deleteDir(f);
            }
        }
        file.delete();
    }
	// end of block:Captures screen and other related methods
}
