package tw.com.obterel.ikvm.bean;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import tw.com.obterel.ikvm.KVMParam;

/**
 * The Class OptionInfo.
 */
public class OptionInfo {

	/** The option changed. */
	private boolean optionChanged;
	
	/** The image option changed. */
	private boolean imageOptionChanged;
	
	/** The recording. */
	private boolean recording;
	
	/** The playback. */
	private boolean playback;

	/** The rec auto stop. */
	private boolean recAutoStop;
	
	/** The rec length. */
	private int recLength;
	
	/** The toogle keyboard. */
	private boolean toogleKeyboard;
	
	/** The toogle mouse. */
	private boolean toogleMouse;
	
	/** The fps control. */
	private boolean fpsControl;
	
	/** The fps. */
	private int fps;
	
	/** The mouse mode. */
	private MouseMode mouseMode;
	
	/** The keyboard mode. */
	private KeyboardMode	keyboardMode;
	
	/** The repeat key timeout. */
	private int	repeatKeyTimeout;
	
	/** The qmode. */
	private YUVMode qmode;
	
	/** The ui style. */
	private UserInterfaceStyle uiStyle;
	
	/** The hot keys. */
	private HotKey[] hotKeys;
	/**
	 * Built once from the KVMParam defaults. Its length, 7, fixes the size of every hot key array
	 * this class accepts or reads.
	 */
	private HotKey[] defaultKeys;
	
	/**
	 * Starts as the JVM default locale. It is not written to or read from the setting file.
	 */
	private Locale	kbLayout = Locale.getDefault();
	
	public Locale getKbLayout() {
		return kbLayout;
	}

	public void setKbLayout(Locale kbLayout) {
		this.kbLayout = kbLayout;
	}
	
	/** The image scale. */
	
	private int imageScale;
	
	/** The image quality. */
	private int imageQuality;

	/** The auto resize window. */
	private boolean autoResizeWindow;
	
	private File defaultSettingFile;
	
	private String defaultFilePath;
	
	public OptionInfo()
	{
		recAutoStop = true;
		recLength = 2;
		
		defaultFilePath = System.getProperty("user.home");
		
		defaultSettingFile = new File(defaultFilePath, "kvmViewerSetting");
		defaultKeys = new HotKey[KVMParam.DEFAULT_HOST_KEY_KEY_CODE.length];
		hotKeys = new HotKey[KVMParam.DEFAULT_HOST_KEY_KEY_CODE.length];
		for(int i = 0; i < KVMParam.DEFAULT_HOST_KEY_KEY_CODE.length; i++) {
			defaultKeys[i] = new HotKey(KVMParam.DEFAULT_HOST_KEY_KEY_CODE[i], KVMParam.DEFAULT_HOST_KEY_MODIFIER[i]);
			// These placeholders are replaced at once by setAllOption below. Because an array
			// clone is shallow, hotKeys then holds the very HotKey objects in defaultKeys, so
			// changing an entry through one array changes the other.
			hotKeys[i] = new HotKey(0, 0);
		}
		
		// setAllOption does not touch fps, fpsControl or autoResizeWindow, so their defaults are
		// set separately.
		fpsControl = false;
		fps = 10;
		// The defaults are: keyboard and mouse toggles on, scale 100, quality 0, YUV420, mouse
		// mode UNKNOWN, STABLE keyboard, repeat timeout 200, menu bar, and the default hot keys.
		setAllOption(true, true, 100, (short) 0,
				YUVMode.YUV420, MouseMode.UNKNOWN, KeyboardMode.STABLE, 200,
				UserInterfaceStyle.MENUBAR, defaultKeys);
		
		this.autoResizeWindow = true;
	}
	
	/**
	 * Sets the all option.
	 * 
	 * @param tkeyboard
	 *            the tkeyboard
	 * @param tmouse
	 *            the tmouse
	 * @param iScale
	 *            the i scale
	 * @param iQuality
	 *            the i quality
	 * @param qmode
	 *            the qmode
	 * @param mmode
	 *            the mmode
	 * @param kmode
	 *            the kmode
	 * @param timeOut
	 *            the time out
	 * @param uiStyle
	 *            the ui style
	 * @param hotKeys
	 *            the hot keys
	 */
	public void setAllOption(	boolean tkeyboard, 
									boolean tmouse, 
									int iScale, 
									short iQuality, 
									YUVMode qmode, 
									MouseMode mmode, 
									KeyboardMode kmode,
									int timeOut, 
									UserInterfaceStyle uiStyle,
									HotKey hotKeys[])
	{
		this.toogleKeyboard = tkeyboard;
		this.toogleMouse = tmouse;
		this.imageScale = iScale;
		this.imageQuality = iQuality;
		this.qmode = qmode;
		this.mouseMode = mmode;		
		this.keyboardMode = kmode;
		this.repeatKeyTimeout = timeOut;
		this.uiStyle = uiStyle;
		// The array is copied but the HotKey objects are not, so the caller's entries stay shared.
		// A null array throws NullPointerException.
		this.hotKeys = hotKeys.clone();
		
		// Both changed flags are cleared, so the values just set become the unchanged baseline.
		optionChanged = false;
		imageOptionChanged = false;
	}
	
