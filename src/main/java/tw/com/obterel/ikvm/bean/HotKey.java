/*
 * A key code and modifier mask that match a KeyEvent with the same key code and exactly the same
 * modifiers.
 */
package tw.com.obterel.ikvm.bean;

import java.awt.event.KeyEvent;

public class HotKey {

	private int keyCode;
	private int modifier;
	
	public HotKey(int keyCode, int modifier) {
		
		this.keyCode = keyCode;
		this.modifier = modifier;
	}
	
	/**
	 * Only a KeyEvent can be equal; another HotKey with the same values returns false, and
	 * Ctrl+Shift does not match a Ctrl-only key.
	 */
	public boolean equals(Object obj) {
		
		if(obj instanceof KeyEvent) {
			
			KeyEvent ke = (KeyEvent) obj;
			if(this.keyCode == ke.getKeyCode() && this.modifier == ke.getModifiers())
				return true;
			else
				return false;
		} else
			return false;
		
	}
	
	public int getKeyCode() {
		return keyCode;
	}
	public int getModifier() {
		return modifier;
	}
	
	public void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
	}
	public void setModifier(int modifier) {
		this.modifier = modifier;
	}
	
}
