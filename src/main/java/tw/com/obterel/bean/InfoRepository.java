/*
 * Holds one session's connection, account, virtual media and platform beans, each created once
 * with the repository and handed out by getters, plus three run flags that the command-line tools
 * set before a capture. The text tables are fixed arrays looked up by position. The language
 * methods accept an index but always return the same single set, so getLangIdx's 0 is the only
 * index a caller sees.
 */
package tw.com.obterel.bean;

/**
 * Everything one session knows about its remote host, and the texts its windows show. The
 * viewer is English only: every language index gives the same strings.
 */
public class InfoRepository {

	/** Hold right Shift for a second before a capture, to wake the remote screen. */
	public boolean wakeUp = false;
	/** Where a capture is written; null gives "<ip>-<date>.png". */
	public String captureFilename = null;
	/** Open the capture with the desktop's viewer once it is written. */
	public boolean isDisplayAfterCapture = false;

	/**
	 * One entry, so index 0, the value getLangIdx returns, is the only valid position.
	 */
	private static final String[] LANG_TYPE = { "English" };

	/**
	 * Callers take a text by its index, so an entry can only be added at the end, because
	 * inserting one shifts every later index. The block comments give the index of each line's
	 * first entry, so "OK" is 42 and "Cancel" is 49. Repeated texts such as "Refresh" at 29, 41
	 * and 77 are separate entries, and each must be kept.
	 */
	private static final String[] UI_STRING = {
		/* 0 */ "File", "Virtual Media", "Record", "Macro", "Options",
		/* 5 */ "User List", "Playback", "Capture", "Power Control", "Exit",
		/* 10 */ "Help", "Hotkey Settings", "Actions", "Hotkeys", "Keyboard Monitor",
		/* 15 */ "Start", "Stop", "Assign", "Close", "Input",
		/* 20 */ "Mouse", "Keyboard", "Virtual Keyboard", "Hot Keys", "Repeat Key timeout",
		/* 25 */ "Video", "Image Quality", "Low", "High", "Refresh",
		/* 30 */ "Full Screen", "Setting for Device 1", "Setting for Device 2", "Logical Drive Type", "Device Health",
		/* 35 */ "Plug In", "Upload", "Connection Status History", "Open Image", "Image Filename and Full Path",
		/* 40 */ "Language Settings", "Refresh", "OK", "Apply", "About",
		/* 45 */ "Options", "Zoom", "Screen", "minute(s)", "Cancel",
		/* 50 */ "Yes", "No", "Warning", "Information", "The session was closed by the server",
		/* 55 */ "Mouse Settings", "Absolute Mouse", "Relative Mouse", "Enable Mouse Input", "Keyboard Settings",
		/* 60 */ "Enable Keyboard Input", "Display", "Performance", "Enable FPS control", "frame per second (FPS)",
		/* 65 */ "Recording Time", "Enable auto stop after", "Display Scale", "Virtual Storage", "Virtual Media",
		/* 70 */ "Device 1", "Device 2", "Plug Out", "Device 3", "Adjust Mouse",
		/* 75 */ "Exit Remote Location", "Full-Screen Mode", "Refresh", "Send Ctrl+Alt+Del", "Toogle Mouse Display",
		/* 80 */ "Toogle UI Display", "Power On", "Power Off", "Soft Power Off", "Reset",
		/* 85 */ "Save", "Load", "Recording", "Stop Recording", "Replay",
		/* 90 */ "Screen Capture", "Quick Cursor", "Normal Mode", "Enhanced Text Mode", "Error",
		/* 95 */ "Message", "Access Denied", "The remote host refused this session", "Playback finished", "Refresh Window",
		/* 100 */ "Language", "Keyboard Layout", "Mouse Mode", "Single Mouse", "Video Only",
		/* 105 */ "Connection", "Host", "User", "Password", "Port",
		/* 110 */ "Status", "Version", "Auto-resize window", "Setting for Device 3", "Device 1",
		/* 115 */ "Device 2", "Device 3"
	};

	/** Virtual media status messages, indexed by the device's message id. */
	private static final String[] VM_STATUS_STRING = {
		/* 0 */ "Connected to the virtual media service",
		/* 1 */ "Connection failed",
		/* 2 */ "Plugged in",
		/* 3 */ "The image cannot be opened",
		/* 4 */ "Plugged out",
		/* 5 */ "The drive type is not supported"
	};

	/**
	 * The beans are final and each getter returns this instance itself, so values set through a
	 * getter, as ScreenCapture.connect does, are what every later reader of the repository sees.
	 */
	private final ConnInfo connInfo = new ConnInfo();
	private final UserInfo userInfo = new UserInfo();
	private final VirtualUsbInfo virtualUsbInfo = new VirtualUsbInfo();
	private final PlatformInfo platformInfo = new PlatformInfo();

	public ConnInfo getConnInfo() {
		return connInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public VirtualUsbInfo getVirtualUsbInfo() {
		return virtualUsbInfo;
	}

	public PlatformInfo getPlatformInfo() {
		return platformInfo;
	}

	public String[] getLangType() {
		return LANG_TYPE;
	}

	public int getLangIdx() {
		return 0;
	}

	/**
	 * langIdx is not read, and the shared array itself is returned, so a change made through it
	 * shows in every later call.
	 */
	public String[] getUIString(int langIdx) {
		return UI_STRING;
	}

	public String[] getVMStatusString(int langIdx) {
		return VM_STATUS_STRING;
	}

	public String[] getVMStatusString() {
		return VM_STATUS_STRING;
	}
}
