/*
 * Builds a Swing window for plugging virtual devices in and out on up to three device tabs, plus
 * an upload tab, with all device work done by native methods. Button and combo-box listeners on
 * the event dispatch thread take a VSBtnEventInfo out of a pool of 100, tag it with a device code
 * and an action code, and put it on a bounded queue. One EventThread takes each event, reads the
 * matching device's widgets, calls a native method with a zero-based device number, and puts the
 * object back in the pool. NFChangeGUIObject and NFGetMsgID work in the other direction: they
 * decode packed ints into enabled states, a combo index, or a line in the history area. The
 * constructor needs the native library loaded already, because it calls JASWInit before any widget
 * exists. It then starts the worker threads, fills the three combo boxes, and finally sends the
 * login data and hides tabs according to the platform version.
 */
package tw.com.obterel.vstorage;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import tw.com.obterel.bean.InfoRepository;
import tw.com.obterel.bean.PlatformInfo;
import tw.com.obterel.ikvm.KVMParam;
import tw.com.obterel.ikvm.ui.Viewer;
import tw.com.obterel.ikvm.util.Converter;
import tw.com.obterel.ikvm.util.FullScreenFileChooser;
import tw.com.obterel.vstorage.bean.VSBtnEventInfo;

/**
 * Widget fields stay null until their lazy get methods create them during initialize, so methods
 * that touch them, such as reloadText and NFChangeGUIObject, need initialize to have run first.
 */
public class VirtualStorage extends JFrame {
	
	/**
	 * Stop flag shared by the looping threads. VS_Terminate clears it, and each loop reads it only
	 * between native calls or between queued events, so a loop ends after its current call
	 * returns.
	 */
	private boolean runThread = true;

	private static final long serialVersionUID = 1L;
	
	/**
	 * Same object as this, but it is set in the constructor only after initialize, so it is still
	 * null while the widgets are being built; listeners and ShowVSUI go through it.
	 */
	private VirtualStorage pthis = null;
	private InfoRepository infoRepository = null;
	
	private String id = null;
	private String password = null; 
	private String ipaddr = null;
	/**
	 * Static, so every instance shows the same version in its title, and GetVSVersion can return
	 * it without an instance.
	 */
	private static String vm_java_version = "1.2 r2";
	private static String vm_lib_version = "1.1 r1";

	private int port = 0;
	
	/**
	 * Event objects that are not currently queued. Listeners take one with removeFirst, and
	 * EventThread adds it back after handling.
	 */
	private ConcurrentLinkedDeque<VSBtnEventInfo> vsbtnEventPool;
	/**
	 * Typed as Object; EventThread takes anything off it but acts only on VSBtnEventInfo objects.
	 */
	private BlockingQueue<Object> eventQueue;
	
	private PlatformInfo platformInfo;
	private int platformVer;
	
	private JFrame parent;


	/**
	 * Last language index loaded into VMStatusString. 0xff means none yet, so the first
	 * SetLangIdxToVM call loads strings unless the index itself is 0xff.
	 */
	private int org_lang_idx = 0xff;

	int companyId;
	int boardId;
	
	private static final int EVENT_CAPACITY = 200;
	/**
	 * One-based device codes stored in event objects; EventThread maps DEVICE1 to DEVICE3 onto
	 * native device numbers 0 to 2, and UPLOAD marks events from the upload tab.
	 */
	private static final int DEVICE1 = 1;
	private static final int DEVICE2 = 2;
	private static final int DEVICE3 = 3;
	private static final int UPLOAD = 4;
	
	/**
	 * Action codes stored next to a device code in each event object; EventThread switches on
	 * them. UPLOADIMG and PLUGOUTIMG are only ever sent together with UPLOAD.
	 */
	private static final int REFRESH = 1;
	private static final int PLUGIN = 2;
	private static final int PLUGOUT = 3;
	private static final int OPIMGFILE = 4;
	private static final int UPLOADIMG = 5;
	private static final int PLUGOUTIMG = 6;
	private static final int CB_SELECT = 7;

	/**
	 * Device codes in the top three bits of the ints that NFChangeGUIObject and NFGetMsgID take;
	 * the mask 0xE0000000 isolates them before they are compared with these values.
	 */
	private static final int GUI_OBJ_DEV1 = 0x00000000;
    private static final int GUI_OBJ_DEV2 = 0x20000000;
    private static final int GUI_OBJ_DEV3 = 0x40000000;
	
	/**
	 * Flag bits in the low part of the NFChangeGUIObject state word. Each one that is read enables
	 * its widget when set and disables it when clear. Bit 9 is declared out of order but overlaps
	 * no other flag.
	 */
	private static final int GUI_OBJ_PLUGIN = (0x1 << 0);
	private static final int GUI_OBJ_PLUGOUT = (0x1 << 1);
	private static final int GUI_OBJ_REFRESH = (0x1 << 2);
	private static final int GUI_OBJ_OPEN_DEV_FILE_MF_EN = (0x1 << 9);  //MountFolder_en
	private static final int GUI_OBJ_OK = (0x1 << 3);
	private static final int GUI_OBJ_CB = (0x1 << 4);
	private static final int GUI_OBJ_FILE_PATH_FIELD = (0x1 << 5);
	private static final int GUI_OBJ_OPEN_DEV_FILE = (0x1 << 6);
	private static final int GUI_OBJ_SET_CB_IDX = (0x1 << 7);
	private static final int GUI_OBJ_DEV_NAME = (0x1 << 8);
	
	/**
	 * Bits 23 to 28 of the state word hold a combo index. Shifted right by 23 this gives 0 to 63;
	 * for example, 0x01000000 masks to itself and shifts to 2.
	 */
	private static final int MASK_CB_IDX = 0x1F800000;
	/**
	 * Length of the array handed to RefreshDevCBContents. The combo box takes entries up to the
	 * first null, so it holds at most 512 items.
	 */
	private static final int MAX_CB_IDX = 512;
	private static final String newline = "\n";



	private JPanel jvsuiContentPane = null;
	
	private JTabbedPane jAllDevTPane = null;
	
	private JPanel jDevHealthPanel = null;
	private JScrollPane jMsgScreenScrollPane = null;
	
	private JTextArea jMsgScreenTextArea = null;
	
	/**
	 * Default button labels used when the buttons are first built; reloadText and changeUILanguage
	 * replace the text shown later.
	 */
	private String s_gui_mt = "Plug In";
	private String s_gui_unmt = "Plug Out";
	private String s_gui_refresh = "Refresh";
	private String s_gui_ok = "OK";
	/**
	 * Prefixes for lines in the history area. reloadText and changeUILanguage overwrite them with
	 * the current tab titles.
	 */
	private String s_gui_name_dev1 = "Device 1";
	private String s_gui_name_dev2 = "Device 2";
	private String s_gui_name_dev3 = "Device 3";
	
	/**
	 * 1 when the last NFChangeGUIObject state had the MF_EN bit, else 0. It is one field shared by
	 * all devices, so the latest call for any device decides whether Open Image shows a folder
	 * chooser or FullScreenFileChooser.
	 */
	private int MountFolder_en = 0;
	

	//routines for Dev1
	
	private JButton jBtOpFileDev1 = null;
	/**
	 * Widgets of device 1. The device 2 and device 3 groups below have the same layout and roles.
	 */
	private JButton jBtRefreshDev1 = null;
	private JButton jBtPlugInDev1 = null;
	private JButton jBtPlugOutDev1 = null;
	private JButton jBtOKDev1 = null;

	private JComboBox jCBDev1 = null;
	
	private JLabel jLabDevHealthHeaderDev1 = null;	
	private JLabel jLabPicDev1 = null;	//Picture	
	private JLabel jLabLDTSelHeaderDev1 = null;	
	private JLabel jLabFileHeaderDev1 = null;	
	
	private JPanel jDevPanelDev1 = null;
	private JPanel jSetPanelDev1 = null;
	
	private JTextField jTFDev1 = null;

		
	//routines for Dev2
	
	private JButton jBtOpFileDev2 = null;
	private JButton jBtRefreshDev2 = null;
	private JButton jBtPlugInDev2 = null;
	private JButton jBtPlugOutDev2 = null;
	private JButton jBtOKDev2 = null;

	private JComboBox jCBDev2 = null;
	
	private JLabel jLabDevHealthHeaderDev2 = null;	
	private JLabel jLabPicDev2 = null;	//Picture	
	private JLabel jLabLDTSelHeaderDev2 = null;	
	private JLabel jLabFileHeaderDev2 = null;	
	
	private JPanel jDevPanelDev2 = null;
	private JPanel jSetPanelDev2 = null;
	
	private JTextField jTFDev2 = null;
	

	//routines for Dev3
	
	private JButton jBtOpFileDev3 = null;
	private JButton jBtRefreshDev3 = null;
	private JButton jBtPlugInDev3 = null;
	private JButton jBtPlugOutDev3 = null;
	private JButton jBtOKDev3 = null;

	private JComboBox jCBDev3 = null;
	
