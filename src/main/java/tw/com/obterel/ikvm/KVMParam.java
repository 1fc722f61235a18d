/*
 * Constants shared by the viewer: native library base names, to which KVMMain adds "32" or "64",
 * and hot-key labels with two default key sets.
 */
package tw.com.obterel.ikvm;

import java.awt.event.KeyEvent;

public interface KVMParam {

	public static final String VERSION = "1.69.20";

	public static final String IKVM_LIBRARY = "iKVM";
	public static final String VSTORAGE_LIBRARY = "SharedLibrary";
	
	/**
	 * All three key arrays match these seven labels by index. For example, "Full-Screen Mode" is
	 * F3 with no modifier, or Ctrl+3 in the BID001 set. F4 is skipped, so index 3 is F5.
	 */
	public static final String[] HOT_KEY_STRING = {
		"Adjust Mouse", "Exit Remote Location", "Full-Screen Mode", 
		"Refresh Window", "Send Ctrl+Alt+Del", "Toogle Mouse Display", 
		"Toogle UI Display" 
		};

	public static final int[] DEFAULT_HOST_KEY_KEY_CODE = {
		KeyEvent.VK_F1, KeyEvent.VK_F2, KeyEvent.VK_F3, KeyEvent.VK_F5, KeyEvent.VK_F6, KeyEvent.VK_F7, KeyEvent.VK_F8
	};
	
	public static final int[] DEFAULT_HOST_KEY_MODIFIER = {
		0, 0, 0, 0, 0, 0, 0
	};
    
	public static final int[] DEF_HOST_KEY_KEY_CODE_BID001 = {
		KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_4, KeyEvent.VK_5, KeyEvent.VK_6, KeyEvent.VK_7
	};
	
	public static final int[] DEF_HOST_KEY_MODIFIER_BID001 = {
		KeyEvent.CTRL_MASK, KeyEvent.CTRL_MASK, KeyEvent.CTRL_MASK, KeyEvent.CTRL_MASK, 
		KeyEvent.CTRL_MASK, KeyEvent.CTRL_MASK, KeyEvent.CTRL_MASK
	};
}
