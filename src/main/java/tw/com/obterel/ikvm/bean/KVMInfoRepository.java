/*
 * Holds one OptionInfo, created with the repository and shared by reference.
 */
package tw.com.obterel.ikvm.bean;

public class KVMInfoRepository {

	private OptionInfo optinoInfo = new OptionInfo();
	
	
	public OptionInfo getOptinoInfo() {
		return optinoInfo;
	}
}