	private JLabel jLabDevHealthHeaderDev3 = null;	
	private JLabel jLabPicDev3 = null;	//Picture	
	private JLabel jLabLDTSelHeaderDev3 = null;	
	private JLabel jLabFileHeaderDev3 = null;	
	
	private JPanel jDevPanelDev3 = null;
	private JPanel jSetPanelDev3 = null;
	
	private JTextField jTFDev3 = null;
	
	
	//routines for Upload Panel
	private JButton jBtOpFileUpload = null;
	private JButton jBtIMAUpload = null;
	private JButton jBtPlugOutUpload = null;
	private JButton jBtOKUpload = null;
	private JLabel jLabFileHeaderUpload = null;
	
	private JPanel jUploadPanel = null;
	private JPanel jSetUploadPanel = null;
	
	private JTextField jTFUpload = null;
	
	private Thread dev1thread;
	private Thread dev2thread;
	private Thread dev3thread;
	private Thread eventThread;
	private Thread showmsgThread;
	private Thread ChangeGUIObjectThread;
	private Thread CheckDevExistThread;
	
	/**
	 * Native entry points. The device numbers passed to them are zero-based (0 to 2).
	 * RefreshDevCBContents fills the caller's array in place, and callers read that array up to
	 * the first null.
	 */
	public native void RefreshDevCBContents(int devidx, int mode, String[] stringarray);
	public native void VUSPlugIn(int devidx, String editstring, int selectedindex, String selectedstr);
	public native void VUSPlugOut(int devidx, int selectedindex);
	public native void ChangeCBSelect(int devidx, int selectedindex);
	public native void JThterminate();
	public native void JASWInit(int platformVer, int companyId, int boardId);
	public native void JASetUNamePwdIPPort(String username, String password, String ip, int port);
	public native void StartDev1Thread();
	public native void StartDev2Thread();
	public native void StartDev3Thread();
	public native void StartShowMsgThread();
	public native void StartChangeGUIObjectThread();
	public native void StartCheckDevExistThread();
	public native void StartGetDevHealthStatusThread();
	
	public native void ResetLANDisconnect();
	
	public void NFFillVMVersion(String vm_lib_ver) {
		vm_lib_version = vm_lib_ver;
	}
	
	public void NFGetVMCount(int VMCount) {
	}

	/**
	 * Applies one packed state word to one device panel. The top three bits pick the device, each
	 * low flag bit sets one control on or off, and bits 23 to 28 can pick a combo entry. For
	 * example, 0x20000015 is device 2 with Plug In, Refresh and the combo enabled, Plug Out and
	 * Open Image disabled, and no index change. The OK, OPEN_DEV_FILE and DEV_NAME bits are not
	 * read here.
	 */
	public void NFChangeGUIObject(int state) {

		JButton jBtOpFile = null;
		JButton jBtPtrPlugIn = null;
		JButton jBtPtrPlugOut = null;
		JButton jBtPtrRefresh = null;
		JComboBox jCBPtrSelDev = null;
		
		if((state & 0xE0000000) == GUI_OBJ_DEV1) {
			jBtOpFile = jBtOpFileDev1;
			jBtPtrPlugIn = jBtPlugInDev1;
			jBtPtrPlugOut = jBtPlugOutDev1;
			jBtPtrRefresh = jBtRefreshDev1;
			jCBPtrSelDev = jCBDev1;
		} 
		else if((state & 0xE0000000) == GUI_OBJ_DEV2) {
			jBtOpFile = jBtOpFileDev2;
			jBtPtrPlugIn = jBtPlugInDev2;
			jBtPtrPlugOut = jBtPlugOutDev2;
			jBtPtrRefresh = jBtRefreshDev2;
			jCBPtrSelDev = jCBDev2;
		}
		else if((state & 0xE0000000) == GUI_OBJ_DEV3) {
			jBtOpFile = jBtOpFileDev3;
			jBtPtrPlugIn = jBtPlugInDev3;
			jBtPtrPlugOut = jBtPlugOutDev3;
			jBtPtrRefresh = jBtRefreshDev3;
			jCBPtrSelDev = jCBDev3;
		}
		
		// The Open Image button follows the FILE_PATH_FIELD bit (0x20); the path field itself is
		// left unchanged.
		boolean bool_FILE_PATH_FIELD = ((state & GUI_OBJ_FILE_PATH_FIELD) == GUI_OBJ_FILE_PATH_FIELD);
		jBtOpFile.setEnabled(bool_FILE_PATH_FIELD);

		boolean bool_PLUGIN = ((state & GUI_OBJ_PLUGIN) == GUI_OBJ_PLUGIN);
		jBtPtrPlugIn.setEnabled(bool_PLUGIN);
		
		boolean bool_PLUGOUT = ((state & GUI_OBJ_PLUGOUT) == GUI_OBJ_PLUGOUT);
		jBtPtrPlugOut.setEnabled(bool_PLUGOUT);
		
		boolean bool_REFRESH = ((state & GUI_OBJ_REFRESH) == GUI_OBJ_REFRESH);
		jBtPtrRefresh.setEnabled(bool_REFRESH);

		boolean bool_CB = ((state & GUI_OBJ_CB) == GUI_OBJ_CB);
		jCBPtrSelDev.setEnabled(bool_CB);
		
		// Setting the index makes the combo box fire its action listener, which queues a CB_SELECT
		// event for this device. EventThread then reports the new index through ChangeCBSelect.
		if((state & GUI_OBJ_SET_CB_IDX) == GUI_OBJ_SET_CB_IDX){
			// Example: bit 7 set and bits 23 to 28 equal to 000010 give cb_idx 2. The index must
			// be below the item count, or setSelectedIndex throws IllegalArgumentException.
			int cb_idx = (state & MASK_CB_IDX) >> 23;
			jCBPtrSelDev.setSelectedIndex(cb_idx);
		}
		
		// Computed from this call's state alone, whichever device it names.
		MountFolder_en = (((state & GUI_OBJ_OPEN_DEV_FILE_MF_EN) == GUI_OBJ_OPEN_DEV_FILE_MF_EN) ? 1 : 0);
	}
	
	/**
	 * Appends one line to the history area. The low 29 bits index VMStatusString and the top three
	 * bits choose the device prefix. For example, 0x40000005 appends the device 3 name, " :",
	 * entry 5 and a newline. A device code that matches none of the three produces a line with no
	 * prefix.
	 */
	public void NFGetMsgID(int msg_id) {
		int vm_status_idx = (msg_id & 0x1FFFFFFF);
		int vm_dev_idx = (msg_id & 0xE0000000);
		// Reloads VMStatusString when the language index has changed. It reads infoRepository,
		// which is set only in SetVSInfo, so this method needs SetVSInfo to have run.
		SetLangIdxToVM();
		
		if(vm_dev_idx == GUI_OBJ_DEV1) {
			jMsgScreenTextArea.append(s_gui_name_dev1+" :");			
		}
		else if(vm_dev_idx == GUI_OBJ_DEV2) {
			jMsgScreenTextArea.append(s_gui_name_dev2+" :");			
		}
		else if(vm_dev_idx == GUI_OBJ_DEV3) {
			jMsgScreenTextArea.append(s_gui_name_dev3+" :");			
		}
		
		jMsgScreenTextArea.append(VMStatusString[vm_status_idx]+"\n");				
		// Puts the caret just inside the status text that was appended, which scrolls the area to
		// that line. With a 10-character status, the caret sits 9 characters before the final
		// newline.
		jMsgScreenTextArea.setCaretPosition(jMsgScreenTextArea.getText().length()-VMStatusString[vm_status_idx].length());    
	}		
	
	/**
	 * Status texts indexed by the low 29 bits of a message id; SetLangIdxToVM fills it from
	 * infoRepository.
	 */
	String[] VMStatusString;
	String[] VMUIString;
	
	private class InnerThread extends Thread {
		
		JLabel jLabelPtr = null;
		String colorPic = null;
		
		InnerThread(String name, JLabel jLabelPtr, String colorPic) {
			super(name);
			this.jLabelPtr = jLabelPtr;
			this.colorPic = colorPic;
			start();
		}

