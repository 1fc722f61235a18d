/*
 * Builds a tabbed options dialog for a remote video session and moves settings between its widgets
 * and a shared OptionInfo. The constructor lays out the Input, Window and inherited language and
 * stream-control tabs, plus a Display tab when adjustVideo is true. It then calls
 * processOptionInfo to copy the current OptionInfo values into the widgets and reloadText to
 * relabel everything from a resource bundle. On OK, actionPerformed checks the FPS and
 * record-length fields, writes the widget values back into OptionInfo, sends the language and
 * keyboard layout indices to the RemoteVideo, and hides the enclosing container. The quality,
 * compression and mouse-mode widgets exist only with adjustVideo, so the code that later touches
 * them checks the same flag.
 */
package tw.com.obterel.ikvm.ui;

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
import java.util.ResourceBundle;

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
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tw.com.obterel.bean.InfoRepository;
import tw.com.obterel.ikvm.bean.KeyboardMode;
import tw.com.obterel.ikvm.bean.MouseMode;
import tw.com.obterel.ikvm.bean.OptionInfo;
import tw.com.obterel.ikvm.bean.YUVMode;
import tw.com.obterel.ikvm.util.NumberOnlyKeyAdapter;

/**
 * The raw Hashtable used for the timeout slider's tick labels is what the rawtypes and unchecked
 * suppressions cover.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class AST2050OptionFrame extends OptionFrame implements KeyListener, WindowListener, ActionListener, ChangeListener
{
	// The padded preferred size of this pane sets the dialog's size, and closeOpPanelContainer
	// climbs four parents up from it to find what to hide.
	private JTabbedPane tabbedPane;
	// Scratch size used once in the constructor to pad the tab pane's preferred size by 20 pixels
	// each way.
	private Dimension tmp_dim;

	// Video panel
	private JPanel videoPanel;

	//Add FPS control 
	private JPanel fpsControlPanel;
	private JCheckBox fpsControlCheckBox;
	// Two columns wide; keyTyped keeps it to two characters, and OK refuses an empty or zero value
	// before anything is saved.
	private JTextField fpsTextField;
	private JLabel fpsUnitLabel;

	// Record panel
	private JPanel recordPanel;
	// Disabled by processOptionInfo while OptionInfo reports a recording in progress; its state is
	// saved as the auto-stop flag on OK.
	private JCheckBox autoStopCheckBox;
	// Holds the record length in minutes under the same two-character and non-zero rules as the
	// FPS field.
	private JTextField recordLengthTextField;
	private JLabel recordUnitLabel;

	// Image Quality
	private JPanel compressionPanel;
	// Makes the two YUV buttons exclusive; both start unselected, so one is selected only if
	// OptionInfo holds YUV420 or YUV444.
	private ButtonGroup qualityModeButtonGroup;
	private JRadioButton yuv420RadioButton;
	private JRadioButton yuv444RadioButton;

	private JPanel qualityPanel;
	private JLabel qualityLowLabel;
	private JLabel qualityHighLabel;
	// Range 0 to 11; copied from OptionInfo's image quality in processOptionInfo and back on OK.
	private JSlider qualitySlider; 

	// Display scale
	private JPanel scalePanel;
	private JLabel scaleLowLabel;
	private JLabel scaleHighLabel;
	// Range 25 to 100, shown as a display scale and saved unchanged as OptionInfo's image scale.
	private JSlider scaleSlider;

	// Input panel
	private JPanel inputPanel;

	// Toggle mouse / keyboard event
	private JPanel tooglePanel;
	// Both toggle check boxes are enabled only while the video reports keyboard and mouse input
	// enabled.
	private JCheckBox toogleMouseEventCheckBox;
	private JCheckBox toogleKeyboardEventCheckBox;

	// Mouse mode
	private JPanel mouseModePanel;
	// Only one of the three mouse buttons can be selected, and OK maps the selected one to a
	// MouseMode.
	private ButtonGroup mouseModeButtonGroup;
	private JRadioButton absRadioButton;
	private JRadioButton norRadioButton;	
	private JRadioButton smmRadioButton;	
	// A single constraints object reused for the mouse panel; incrementing gridy stacks the check
	// box and the three buttons in rows 0 to 3.
	private GridBagConstraints gridSetting;

	// Keyboard mode
	private JPanel keyboardModePanel;
	private JLabel kbLayoutLabel;
	// Selected means KeyboardMode.STABLE on OK, and its action events decide whether the timeout
	// slider is enabled.
	private JCheckBox stableKbCheckBox;
	private JLabel warningLabel;
	// Repeat-key timeout in milliseconds, 0 to 1000, saved whichever keyboard mode is chosen.
	private JSlider timeoutSlider;
	// Maps the tick values 0, 500 and 1000 to their labels; reloadText rebuilds the labels with a
	// unit from the bundle.
	private Hashtable LabelTable;

	// Button panel
	private JPanel buttonPanel;
	private JButton okButton;
	private JButton cancelButton;

	private SettingPanel settingPane;

	private JPanel windowPanel;
	private JCheckBox autoResizeCheckBox;

	// Asked whether keyboard and mouse input is enabled, and told the chosen language and keyboard
	// layout indices on OK.
	public RemoteVideo video;

	// Constructor
	public AST2050OptionFrame(JFrame parent, InfoRepository infoRepository, OptionInfo optionInfo, boolean adjustVideo, RemoteVideo video)
	{							   
		// The adjustVideo, optionInfo and parent members used below, and the keyboard layout combo
		// box, are not declared here, so they come from OptionFrame.
		super(parent, infoRepository, optionInfo, adjustVideo);
		
		// Must be set before processOptionInfo runs, because that method calls
		// video.getKMEnabled().
		this.video = video;

		// Toggle mouse / keyboard event
		toogleMouseEventCheckBox = new JCheckBox("Enable Mouse Input");
		toogleKeyboardEventCheckBox = new JCheckBox("Enable Keyboard Input");	
		tooglePanel = new JPanel(new GridLayout(2, 1));
		tooglePanel.setBorder(BorderFactory.createTitledBorder(tooglePanel.getBorder(), "Toogle Event", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));
		// Two rows: the mouse settings panel when adjustVideo is true, then the keyboard settings
		// panel.
		inputPanel = new JPanel(new GridLayout(2, 1));

		// Construct the tabbed pane
		tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		// Each tab switch reaches stateChanged, which moves focus to the tab pane.
		tabbedPane.addChangeListener(this);

		//Add FPS control
		fpsControlCheckBox = new JCheckBox("Enable FPS control");
		fpsTextField = new JTextField (2);
		// This frame's keyTyped sees every keystroke in the field, applying the two-character
		// limit.
		fpsTextField.addKeyListener(this);
		fpsTextField.addKeyListener(NumberOnlyKeyAdapter.getInstance());
		fpsTextField.setHorizontalAlignment(SwingConstants.RIGHT);
		fpsUnitLabel = new JLabel("frame per second (FPS)", SwingConstants.LEFT);  

		fpsControlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fpsControlPanel.add(fpsControlCheckBox);
		fpsControlPanel.add(fpsTextField);
		fpsControlPanel.add(fpsUnitLabel);
		fpsControlPanel.setBorder(BorderFactory.createTitledBorder(fpsControlPanel.getBorder(), "Performance", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));
		// End FPS
		
		autoStopCheckBox = new JCheckBox("Enable auto stop after");
		recordLengthTextField = new JTextField(2);
		recordLengthTextField.addKeyListener(this);
		recordLengthTextField.addKeyListener(NumberOnlyKeyAdapter.getInstance());
		recordLengthTextField.setHorizontalAlignment(SwingConstants.RIGHT);
		recordUnitLabel = new JLabel("minute(s)", SwingConstants.LEFT);
		recordPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		recordPanel.add(autoStopCheckBox);
		recordPanel.add(recordLengthTextField);
		recordPanel.add(recordUnitLabel);
		
		recordPanel.setBorder(BorderFactory.createTitledBorder(recordPanel.getBorder(), "Recording Time", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));

		// Construct the display scale panel
		scaleLowLabel = new JLabel("Low", SwingConstants.CENTER);
		scaleHighLabel = new JLabel("High", SwingConstants.CENTER);
		scaleSlider = new JSlider(JSlider.HORIZONTAL, 25, 100, 100);   // Default 100, maximum is 100
		// With major and minor spacing both 25 on a 25 to 100 range, ticks and the painted
		// standard labels fall at 25, 50, 75 and 100.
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
		scalePanel.setBorder(BorderFactory.createTitledBorder(scalePanel.getBorder(), "Display Scale", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));

		// Add components to video panel
		videoPanel = new JPanel(new GridLayout(4, 1));
		videoPanel.add(recordPanel);
		videoPanel.add(scalePanel);

		if (adjustVideo)
		{			
			// Construct the image quality tab
			yuv420RadioButton = new JRadioButton("Normal Mode", false);
			yuv444RadioButton = new JRadioButton("Enhanced Text Mode", false);

			qualityModeButtonGroup = new ButtonGroup();
			qualityModeButtonGroup.add(yuv420RadioButton);
			qualityModeButtonGroup.add(yuv444RadioButton);

			compressionPanel = new JPanel(new GridLayout(2, 1));
			compressionPanel.add(yuv420RadioButton);
			compressionPanel.add(yuv444RadioButton);	
			compressionPanel.setBorder(BorderFactory.createTitledBorder(compressionPanel.getBorder(), "Compression", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));

			qualityLowLabel = new JLabel("Low", SwingConstants.CENTER);
			qualityHighLabel = new JLabel("High", SwingConstants.CENTER);
			// Starts at 0 until processOptionInfo loads the saved quality.
			qualitySlider = new JSlider(JSlider.HORIZONTAL, 0, 11, 0);
			qualityPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			qualityPanel.add(qualityLowLabel);
			qualityPanel.add(qualitySlider);
			qualityPanel.add(qualityHighLabel);
			qualityPanel.setBorder(BorderFactory.createTitledBorder(qualityPanel.getBorder(), "Image Quality", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));

			videoPanel.add(compressionPanel);
			videoPanel.add(qualityPanel);
			tabbedPane.addTab("Display", videoPanel);

			// Construct the input tab
			// Mouse mode
			absRadioButton = new JRadioButton("Absolute Mouse", false);
			norRadioButton = new JRadioButton("Relative Mouse", false);
			
			// Single mouse mode
			smmRadioButton = new JRadioButton("Single Mouse", false);

			gridSetting = new GridBagConstraints();
			mouseModeButtonGroup = new ButtonGroup();
			mouseModeButtonGroup.add(absRadioButton);
			mouseModeButtonGroup.add(norRadioButton);
			mouseModeButtonGroup.add(smmRadioButton);
			mouseModePanel = new JPanel(new GridBagLayout());			
			gridSetting.fill=GridBagConstraints.HORIZONTAL;
			gridSetting.gridx=0;
			gridSetting.gridy=0;
			mouseModePanel.add(toogleMouseEventCheckBox,gridSetting);
			gridSetting.gridy++;
			mouseModePanel.add(absRadioButton,gridSetting);
			gridSetting.gridy++;
			mouseModePanel.add(norRadioButton,gridSetting);
			gridSetting.gridy++;
			mouseModePanel.add(smmRadioButton,gridSetting);
			mouseModePanel.setBorder(BorderFactory.createTitledBorder(mouseModePanel.getBorder(), "Mouse Settings", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));	
			inputPanel.add(mouseModePanel);

		}

		// Its action events reach actionPerformed through the "other class" path, which turns the
		// timeout slider on or off.
		stableKbCheckBox = new JCheckBox("Repeat Key timeout");
		stableKbCheckBox.addActionListener(this);

		//Add Key Board Layout
		keyboardModePanel = new JPanel(new GridBagLayout());

		timeoutSlider = new JSlider(JSlider.HORIZONTAL, 0, 1000, 0);
		timeoutSlider.setMajorTickSpacing(500);
		timeoutSlider.setMinorTickSpacing(100);
		timeoutSlider.setPaintTicks(true);
		LabelTable = new Hashtable();
		LabelTable.put( new Integer( 0 ), new JLabel( "0ms" ) );
		LabelTable.put( new Integer( 500 ), new JLabel( "500ms" ) );
		LabelTable.put( new Integer( 1000 ), new JLabel( "1000ms" ) );
		// The custom table replaces standard labels, so only 0, 500 and 1000 carry text even
		// though minor ticks fall every 100.
		timeoutSlider.setLabelTable( LabelTable );
		timeoutSlider.setPaintLabels(true);
		// Snapping uses the minor ticks too, so a released knob settles on a multiple of 100, for
		// example 340 becomes 300.
		timeoutSlider.setSnapToTicks(true);
		timeoutSlider.setPreferredSize(new Dimension(150, 20));

		// This object is reused for every cell, so any field set for one add carries into the next
		// unless overwritten; the first add still has RELATIVE gridx and gridy and lands in the
		// first cell.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets.top = 3;
		constraints.insets.bottom = 3;
		constraints.insets.left = 3;
		constraints.insets.right = 3;
		constraints.anchor = GridBagConstraints.LINE_END;
		
		keyboardModePanel.add(toogleKeyboardEventCheckBox, constraints);

		//Add Key Board Layout
		kbLayoutLabel = new JLabel("Keyboard layout");

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.anchor = GridBagConstraints.LINE_END;
		keyboardModePanel.add(kbLayoutLabel,constraints);

		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.anchor = GridBagConstraints.LINE_START;
		keyboardModePanel.add(kbLayoutComboBox, constraints);
		//end Key Board Layout

		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.anchor = GridBagConstraints.LINE_END;
		keyboardModePanel.add(stableKbCheckBox, constraints);

		// gridy stays 2 from the previous add, so the slider sits beside the repeat-key check box;
		// fill BOTH and weighty 1.0 give it the extra height.
		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.LINE_START;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 1.0;
		keyboardModePanel.add(timeoutSlider, constraints);

		keyboardModePanel.setBorder(BorderFactory.createTitledBorder(keyboardModePanel.getBorder(), "Keyboard Settings", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));	
		// GridLayout ignores the "Center" constraint, so the keyboard panel simply fills the next
		// row, which is the first row when adjustVideo is false.
		inputPanel.add("Center", keyboardModePanel);
		tabbedPane.addTab("Input", inputPanel);

		// Construct the button panel
		okButton = new JButton("OK");
		cancelButton = new JButton("Cancel");
		// actionPerformed matches buttons by these component names, not by their visible text,
		// which reloadText and changeUILanguage replace.
		okButton.setName("OK");  
		cancelButton.setName("Cancel");  
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		settingPane = new SettingPanel(parent, this, optionInfo);

		windowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
		autoResizeCheckBox = new JCheckBox("Auto-resize window");
		windowPanel.add(autoResizeCheckBox);

		// Add the tabs
		tabbedPane.addTab("Language Settings", languageTabPanel);
		tabbedPane.addTab("Window", windowPanel);
		tabbedPane.addTab("Video Stream Control", videoStreamCtrlTabPanel);

		// Runs before the enable block below, so that block has the final say on which input
		// controls can be used.
		processOptionInfo();
		
		// Add the tabbed pane and the OK and Cancel buttons
		this.add("North", tabbedPane);
		this.add("South", buttonPanel);


		// Padding happens before pack, so the frame is sized around the larger pane; a 400 by 300
		// pane becomes 420 by 320.
		tmp_dim = tabbedPane.getPreferredSize();
		tmp_dim.setSize(tmp_dim.getWidth()+20,tmp_dim.getHeight()+20);
		tabbedPane.setPreferredSize(tmp_dim);

		pack();
		// A null argument centres the dialog on the screen.
		setLocationRelativeTo(null);
		addWindowListener(this);
		setAlwaysOnTop(true);
		setResizable(false);

		// This runs after processOptionInfo, and keeps the timeout slider usable only while
		// Repeat Key timeout is checked, as processOptionInfo does. The mouse radio buttons
		// exist only when adjustVideo is true.
		if(video.getKMEnabled() )
		{
			if (adjustVideo)
			{
				absRadioButton.setEnabled(true); //MouseSettins	
				norRadioButton.setEnabled(true);
				smmRadioButton.setEnabled(true);
			}
			toogleMouseEventCheckBox.setEnabled(true);
			toogleKeyboardEventCheckBox.setEnabled(true);
			stableKbCheckBox.setEnabled(true);
			timeoutSlider.setEnabled(stableKbCheckBox.isSelected());


			kbLayoutComboBox.setEnabled(true);

		}
		else
		{
			if (adjustVideo)
			{
				absRadioButton.setEnabled(false); //MouseSettins
				norRadioButton.setEnabled(false);
				smmRadioButton.setEnabled(false);
			}
			toogleMouseEventCheckBox.setEnabled(false);
			toogleKeyboardEventCheckBox.setEnabled(false);
			stableKbCheckBox.setEnabled(false);
			timeoutSlider.setEnabled(false);

			kbLayoutComboBox.setEnabled(false);
		}

		// Runs last, so the bundle texts overwrite the English strings set above, and it packs
		// again for their widths.
		reloadText();

	}
	
	// Reads fixed indices from UIString, the highest being 112, so the array needs at least 113
	// entries. Creating a titled border from null with 0, 0 gives the default border,
	// justification and position and replaces the constructor's border.
	public void changeUILanguage(String []UIString){
		scalePanel.setBorder(BorderFactory.createTitledBorder(null, UIString[67], 0, 0));  	
		if (adjustVideo)
			mouseModePanel.setBorder(BorderFactory.createTitledBorder(null, UIString[55] , 0, 0));  	
		keyboardModePanel.setBorder(BorderFactory.createTitledBorder(null, UIString[59], 0, 0));
		if (adjustVideo)
			qualityPanel.setBorder(BorderFactory.createTitledBorder(null, UIString[26], 0, 0));
		langSelectionPanel.setBorder(BorderFactory.createTitledBorder(null, UIString[40], 0, 0)); 
		fpsControlPanel.setBorder(BorderFactory.createTitledBorder(null, UIString[62], 0, 0));
		recordPanel.setBorder(BorderFactory.createTitledBorder(null,UIString[65], 0, 0));  


		scaleLowLabel.setText(UIString[27]);
		scaleHighLabel.setText(UIString[28]);
		stableKbCheckBox.setText(UIString[24]);
		okButton.setText(UIString[42]);
		cancelButton.setText(UIString[49]); 
		// Titles are set by each tab's panel; the Display tab exists only when adjustVideo is true.
		if (adjustVideo)
			tabbedPane.setTitleAt(tabbedPane.indexOfComponent(videoPanel), UIString[61]);
		// The Window tab keeps a literal title rather than a value from UIString.
		tabbedPane.setTitleAt(tabbedPane.indexOfComponent(inputPanel), UIString[19]);
		tabbedPane.setTitleAt(tabbedPane.indexOfComponent(languageTabPanel), UIString[40]);
		tabbedPane.setTitleAt(tabbedPane.indexOfComponent(windowPanel), "Window");
		// After relabelling, the language tab is brought to the front.
		tabbedPane.setSelectedComponent(languageTabPanel);
		langLabel.setText(UIString[40]);
		recordUnitLabel.setText(UIString[48]);
		if (adjustVideo) {
			absRadioButton.setText(UIString[56]);
			norRadioButton.setText(UIString[57]);
		}
		toogleMouseEventCheckBox.setText(UIString[58]);
		toogleKeyboardEventCheckBox.setText(UIString[60]);
		fpsControlCheckBox.setText(UIString[63]);
		fpsUnitLabel.setText(UIString[64]);
		autoStopCheckBox.setText(UIString[66]);
		autoResizeCheckBox.setText(UIString[112]);
		
		if (adjustVideo) {
			yuv420RadioButton.setText(UIString[92]);
			yuv444RadioButton.setText(UIString[93]);
		}
		
		setTitle(UIString[45]);
		// Repacks because new texts can change the preferred widths.
		pack();

	}

	// Copies OptionInfo into the widgets. The constructor calls it before pack, so the initial
	// layout reflects the saved values.
	public void processOptionInfo()
	{		
		// Initialize dialog from OptionInfo
		//Add FPS control
		fpsControlCheckBox.setSelected(optionInfo.isFpsControl());
		fpsTextField.setText(Integer.toString(optionInfo.getFps()));
		//End FPS
		autoStopCheckBox.setEnabled(!optionInfo.isRecording());
		recordLengthTextField.setEnabled(!optionInfo.isRecording());
		autoStopCheckBox.setSelected(optionInfo.isRecAutoStop());
		recordLengthTextField.setText(Integer.toString(optionInfo.getRecLength()));

		// Toggle input event
		toogleKeyboardEventCheckBox.setSelected(optionInfo.isToogleKeyboard());  				
		toogleMouseEventCheckBox.setSelected(optionInfo.isToogleMouse()); 

		// Both branches load the same timeout value; only the check box and the slider's enabled
		// state differ, and that state is touched only while input is enabled.
		if (optionInfo.getKeyboardMode() == KeyboardMode.STABLE)
		{
			stableKbCheckBox.setSelected(true);
			timeoutSlider.setValue(optionInfo.getRepeatKeyTimeout());

			if (video.getKMEnabled())
				timeoutSlider.setEnabled(true);
		}
		else
		{
			stableKbCheckBox.setSelected(false);
			timeoutSlider.setValue(optionInfo.getRepeatKeyTimeout());

			if (video.getKMEnabled())
				timeoutSlider.setEnabled(false);
		}

		scaleSlider.setValue(optionInfo.getImageScale());

		if (adjustVideo)
		{
			qualitySlider.setValue(optionInfo.getImageQuality());

			// Process YUV Mode
			switch (optionInfo.getYuvMode())
			{
			case YUV420:
				yuv420RadioButton.setSelected(true);
				break;
			case YUV444:
				yuv444RadioButton.setSelected(true);
				break;
			default:

			}

			// Likewise, an unlisted mouse mode leaves all three radio buttons unselected.
			switch (optionInfo.getMouseMode())
			{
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

			}
		}
		autoResizeCheckBox.setSelected(optionInfo.isAutoResizeWindow());

	}

	@Override
	public JTabbedPane getTabbedPane() {		
		return tabbedPane;
	}

	@Override
	public JPanel getButtonPane() {		
		return buttonPanel;
	}
	
	@Override
	public SettingPanel getSettingPane() {
		return settingPane;
	}
	
	// Hides, without disposing, the container four levels above the tab pane. If the pane sits
	// directly in a Swing frame's content pane, that chain runs through the content pane, layered
	// pane and root pane to the frame itself.
	private void closeOpPanelContainer(){
    	tabbedPane.getParent().getParent().getParent().getParent().setVisible(false);
    }
	
	@Override
	public void reloadText(){
		// Load the default panel label titles
		String RESOURCE_BUNDLE_NAME = "tw.com.obterel.ikvm.impl.huawei.bundle.OptionFrameStrings";
		// Loads the bundle for the default locale; any missing key throws MissingResourceException
		// and stops the relabelling at that point.
		ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);	
		
		this.setTitle(bundle.getString("title"));
		//Tab
		if (adjustVideo)
			tabbedPane.setTitleAt(tabbedPane.indexOfComponent(videoPanel), bundle.getString("tab.display"));
		tabbedPane.setTitleAt(tabbedPane.indexOfComponent(inputPanel), bundle.getString("tab.input"));
		tabbedPane.setTitleAt(tabbedPane.indexOfComponent(videoStreamCtrlTabPanel), bundle.getString("tab.Video"));
				
		//Panel Label
		((TitledBorder) recordPanel.getBorder()).setTitle(bundle.getString("panel.recTime"));
		((TitledBorder) scalePanel.getBorder()).setTitle(bundle.getString("panel.displayScale"));
		((TitledBorder) recordPanel.getBorder()).setTitle(bundle.getString("panel.recTime"));
		((TitledBorder) recordPanel.getBorder()).setTitle(bundle.getString("panel.recTime"));
		if (adjustVideo) {
			((TitledBorder) compressionPanel.getBorder()).setTitle(bundle.getString("panel.compression"));
			((TitledBorder) qualityPanel.getBorder()).setTitle(bundle.getString("panel.imageQuality"));
		}

		
		//CheckBox & RadioButton
		autoStopCheckBox.setText(bundle.getString("checkBox.autoStop.prefix"));		
		recordUnitLabel.setText(bundle.getString("checkBox.autoStop.suffix"));
		
		if (adjustVideo) {
			qualityLowLabel.setText(bundle.getString("slider.imageQuality.low"));
			qualityHighLabel.setText(bundle.getString("slider.imageQuality.high"));
			yuv420RadioButton.setText(bundle.getString("radioButton.normalMode"));
			yuv444RadioButton.setText(bundle.getString("radioButton.enhancedTextMode"));
		}
		scaleLowLabel.setText(bundle.getString("slider.displayScale.low"));
		scaleHighLabel.setText(bundle.getString("slider.displayScale.high"));	
		if (adjustVideo)
			((TitledBorder)mouseModePanel.getBorder()).setTitle(bundle.getString("panel.mouseSettings"));
		toogleMouseEventCheckBox.setText(bundle.getString("checkBox.enableMouseInput"));	
		((TitledBorder) keyboardModePanel.getBorder()).setTitle(bundle.getString("panel.keyboardSettings"));
		toogleKeyboardEventCheckBox.setText(bundle.getString("checkBox.enableKeyboardInput"));
		stableKbCheckBox.setText(bundle.getString("checkBox.enableRepeatKey"));
		((TitledBorder) videoStreamCtrlTabPanel.getBorder()).setTitle(bundle.getString("panel.flowControl"));
		enableLanFlowCtrl.setText(bundle.getString("checkBox.enableFlowControl"));
		lanSpeedLabel.setText(bundle.getString("comboBox.speed"));
		okButton.setText(bundle.getString("button.ok"));
		cancelButton.setText(bundle.getString("button.cancel"));

		//slider ticks lable 
		String unit = bundle.getString("slider.unit");
		// Integer keys equal to the old ones replace the earlier labels instead of adding entries,
		// and setting the table again makes the slider use them.
		LabelTable.put( new Integer( 0 ), new JLabel( "0" + unit) );
		LabelTable.put( new Integer( 500 ), new JLabel( "500" + unit) );
		LabelTable.put( new Integer( 1000 ), new JLabel( "1000" + unit) );
		timeoutSlider.setLabelTable( LabelTable );	
		
		//The width of Option frame will be changed by components's label, so pacck() is necessary
		this.pack(); 
	}
	 
	
	// Implementation for ActionListener interfaces
	public void actionPerformed(ActionEvent ae)
	{
		// Only a source of the same class as okButton, JButton, yields a component name; any other
		// source, such as the repeat-key check box, keeps the "other class" sentinel.
		String cmd = "other class";
		if ( ae.getSource().getClass() == okButton.getClass() )  
			cmd = ((JButton)ae.getSource()).getName();
		if (cmd.equals("OK"))
		{
			// A zero or empty FPS leaves the dialog open with no option written. This check runs
			// before any setter, so a rejected OK changes nothing.
			if ( fpsTextField.getText().isEmpty() || Integer.parseInt(fpsTextField.getText()) == 0)
			{
				JOptionPane.showMessageDialog(parent, "FPS can NOT be zero", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if ( recordLengthTextField.getText().isEmpty() || Integer.parseInt(recordLengthTextField.getText()) == 0)
			{
				JOptionPane.showMessageDialog(parent, "Record buffer length can not be zero", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// All settings below are written only after both field checks pass.
			optionInfo.setFpsControl(fpsControlCheckBox.isSelected());
			optionInfo.setFps(Integer.parseInt(fpsTextField.getText()));
			optionInfo.setRecAutoStop(autoStopCheckBox.isSelected());
			optionInfo.setRecLength(Integer.parseInt(recordLengthTextField.getText()));
			// Toggle keyboard / mouse event
			optionInfo.setToogleKeyboard(toogleKeyboardEventCheckBox.isSelected());
			optionInfo.setToogleMouse(toogleMouseEventCheckBox.isSelected());
			if (stableKbCheckBox.isSelected())
				optionInfo.setKeyboardMode(KeyboardMode.STABLE);
			else
				optionInfo.setKeyboardMode(KeyboardMode.NORMAL);
			// The timeout is saved even in NORMAL mode, so it survives turning repeat-key off and
			// on again.
			optionInfo.setRepeatKeyTimeout(timeoutSlider.getValue());

			if (adjustVideo)
			{
				// Image Quality tab states.
				int newImageQuality = qualitySlider.getValue();
				int oldImageQuality = optionInfo.getImageQuality();
				
				optionInfo.setImageQuality(qualitySlider.getValue());
				
				// Compression tab states.
				YUVMode newYuvMode = null;
				YUVMode oldYuvMode = optionInfo.getYuvMode(); 
				if (yuv420RadioButton.isSelected())
				{
					newYuvMode = YUVMode.YUV420;
					optionInfo.setYuvMode(YUVMode.YUV420);
				}
				else if (yuv444RadioButton.isSelected())
				{
					newYuvMode = YUVMode.YUV444;
					optionInfo.setYuvMode(YUVMode.YUV444);
				}
				

				// The image-option flag is only ever set here, never cleared; for example old
				// quality 5 and new 7 sets it, and so does equal quality with the YUV mode changed
				// from YUV420 to YUV444.
				if ( newImageQuality != oldImageQuality )
					optionInfo.setImageOptionChanged(true);
				else if( !newYuvMode.equals(oldYuvMode) ) 
					optionInfo.setImageOptionChanged(true);
				
				// Mouse mode
				if (norRadioButton.isSelected())
					optionInfo.setMouseMode(MouseMode.NORMAL);
				else if (absRadioButton.isSelected())
					optionInfo.setMouseMode(MouseMode.ABSOLUTE);
				else if(smmRadioButton.isSelected())
					optionInfo.setMouseMode(MouseMode.SINGLE);
			}

			// Keyboard layout
			kbLayoutSelect=kbLayoutComboBox.getSelectedIndex();
			// The chosen index is also stored in org_kb_lang_idx and sent to the video together
			// with the current language index.
			org_kb_lang_idx=kbLayoutSelect;
			video.sendScreenUILang(this.org_lang_type_idx, kbLayoutSelect);

			// Indices 0, 1, 5, 6 and 7 map to ENGLISH, 2 to JAPAN, 3 to GERMANY, 4 to FRENCH and 8
			// to UK; any other index, including -1 when nothing is selected, leaves the saved
			// layout unchanged.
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
			
			setNewLang();					
			
			setVideoStreamSpeed();

			optionInfo.setImageScale(scaleSlider.getValue());
			optionInfo.setAutoResizeWindow(autoResizeCheckBox.isSelected());
			// Set on every accepted OK, whether or not any value actually changed.
			optionInfo.setOptionChanged(true);
			
			    closeOpPanelContainer();
		}
		else if (cmd.equals("Cancel"))
		{	
			// Restore language and stream speed when the user cancels
			BackToCurrentLang();
			resotreVideoStreamSpeed();
			
			closeOpPanelContainer();
		}
		// Only non-button sources get here; the slider is enabled only while the repeat-key box is
		// checked and input is enabled.
		if (cmd.equals("other class"))
			if(ae.getSource() == stableKbCheckBox)
			{
				if (stableKbCheckBox.isSelected() && video.getKMEnabled())
					timeoutSlider.setEnabled(true);
				else
					timeoutSlider.setEnabled(false);
			}
	}

	// Implementation for WindowListener interfaces
	public void windowActivated(WindowEvent we) {  }  
	public void windowClosed(WindowEvent we) {  }
	// Closing the window disposes this frame, whereas OK and Cancel only hide an ancestor, and
	// closing does not run the Cancel restore steps.
	public void windowClosing(WindowEvent we)
	{
		this.dispose();  
	}
	public void windowDeactivated(WindowEvent we) {  }  
	public void windowDeiconified(WindowEvent we) {  }
	public void windowIconified(WindowEvent we) {  }
	public void windowOpened(WindowEvent we) {  } 


	// Request focus when the selected tab changes
	public void stateChanged( ChangeEvent ce )
	{
		// This local shadows the field, and since only the field's pane registers this listener,
		// both refer to the same object.
		JTabbedPane tabbedPane = (JTabbedPane)ce.getSource();	
		tabbedPane.requestFocus();
	}

	// Limit input length of the text fields
	public void keyPressed(KeyEvent ke){}
	public void keyReleased(KeyEvent ke)
	{
	}
	public void keyTyped(KeyEvent ke)
	{
		Object srcObj = ke.getSource();
		// The cast holds because this frame is registered as a key listener only on the FPS and
		// record-length fields.
		JTextField textField = (JTextField)srcObj;
		
		// Keeps each numeric field to at most two typed characters. With "30" already entered and
		// nothing selected, a third keystroke is consumed, so FPS and record length stay within
		// 0..99 when typed; a keystroke that replaces a selection is let through.
		if (textField.getText().length() - (textField.getSelectionEnd() - textField.getSelectionStart()) > 1)
			ke.consume();
	}
	
}
