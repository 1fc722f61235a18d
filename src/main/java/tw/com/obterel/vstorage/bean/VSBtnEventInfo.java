package tw.com.obterel.vstorage.bean;

/**
 * One button or combo box event of the virtual media window: which device (1 to 3, or the upload
 * tab) and which control.
 */
public class VSBtnEventInfo {

	private int devIdx;
	private int btnIdx;

	/**
	 * Sets both indexes at once; nothing checks their ranges.
	 */
	public void set(int devIdx, int btnIdx) {
		this.devIdx = devIdx;
		this.btnIdx = btnIdx;
	}

	public int getDevIdx() {
		return devIdx;
	}

	public int getBtnIdx() {
		return btnIdx;
	}
}
