package tw.com.obterel.ikvm.ui;

import javax.swing.JFrame;
import javax.swing.JPanel;

import tw.com.obterel.ikvm.bean.OptionInfo;

/**
 * The panel an option frame hands out through getSettingPane, tied to the viewer, the option
 * frame and the options they edit.
 */
public class SettingPanel extends JPanel {

	JFrame parent;
	OptionFrame optionFrame;
	OptionInfo optionInfo;

	/**
	 * Only keeps the references; it adds no components itself.
	 */
	public SettingPanel(JFrame parent, OptionFrame optionFrame, OptionInfo optionInfo) {
		this.parent = parent;
		this.optionFrame = optionFrame;
		this.optionInfo = optionInfo;
	}
}
