/*
 * A mutable description of one key with public fields; clone copies its rectangle rather than
 * sharing it.
 */
package tw.com.obterel.ikvm.bean;

import java.awt.Rectangle;

public class KeyDef implements Cloneable {
  public int cNormal;
  public int bNormalCode;
  
  public int cShifted;
  public int bShiftedCode;
  
  public String strUp;
  public String strDown;
  
  public String strThird;
  
  public int cWidth;
  
  public Rectangle rc;
  
  public int scankey;
  
  public int extended;
  
  public KeyDef(){
  }
  
  public void SetRect(int x, int y, int w, int h){
	  rc = new Rectangle( x, y, w, h );
  }
  
  public Object clone(){
	  KeyDef cloned = null;
	try {
		cloned = (KeyDef)super.clone();
		// Changing the clone's rc leaves the original's unchanged; this needs rc to have been set
		// by SetRect first.
		cloned.rc = (Rectangle) rc.clone();
	} catch (CloneNotSupportedException e) {
		cloned = null;
	}
	  
	return cloned;
  }

}
