package tw.com.obterel.ikvm.bean;

/**
 * The Enum UserInterfaceStyle.
 */
public enum UserInterfaceStyle
{
	
	/** The OSD. */
	OSD,
	
	/** The MENUBAR. */
	MENUBAR
}