		public void run() {
			while (true) {	
				jLabelPtr.setIcon( new ImageIcon( getClass().getResource(colorPic)));
				
				try {
					TimeUnit.SECONDS.sleep(1);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				try{
					jLabelPtr.setIcon( new ImageIcon( getClass().getResource("/res/nocolor.jpg")));
				}catch(NullPointerException npe) {										
				}
				
				try {
					TimeUnit.SECONDS.sleep(1);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}		
	
	
	/**
	 * Runs the native routine for device 1 once on its own thread, and the thread ends when that
	 * call returns. Dev2Thread and Dev3Thread do the same for devices 2 and 3.
	 */
	private class Dev1Thread implements Runnable {

		@Override
		public void run() {
			StartDev1Thread();
		}

	}
	
	private class Dev2Thread implements Runnable {

		@Override
		public void run() {
			StartDev2Thread();
		}

	}

	private class Dev3Thread implements Runnable {

		@Override
		public void run() {
			StartDev3Thread();
		}

	}
	
	/**
	 * Calls the native message routine again each time it returns, until runThread is cleared. The
	 * flag is seen only between calls.
	 */
	private class ShowMsgThread implements Runnable {

		@Override
		public void run() {
			while(runThread) {
				StartShowMsgThread();
			}
		}

	}	
	
	/**
	 * Same loop as ShowMsgThread, around the native routine started for GUI state changes.
	 */
	private class C_GUIObjectThreadThread implements Runnable {

		@Override
		public void run() {
			while(runThread) {
				StartChangeGUIObjectThread();
			}
		}

	}	
	
	/**
	 * Runs the native device-check routine once; unlike the message and GUI loops, it does not
	 * repeat.
	 */
	private class C_DevExistThread implements Runnable {
		@Override
		public void run() {
			StartCheckDevExistThread();
		}
	}	
	
	private class GetDevHealthStatusThread implements Runnable {
		@Override
		public void run() {
			while(true) {
				StartGetDevHealthStatusThread();
			}
		}
	}	


	/**
	 * Single consumer of eventQueue. It dispatches on device index 1..3 and button index, and
	 * passes zero-based device numbers 0..2 to the native methods. Events with device index UPLOAD
	 * match no branch here and are dropped; their object goes back to the pool.
	 */
	private class EventThread implements Runnable {

		/**
		 * runThread is checked only between events, and take blocks while the queue is empty, so a
		 * cleared flag takes effect only once another event arrives. An interrupt during take ends
		 * the loop and the thread.
		 */
		@Override
		public void run() {

			try {
				while (runThread) {
					Object obj = eventQueue.take();
					
					// Objects of any other type are taken off the queue and ignored.
					if (obj instanceof VSBtnEventInfo){
						VSBtnEventInfo vsbtn = (VSBtnEventInfo) obj;
						
						// Each device branch returns its object to the pool after the switch,
						// including for action codes it does not handle.
						if(vsbtn.getDevIdx() == DEVICE1){
							
							switch (vsbtn.getBtnIdx()) {
								case REFRESH: {
										// A fresh array of nulls each time, so entries from an
										// earlier refresh cannot reappear. The native call fills
										// it with mode 0, while the constructor uses mode 1.
										String [] stringArray = new String[MAX_CB_IDX];
										RefreshDevCBContents(0, 0, stringArray);
										// Old entries are cleared first, then items are added
										// until the first null. For example, with three slots
										// filled, items 0 to 2 are added and the loop stops at
										// index 3.
										jCBDev1.removeAllItems();
										for(int i = 0; i < stringArray.length; i++) {
											if(stringArray[i] != null) {
												jCBDev1.addItem(stringArray[i]);											 
											}
											else {
												break;
											}
										}
									}
									break;
								case PLUGIN: {
										// The path field and the combo selection are read when the
										// event is handled, not when the button was pressed. With
										// nothing selected, the index is -1 and the string is
										// null.
										String editstring = jTFDev1.getText();
										int  selectindex = jCBDev1.getSelectedIndex();
										String selectstr = (String)jCBDev1.getSelectedItem();
										VUSPlugIn(0, editstring, selectindex, selectstr);
									}
									break;
								case PLUGOUT: {
										int selectedindex = jCBDev1.getSelectedIndex();
										VUSPlugOut(0, selectedindex);
									}
									break;
								case OPIMGFILE: {
										// In folder mode, a directories-only chooser owned by this
										// frame opens, and Cancel leaves the field as it was.
										// Otherwise FullScreenFileChooser opens with parent, and
										// its result is written to the field as returned.
										if (MountFolder_en == 1) {
											JFileChooser chooser = new JFileChooser();
											chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
											int result = chooser.showOpenDialog(pthis);
											if (result == JFileChooser.APPROVE_OPTION) {
												jTFDev1.setText(chooser.getSelectedFile().getPath());
											}
										} 
										else {
											// parent is null after the one-argument constructor
											// until setParentAsSelf is called.
											String opstring = FullScreenFileChooser.showOpenDialog(parent, parent, null);
											jTFDev1.setText(opstring);
										}										
									}
									break;
								case CB_SELECT: {
									// Sends the index selected at handling time. If the selection
									// changes again before this event is handled, both queued
									// events send the newer index.
									int cb_sel_idx = jCBDev1.getSelectedIndex();
									ChangeCBSelect(0, cb_sel_idx);
									}
									break;
								default:
									break;
							}
							// The event object goes back to the pool after handling. Listeners
							// take it out with removeFirst(), so a queued event keeps its own
							// object.
							vsbtnEventPool.add(vsbtn);
						}
						else if (vsbtn.getDevIdx() == DEVICE2){

							// Same handling as device 1, with device 2's widgets and native device
							// number 1.
							switch (vsbtn.getBtnIdx()) {
								case REFRESH: {
										String [] stringArray = new String[MAX_CB_IDX];
										RefreshDevCBContents(1, 0, stringArray);
										jCBDev2.removeAllItems();
										for(int i = 0; i < stringArray.length; i++) {
											if(stringArray[i] != null) {
												jCBDev2.addItem(stringArray[i]);											 
											}
											else {
												break;
											}
										}										
									}
									break;
								case PLUGIN: {
										String editstring = jTFDev2.getText();
										int  selectindex = jCBDev2.getSelectedIndex();
										String selectstr = (String)jCBDev2.getSelectedItem();
										VUSPlugIn(1, editstring, selectindex, selectstr);
									}
									break;
								case PLUGOUT: {
										int selectedindex = jCBDev2.getSelectedIndex();
										VUSPlugOut(1, selectedindex);
									}
									break;
								case OPIMGFILE: {
										if (MountFolder_en == 1) {
											JFileChooser chooser = new JFileChooser();
											chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
											int result = chooser.showOpenDialog(pthis);
											if (result == JFileChooser.APPROVE_OPTION) {
												jTFDev2.setText(chooser.getSelectedFile().getPath());
											}
										}
										else {
											String opstring = FullScreenFileChooser.showOpenDialog(parent, parent, null);
											jTFDev2.setText(opstring);
										}										
									}
									break;
								case CB_SELECT: {
									int cb_sel_idx = jCBDev2.getSelectedIndex();
									ChangeCBSelect(1, cb_sel_idx);
									}
									break;
								default:
									break;
							}
							vsbtnEventPool.add(vsbtn);
						}
						else if (vsbtn.getDevIdx() == DEVICE3){
							// Same handling again for device 3, with native device number 2.
							switch (vsbtn.getBtnIdx()) {
								case REFRESH: {
									String [] stringArray = new String[MAX_CB_IDX];
									RefreshDevCBContents(2, 0, stringArray);
									jCBDev3.removeAllItems();
									for(int i = 0; i < stringArray.length; i++) {
										if(stringArray[i] != null) {
											jCBDev3.addItem(stringArray[i]);											 
										}
										else {
											break;
										}
									}
								}
								break;
								case PLUGIN: {
									String editstring = jTFDev3.getText();
									int  selectindex = jCBDev3.getSelectedIndex();
									String selectstr = (String)jCBDev3.getSelectedItem();
									VUSPlugIn(2, editstring, selectindex, selectstr);
								}
								break;
								case PLUGOUT: {
									int selectedindex = jCBDev3.getSelectedIndex();
									VUSPlugOut(2, selectedindex);
								}
								break;
								case OPIMGFILE: {
									if (MountFolder_en == 1) {
										JFileChooser chooser = new JFileChooser();
										chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
										int result = chooser.showOpenDialog(pthis);
										if (result == JFileChooser.APPROVE_OPTION) {
											jTFDev3.setText(chooser.getSelectedFile().getPath());
										}
									}
										else {
											String opstring = FullScreenFileChooser.showOpenDialog(parent, parent, null);
											jTFDev3.setText(opstring);
										}										
									}
									break;
								case CB_SELECT: {
									int cb_sel_idx = jCBDev3.getSelectedIndex();
									ChangeCBSelect(2, cb_sel_idx);
									}
									break;	
								default:
									break;
							}
							
							vsbtnEventPool.add(vsbtn);		
						}
						else {
							vsbtnEventPool.add(vsbtn);
						}
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds with no Viewer parent, so FullScreenFileChooser receives null until setParentAsSelf
	 * is called.
	 */
	public VirtualStorage(InfoRepository infoRepository) {

		this(null, infoRepository);
	}
	
	public void setParentAsSelf(){
		parent = this;
	}

	/**
	 * Copies the login, address, port and platform values out of infoRepository first, because
	 * JASWInit and the window title set in initialize use them.
	 */
	public VirtualStorage(Viewer parent, InfoRepository infoRepository) {

		this.parent = parent;
		platformInfo = infoRepository.getPlatformInfo();

		id = infoRepository.getUserInfo().getUserName();
		password = infoRepository.getUserInfo().getPassword();
		ipaddr = infoRepository.getConnInfo().getIp();
		
		platformVer = platformInfo.getPlatformVer();
		companyId = platformInfo.getCompanyId();
		boardId = platformInfo.getBoardId();
		
		// The virtual USB port, which is separate from the connection port stored in the
		// connection info.
		port = infoRepository.getVirtualUsbInfo().getPort();
		
		System.out.println("platformVer ="+platformVer);
		System.out.println("companyId ="+companyId);
		System.out.println("boardId ="+boardId);
		
		// Needs the native library loaded already; otherwise this throws UnsatisfiedLinkError
		// before any widget exists.
		JASWInit(platformVer, companyId, boardId);
		
		// Builds every widget; pthis is still null during this call.
		initialize();

		pthis = this;

		// The pool and queue are created before the combo boxes are filled below, because adding
		// an item to an empty combo box selects it and fires its listener, which takes from the
		// pool.
		vsbtnEventPool = new ConcurrentLinkedDeque<VSBtnEventInfo>();
		for (int i = 0; i < 100; i++) {
			vsbtnEventPool.add(new VSBtnEventInfo());
		}
		// Capacity 200 against a pool of 100 objects. Every queued object has left the pool, so
		// the queue never holds more than 100, and add never fails for lack of space.
		eventQueue = new ArrayBlockingQueue<Object>(EVENT_CAPACITY, false);

		// The consumer and the message and GUI loops start before the combo boxes are filled, so
		// events fired during filling are handled right away.
		eventThread = new Thread(new EventThread());
		eventThread.start();
		
		showmsgThread = new Thread(new ShowMsgThread());
		showmsgThread.start();
		
		ChangeGUIObjectThread = new Thread(new C_GUIObjectThreadThread());
		ChangeGUIObjectThread.start();
		
		CheckDevExistThread = new Thread(new C_DevExistThread());
		CheckDevExistThread.start();
		
		//for Dev
		String[] stringArray1 = new String[MAX_CB_IDX];
		String[] stringArray2 = new String[MAX_CB_IDX];
		String[] stringArray3 = new String[MAX_CB_IDX];
		
		// Initial fill of each device's list with mode 1, using the same read-until-null loop that
		// REFRESH uses in EventThread.
		RefreshDevCBContents(0, 1, stringArray1);
		jCBDev1.removeAllItems();
		for(int i = 0; i < stringArray1.length; i++) {
			if(stringArray1[i] != null) {
				jCBDev1.addItem(stringArray1[i]);											 
			}
			else {
				break;
			}
		}		
		
		RefreshDevCBContents(1, 1, stringArray2);
		jCBDev2.removeAllItems();
		for(int i = 0; i < stringArray2.length; i++) {
			if(stringArray2[i] != null) {
				jCBDev2.addItem(stringArray2[i]);											 
			}
			else {
				break;
			}
		}
		
		RefreshDevCBContents(2, 1, stringArray3);
		jCBDev3.removeAllItems();
		for(int i = 0; i < stringArray3.length; i++) {
			if(stringArray3[i] != null) {
				jCBDev3.addItem(stringArray3[i]);											 
			}
			else {
				break;
			}
		}
		
		// The per-device native threads start only after the three lists are filled.
		dev1thread = new Thread(new Dev1Thread());
		dev1thread.start();
		
		dev2thread = new Thread(new Dev2Thread());
		dev2thread.start();
		
		dev3thread = new Thread(new Dev3Thread());
		dev3thread.start();
		
		// Last step: it hands the credentials to the native side and hides tabs for the platform.
		// Until it runs, infoRepository is null.
		SetVSInfo(infoRepository);
	}

	/**
	 * Tabs kept by platform version: 0x57, 0x58 and 0x60 keep devices 1 to 3 and drop Upload IMA.
	 * 0x59 and 0x61 keep only devices 1 and 2. Any other value keeps all four tabs.
	 */
	public void SetVSInfo(InfoRepository infoRepository) {
		this.infoRepository = infoRepository;
		JASetUNamePwdIPPort(id, password, ipaddr, port);
		if( platformVer==0x57 || platformVer==0x58 ||platformVer==0x60 ){
			jAllDevTPane.remove(getJUploadPanel());
		}	
		else if( platformVer==0x59 || platformVer==0x61 ){
			jAllDevTPane.remove(getJDevPanelDev3());
			jAllDevTPane.remove(getJUploadPanel());
		}

	}

	public static String GetVSVersion() {

		return vm_java_version;
	}

	/**
	 * Goes through pthis, so it works only after the constructor has finished.
	 */
	public void ShowVSUI() {

		pthis.setVisible(true);
	}

	/**
	 * The native side is stopped first; clearing runThread then lets the looping threads end once
	 * their current native call returns.
	 */
	public void VS_Terminate() {

		JThterminate();
		runThread = false;
    }

    public void VSReset_LANDisconnect() {

    	ResetLANDisconnect();
	}
    
	/**
	 * setContentPane builds every widget through the lazy getters, and reloadText dereferences
	 * those widgets, so this order must stay.
	 */
	private void initialize() {
		this.setSize(630, 360);
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		this.setResizable(false);
		this.setContentPane(getJVSUIContentPane());
		changeTitle("Virtual Storage");
		reloadText();
	}

	/**
	 * The title is the given text, the version and the IP in brackets. For example, "Virtual
	 * Storage" becomes "Virtual Storage 1.2 r2 [ " followed by ipaddr and " ]".
	 */
	private void changeTitle(String title) {
		this.setTitle(title + " " + vm_java_version + " [ " + ipaddr + " ]");
	}

	private JPanel getJVSUIContentPane() {
		if (jvsuiContentPane == null) {
			jvsuiContentPane = new JPanel();
			jvsuiContentPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			// Null layout: every child is placed by its setBounds rectangle, so these sizes and
			// the 630 by 360 frame must be changed together.
			jvsuiContentPane.setLayout(null);
			jvsuiContentPane.add(getJAllDevTPane(), null);
			jvsuiContentPane.add(getJMsgScreenPanel(), null);
		}
		return jvsuiContentPane;
	}

	/**
	 * Tab order is fixed as device 1, 2, 3, then Upload IMA. reloadText sets titles by index 0 to
	 * 2, so it relies on this order.
	 */
	public JTabbedPane getJAllDevTPane() {
		if (jAllDevTPane == null) {
			jAllDevTPane = new JTabbedPane();
			jAllDevTPane.setBounds(new Rectangle(10, 11, 602, 174));
			jAllDevTPane.addTab(s_gui_name_dev1, null, getJDevPanelDev1(), null);
			jAllDevTPane.addTab(s_gui_name_dev2, null, getJDevPanelDev2(), null);
			jAllDevTPane.addTab(s_gui_name_dev3, null, getJDevPanelDev3(), null);
			jAllDevTPane.addTab("Upload IMA", null, getJUploadPanel(), null);
		}
		return jAllDevTPane;
	}

	private JPanel getJDevHealthPanel() {
		if (jDevHealthPanel == null) {
			
			jLabPicDev3 = new JLabel();
			jLabPicDev3.setBounds(new Rectangle(121, 86, 18, 20));
			jLabPicDev3.setText("");
			
			jLabPicDev2 = new JLabel();
			jLabPicDev2.setBounds(new Rectangle(121, 64, 18, 20));
			jLabPicDev2.setText("");
			
			jLabPicDev1 = new JLabel();
			jLabPicDev1.setBounds(new Rectangle(121, 41, 18, 20));
			jLabPicDev1.setText("");
			
			jLabDevHealthHeaderDev3 = new JLabel();
			jLabDevHealthHeaderDev3.setText("Device 3 Health");
			jLabDevHealthHeaderDev3.setBounds(new Rectangle(20, 84, 100, 18));
			
			jLabDevHealthHeaderDev2 = new JLabel();
			jLabDevHealthHeaderDev2.setText("Device 2 Health");
			jLabDevHealthHeaderDev2.setBounds(new Rectangle(20, 63, 100, 18));
			
			jLabDevHealthHeaderDev1 = new JLabel();
			jLabDevHealthHeaderDev1.setText("Device 1 Health");
			jLabDevHealthHeaderDev1.setBounds(new Rectangle(20, 44, 100, 18));

			jDevHealthPanel = new JPanel();
			jDevHealthPanel.setLayout(null);
			jDevHealthPanel.setBounds(new Rectangle(10, 189, 177, 132));
			jDevHealthPanel.setBorder(BorderFactory.createTitledBorder(null, "Device Health",
							TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
							new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jDevHealthPanel.add(jLabDevHealthHeaderDev1, null);
			jDevHealthPanel.add(jLabDevHealthHeaderDev2, null);
			jDevHealthPanel.add(jLabDevHealthHeaderDev3, null);
			
			jDevHealthPanel.add(jLabPicDev1, null);
			jDevHealthPanel.add(jLabPicDev2, null);
			jDevHealthPanel.add(jLabPicDev3, null);
		}
		return jDevHealthPanel;
	}

	public JScrollPane getJMsgScreenPanel() {
		if (jMsgScreenScrollPane == null) {
			jMsgScreenScrollPane = new JScrollPane();
			jMsgScreenScrollPane.setBounds(new Rectangle(194, 190, 420, 131));
			jMsgScreenScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			jMsgScreenScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			jMsgScreenScrollPane.setBorder(BorderFactory.createTitledBorder(null, "Connection Status History",
							TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
							new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jMsgScreenScrollPane.setViewportView(getMsgScreenJTextArea());
		}
		return jMsgScreenScrollPane;
	}

	private JTextArea getMsgScreenJTextArea() {
		if (jMsgScreenTextArea == null) {
			jMsgScreenTextArea = new JTextArea();
			jMsgScreenTextArea.setEditable(false);
		}
		return jMsgScreenTextArea;
	}

	/**
	 * The bundle is looked up for the default locale, which main sets to English before the frame
	 * is built. This runs from initialize, when all four tabs exist; setTitleAt(2) needs a third
	 * tab to be present.
	 */
	public void reloadText() {

		String RESOURCE_BUNDLE_NAME = "tw.com.obterel.ikvm.impl.huawei.bundle.VirtualMediaFrameStrings";
		ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);

		// Replaces the default title that initialize set just before with the bundle's title.
		changeTitle(bundle.getString("title"));
		((TitledBorder) jSetPanelDev1.getBorder()).setTitle(bundle.getString("panel.dev1"));
		((TitledBorder) jSetPanelDev2.getBorder()).setTitle(bundle.getString("panel.dev2"));
		((TitledBorder) jSetPanelDev3.getBorder()).setTitle(bundle.getString("panel.dev3"));
		jMsgScreenScrollPane.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("panel.history"),
						TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
						new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
		
		jLabLDTSelHeaderDev1.setText(bundle.getString("label.devType"));
		jLabLDTSelHeaderDev2.setText(bundle.getString("label.devType"));		
		jLabLDTSelHeaderDev3.setText(bundle.getString("label.devType"));
		
		jLabFileHeaderDev1.setText(bundle.getString("label.filePath"));
		jLabFileHeaderDev2.setText(bundle.getString("label.filePath"));
		jLabFileHeaderDev3.setText(bundle.getString("label.filePath"));
		
		jBtPlugInDev1.setText(bundle.getString("button.plugin"));
		jBtPlugInDev2.setText(bundle.getString("button.plugin"));
		jBtPlugInDev3.setText(bundle.getString("button.plugin"));
		
		jBtPlugOutDev1.setText(bundle.getString("button.plugout"));
		jBtPlugOutDev2.setText(bundle.getString("button.plugout"));
		jBtPlugOutDev3.setText(bundle.getString("button.plugout"));
		
		jBtOpFileDev1.setText(bundle.getString("button.openImage"));
		jBtOpFileDev2.setText(bundle.getString("button.openImage"));
		jBtOpFileDev3.setText(bundle.getString("button.openImage"));
		
		jBtRefreshDev1.setText(bundle.getString("button.refresh"));
		jBtRefreshDev2.setText(bundle.getString("button.refresh"));
		jBtRefreshDev3.setText(bundle.getString("button.refresh"));
		
		jBtOKDev1.setText(bundle.getString("button.ok"));
		jBtOKDev2.setText(bundle.getString("button.ok"));
		jBtOKDev3.setText(bundle.getString("button.ok"));

		jAllDevTPane.setTitleAt(0, bundle.getString("tab.dev1"));
		jAllDevTPane.setTitleAt(1, bundle.getString("tab.dev2"));
		jAllDevTPane.setTitleAt(2, bundle.getString("tab.dev3"));
		
		// The history prefixes follow the tab titles, so NFGetMsgID lines use the same device
		// names.
		s_gui_name_dev1 = bundle.getString("tab.dev1");
		s_gui_name_dev2 = bundle.getString("tab.dev2");
		s_gui_name_dev3 = bundle.getString("tab.dev3");
	}

	/**
	 * Relabels widgets from a caller-supplied array by fixed positions, chosen by platformVer.
	 * 0x59 and 0x61 relabel devices 1 and 2, 0x57, 0x58 and 0x60 relabel all three, and any other
	 * value sets only the title. The array needs at least 117 entries for the three-device case,
	 * 73 for the two-device case, and 69 otherwise.
	 */
	public void changeUILanguage(String[] UIString) {
		VMUIString = UIString;
		if( platformVer==0x59 || platformVer==0x61 ){
			jSetPanelDev1.setBorder(BorderFactory.createTitledBorder(null, UIString[31],
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jSetPanelDev2.setBorder(BorderFactory.createTitledBorder(null, UIString[32],
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jMsgScreenScrollPane.setBorder(BorderFactory.createTitledBorder(null, UIString[37],
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			
			jLabLDTSelHeaderDev1.setText(UIString[33]);
			jLabLDTSelHeaderDev2.setText(UIString[33]);
			
			jLabFileHeaderDev1.setText(UIString[39]);
			jLabFileHeaderDev2.setText(UIString[39]);
			
			jBtPlugInDev1.setText(UIString[35]);
			jBtPlugInDev2.setText(UIString[35]);
			
			jBtPlugOutDev1.setText(UIString[72]);
			jBtPlugOutDev2.setText(UIString[72]);

			jBtOpFileDev1.setText(UIString[38]);
			jBtOpFileDev2.setText(UIString[38]);
			
			jBtRefreshDev1.setText(UIString[41]);
			jBtRefreshDev2.setText(UIString[41]);
			
			jBtOKDev1.setText(UIString[42]);
			jBtOKDev2.setText(UIString[42]);

			// addTab with a panel that is already a tab moves it to the end under the new title
			// instead of adding a second tab. Re-adding the panels in order keeps the device
			// order.
			jAllDevTPane.addTab(UIString[70], null, getJDevPanelDev1());
			jAllDevTPane.addTab(UIString[71], null, getJDevPanelDev2());
			
			s_gui_name_dev1 = UIString[70];
			s_gui_name_dev2 = UIString[71];
		}
		else if( platformVer==0x57 || platformVer==0x58 ||platformVer==0x60 ){
			jSetPanelDev1.setBorder(BorderFactory.createTitledBorder(null, UIString[31],
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jSetPanelDev2.setBorder(BorderFactory.createTitledBorder(null, UIString[32],
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jSetPanelDev3.setBorder(BorderFactory.createTitledBorder(null, UIString[113],
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jMsgScreenScrollPane.setBorder(BorderFactory.createTitledBorder(null, UIString[37],
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			
			jLabLDTSelHeaderDev1.setText(UIString[33]);
			jLabLDTSelHeaderDev2.setText(UIString[33]);
			jLabLDTSelHeaderDev3.setText(UIString[33]);
			
			jLabFileHeaderDev1.setText(UIString[39]);
			jLabFileHeaderDev2.setText(UIString[39]);
			jLabFileHeaderDev3.setText(UIString[39]);
			
			jBtPlugInDev1.setText(UIString[35]);
			jBtPlugInDev2.setText(UIString[35]);
			jBtPlugInDev3.setText(UIString[35]);
			
			jBtPlugOutDev1.setText(UIString[72]);
			jBtPlugOutDev2.setText(UIString[72]);
			jBtPlugOutDev3.setText(UIString[72]);

			jBtOpFileDev1.setText(UIString[38]);
			jBtOpFileDev2.setText(UIString[38]);
			jBtOpFileDev3.setText(UIString[38]);
			
			jBtRefreshDev1.setText(UIString[41]);
			jBtRefreshDev2.setText(UIString[41]);
			jBtRefreshDev3.setText(UIString[41]);
			
			jBtOKDev1.setText(UIString[42]);
			jBtOKDev2.setText(UIString[42]);
			jBtOKDev3.setText(UIString[42]);

			jAllDevTPane.addTab(UIString[114], null, getJDevPanelDev1());
			jAllDevTPane.addTab(UIString[115], null, getJDevPanelDev2());		
			jAllDevTPane.addTab(UIString[116], null, getJDevPanelDev3());
			
			s_gui_name_dev1 = UIString[114];
			s_gui_name_dev2 = UIString[115];
			s_gui_name_dev3 = UIString[116];
		}		
		// This title leaves out the bracketed IP that changeTitle adds.
		setTitle(UIString[68] + " " + vm_java_version);
       }
	
	/**
	 * Reloads only when the index differs from the last one loaded, so repeated calls cost one
	 * comparison. Indexes 0 and 7 ask infoRepository for that index's strings; every other index
	 * uses the no-argument getter.
	 */
	public void SetLangIdxToVM() {
		int langIndex = infoRepository.getLangIdx();		
		if(org_lang_idx != langIndex) {			
			org_lang_idx = langIndex;			
			if((langIndex == 0) || (langIndex == 7)) {
				VMStatusString = infoRepository.getVMStatusString(langIndex);				
			}
			else {
				VMStatusString = infoRepository.getVMStatusString();
			}			
		}
	}		
	
	
	/**
	 * This method initializes jDevPanelDev1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJDevPanelDev1() {
		// Created once. Later calls, such as from SetVSInfo and changeUILanguage, get the same
		// panel, so removing and re-adding tabs works on the same object.
		if (jDevPanelDev1 == null) {
			jDevPanelDev1 = new JPanel();
			jDevPanelDev1.setLayout(null);
			jDevPanelDev1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			jDevPanelDev1.add(getJSetPanelDev1(), null);
			jDevPanelDev1.add(getJBTRefreshDev1(), null);
			jDevPanelDev1.add(getJBTPlugInDev1(), null);
			jDevPanelDev1.add(getJBTPlugOutDev1(), null);
			jDevPanelDev1.add(getJBTOKDev1(), null);
		}
		return jDevPanelDev1;
	}

	/**
	 * This method initializes jSetPanelDev1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJSetPanelDev1() {
		if (jSetPanelDev1 == null) {
			
			jLabFileHeaderDev1 = new JLabel();
			jLabFileHeaderDev1.setText("Image Filename and Full Path");
			jLabFileHeaderDev1.setBounds(new Rectangle(216, 27, 228, 18));
			
			jLabLDTSelHeaderDev1 = new JLabel();
			jLabLDTSelHeaderDev1.setText("Logical Drive Type");
			jLabLDTSelHeaderDev1.setBounds(new Rectangle(17, 27, 168, 18));
			
			jSetPanelDev1 = new JPanel();
			jSetPanelDev1.setLayout(null);
			jSetPanelDev1.setBounds(new Rectangle(9, 7, 578, 92));
			jSetPanelDev1.setBorder(BorderFactory.createTitledBorder(null, "Setting for Device 1",
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jSetPanelDev1.add(jLabLDTSelHeaderDev1, null);
			jSetPanelDev1.add(jLabFileHeaderDev1, null);
			jSetPanelDev1.add(getJCBDev1(), null);
			jSetPanelDev1.add(getJTFDev1(), null);
			jSetPanelDev1.add(getJBtOpFileDev1(), null);
		}
		return jSetPanelDev1;
	}

	/**
	 * This method initializes jCBDev1	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJCBDev1() {
		// The listener runs on the event dispatch thread and only queues a CB_SELECT event; the
		// native call happens later, in EventThread.
		if (jCBDev1 == null) {
			jCBDev1 = new JComboBox();
			jCBDev1.setBounds(new Rectangle(17, 49, 140, 23));
			jCBDev1.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 // removeFirst() takes the object out of the pool until the event is handled,
					 // so two quick events never share one. It throws NoSuchElementException if the
					 // pool is empty.
					 VSBtnEventInfo vsbtn = vsbtnEventPool.removeFirst();
					 vsbtn.set(DEVICE1, CB_SELECT);
					 eventQueue.add(vsbtn);
				 }
			 });
		}
		return jCBDev1;
	}

	private JTextField getJTFDev1() {
		if (jTFDev1 == null) {
			jTFDev1 = new JTextField();
			jTFDev1.setBounds(new Rectangle(182, 49, 268, 23));
			// The path field is neither enabled nor editable. Its text is set only by Open Image
			// handling in EventThread and is read by Plug In.
			jTFDev1.setEnabled(false);
			jTFDev1.setEditable(false);
		}
		return jTFDev1;
	}	

	private JButton getJBtOpFileDev1() {
		if (jBtOpFileDev1 == null) {
			jBtOpFileDev1 = new JButton();
			jBtOpFileDev1.setBounds(new Rectangle(461, 49, 102, 23));
			// Starts disabled; NFChangeGUIObject enables it through the FILE_PATH_FIELD bit.
			jBtOpFileDev1.setEnabled(false);
			jBtOpFileDev1.setText("Open Image");
			jBtOpFileDev1.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 VSBtnEventInfo vsbtn = vsbtnEventPool.removeFirst();
					 vsbtn.set(DEVICE1, OPIMGFILE);
					 eventQueue.add(vsbtn);
				 }
			 });
		}
		return jBtOpFileDev1;
	}		

	/**
	 * This method initializes jBtRefreshDev1	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBTRefreshDev1() {
		if (jBtRefreshDev1 == null) {
			jBtRefreshDev1 = new JButton();
			jBtRefreshDev1.setBounds(new Rectangle(39, 106, 100, 24));
			
			jBtRefreshDev1.setText(s_gui_refresh);
			
			jBtRefreshDev1.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 
					 VSBtnEventInfo vsbtn = vsbtnEventPool.removeFirst();
					 vsbtn.set(DEVICE1, REFRESH);
					 eventQueue.add(vsbtn);
				 }
			 });
		}
		return jBtRefreshDev1;
	}

	/**
	 * This method initializes jBtPlugInDev1	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBTPlugInDev1() {
		if (jBtPlugInDev1 == null) {
			jBtPlugInDev1 = new JButton();
			jBtPlugInDev1.setBounds(new Rectangle(178, 106, 100, 24));
			
			jBtPlugInDev1.setText(s_gui_mt);
			
			jBtPlugInDev1.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 
					 VSBtnEventInfo vsbtn = vsbtnEventPool.removeFirst();
					 vsbtn.set(DEVICE1, PLUGIN);
					 eventQueue.add(vsbtn);
				 }
			 });
		}
		return jBtPlugInDev1;
	}

	/**
	 * This method initializes jBtPlugOutDev1	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBTPlugOutDev1() {
		if (jBtPlugOutDev1 == null) {
			jBtPlugOutDev1 = new JButton();
			jBtPlugOutDev1.setBounds(new Rectangle(317, 106, 100, 24));
			// Starts disabled; NFChangeGUIObject enables it through the PLUGOUT bit.
			jBtPlugOutDev1.setEnabled(false);
			
			jBtPlugOutDev1.setText(s_gui_unmt);
			
			jBtPlugOutDev1.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 
					 VSBtnEventInfo vsbtn = vsbtnEventPool.removeFirst();
					 vsbtn.set(DEVICE1, PLUGOUT);
					 eventQueue.add(vsbtn);
				 }
			 });
		}
		return jBtPlugOutDev1;
	}

	/**
	 * This method initializes jBtOKDev1	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBTOKDev1() {
		if (jBtOKDev1 == null) {
			jBtOKDev1 = new JButton();
			jBtOKDev1.setBounds(new Rectangle(456, 106, 100, 24));
			
			jBtOKDev1.setText(s_gui_ok);
			
			jBtOKDev1.addActionListener(new ActionListener() {
				//displayed objects on the parent of jTPanel and itself
				public void actionPerformed(ActionEvent e) {
					
					// Four getParent steps from the tabbed pane reach the content pane, the
					// layered pane, the root pane and then this frame. This hides the window while
					// the threads keep running.
					jAllDevTPane.getParent().getParent().getParent().getParent().setVisible(false);
				}
			});
		}
		
		// This button will be invisible.
		jBtOKDev1.setVisible(false);
		
		return jBtOKDev1;
	}
	
	
	private JPanel getJDevPanelDev2() {
		// Same structure as device 1's panel; its widgets send DEVICE2 events.
		if (jDevPanelDev2 == null) {
			jDevPanelDev2 = new JPanel();
			jDevPanelDev2.setLayout(null);
			jDevPanelDev2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			jDevPanelDev2.add(getJSetPanelDev2(), null);
			jDevPanelDev2.add(getJBTRefreshDev2(), null);
			jDevPanelDev2.add(getJBTPlugInDev2(), null);
			jDevPanelDev2.add(getJBTPlugOutDev2(), null);
			jDevPanelDev2.add(getJBTOKDev2(), null);
		}
		return jDevPanelDev2;
	}

	
	private JPanel getJSetPanelDev2() {
		if (jSetPanelDev2 == null) {
			jLabFileHeaderDev2 = new JLabel();
			jLabFileHeaderDev2.setBounds(new Rectangle(216, 27, 228, 18));
			jLabFileHeaderDev2.setText("Image Filename and Full Path");
			
			jLabLDTSelHeaderDev2 = new JLabel();
			jLabLDTSelHeaderDev2.setBounds(new Rectangle(17, 27, 168, 18));
			jLabLDTSelHeaderDev2.setText("Logical Drive Type");
			
			jSetPanelDev2 = new JPanel();
			jSetPanelDev2.setLayout(null);
			jSetPanelDev2.setBounds(new Rectangle(9, 7, 578, 92));
			jSetPanelDev2.setBorder(BorderFactory.createTitledBorder(null, "Setting for Device 2",
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jSetPanelDev2.add(jLabLDTSelHeaderDev2, null);
			jSetPanelDev2.add(jLabFileHeaderDev2, null);
			jSetPanelDev2.add(getJCBDev2(), null);
			jSetPanelDev2.add(getJTFDev2(), null);
			jSetPanelDev2.add(getJBtOpFileDev2(), null);
		}
		return jSetPanelDev2;
	}
	
	private JComboBox getJCBDev2() {
		if (jCBDev2 == null) {
			jCBDev2 = new JComboBox();
			jCBDev2.setBounds(new Rectangle(17, 49, 140, 23));
			jCBDev2.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 VSBtnEventInfo vsbtn = vsbtnEventPool.removeFirst();
					 vsbtn.set(DEVICE2, CB_SELECT);
					 eventQueue.add(vsbtn);
				 }
			 });
		}
		return jCBDev2;
	}

	private JTextField getJTFDev2() {
		if (jTFDev2 == null) {
			jTFDev2 = new JTextField();
			jTFDev2.setBounds(new Rectangle(182, 49, 268, 23));
			jTFDev2.setEditable(false);
			jTFDev2.setEnabled(false);
		}
		return jTFDev2;
	}

	
	private JButton getJBtOpFileDev2() {
		if (jBtOpFileDev2 == null) {
			jBtOpFileDev2 = new JButton();
			jBtOpFileDev2.setBounds(new Rectangle(461, 49, 102, 23));
			jBtOpFileDev2.setText("Open Image");
			jBtOpFileDev2.setEnabled(false);
			jBtOpFileDev2.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 VSBtnEventInfo vsbtn = vsbtnEventPool.removeFirst();
					 vsbtn.set(DEVICE2, OPIMGFILE);
					 eventQueue.add(vsbtn);
				 }
			 });
		}
		return jBtOpFileDev2;
	}	
	
	private JButton getJBTRefreshDev2() {
		if (jBtRefreshDev2 == null) {
			jBtRefreshDev2 = new JButton();
			jBtRefreshDev2.setBounds(new Rectangle(39, 106, 100, 24));
			
			jBtRefreshDev2.setText(s_gui_refresh);
			
			jBtRefreshDev2.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 
					 VSBtnEventInfo vsbtn = vsbtnEventPool.removeFirst();
					 vsbtn.set(DEVICE2, REFRESH);
					 eventQueue.add(vsbtn);
				 }
			 });
		}
		return jBtRefreshDev2;
	}

	private JButton getJBTPlugInDev2() {
		if (jBtPlugInDev2 == null) {
			jBtPlugInDev2 = new JButton();
			jBtPlugInDev2.setBounds(new Rectangle(178, 106, 100, 24));
			
			jBtPlugInDev2.setText(s_gui_mt);
			
			jBtPlugInDev2.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 
					 VSBtnEventInfo vsbtn = vsbtnEventPool.removeFirst();
					 vsbtn.set(DEVICE2, PLUGIN);
					 eventQueue.add(vsbtn);
				 }
			 });
		}
		return jBtPlugInDev2;
	}

	private JButton getJBTPlugOutDev2() {
		if (jBtPlugOutDev2 == null) {
			jBtPlugOutDev2 = new JButton();
			jBtPlugOutDev2.setBounds(new Rectangle(317, 106, 100, 24));
			
			jBtPlugOutDev2.setText(s_gui_unmt);
			jBtPlugOutDev2.setEnabled(false);
			
			jBtPlugOutDev2.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 
					 VSBtnEventInfo vsbtn = vsbtnEventPool.removeFirst();
					 vsbtn.set(DEVICE2, PLUGOUT);
					 eventQueue.add(vsbtn);
				 }
			 });
		}
		return jBtPlugOutDev2;
	}

	
	private JButton getJBTOKDev2() {
		if (jBtOKDev2 == null) {
			jBtOKDev2 = new JButton();
			jBtOKDev2.setBounds(new Rectangle(456, 106, 100, 24));
			
			jBtOKDev2.setText(s_gui_ok);
			
			jBtOKDev2.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jAllDevTPane.getParent().getParent().getParent().getParent().setVisible(false);
				}
			});
		}
		
		// This button will be invisible.
		jBtOKDev2.setVisible(false);
		
		return jBtOKDev2;
	}	
	
	
	/**
	 * SetVSInfo removes this tab for 0x59 and 0x61, but the panel is still built and
	 * NFChangeGUIObject can still update its widgets.
	 */
	private JPanel getJDevPanelDev3() {
		if (jDevPanelDev3 == null) {
			jDevPanelDev3 = new JPanel();
			jDevPanelDev3.setLayout(null);
			jDevPanelDev3.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			jDevPanelDev3.add(getJSetPanelDev3(), null);
			jDevPanelDev3.add(getJBTRefreshDev3(), null);
			jDevPanelDev3.add(getJBTPlugInDev3(), null);
			jDevPanelDev3.add(getJBTPlugOutDev3(), null);
			jDevPanelDev3.add(getJBTOKDev3(), null);
		}
		return jDevPanelDev3;
	}

	
	private JPanel getJSetPanelDev3() {
		if (jSetPanelDev3 == null) {
			jLabFileHeaderDev3 = new JLabel();
			jLabFileHeaderDev3.setBounds(new Rectangle(216, 27, 228, 18));
			jLabFileHeaderDev3.setText("Image Filename and Full Path");
			
			jLabLDTSelHeaderDev3 = new JLabel();
			jLabLDTSelHeaderDev3.setBounds(new Rectangle(17, 27, 168, 18));
			jLabLDTSelHeaderDev3.setText("Logical Drive Type");
			
			jSetPanelDev3 = new JPanel();
			jSetPanelDev3.setLayout(null);
			jSetPanelDev3.setBounds(new Rectangle(9, 7, 578, 92));
			jSetPanelDev3.setBorder(BorderFactory.createTitledBorder(null, "Setting for Device 3",
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jSetPanelDev3.add(jLabLDTSelHeaderDev3, null);
			jSetPanelDev3.add(jLabFileHeaderDev3, null);
			jSetPanelDev3.add(getJCBDev3(), null);
			jSetPanelDev3.add(getJTFDev3(), null);
			jSetPanelDev3.add(getJBtOpFileDev3(), null);
		}
		return jSetPanelDev3;
	}
	
	
	private JComboBox getJCBDev3() {
		if (jCBDev3 == null) {
			jCBDev3 = new JComboBox();
			jCBDev3.setBounds(new Rectangle(17, 49, 140, 23));
			jCBDev3.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 VSBtnEventInfo vsbtn = vsbtnEventPool.removeFirst();
					 vsbtn.set(DEVICE3, CB_SELECT);
					 eventQueue.add(vsbtn);
				 }
			 });
		}
		return jCBDev3;
	}

	
	private JTextField getJTFDev3() {
		if (jTFDev3 == null) {
			jTFDev3 = new JTextField();
			jTFDev3.setBounds(new Rectangle(182, 49, 268, 23));
			jTFDev3.setEditable(false);
			jTFDev3.setEnabled(false);
		}
		return jTFDev3;
	}

	
	private JButton getJBtOpFileDev3() {
		if (jBtOpFileDev3 == null) {
			jBtOpFileDev3 = new JButton();
			jBtOpFileDev3.setBounds(new Rectangle(461, 49, 102, 23));
			jBtOpFileDev3.setText("Open Image");
			jBtOpFileDev3.setEnabled(false);
			jBtOpFileDev3.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 VSBtnEventInfo vsbtn = vsbtnEventPool.removeFirst();
					 vsbtn.set(DEVICE3, OPIMGFILE);
					 eventQueue.add(vsbtn);
				 }
			 });
		}
		return jBtOpFileDev3;
	}
	
	
	private JButton getJBTRefreshDev3() {
		if (jBtRefreshDev3 == null) {
			jBtRefreshDev3 = new JButton();
			jBtRefreshDev3.setBounds(new Rectangle(39, 106, 100, 24));
			
			jBtRefreshDev3.setText(s_gui_refresh);
			
			jBtRefreshDev3.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 
					 VSBtnEventInfo vsbtn = vsbtnEventPool.removeFirst();
					 vsbtn.set(DEVICE3, REFRESH);
					 eventQueue.add(vsbtn);
				 }
			 });
		}
		return jBtRefreshDev3;
	}

	
	private JButton getJBTPlugInDev3() {
		if (jBtPlugInDev3 == null) {
			jBtPlugInDev3 = new JButton();
			jBtPlugInDev3.setBounds(new Rectangle(178, 106, 100, 24));
			
			jBtPlugInDev3.setText(s_gui_mt);
			
			jBtPlugInDev3.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 
					 VSBtnEventInfo vsbtn = vsbtnEventPool.removeFirst();
					 vsbtn.set(DEVICE3, PLUGIN);
					 eventQueue.add(vsbtn);
				 }
			 });
		}
		return jBtPlugInDev3;
	}

	
	private JButton getJBTPlugOutDev3() {
		if (jBtPlugOutDev3 == null) {
			jBtPlugOutDev3 = new JButton();
			jBtPlugOutDev3.setBounds(new Rectangle(317, 106, 100, 24));
			
			jBtPlugOutDev3.setText(s_gui_unmt);
			jBtPlugOutDev3.setEnabled(false);
			
			jBtPlugOutDev3.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 
					 VSBtnEventInfo vsbtn = vsbtnEventPool.removeFirst();
					 vsbtn.set(DEVICE3, PLUGOUT);
					 eventQueue.add(vsbtn);
				 }
			 });
		}
		return jBtPlugOutDev3;
	}

	private JButton getJBTOKDev3() {
		if (jBtOKDev3 == null) {
			jBtOKDev3 = new JButton();
			jBtOKDev3.setBounds(new Rectangle(456, 106, 100, 24));
			
			jBtOKDev3.setText(s_gui_ok);
			
			jBtOKDev3.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jAllDevTPane.getParent().getParent().getParent().getParent().setVisible(false);
				}
			});
		}		
		// This button will be invisible.
		jBtOKDev3.setVisible(false);		
		return jBtOKDev3;
	}	
	

	
	/**
	 * This method initializes jUploadPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJUploadPanel() {
		// Its buttons queue UPLOAD events. Only platform versions not listed in SetVSInfo keep
		// this tab.
		if (jUploadPanel == null) {
			jUploadPanel = new JPanel();
			jUploadPanel.setLayout(null);
			jUploadPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			jUploadPanel.add(getJSetUploadPanel(), null);
			jUploadPanel.add(getJBTIMAUpload(), null); 
			jUploadPanel.add(getJBTPlugOut(), null);
			jUploadPanel.add(getJBTOKUpload(), null);
		}
		return jUploadPanel;
	}

	/**
	 * This method initializes jSetUploadPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJSetUploadPanel() {
		if (jSetUploadPanel == null) {
			
			jLabFileHeaderUpload = new JLabel();
			jLabFileHeaderUpload.setText("IMA Filepath");
			jLabFileHeaderUpload.setBounds(new Rectangle(19, 27, 228, 18));
			
			jSetUploadPanel = new JPanel();
			jSetUploadPanel.setLayout(null);
			jSetUploadPanel.setBounds(new Rectangle(9, 7, 578, 92));
			jSetUploadPanel.setBorder(BorderFactory.createTitledBorder(null, "Upload Image",
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			
			jSetUploadPanel.add(jLabFileHeaderUpload, null);	
			
			jSetUploadPanel.add(getJTFUpload(), null);
			jSetUploadPanel.add(getJBtOpFileUpload(), null);	
		}
		return jSetUploadPanel;
	}

	/**
	 * This method initializes jTFUpload	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTFUpload() {
		if (jTFUpload == null) {
			jTFUpload = new JTextField();
			jTFUpload.setBounds(new Rectangle(17, 49, 268, 23));
			// Unlike the device path fields, this field is editable and enabled, so a path can be
			// typed in.
			jTFUpload.setEditable(true);
			jTFUpload.setEnabled(true);
		}
		return jTFUpload;
	}

	/**
	 * This method initializes jBtOpFileUpload	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBtOpFileUpload() {
		if (jBtOpFileUpload == null) {
			jBtOpFileUpload = new JButton();
			jBtOpFileUpload.setBounds(new Rectangle(296, 49, 102, 23));
			
			jBtOpFileUpload.setText("Open Image");
			
			jBtOpFileUpload.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 
					 VSBtnEventInfo vsbtn = vsbtnEventPool.removeFirst();
					 vsbtn.set(UPLOAD, OPIMGFILE);
					 eventQueue.add(vsbtn);
				 }
			 });
		}
		return jBtOpFileUpload;
	}

	/**
	 * This method initializes jBtIMAUpload	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBTIMAUpload() {
		if (jBtIMAUpload == null) {
			jBtIMAUpload = new JButton();
			jBtIMAUpload.setBounds(new Rectangle(39, 106, 100, 24));
			
			jBtIMAUpload.setText("Upload");
			
			jBtIMAUpload.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 
					 VSBtnEventInfo vsbtn = vsbtnEventPool.removeFirst();
					 vsbtn.set(UPLOAD, UPLOADIMG);
					 eventQueue.add(vsbtn);
				 }
			 });
		}
		return jBtIMAUpload;
	}

	/**
	 * This method initializes jBtPlugOutUpload	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBTPlugOut() {
		if (jBtPlugOutUpload == null) {
			jBtPlugOutUpload = new JButton();
			jBtPlugOutUpload.setBounds(new Rectangle(178, 106, 100, 24));
			// Starts disabled. NFChangeGUIObject selects only among the three device panels, so it
			// does not change this button.
			jBtPlugOutUpload.setEnabled(false);
			
			jBtPlugOutUpload.setText(s_gui_unmt);
			
			jBtPlugOutUpload.addActionListener(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
					 
					 VSBtnEventInfo vsbtn = vsbtnEventPool.removeFirst();
					 vsbtn.set(UPLOAD, PLUGOUTIMG);
					 eventQueue.add(vsbtn);
				 }
			 });
		}
		return jBtPlugOutUpload;
	}

	/**
	 * This method initializes jBtOKUpload	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJBTOKUpload() {
		if (jBtOKUpload == null) {
			jBtOKUpload = new JButton();
			jBtOKUpload.setBounds(new Rectangle(317, 106, 100, 24));
			
			jBtOKUpload.setText(s_gui_ok);
			
			jBtOKUpload.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					
					// Hides the frame directly through pthis; the threads keep running.
					pthis.setVisible(false);
				}
			});
		}
		
		return jBtOKUpload;
	}

	/**
	 * Intercepts only WINDOW_CLOSING; every other window event goes to the normal handling.
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			int ret = JOptionPane.showConfirmDialog(this, "Are you sure ?", "Request Confirmation",
					JOptionPane.YES_NO_OPTION);
			// Answering No or closing the dialog returns without calling super, so the frame stays
			// open and HIDE_ON_CLOSE is not applied.
			if (ret != JOptionPane.YES_OPTION) {
				return;
			}
			// The native side is stopped before the window is disposed. System.exit then ends the
			// whole process, not just this window.
			VS_Terminate();
			this.dispose();
			System.exit(0);
		} else {
			super.processWindowEvent(e);
		}
	}
	

	/**
	 * Standalone start. It needs at least five arguments: IP text, user, password, host name and
	 * port. Optional arguments follow: virtual USB port (default 623), company id and board id
	 * (default 0), and language (default ENG).
	 */
	public static void main(String[] args) {

		// If the system look and feel cannot be set, the failure is ignored and the default look
		// and feel stays.
		try {
			String className = UIManager.getSystemLookAndFeelClassName();
			UIManager.setLookAndFeel(className);
		} catch (Exception ex) {
		}

		// The library suffix depends on whether os.arch contains "64": amd64 loads the 64 builds,
		// and x86 loads the 32 builds. Both libraries must load before the constructor calls a
		// native method.
		String osArch = System.getProperty("os.arch");
		try {
			if (osArch.indexOf("64") != -1) {
				System.loadLibrary(KVMParam.IKVM_LIBRARY.concat("64"));
				System.loadLibrary(KVMParam.VSTORAGE_LIBRARY.concat("64"));
			} else {
				System.loadLibrary(KVMParam.IKVM_LIBRARY.concat("32"));
				System.loadLibrary(KVMParam.VSTORAGE_LIBRARY.concat("32"));
			}
		} catch (UnsatisfiedLinkError ule) {
			// A library that fails to load is reported in a dialog, and the process exits with
			// status 1.
			JOptionPane.showMessageDialog(null, ule.getLocalizedMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

		// Set before the frame is built, so that reloadText's bundle lookup uses English as the
		// default locale.
		Locale.setDefault(Locale.ENGLISH);
		
		String ip = Converter.toIP(args[0]);
		String userName = args[1];
		String passwd = args[2];
		String hostName = args[3];
		String port = args[4];
		// Optional arguments are positional, so a board id also requires the virtual USB port and
		// company id. A non-numeric id throws NumberFormatException.
		String vm_port = (args.length > 5)? args[5] : "623";
		
		int companyId =  (args.length > 6)? Integer.parseInt(args[6]) : 0;
		int boardId   = (args.length > 7)? Integer.parseInt(args[7]) : 0;
		
		String lang = (args.length > 8)? args[8] : "ENG";
		
		InfoRepository infoRepository = new InfoRepository();

		infoRepository.getConnInfo().setIp(ip);
		infoRepository.getConnInfo().setPort(Integer.parseInt(port));
		infoRepository.getConnInfo().setHostName(hostName);
		
		infoRepository.getUserInfo().setUserName(userName);
		infoRepository.getUserInfo().setPassword(passwd);
		infoRepository.getUserInfo().setLanguage(lang);
		
		infoRepository.getVirtualUsbInfo().setPort(Integer.parseInt(vm_port));
		infoRepository.getPlatformInfo().setCompanyId(companyId);
		infoRepository.getPlatformInfo().setBoardId(boardId);
		// Fixed at 0x57, so SetVSInfo drops the Upload IMA tab in standalone use.
		infoRepository.getPlatformInfo().setPlatformVer(0x57);

		VirtualStorage vs = new VirtualStorage(infoRepository);
		
		// Centers the frame on the screen: with a center of (960, 540) and the 630 by 360 frame,
		// the location is (645, 360).
		Point centerPoint = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
		vs.setLocation(centerPoint.x - vs.getWidth() / 2, centerPoint.y
				- vs.getHeight() / 2);
		
		// From here on, Open Image outside folder mode opens FullScreenFileChooser with this frame
		// as parent instead of null.
		vs.setParentAsSelf();
		
		vs.setVisible(true);

	}
}
