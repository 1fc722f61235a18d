package tw.com.obterel.bean;

/**
 * Where the remote console is reached: its address, port and host name.
 */
public class ConnInfo {

	private String ip;
	/**
	 * 0 until set; nothing here checks the range.
	 */
	private int port;
	private String hostName;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
}
