package tw.com.obterel.ikvm.bean;

/**
 * The Enum YUVMode.
 */
public enum YUVMode
{
	
	/** The YUV420. */
	YUV420,
	
	/** The YUV444. */
	YUV444
}
