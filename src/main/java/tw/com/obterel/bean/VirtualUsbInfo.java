package tw.com.obterel.bean;

/**
 * The port of the virtual media service.
 */
public class VirtualUsbInfo {

	/**
	 * 0 until set; nothing here checks the range.
	 */
	private int port;

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
