package tw.com.obterel.util;

/**
 * CPU times of this process, in microseconds, as ProcessStatus's native side fills them.
 */
public class ProcessTimes {

	/**
	 * 0 until the native side fills them.
	 */
	public long userTime;
	public long kernelTime;
}