	/**
	 * Checks if the option changed.
	 * 
	 * @return true, if the option changed
	 */
	public boolean isOptionChanged()
	{
		return optionChanged;
	}
	
	/**
	 * Sets the option changed.
	 * 
	 * @param optionChanged
	 *            the new option changed
	 */
	public void setOptionChanged(boolean optionChanged)
	{
		this.optionChanged = optionChanged;
	}
	
	public boolean isImageOptionChanged()
	{
		return imageOptionChanged;
	}

	/**
	 * Sets the image option changed.
	 * 
	 * @param imageOptionChanged
	 *            the new image option changed
	 */
	public void setImageOptionChanged(boolean imageOptionChanged)
	{
		this.imageOptionChanged = imageOptionChanged;
	}

	public File getDefaultSettingFile() {
		
		return defaultSettingFile;
	}
	
	/**
	 * The file is one fixed record that must match saveSettingFile field for field. With 7 hot
	 * keys it is 2 booleans + int + short + 5 ints + 7 int pairs = 2+4+2+20+56 = 84 bytes.
	 */
	public void loadSettingFile(File settingFile) {
		
		System.out.println("load config file");
		try (FileInputStream fis = new FileInputStream(settingFile);
				DataInputStream dis = new DataInputStream(fis)) {
			this.toogleKeyboard = dis.readBoolean();
			this.toogleMouse = dis.readBoolean();
			this.imageScale = dis.readInt();
			// Only a short is stored, so an image quality outside -32768..32767 does not survive a
			// save and load.
			this.imageQuality = dis.readShort();
			// An out-of-range ordinal throws ArrayIndexOutOfBoundsException. Only IOException is
			// caught below, so that exception reaches the caller.
			this.qmode = YUVMode.class.getEnumConstants()[dis.readInt()];
			this.mouseMode = MouseMode.class.getEnumConstants()[dis.readInt()];			
			this.keyboardMode = KeyboardMode.class.getEnumConstants()[dis.readInt()];
			this.repeatKeyTimeout = dis.readInt();
			this.uiStyle = UserInterfaceStyle.class.getEnumConstants()[dis.readInt()];
			// The loop reads as many pairs as the current array holds. A short file throws
			// EOFException and leaves fields read so far updated while later fields keep their old
			// values.
			for(int i = 0; i < hotKeys.length; i++) {
				
				hotKeys[i].setKeyCode(dis.readInt());
				hotKeys[i].setModifier(dis.readInt());
			}
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Write failures are only printed, so the caller cannot tell whether the file was written.
	 */
	public void saveSettingFile(File fileDestination) {
		
		System.out.println("save config file");
		try (FileOutputStream fos = new FileOutputStream(fileDestination);
				DataOutputStream dos = new DataOutputStream(fos)) {
			dos.writeBoolean(this.toogleKeyboard);
			dos.writeBoolean(this.toogleMouse);
			dos.writeInt(this.imageScale);
			dos.writeShort(this.imageQuality);
			// Enums are stored as ordinals. A null mode or style throws NullPointerException
			// before the file is complete.
			dos.writeInt(this.qmode.ordinal());
			dos.writeInt(this.mouseMode.ordinal());
			dos.writeInt(this.keyboardMode.ordinal());
			dos.writeInt(this.repeatKeyTimeout);
			dos.writeInt(this.uiStyle.ordinal());
			for(int i = 0; i < hotKeys.length; i++) {
				
				dos.writeInt(hotKeys[i].getKeyCode());
				dos.writeInt(hotKeys[i].getModifier());
			}
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}
	
	public boolean isRecording()
	{
		return recording;
	}

	public void setRecording(boolean recording)
	{
		this.recording = recording;
	}

	public boolean isPlayback()
	{
		return playback;
	}

	public void setPlayback(boolean playback)
	{
		this.playback = playback;
	}

	public boolean isRecAutoStop()
	{
		return recAutoStop;
	}

	public void setRecAutoStop(boolean recAutoStop)
	{
		this.recAutoStop = recAutoStop;
	}

	public int getRecLength()
	{
		return recLength;
	}

	public void setRecLength(int recLength)
	{
		this.recLength = recLength;
	}

	/**
	 * Gets the toogle keyboard.
	 * 
	 * @return the toogle keyboard
	 */
	public boolean isToogleKeyboard()
	{
		return toogleKeyboard;
	}

	/**
	 * Sets the toogle keyboard.
	 * 
	 * @param toogleKeyboard
	 *            the new toogle keyboard
	 */
	public void setToogleKeyboard(boolean toogleKeyboard)
	{
		this.toogleKeyboard = toogleKeyboard;
	}

	/**
	 * Gets the toogle mouse.
	 * 
	 * @return the toogle mouse
	 */
	public boolean isToogleMouse()
	{
		return toogleMouse;
	}

	/**
	 * Sets the toogle mouse.
	 * 
	 * @param toogleMouse
	 *            the new toogle mouse
	 */
	public void setToogleMouse(boolean toogleMouse)
	{
		this.toogleMouse = toogleMouse;
	}

	/**
	 * Gets the mouse mode.
	 * 
	 * @return the mouse mode
	 */
	public MouseMode getMouseMode()
	{
		return mouseMode;
	}

	/**
	 * Sets the mouse mode.
	 * 
	 * @param mouseMode
	 *            the new mouse mode
	 */
	public void setMouseMode(MouseMode mouseMode)
	{
		this.mouseMode = mouseMode;
	}
	
	/**
	 * Checks if is fps control.
	 * 
	 * @return true, if is fps control
	 */
	public boolean isFpsControl()
	{
		return fpsControl;
	}

	/**
	 * Sets the fps control.
	 * 
	 * @param fpsControl
	 *            the new fps control
	 */
	public void setFpsControl(boolean fpsControl)
	{
		this.fpsControl = fpsControl;
	}

	/**
	 * Gets the fps.
	 * 
	 * @return the fps
	 */
	public int getFps()
	{
		return fps;
	}

	/**
	 * Sets the fps.
	 * 
	 * @param fps
	 *            the new fps
	 */
	public void setFps(int fps)
	{
		this.fps = fps;
	}

	/**
	 * Gets the keyboard mode.
	 * 
	 * @return the keyboard mode
	 */
	public KeyboardMode getKeyboardMode()
	{
		return keyboardMode;
	}

	/**
	 * Sets the keyboard mode.
	 * 
	 * @param keyboardMode
	 *            the new keyboard mode
	 */
	public void setKeyboardMode(KeyboardMode keyboardMode)
	{
		this.keyboardMode = keyboardMode;
	}

	/**
	 * Gets the repeat key timeout.
	 * 
	 * @return the repeat key timeout
	 */
	public int getRepeatKeyTimeout()
	{
		return repeatKeyTimeout;
	}
	
	/**
	 * Sets the repeat key timeout.
	 * 
	 * @param repeatKeyTimeout
	 *            the new repeat key timeout
	 */
	public void setRepeatKeyTimeout(int repeatKeyTimeout)
	{
		this.repeatKeyTimeout = repeatKeyTimeout;
	}

	/**
	 * Gets the image quality.
	 * 
	 * @return the image quality
	 */
	public int getImageQuality()
	{
		return imageQuality;
	}

	/**
	 * Sets the image quality.
	 * 
	 * @param imageQuality
	 *            the new image quality
	 */
	public void setImageQuality(int imageQuality)
	{
		this.imageQuality = imageQuality;
	}

	/**
	 * Gets the YUV mode.
	 * 
	 * @return the YUV mode
	 */
	public YUVMode getYuvMode()
	{
		return qmode;
	}

	/**
	 * Sets the YUV mode.
	 * 
	 * @param qmode
	 *            the new YUV mode
	 */
	public void setYuvMode(YUVMode qmode)
	{
		this.qmode = qmode;
	}

	/**
	 * Gets the image scale.
	 * 
	 * @return the image scale
	 */
	public int getImageScale()
	{
		return imageScale;
	}

	/**
	 * Sets the image scale.
	 * 
	 * @param imageScale
	 *            the new image scale
	 */
	public void setImageScale(int imageScale)
	{
		this.imageScale = imageScale;
	}

	/**
	 * Gets the user interface style.
	 * 
	 * @return the user interface style
	 */
	public UserInterfaceStyle getUserInterfaceStyle()
	{
		return uiStyle;
	}

	/**
	 * Sets the user interface style.
	 * 
	 * @param uiStyle
	 *            the new user interface style
	 */
	public void setUserInterfaceStyle(UserInterfaceStyle uiStyle)
	{
		this.uiStyle = uiStyle;
	}

	/**
	 * Gets the hot keys.
	 * 
	 * @return the hot keys
	 */
	public HotKey[] getHotKeys()
	{
		// This returns the internal array itself, so changes made through it change the options
		// directly.
		return hotKeys;
	}

	/**
	 * Sets the hot keys.
	 * 
	 * @param hotKeys
	 *            the new hot keys
	 */
	public void setHotKeys(HotKey[] hotKeys)
	{
		// Only an array of the same length, 7 by default, is accepted. Any other length is
		// reported and the current keys are kept.
		if(hotKeys.length == this.hotKeys.length)
			this.hotKeys = hotKeys.clone();
		else
			System.out.println("Number of hotkeys isn't match");
	}

	/**
	 * @return the autoResizeWindow
	 */
	public boolean isAutoResizeWindow() {
		return autoResizeWindow;
	}

	/**
	 * @param autoResizeWindow the autoResizeWindow to set
	 */
	public void setAutoResizeWindow(boolean autoResizeWindow) {
		this.autoResizeWindow = autoResizeWindow;
	}
	
}
