/*
 * Holds one keyboard event as seven ints: the virtual, scan and extended key codes, a state value
 * and the three lock flags. The no-argument constructor and reset both set every field to 0. set
 * overwrites all seven at once, so one instance can be reused for event after event instead of
 * being reallocated.
 */
package tw.com.obterel.ikvm.bean;

public class KeyboardEventInfo
{

	private int virtualKey;
	private int scanKey;
	private int extendedKey;
	private int state;
	private int numLock;
	private int capsLock;
	private int scrollLock;
	
	public KeyboardEventInfo()
	{
		// Delegates with seven zeros, so a new instance matches one that has just been reset.
		this(0, 0, 0, 0, 0, 0, 0);
	}
	
	public KeyboardEventInfo(int virtualKey, int scanKey, int extendKey, int state,
			int numLock, int capsLock, int scrollLock)
	{
		this.virtualKey = virtualKey;
		this.scanKey = scanKey;
		this.extendedKey = extendKey;
		this.state = state;
		this.numLock = numLock;
		this.capsLock = capsLock;
		this.scrollLock = scrollLock;
	}

	
	/**
	 * Clears every field, leaving the same state as the no-argument constructor.
	 */
	public void reset()
	{
		virtualKey = 0;
		scanKey = 0;
		extendedKey = 0;
		state = 0;
		numLock = 0;
		capsLock = 0;
		scrollLock = 0;
	}
	
	/**
	 * Takes its arguments in the same order as the full constructor; extendKey is stored in
	 * extendedKey.
	 */
	public void set(int virtualKey, int scanKey, int extendKey, int state,
			int numLock, int capsLock, int scrollLock)
	{
		this.virtualKey = virtualKey;
		this.scanKey = scanKey;
		this.extendedKey = extendKey;
		this.state = state;
		this.numLock = numLock;
		this.capsLock = capsLock;
		this.scrollLock = scrollLock;
	}
	
	public int getVirtualKey()
	{
		return virtualKey;
	}
	
	public void setVirtualKey(final int virtualKey)
	{
		this.virtualKey = virtualKey;
	}
	
	public int getScanKey()
	{
		return scanKey;
	}
	
	public void setScanKey(final int scanKey)
	{
		this.scanKey = scanKey;
	}
	
	public int getExtendedKey()
	{
		return extendedKey;
	}
	
	public void setExtendedKey(final int extendedKey)
	{
		this.extendedKey = extendedKey;
	}
	
	public int getState()
	{
		return state;
	}
	
	public void setState(final int state)
	{
		this.state = state;
	}

	public int getNumLock()
	{
		return numLock;
	}
	
	public void setNumLock(final int numLock)
	{
		this.numLock = numLock;
	}
	
	public int getCapsLock()
	{
		return capsLock;
	}
	
	public void setCapsLock(final int capsLock)
	{
		this.capsLock = capsLock;
	}
	
	public int getScrollLock()
	{
		return scrollLock;
	}
	
	public void setScrollLock(final int scrollLock)
	{
		this.scrollLock = scrollLock;
	}
}
