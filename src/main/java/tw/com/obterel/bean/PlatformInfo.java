package tw.com.obterel.bean;

/**
 * The remote board: company and board ids from the command line, and the platform version that
 * the device reports.
 */
public class PlatformInfo {

	private int companyId;
	private int boardId;
	/**
	 * 0 until set. Viewer picks the Hermon option frame for 0x59 or 0x61 and the AST2050 frame for
	 * anything else.
	 */
	private int platformVer;

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public int getBoardId() {
		return boardId;
	}

	public void setBoardId(int boardId) {
		this.boardId = boardId;
	}

	public int getPlatformVer() {
		return platformVer;
	}

	public void setPlatformVer(int platformVer) {
		this.platformVer = platformVer;
	}
}
