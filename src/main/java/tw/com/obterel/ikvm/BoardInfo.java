package tw.com.obterel.ikvm;

/**
 * The Interface BoardInfo.
 */
public interface BoardInfo {
	
	/**
	 * The board id of the remote host system.
	 */
	public final int board_id = 0x0000;
	
}
