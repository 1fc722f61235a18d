package tw.com.obterel.ikvm.bean;

/**
 * The Enum KeyboardMode.
 */
public enum KeyboardMode
{

	/** The normal. */
	NORMAL, 
	/** The stable. */
	STABLE
}
