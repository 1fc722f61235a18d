/*
 * Shows a window for rebinding the key combination of each remote-console action. The left list
 * holds action names and the right list holds each action's current combination, derived from the
 * HotKey array passed in. The user picks an action and presses Start, which enables the monitor
 * field so keyPressed can record the next combination in keyCode and modifier. Stop ends the
 * capture and enables Assign. Assign writes the captured pair into the selected HotKey, refreshes
 * its label and saves every binding to Preferences. Default resets all bindings from the KVMParam
 * tables and saves them.
 */
package tw.com.obterel.ikvm.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import tw.com.obterel.bean.InfoRepository;
import tw.com.obterel.ikvm.KVMParam;
import tw.com.obterel.ikvm.bean.HotKey;
import tw.com.obterel.ikvm.bean.OptionInfo;

public class HotKeyFrame extends JFrame
	implements WindowListener, KeyListener, ActionListener,
	MouseListener, ListSelectionListener
{
    private JFrame parent;
    private InfoRepository infoRepository;
    private OptionInfo optionInfo;

    public JPanel settingPanel;
    private JPanel actionPanel;
    private JList actionList;
    /**
     * Labels shown in the hotkey list, one per action index; initHotKeyString overwrites these
     * starting values for each entry of hotkeys.
     */
    private String[] hotKeyString = new String[] { "F1", "F2", "F3",
	    "F5", "F6", "F7", "F8" };
    /**
     * Fixed labels that the Default button copies in, index for index, next to the default key
     * codes and modifiers from KVMParam.
     */
    private String[] DefhotKeyString = new String[] { "F1",
	    "F2", "F3", "F5", "F6", "F7", "F8" };
    private String[] BID001_hotKeyString = new String[] { "Ctrl + 1", "Ctrl + 2", "Ctrl + 3",
            "Ctrl + 4", "Ctrl + 5", "Ctrl + 6", "Ctrl + 7" };
    private JPanel hotKeyPanel;
    private JList hotKeyList;

    public JPanel monitorPanel;
    private JTextField monitorTextField;

    public JPanel buttonPanel;
    private JButton startButton;
    private JButton stopButton;
    private JButton assignButton;
    private JButton closeButton;
    private JButton defaultButton;

    /**
     * Held by reference: Assign, Default and updateApplyAllHotKeyStrings change these HotKey
     * objects or array slots in place, so the caller's array sees every change.
     */
    private HotKey[] hotkeys;
    /**
     * Last key combination captured by keyPressed; Start sets both to -1 to mean nothing has been
     * captured yet.
     */
    private int keyCode;
    private int modifier;

    // Constructor
    public HotKeyFrame(JFrame parent, InfoRepository infoRepository,
	    OptionInfo optionInfo, HotKey[] hotkeys)
    {
	this.parent = parent;
	this.infoRepository = infoRepository;
	this.optionInfo = optionInfo;
	this.hotkeys = hotkeys;

	// Create panel for action list
	actionList = new JList( KVMParam.HOT_KEY_STRING );
	actionList.addListSelectionListener(this);
	actionList.addMouseListener(this);
	actionPanel = new JPanel();
	actionPanel.setBorder(BorderFactory.createTitledBorder(null,
		"Actions", TitledBorder.DEFAULT_JUSTIFICATION,
		TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
		new Color(51, 51, 51)));
	actionPanel.add(actionList);

	// Create panel for hot key list
	initHotKeyString();
	hotKeyList = new JList(hotKeyString);
	// The hotkey list is display-only; its selection follows the action list through
	// mouseReleased.
	hotKeyList.setEnabled(false);
	hotKeyPanel = new JPanel();
	hotKeyPanel.setBorder(BorderFactory.createTitledBorder(null,
		"Hotkeys", TitledBorder.DEFAULT_JUSTIFICATION,
		TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
		new Color(51, 51, 51)));
	hotKeyPanel.add(hotKeyList);

	// Create panel for setting
	settingPanel = new JPanel(new BorderLayout());
	settingPanel.setBorder(BorderFactory.createTitledBorder(null,
		"Hotkey Settings", TitledBorder.DEFAULT_JUSTIFICATION,
		TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
		new Color(51, 51, 51)));
	settingPanel.add("West", actionPanel);
	settingPanel.add("Center", hotKeyPanel);

	// Create panel for monitor
	monitorTextField = new JTextField(30);
	monitorTextField.addKeyListener(this);
	// The monitor field has the key listener but stays disabled until Start enables it for a
	// capture.
	monitorTextField.setEnabled(false);
	monitorPanel = new JPanel();
	monitorPanel.setBorder(BorderFactory.createTitledBorder(null,
		"Keyboard Monitor", TitledBorder.DEFAULT_JUSTIFICATION,
		TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
		new Color(51, 51, 51)));
	monitorPanel.add(monitorTextField);

	// Create buttons
	startButton = new JButton("Start");
	stopButton = new JButton("Stop");
	assignButton = new JButton("Assign");
	closeButton = new JButton("Close");
	defaultButton = new JButton("Default");
	// actionPerformed identifies buttons by these names rather than their text, so relabelling in
	// changeUILanguage does not affect dispatch.
	startButton.setName("Start");
	stopButton.setName("Stop");
	assignButton.setName("Assign");
	closeButton.setName("Close");
	defaultButton.setName("Default");
	startButton.addActionListener(this);
	stopButton.addActionListener(this);
	assignButton.addActionListener(this);
	closeButton.addActionListener(this);
	defaultButton.addActionListener(this);
	// Before any capture only Start, Close and Default can be pressed; Stop and Assign are enabled
	// by the capture steps.
	stopButton.setEnabled(false);
	assignButton.setEnabled(false);
	buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
	buttonPanel.add(startButton);
	buttonPanel.add(stopButton);
	buttonPanel.add(assignButton);
	buttonPanel.add(closeButton);
	buttonPanel.add(defaultButton);    

	// Layout this frame
	add("North", settingPanel);
	add("Center", monitorPanel);
	add("South", buttonPanel);
	pack();
	setTitle("Hotkey Settings");
	// Passing null centres the window on the screen.
	setLocationRelativeTo(null);
        setAlwaysOnTop(true);
        setResizable(false);
    }

    /**
     * Relabels borders, buttons and title from fixed positions in UIString, so the array needs at
     * least 100 entries because index 99 is read.
     */
    public void changeUILanguage(String[] UIString) {
	actionPanel.setBorder(BorderFactory.createTitledBorder(null,
		UIString[12] /* "Actions" */, TitledBorder.DEFAULT_JUSTIFICATION,
		TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
		new Color(51, 51, 51)));

	hotKeyPanel.setBorder(BorderFactory.createTitledBorder(null,
		UIString[13] /* "Hotkeys" */, TitledBorder.DEFAULT_JUSTIFICATION,
		TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
		new Color(51, 51, 51)));
	settingPanel.setBorder(BorderFactory.createTitledBorder(null,
		UIString[11] /* "Hotkey Settings" */, TitledBorder.DEFAULT_JUSTIFICATION,
		TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
		new Color(51, 51, 51)));

	monitorPanel.setBorder(BorderFactory.createTitledBorder(null,
		UIString[14] /* "Keyboard Monitor" */, TitledBorder.DEFAULT_JUSTIFICATION,
		TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
		new Color(51, 51, 51)));

	startButton.setText(UIString[15]/* "Start" */);
	stopButton.setText(UIString[16]/* "Stop" */);
	assignButton.setText(UIString[17] /* "Assign" */);
	closeButton.setText(UIString[18] /* "Close" */);

        // These seven labels replace the action names in order; the list is rebuilt rather than
        // updated, so the listeners must be attached again and any earlier selection is lost.
        String[] originActionString = new String[]{UIString[74],UIString[75],UIString[76],UIString[99],UIString[78],UIString[79],UIString[80]};
        actionList = new JList( originActionString);
        actionList.addListSelectionListener(this);
	actionList.addMouseListener(this);
	// Index 0 is the panel's only child, the previous action list, which has to go before the new
	// one is added.
	actionPanel.remove(0);
	actionPanel.add(actionList);

	this.setTitle(UIString[11] /* "Hotkey Settings" */);
    }

    // Private methods
    private void initHotKeyString() {
	// Builds "modifiers + key" text per action; for example, a Ctrl mask with VK_F5 gives "Ctrl +
	// F5", and a zero modifier gives just "F5".
	for (int i=0; i<hotkeys.length; i++) {
	    int keyCode = hotkeys[i].getKeyCode();
	    int modifier = hotkeys[i].getModifier();
	    hotKeyString[i] = (modifier==0)? "" : KeyEvent.getKeyModifiersText(modifier)+" + ";
	    hotKeyString[i] += KeyEvent.getKeyText(keyCode);
	}
    }

    private void saveHotKey() {

	// Save hot key settings
	Preferences prefs = Preferences.userNodeForPackage(this.getClass());
	for (int i=0; i<hotkeys.length; i++) {
	    String prefix = KVMParam.HOT_KEY_STRING[i];
	    int keyCode = hotkeys[i].getKeyCode();
	    int modifier = hotkeys[i].getModifier();
	    prefs.putInt(prefix+"_KeyCode", keyCode);
	    prefs.putInt(prefix+"_Modifier", modifier);
	}
	// flush forces the values to the backing store; if it fails, the user sees an error dialog and
	// the in-memory hotkeys still hold the new values.
	try {
	    prefs.flush();
	} catch (BackingStoreException bse) {
	    JOptionPane.showMessageDialog(parent,
		    "Could not save hotkey settings",
		    "Error", JOptionPane.ERROR_MESSAGE);
	    bse.printStackTrace();
	}
    }

    private void closeHotKeyPanelContainer() {
	// Hides the component four parents above settingPanel rather than this frame, so the result
	// depends on how deeply settingPanel is nested where it is placed.
	settingPanel.getParent().getParent().getParent().getParent().setVisible(false);
    }

    // ActionListener
    public void actionPerformed(ActionEvent ae) {
	// Only the five buttons register this listener, so the source is a JButton carrying one of the
	// names set in the constructor.
	String name = ((JButton)ae.getSource()).getName();

	// Process button events
	if (name.equals("Start")) {
	    // -1 is the nothing-captured marker that Assign checks.
	    keyCode = -1;
	    modifier = -1;
	    startButton.setEnabled(false);
	    stopButton.setEnabled(true);
	    assignButton.setEnabled(false);
	    monitorTextField.setText("");
	    monitorTextField.setEnabled(true);
	    // Focus moves to the monitor field so the next key press reaches keyPressed.
	    monitorTextField.requestFocus();
	}
	else if (name.equals("Stop")) {
	    startButton.setEnabled(true);
	    stopButton.setEnabled(false);
	    // Assign becomes available only after a capture has been stopped.
	    assignButton.setEnabled(true);
	    monitorTextField.setEnabled(false);
	}
	else if (name.equals("Assign")) {
	    assignButton.setEnabled(false);
	    monitorTextField.setText("");
	    int idx = actionList.getSelectedIndex();
	    // Modifier stays -1 when no key was pressed, and an unselected action gives idx -1; then
	    // nothing is changed or saved.
	    if (modifier!=-1 && idx!=-1) { // valid modifier if > -1
		updateHotKeyString(idx);
		hotKeyList.setListData(hotKeyString);
		saveHotKey();
	    }
	}
	else if (name.equals("Close")) {
	    closeHotKeyPanelContainer();
	}
	else if (name.equals("Default")) {
	    // Replaces each HotKey with a new one from the default tables and takes the fixed default
	    // labels instead of deriving them from the codes.
	    for (int i=0; i < hotkeys.length; i++) {
		int keyCode = KVMParam.DEFAULT_HOST_KEY_KEY_CODE[i];
		int modifier = KVMParam.DEFAULT_HOST_KEY_MODIFIER[i];
		hotkeys[i] = new HotKey(keyCode, modifier);
		hotKeyString[i] = DefhotKeyString[i];
	    }
	    hotKeyList.setListData(hotKeyString);
	    saveHotKey();
	}
    }

    /**
     * Copies the captured keyCode and modifier into hotkeys[idx] and rebuilds its label; callers
     * refresh hotKeyList themselves. For Ctrl, Alt and Delete only modifier text is shown:
     * Ctrl+Alt+Delete (VK_DELETE with Ctrl and Alt masks) becomes "Ctrl+Alt", and a lone Ctrl
     * press becomes "Ctrl".
     */
    public void updateHotKeyString(int idx) {
        hotkeys[idx].setKeyCode(keyCode);
        hotkeys[idx].setModifier(modifier);
 
        switch(keyCode) {
	    case KeyEvent.VK_CONTROL :
	    case KeyEvent.VK_ALT :
	    case KeyEvent.VK_DELETE :
		hotKeyString[idx] = KeyEvent.getKeyModifiersText(modifier);
		break;
	    default:
                hotKeyString[idx] = (modifier==0)? "" : KeyEvent.getKeyModifiersText(modifier)+" + ";
                hotKeyString[idx] += KeyEvent.getKeyText(keyCode);
		break;
	}
    }

    /**
     * Reloads every label from optionInfo's hotkeys through updateHotKeyString, which also copies
     * those values into this frame's hotkeys and leaves keyCode and modifier holding the last
     * entry's values.
     */
    public void updateApplyAllHotKeyStrings() {
	for (int i=0; i<hotkeys.length; i++) {
	    keyCode = optionInfo.getHotKeys()[i].getKeyCode();
	    modifier = optionInfo.getHotKeys()[i].getModifier();
	    updateHotKeyString(i);	    
	}
	hotKeyList.setListData(hotKeyString);    
    }

    // WindowListener
    public void windowActivated(WindowEvent we) {}

    public void windowClosed(WindowEvent we) {}

    public void windowClosing(WindowEvent we) {
	this.dispose();
    }

    public void windowDeactivated(WindowEvent we) {}

    public void windowDeiconified(WindowEvent we) {}

    public void windowIconified(WindowEvent we) {}

    public void windowOpened(WindowEvent we) {}

    // KeyListener
    public void keyPressed(KeyEvent ke) {
	// Each press overwrites the captured pair, so the last key pressed before Stop is the one
	// Assign uses; getModifiers returns the mask form that getKeyModifiersText expects.
	keyCode = ke.getKeyCode();
	modifier = ke.getModifiers();
	// Uses the same labelling rule as updateHotKeyString, so the monitor shows what the list will
	// show after Assign.
	switch(keyCode) {
	    case KeyEvent.VK_CONTROL :
	    case KeyEvent.VK_ALT :
	    case KeyEvent.VK_DELETE :
		monitorTextField.setText(KeyEvent.getKeyModifiersText(modifier));
		break;
	    default:
		String text = (modifier==0)? "" : KeyEvent.getKeyModifiersText(modifier)+" + ";
		text += KeyEvent.getKeyText(keyCode);
		monitorTextField.setText(text);
		break;
	}
    }

    public void keyReleased(KeyEvent ke) {}

    /**
     * Consuming typed events keeps the field from inserting characters, so it shows only the label
     * set by keyPressed.
     */
    public void keyTyped(KeyEvent ke) { ke.consume(); }

    // ListSelectionListener
    public void valueChanged(ListSelectionEvent lse) {
	//methods will be invoked by this.mouseReleased
    }

    // MouseListener
    public void mouseClicked(MouseEvent me) {}
    public void mouseEntered(MouseEvent me) {}
    public void mouseExited(MouseEvent me) {}
    public void mousePressed(MouseEvent me) {}

    public void mouseReleased(MouseEvent me) {
	// Mirrors the action selection in the hotkey list; with nothing selected the index is -1,
	// which clears that list's selection.
	hotKeyList.setSelectedIndex(actionList.getSelectedIndex());
    }
}
