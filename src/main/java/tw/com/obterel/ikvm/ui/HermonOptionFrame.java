/*
 * Builds a Swing options window for a remote video session: a tabbed pane with Display, Input,
 * Language Settings, Window and Video Stream Control tabs above an OK/Cancel row. The constructor
 * lays out the controls, fills them from the shared OptionInfo through processOptionInfo, then
 * enables or disables the input controls to match the remote video's keyboard/mouse availability.
 * OK validates the two numeric fields, writes the controls back into OptionInfo, sends the
 * keyboard layout index to the remote video, raises the option-changed flag and hides the window.
 * Mouse-mode and image-quality controls exist only when adjustVideo is true, so each use of them
 * is guarded by that flag.
 */
package tw.com.obterel.ikvm.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tw.com.obterel.bean.InfoRepository;
import tw.com.obterel.ikvm.bean.KeyboardMode;
import tw.com.obterel.ikvm.bean.MouseMode;
import tw.com.obterel.ikvm.bean.OptionInfo;
import tw.com.obterel.ikvm.util.NumberOnlyKeyAdapter;

public class HermonOptionFrame extends OptionFrame implements KeyListener,
        WindowListener, ActionListener, ChangeListener {
    
    private JTabbedPane tabbedPane;
    
    private Dimension tmp_dim;

    private JPanel videoPanel;
    
    private JPanel fpsControlPanel;
    private JCheckBox fpsControlCheckBox;
    private JTextField fpsTextField;
    private JLabel fpsUnitLabel;
    
    private JPanel recordPanel;
    private JCheckBox autoStopCheckBox;
    private JTextField recordLengthTextField;
    private JLabel recordUnitLabel;
    
    private JPanel scalePanel;
    private JLabel scaleLowLabel;
    private JLabel scaleHighLabel;
    private JSlider scaleSlider;
    
    private JPanel qualityPanel;
    private JLabel qualityLowLabel;
    private JLabel qualityHighLabel;
    private JSlider qualitySlider;
    
    private JPanel inputPanel;
    private JPanel tooglePanel;
    private JCheckBox toogleMouseEventCheckBox;
    private JCheckBox toogleKeyboardEventCheckBox;
    
    private JPanel mouseModePanel;
    private ButtonGroup mouseModeButtonGroup;
    
    private ButtonGroup imageLevelGroup;
    
    private JRadioButton absRadioButton;
    private JRadioButton norRadioButton;
    private JRadioButton smmRadioButton;
    
    private JRadioButton imageHighBtn;
    private JRadioButton imageLowBtn;
    
    private GridBagConstraints gridSetting;
    
    private JPanel keyboardModePanel;
    private JLabel kbLayoutLabel;
    private JCheckBox stableKbCheckBox;
    private JLabel warningLabel;
    private JSlider timeoutSlider;
    
    /**
     * Tick labels for the timeout slider, keyed by slider value as Integer so the slider can match
     * them to its 0, 500 and 1000 positions.
     */
    private Hashtable LabelTable;
    
    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;
    
    private SettingPanel settingPane;
    
    /**
     * Image quality applied by the last OK in this frame (0 for high, 1 for low), starting at 0;
     * OK compares against it to decide whether to raise the image-option-changed flag.
     */
    private int oldImageQuality = 0;
    
    private JPanel windowPanel;
    
    private JCheckBox autoResizeCheckBox;
    
    /**
     * Remote video session: its keyboard/mouse availability gates the input controls, and OK sends
     * it the UI language and keyboard layout indexes.
     */
    public RemoteVideo video;

    /**
     * Tabs are added in the order Display, Input, Language Settings, Window, Video Stream Control,
     * which fixes the indexes 0 to 4 that changeUILanguage relabels. The kbLayoutComboBox,
     * languageTabPanel and videoStreamCtrlTabPanel it places are inherited and must already exist
     * when super returns.
     */
    public HermonOptionFrame(final JFrame parent,
			     final InfoRepository infoRepository,
			     final OptionInfo optionInfo,
			     final boolean adjustVideo,
			     final RemoteVideo video) {

    	super(parent, infoRepository, optionInfo, adjustVideo);
    	
    	this.video = video;
    	
    	// Both toggle check boxes are created whether or not adjustVideo is set, because
    	// processOptionInfo, changeUILanguage, OK and the enabling block at the end read them
    	// unconditionally; the mouse one is only placed in a panel when adjustVideo is true.
    	toogleMouseEventCheckBox = new JCheckBox("Enable Mouse Input");
    	toogleKeyboardEventCheckBox = new JCheckBox("Enable Keyboard Input");
    	inputPanel = new JPanel(new BorderLayout());
	    
		tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPane.addChangeListener(this);

		// Create "Display" Tab
		fpsControlCheckBox = new JCheckBox("Enable FPS control");
		fpsTextField = new JTextField(2);
		fpsTextField.addKeyListener(this);
		// Two key listeners share the field: this frame caps the length at two characters in
		// keyTyped, and NumberOnlyKeyAdapter handles the digits-only rule.
		fpsTextField.addKeyListener(NumberOnlyKeyAdapter.getInstance());
		fpsTextField.setHorizontalAlignment(JTextField.RIGHT);
		fpsUnitLabel = new JLabel("frame per second (FPS)", JLabel.LEFT);
		fpsControlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fpsControlPanel.add(fpsControlCheckBox);
		fpsControlPanel.add(fpsTextField);
		fpsControlPanel.add(fpsUnitLabel);
		fpsControlPanel.setBorder(BorderFactory.createTitledBorder(fpsControlPanel.getBorder(),
									   "Performance",
									   TitledBorder.DEFAULT_JUSTIFICATION,
									   TitledBorder.DEFAULT_POSITION));
		
		autoStopCheckBox = new JCheckBox("Enable auto stop after");
		recordLengthTextField = new JTextField(2);
		recordLengthTextField.addKeyListener(this);
		recordLengthTextField.addKeyListener(NumberOnlyKeyAdapter.getInstance());
		recordLengthTextField.setHorizontalAlignment(JTextField.RIGHT);
		recordUnitLabel = new JLabel("minute(s)", JLabel.LEFT);
		recordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		recordPanel.add(autoStopCheckBox);
		recordPanel.add(recordLengthTextField);
		recordPanel.add(recordUnitLabel);
		recordPanel.setBorder(BorderFactory.createTitledBorder(recordPanel.getBorder(),
								      "Recording Time",
								      TitledBorder.DEFAULT_JUSTIFICATION,
								      TitledBorder.DEFAULT_POSITION));

		
		scaleLowLabel = new JLabel("Low", JLabel.CENTER);
		scaleHighLabel = new JLabel("High", JLabel.CENTER);
		// Range 25 to 100 with default 100; major and minor spacing of 25 gives tick labels at 25,
		// 50, 75 and 100. processOptionInfo later replaces the default with the stored scale.
		scaleSlider = new JSlider(JSlider.HORIZONTAL, 25, 100, 100);
		scaleSlider.setMajorTickSpacing(25);
		scaleSlider.setMinorTickSpacing(25);
		scaleSlider.setPaintLabels(true);
		scaleSlider.setPaintTicks(true);
		Font font = new Font("Serif", Font.PLAIN, 12);
		scaleSlider.setFont(font);
		
		scalePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		scalePanel.add(scaleLowLabel);
		scalePanel.add(scaleSlider);
		scalePanel.add(scaleHighLabel);
		scalePanel.setBorder(BorderFactory.createTitledBorder(scalePanel.getBorder(),
								      "Display Scale",
								      TitledBorder.DEFAULT_JUSTIFICATION,
								      TitledBorder.DEFAULT_POSITION));

		// Three fixed rows: recording and scale panels fill the first two, and the third holds the
		// quality panel only when adjustVideo is true and the platform version is not 97,
		// otherwise it stays empty.
		videoPanel = new JPanel(new GridLayout(3,1));
		videoPanel.add(recordPanel);
		videoPanel.add(scalePanel);
		tabbedPane.addTab("Display", videoPanel);
		
		// Quality radio buttons default to High, and processOptionInfo does not change them, so OK
		// reads Low only if the user picks it in this frame.
		if(adjustVideo){
			if (infoRepository.getPlatformInfo().getPlatformVer() != 97) {
				imageHighBtn = new JRadioButton("High Color (Heavier Traffic)", true);
				imageLowBtn = new JRadioButton("Low Color (Lighter Traffic)", false);
				imageLevelGroup = new ButtonGroup();
				imageLevelGroup.add(imageHighBtn);
				imageLevelGroup.add(imageLowBtn);
				
				qualityPanel = new JPanel(new GridLayout(1,2));
				qualityPanel.setBorder(BorderFactory.createTitledBorder(qualityPanel.getBorder(),
												"Image Quality",
												TitledBorder.DEFAULT_JUSTIFICATION,
												TitledBorder.DEFAULT_POSITION));
				qualityPanel.add(imageHighBtn);
				qualityPanel.add(imageLowBtn);
				videoPanel.add(qualityPanel);
			}
    		absRadioButton = new JRadioButton("Absolute Mouse",false);
    		norRadioButton = new JRadioButton("Relative Mouse",false);
    		smmRadioButton = new JRadioButton("Single Mouse",false);
    		
    		// Column 0 with gridy stepped after each add stacks the toggle and the three
    		// mouse-mode buttons in rows 0 to 3, each stretched horizontally.
    		gridSetting = new GridBagConstraints();
    		mouseModeButtonGroup = new ButtonGroup();
    		mouseModeButtonGroup.add(absRadioButton);
    		mouseModeButtonGroup.add(norRadioButton);
    		mouseModeButtonGroup.add(smmRadioButton);
    		
    		mouseModePanel = new JPanel(new GridBagLayout());
    		gridSetting.fill = GridBagConstraints.HORIZONTAL;
    		gridSetting.gridx = 0;
    		gridSetting.gridy = 0;
    		
    		mouseModePanel.add(toogleMouseEventCheckBox,gridSetting);
    		gridSetting.gridy++;
    		mouseModePanel.add(absRadioButton,gridSetting);
    		gridSetting.gridy++;
    		mouseModePanel.add(norRadioButton,gridSetting);
    		gridSetting.gridy++;
    		mouseModePanel.add(smmRadioButton,gridSetting);
    		
    		mouseModePanel.setBorder(BorderFactory.createTitledBorder(mouseModePanel.getBorder(),
										  "Mouse Settings",
										  TitledBorder.DEFAULT_JUSTIFICATION,
										  TitledBorder.DEFAULT_POSITION));
    		
    		inputPanel.add(mouseModePanel, BorderLayout.NORTH);
	    }

	        stableKbCheckBox = new JCheckBox("Repeat Key timeout");
	        stableKbCheckBox.addActionListener(this);

		    keyboardModePanel = new JPanel(new GridBagLayout());
	        
	        // Range 0 to 1000 ms with minor ticks every 100 and snap to ticks, so a dragged value
	        // lands on a multiple of 100; only 0, 500 and 1000 get text labels from LabelTable.
	        timeoutSlider = new JSlider(JSlider.HORIZONTAL, 0, 1000, 0);
		    timeoutSlider.setMajorTickSpacing(500);
		    timeoutSlider.setMinorTickSpacing(100);
		    timeoutSlider.setPaintTicks(true);

		   LabelTable=new Hashtable();

		   LabelTable.put(Integer.valueOf(0), new JLabel("0ms"));
		   LabelTable.put(Integer.valueOf(500), new JLabel("500ms"));
		   LabelTable.put(Integer.valueOf(1000), new JLabel("1000ms"));
		   timeoutSlider.setLabelTable(LabelTable);
		  
		   timeoutSlider.setPaintLabels(true);
		   timeoutSlider.setSnapToTicks(true);

		   timeoutSlider.setPreferredSize(new Dimension(150,20));
		   // One constraints object is reused for every cell: row 0 holds the keyboard toggle, row
		   // 1 the layout label and combo box, row 2 the Repeat Key check box and the slider.
		   // Values left set by earlier cells carry over to later ones, so the slider alone gets
		   // fill BOTH and weighty 1.
		   GridBagConstraints constr = new GridBagConstraints();
	
		   constr.insets.top = 3; constr.insets.bottom = 3;
		   constr.insets.left = 3; constr.insets.right = 3;
		   constr.anchor = GridBagConstraints.LINE_END;
		   keyboardModePanel.add(toogleKeyboardEventCheckBox,constr);

		   kbLayoutLabel = new JLabel("Keyboard layout");
		   constr.gridx = 0;
		   constr.gridy = 1;
		   constr.anchor = GridBagConstraints.LINE_END;
		   keyboardModePanel.add(kbLayoutLabel, constr);
		   constr.gridx = 1;
		   constr.gridy = 1;
		   constr.anchor = GridBagConstraints.LINE_START;
		   keyboardModePanel.add(kbLayoutComboBox, constr);
		   constr.gridx = 0;
		   constr.gridy = 2;
		   constr.anchor = GridBagConstraints.LINE_END;
		   keyboardModePanel.add(stableKbCheckBox,constr);
		   constr.gridx = 1;
		   constr.anchor = GridBagConstraints.LINE_START;
		   constr.fill = GridBagConstraints.BOTH;
		   constr.weighty = 1;
		   keyboardModePanel.add(timeoutSlider,constr);

           keyboardModePanel.setBorder(BorderFactory.createTitledBorder(keyboardModePanel.getBorder(),
									       "Keyboard Settings",
									       TitledBorder.DEFAULT_JUSTIFICATION,
									       TitledBorder.DEFAULT_POSITION));

		    inputPanel.add(BorderLayout.CENTER, keyboardModePanel);
		    tabbedPane.addTab("Input", inputPanel);

	    // Create "Buttons" Panel
		okButton = new JButton("OK");
		cancelButton = new JButton("Cancel");
		
		okButton.setName("OK");
		cancelButton.setName("Cancel");
		
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		// Built once here and handed out by getSettingPane; it receives this frame as well as the
		// parent and options.
		settingPane = new SettingPanel(parent, this, optionInfo);
		tabbedPane.addTab("Language Settings", languageTabPanel);
		
		autoResizeCheckBox = new JCheckBox("Auto-resize window");
		windowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		windowPanel.add(autoResizeCheckBox);
		tabbedPane.addTab("Window", windowPanel);
		
		// Added last, so it is tab 4, the one changeUILanguage does not retitle. processOptionInfo
		// must follow this point, after every control it writes into has been created.
		tabbedPane.addTab("Video Stream Control", videoStreamCtrlTabPanel );
		
		// Load OptionInfo into GUI
		processOptionInfo();

		// UI Assembly
		add(BorderLayout.CENTER, tabbedPane);
		add(BorderLayout.SOUTH, buttonPanel);
		
		// Make the tab pane a little taller than its preferred size
		tmp_dim = tabbedPane.getPreferredSize();
		// Adds 20 pixels to the preferred height only, for example 300 becomes 320, before pack
		// sizes the window from it.
		tmp_dim.setSize(tmp_dim.getWidth(),tmp_dim.getHeight()+20);
		tabbedPane.setPreferredSize(tmp_dim);
		
		// OptionFrame Assembly
		pack();
		// A null reference component centres the window on the screen.
		setLocationRelativeTo(null);

		addWindowListener(this);
		setAlwaysOnTop(true);
		
		setResizable(false);
		
		// Every keyboard and mouse control follows the remote video's input availability; the
		// timeout slider also needs Repeat Key timeout checked, as in processOptionInfo and the
		// check-box handler. The mouse radio buttons exist only when adjustVideo is true.
		if(video.getKMEnabled()) {
			if(adjustVideo) {
				absRadioButton.setEnabled(true);
				norRadioButton.setEnabled(true);
				smmRadioButton.setEnabled(true);
			}
			toogleMouseEventCheckBox.setEnabled(true);
			toogleKeyboardEventCheckBox.setEnabled(true);
			stableKbCheckBox.setEnabled(true);
			timeoutSlider.setEnabled(stableKbCheckBox.isSelected());
			kbLayoutComboBox.setEnabled(true);
		}else{
			if(adjustVideo) {
				absRadioButton.setEnabled(false);
				norRadioButton.setEnabled(false);
				smmRadioButton.setEnabled(false);
			}
			toogleMouseEventCheckBox.setEnabled(false);
			toogleKeyboardEventCheckBox.setEnabled(false);
			stableKbCheckBox.setEnabled(false);
			timeoutSlider.setEnabled(false);
			kbLayoutComboBox.setEnabled(false);
		}
	}
	
	/**
	 * Relabels every control from fixed indexes into UIString, so the array must hold at least 113
	 * entries because index 112 is read. Tabs 0 to 3 are retitled, with tab 3 always set to the
	 * literal "Window", and tab 4 keeps its title. The Single Mouse button keeps its English text.
	 * pack runs after all text changes so the window resizes to the new label widths, and the
	 * title is set last.
	 */
	@Override
	public void changeUILanguage(String[] UIString) {
		scalePanel.setBorder(BorderFactory.createTitledBorder(null, UIString[67], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));
		if(adjustVideo)
			mouseModePanel.setBorder(BorderFactory.createTitledBorder(null, UIString[55], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));
		keyboardModePanel.setBorder(BorderFactory.createTitledBorder(null, UIString[59], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));
		langSelectionPanel.setBorder(BorderFactory.createTitledBorder(null, UIString[40], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));
		fpsControlPanel.setBorder(BorderFactory.createTitledBorder(null, UIString[62], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));
		recordPanel.setBorder(BorderFactory.createTitledBorder(null, UIString[65], TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));
		
		scaleLowLabel.setText(UIString[27]);
		scaleHighLabel.setText(UIString[28]);
		
		stableKbCheckBox.setText(UIString[24]);
		
		okButton.setText(UIString[42]);
		cancelButton.setText(UIString[49]);

		tabbedPane.setTitleAt(0, UIString[61] );
		tabbedPane.setTitleAt(1, UIString[19] );
		tabbedPane.setTitleAt(2, UIString[40] );
		tabbedPane.setTitleAt(3, "Window" );
		// Leaves the Language Settings tab showing after each relabel; if the selection changes,
		// stateChanged also moves focus to the tab pane.
		tabbedPane.setSelectedComponent(languageTabPanel);
		

		langLabel.setText(UIString[40]);
		
		recordUnitLabel.setText(UIString[48]);
		
		if(adjustVideo) {
			absRadioButton.setText(UIString[56]);
			norRadioButton.setText(UIString[57]);
			smmRadioButton.setText("Single Mouse");
		}
		
		toogleMouseEventCheckBox.setText(UIString[58]);
		toogleKeyboardEventCheckBox.setText(UIString[60]);
		
		fpsControlCheckBox.setText(UIString[63]);
		
		fpsUnitLabel.setText(UIString[64]);
		autoStopCheckBox.setText(UIString[66]);
		
		autoResizeCheckBox.setText(UIString[112]);//Auto-resize window

		pack();
	
		setTitle(UIString[45]);
	}
	
	/**
	 * Copies OptionInfo into the controls without writing anything back. The auto-stop check box
	 * and record length field are disabled while a recording is in progress, so its length cannot
	 * be changed mid-recording from here.
	 */
	@Override
	public void processOptionInfo() {
		fpsControlCheckBox.setSelected(optionInfo.isFpsControl());
		fpsTextField.setText(Integer.toString(optionInfo.getFps()));
		autoStopCheckBox.setEnabled(!optionInfo.isRecording());
		recordLengthTextField.setEnabled(!optionInfo.isRecording());
		autoStopCheckBox.setSelected(optionInfo.isRecAutoStop());
		recordLengthTextField.setText(Integer.toString(optionInfo.getRecLength()));
		toogleKeyboardEventCheckBox.setSelected(optionInfo.isToogleKeyboard());
		toogleMouseEventCheckBox.setSelected(optionInfo.isToogleMouse());
		
		if (optionInfo.getKeyboardMode() == KeyboardMode.STABLE) {
			stableKbCheckBox.setSelected(true);
			// The timeout value is loaded in both branches; only the enabled state differs, and it
			// is touched only when keyboard/mouse input is available, otherwise the slider stays
			// as the constructor left it.
			timeoutSlider.setValue(optionInfo.getRepeatKeyTimeout());
			if(video.getKMEnabled())
				timeoutSlider.setEnabled(true);
	    }
	     else
	        {
			stableKbCheckBox.setSelected(false);
			timeoutSlider.setValue(optionInfo.getRepeatKeyTimeout());
			if(video.getKMEnabled())
				timeoutSlider.setEnabled(false);
            }

		// The slider's default model pins stored values outside 25..100 to the nearer end.
		scaleSlider.setValue(optionInfo.getImageScale());
		// Customize GUI according to platform info
		if(adjustVideo){
			// Any other mode falls to default and leaves whichever button was already selected, or
			// none on first load, since a ButtonGroup starts with no selection.
			switch(optionInfo.getMouseMode()) {
			case ABSOLUTE:
				absRadioButton.setSelected(true);
				break;
			case NORMAL:
				norRadioButton.setSelected(true);
				break;
			case SINGLE:
				smmRadioButton.setSelected(true);
				break;
			default:
				break;
			}
		}
		
		autoResizeCheckBox.setSelected(optionInfo.isAutoResizeWindow());
	}
	
	@Override
	public JTabbedPane getTabbedPane(){
		return tabbedPane;
	}
	
	@Override
	public JPanel getButtonPane() {
		return buttonPanel;
	}
	
	/**
	 * The panel built once in the constructor; each call returns that same instance.
	 */
	@Override
	public SettingPanel getSettingPane() {
		return settingPane;
	}

	// ActionListener interface
	private void closeOpPanelContainer(){
		// Hides the container four parents above the tab pane; for a Swing window whose content
		// pane holds the tab pane, that chain is content pane, layered pane, root pane, window.
		// Nesting the tab pane at another depth changes what gets hidden.
		tabbedPane.getParent().getParent().getParent().getParent().setVisible(false);
	}
	
	/**
	 * Only a source whose class is exactly JButton yields a command, taken from the button name
	 * set in the constructor ("OK" or "Cancel"); every other source keeps "other class" and
	 * reaches the last branch only if it is the Repeat Key check box.
	 */
	public void actionPerformed(ActionEvent ae) {
		String cmd = "other class";
		if( ae.getSource().getClass() == okButton.getClass() )
			cmd = ((JButton)ae.getSource()).getName();
		
		if (cmd.equals("OK")) {
			// An empty or zero field shows an error and returns before anything is written, so
			// OptionInfo stays unchanged; for example FPS "0" stops here even if the record length
			// is valid.
			if (fpsTextField.getText().isEmpty() || Integer.parseInt(fpsTextField.getText()) == 0 ) {
				JOptionPane.showMessageDialog(parent, "FPS can NOT be zero",
						      "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (recordLengthTextField.getText().isEmpty() || Integer.parseInt(recordLengthTextField.getText()) == 0 ) {
				JOptionPane.showMessageDialog(parent, "Record buffer length can not be zero",
						      "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			optionInfo.setFpsControl(fpsControlCheckBox.isSelected());
			optionInfo.setFps(Integer.parseInt(fpsTextField.getText()));
			optionInfo.setRecAutoStop(autoStopCheckBox.isSelected());
			optionInfo.setRecLength(Integer.parseInt(recordLengthTextField.getText()));
			optionInfo.setToogleKeyboard(toogleKeyboardEventCheckBox.isSelected());
			optionInfo.setToogleMouse(toogleMouseEventCheckBox.isSelected());
			if(stableKbCheckBox.isSelected())
			{
			   optionInfo.setKeyboardMode(KeyboardMode.STABLE);
			}
			else
			{
			   optionInfo.setKeyboardMode(KeyboardMode.NORMAL);
			}
			optionInfo.setRepeatKeyTimeout(timeoutSlider.getValue());
			// Quality 1 means Low and 0 means High. Example: the first OK with Low chosen gives 1,
			// which differs from the starting 0, so the flag is raised and 1 is remembered; a
			// second OK with Low leaves the flag untouched.
			int newImageQuality = 0;
			// Customize GUI according to platform info
			if(adjustVideo){
				if (infoRepository.getPlatformInfo().getPlatformVer() != 97)
				{
					if (imageLowBtn.isSelected()) {
						newImageQuality = 1;
						optionInfo.setImageQuality(1);
					}
					else {
						newImageQuality = 0;
						optionInfo.setImageQuality(0);
					}
					// If image quality changed then set the flag to true
					if (newImageQuality != oldImageQuality) {
						oldImageQuality = newImageQuality;
						optionInfo.setImageOptionChanged(true);
					}
				}	
				// Only one button in the group can be selected, so the order of checks does not
				// matter; with none selected the stored mouse mode is left unchanged.
				if (norRadioButton.isSelected())
					optionInfo.setMouseMode(MouseMode.NORMAL);
				else if (absRadioButton.isSelected())
					optionInfo.setMouseMode(MouseMode.ABSOLUTE);
				else if (smmRadioButton.isSelected())
					optionInfo.setMouseMode(MouseMode.SINGLE);
			}
			// The index is stored in both inherited fields and sent to the remote video together
			// with the current language index before being mapped to a Locale.
			kbLayoutSelect = kbLayoutComboBox.getSelectedIndex();
			org_kb_lang_idx = kbLayoutSelect;
			video.sendScreenUILang( org_lang_type_idx, kbLayoutSelect );
			// Indexes 0, 1, 5, 6 and 7 all map to English, 2 to Japan, 3 to Germany, 4 to French
			// and 8 to UK; any other index, including -1 for no selection, keeps the stored
			// layout.
			switch(kbLayoutSelect)
			{
			case 0:
				optionInfo.setKbLayout(Locale.ENGLISH);
				break;
			case 1:
				optionInfo.setKbLayout(Locale.ENGLISH);
				break;
			case 2:
				optionInfo.setKbLayout(Locale.JAPAN);
				break;
			case 3:
				optionInfo.setKbLayout(Locale.GERMANY);
				break;
			case 4:
				optionInfo.setKbLayout(Locale.FRENCH);
				break;
			case 5:
				optionInfo.setKbLayout(Locale.ENGLISH);
				break;
			case 6:
				optionInfo.setKbLayout(Locale.ENGLISH);
				break;
			case 7:
				optionInfo.setKbLayout(Locale.ENGLISH);
				break;
			case 8:
				optionInfo.setKbLayout(Locale.UK);
				break;
			default:
				break;
			}
			// Language Settings Tab
			setNewLang();
			// Video Stream Control 
			setVideoStreamSpeed();
			// Display scale
			optionInfo.setImageScale(scaleSlider.getValue());
			
			// The option-changed flag below is raised only after every field has been written,
			// then the window is hidden.
			optionInfo.setAutoResizeWindow(autoResizeCheckBox.isSelected());
		
			// Send signal to let outside know there are some changes in OptionInfo object
			optionInfo.setOptionChanged(true);
			closeOpPanelContainer();
		} else if (cmd.equals("Cancel")) {
			
			// Runs the two inherited helpers and hides the window without any of the OptionInfo
			// writes made by OK.
			BackToCurrentLang();
			resotreVideoStreamSpeed();
			closeOpPanelContainer();
			
		} else if (cmd.equals("other class") && ae.getSource() == stableKbCheckBox){
			// The timeout slider is only usable while Repeat Key timeout is checked
			if(stableKbCheckBox.isSelected() && video.getKMEnabled())
				timeoutSlider.setEnabled(true);
			else
				timeoutSlider.setEnabled(false);	
		
		}
	}

	// WindowListener interface
	public void windowActivated(WindowEvent we) {}

	public void windowClosed(WindowEvent we) {}

	/**
	 * Disposes the window when the user closes it from the title bar, skipping both the OK and the
	 * Cancel paths.
	 */
	public void windowClosing(WindowEvent we) {
		this.dispose();
	}

	public void windowDeactivated(WindowEvent we) {}

	public void windowDeiconified(WindowEvent we) {}

	public void windowIconified(WindowEvent we) {}

	public void windowOpened(WindowEvent we) {}
	
	// ChangeListener interface
	public void stateChanged(ChangeEvent ce) {
		// The local variable hides the field, but this listener is registered only on the tab
		// pane, so both refer to the same object; focus moves to the tab pane on every tab switch.
		JTabbedPane tabbedPane = (JTabbedPane)ce.getSource();
		tabbedPane.requestFocus();
	}

	// KeyListener interface
	public void keyPressed(KeyEvent ke) {}

	public void keyReleased(KeyEvent ke) {}

	/**
	 * Caps each numeric field at two characters: once the text is two long, further typed keys are
	 * consumed unless they replace a selection. With NumberOnlyKeyAdapter also attached, the FPS
	 * and record-length fields hold 0 to 99.
	 */
	public void keyTyped(KeyEvent ke) {
		Object srcObj = ke.getSource();
		JTextField textField = (JTextField)srcObj;
		// Example: with "12" and no selection, 2 - 0 = 2 is over 1, so the key is consumed; with
		// "12" and one character selected, 2 - 1 = 1, so the key goes through and replaces the
		// selection.
		if (textField.getText().length() - (textField.getSelectionEnd() - textField.getSelectionStart()) > 1)
			ke.consume();
	}
}
