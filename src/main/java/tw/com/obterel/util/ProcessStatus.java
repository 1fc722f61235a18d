package tw.com.obterel.util;

public class ProcessStatus {

	static {
		// Runs once at class load; a missing native library fails here, before any method is
		// usable.
		System.loadLibrary("ProcessStatus");
	}

	public static ProcessTimes getProcessTimes() {
		ProcessTimes info = new ProcessTimes();
		// The native call fills this fresh object in place.
		_getProcessTimes(info);
		return info;
	}

	// Fills the given object with the current process times from the native library.
	private static native void _getProcessTimes(ProcessTimes times);
}
