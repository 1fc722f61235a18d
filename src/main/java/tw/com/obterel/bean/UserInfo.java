package tw.com.obterel.bean;

/**
 * The account the session logs in with, and the language it asked for.
 */
public class UserInfo {

	private String userName;
	private String password;
	/**
	 * InfoRepository does not consult this; its language index is always 0.
	 */
	private String language;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
