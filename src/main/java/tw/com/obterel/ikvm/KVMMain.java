/*
 * Starts a remote console viewer from command-line arguments. Static setup loads the two native
 * libraries and registers the bean classes with RMConnection. The constructor copies the arguments
 * into an InfoRepository. When isVM is 0 it first asks the MicroBladeInfoManager singleton for the
 * first available blade, takes that blade's BMC IP, and starts a periodic refresh. main then hands
 * the arguments to VirtualStorage, or runs this object on the Swing event thread. There it
 * connects, checks the user and only then builds the Viewer.
 */
package tw.com.obterel.ikvm;

import com.supermicro.ipmi.IPMIException;
import com.supermicro.ipmi.MessageCenter;
import com.supermicro.ipmi.microblade.MicroBladeInfoManager;
import com.supermicro.ipmi.microblade.NodeRemoteInfo;

import java.awt.Font;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import tw.com.obterel.bean.ConnInfo;
import tw.com.obterel.bean.InfoRepository;
import tw.com.obterel.bean.UserInfo;
import tw.com.obterel.ikvm.bean.KVMInfoRepository;
import tw.com.obterel.ikvm.jni.RMConnection;
import tw.com.obterel.ikvm.ui.Viewer;
import tw.com.obterel.ikvm.util.Converter;
import tw.com.obterel.vstorage.VirtualStorage;

/**
 * The Class KVMMain.
 * 
 */
public class KVMMain implements Runnable {	

	static{
		
		UIManager.getSystemLookAndFeelClassName();
		
    	String osArch = System.getProperty("os.arch");
		try {
			// On an os.arch such as "amd64" this loads "iKVM64" and "SharedLibrary64"; on "x86" it
			// loads the "32" names.
			if(osArch.indexOf("64") != -1)
			{
				System.loadLibrary(KVMParam.IKVM_LIBRARY.concat("64"));
				System.loadLibrary(KVMParam.VSTORAGE_LIBRARY.concat("64"));
			}
			else
			{
				System.loadLibrary(KVMParam.IKVM_LIBRARY.concat("32"));
				System.loadLibrary(KVMParam.VSTORAGE_LIBRARY.concat("32"));
			}
			
			// Reached only after both libraries load; an UnsatisfiedLinkError from either one
			// shows its message and exits with status 1.
			RMConnection.init(ConnInfo.class, UserInfo.class);
		}
		catch(UnsatisfiedLinkError ule)
		{
			JOptionPane.showMessageDialog(null, ule.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
	}
	
	/** The info repository. */
	private InfoRepository infoRepository;

	/**
	 * Set from the tenth argument: 0 selects the blade lookup, and main sends exactly 1 to
	 * VirtualStorage.
	 */
	int isVM = 0;

    /**
     * 
     * 
     * @param args 0: IP
     * 			   1: User name
     * 			   2: Password
     */
    public KVMMain(String args[])
    {
    	
    	
        // Arguments 0 to 4 are read without checks, so main must guarantee at least five. Missing
        // optional arguments default to port "623", company 0, BoardInfo.board_id, "ENG" and isVM
        // 0. A non-numeric value throws NumberFormatException, which is not caught.
        System.out.println("args.length = " + args.length); 
        String ip = Converter.toIP(args[0]);
		String userName = args[1];
    	String passwd = args[2];
    	String hostName = args[3];
    	String port = args[4];	// remote host port
    	String vm_port = args.length > 5 ? args[5] : "623";	// virtual usb port
    	int companyId = args.length > 6 ? Integer.parseInt(args[6]) : 0x0000; 	
    	int boardId = args.length > 7 ? Integer.parseInt(args[7]) : BoardInfo.board_id;
    	String lang = args.length > 8 ? args[8] : "ENG";
    	isVM = args.length > 9 ? Integer.parseInt(args[9]) : 0;
    	

    	NodeRemoteInfo nodeRemoteInfo = null;
    	if(isVM == 0)
    	{
			try {
				
				System.out.println("init MicroBladeInfoManager ...");
				// Fetches blade data once, synchronously; an IPMIException here prints the trace
				// and exits with -1.
				initMicroBladeInfoManager(ip, userName, passwd);
				
				// get remote console IP
				int first = MicroBladeInfoManager.getInstance().firstAvailableBladeIndex();
				// Uses node 0 of the first available blade, whose BMC IP replaces the IP given in
				// args.
				nodeRemoteInfo = MicroBladeInfoManager.getInstance().getBladeRemoteInfo(first).getNodeRemoteInfo(0);
				// The refresh timer starts only after the first fetch has succeeded.
				createTimerTaskForGettingMicroBladeStatus();
			} catch (IPMIException e) {
				e.printStackTrace();
				System.exit(-1);
			}
		
	    	// Exiting here guarantees that nodeRemoteInfo is non-null when it is used below in
	    	// blade mode.
	    	if(nodeRemoteInfo == null)
	    	{
	    		System.out.println("no node found");
	    		System.exit(-1);
	    	}		
    	}
 
		// load config
		infoRepository = new InfoRepository();
		if(isVM == 0)
			infoRepository.getConnInfo().setIp(nodeRemoteInfo.getBMCPIP());
		else
			infoRepository.getConnInfo().setIp(ip);
		infoRepository.getConnInfo().setPort(Integer.parseInt(port));
		infoRepository.getConnInfo().setHostName(hostName);
		if(isVM == 0)
		{
			infoRepository.getUserInfo().setUserName(userName);
			infoRepository.getUserInfo().setPassword(passwd);			
		}
		else
		{
			infoRepository.getUserInfo().setUserName(userName);
			infoRepository.getUserInfo().setPassword(passwd);
		}
		infoRepository.getUserInfo().setLanguage(lang);		
		infoRepository.getVirtualUsbInfo().setPort(Integer.parseInt(vm_port));
		infoRepository.getPlatformInfo().setCompanyId(companyId);
		infoRepository.getPlatformInfo().setBoardId(boardId);
    }

	/**
	 * The main method.
	 * 
	 * @param args the arguments
	 */
	public static void main(final String args[])
	{
		// Clears any MessageCenter observers before anything else is created.
		MessageCenter.getInstance().deleteObservers();
        
        if(args.length < 5)
        {
            JOptionPane.showMessageDialog(null, "Usage: IP USER_NAME PASSWORD PORT", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
		
    	KVMMain main = new KVMMain(args);
    	System.out.println("main.isVM ="+main.isVM);
    	// Only exactly 1 goes to VirtualStorage; any other nonzero value skips the blade lookup
    	// and still opens the viewer with the IP from args.
    	if(main.isVM == 1)
    	{
    		VirtualStorage.main(args);
    	} else
    		SwingUtilities.invokeLater(main);	
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		// Runs on the event dispatch thread through invokeLater.
		setLookAndFeel();		
		
		// the connect need to be keep alive!!
		if(!RMConnection.keepActive(infoRepository.getConnInfo()))
		{
			JOptionPane.showMessageDialog(null, "Connection failed", "Error", JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			// Checked only after keepActive succeeds; either failure shows a dialog and no Viewer
			// is built.
			if(!RMConnection.checkValidUser(infoRepository.getUserInfo()))
			{
				JOptionPane.showMessageDialog(null, "Authentication failed", "Error", JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				KVMInfoRepository repository = new KVMInfoRepository();
				// Set before the Viewer and its windows are created.
				System.setProperty("sun.java2d.opengl","true");
				Viewer viewer = new Viewer(infoRepository, repository);	
				
				// Shows the IP the connection uses, which in blade mode is the BMC IP.
				viewer.getRemoteVideo().setTitleLabel(infoRepository.getConnInfo().getIp());
			}
		}
		
	}
	
	/**
	 * Sets the look and feel.
	 */
	private void setLookAndFeel() 
	  {
	    try 
	    {
	      UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
	    }
	    catch (Exception exc) 
	    {
	      // If the look and feel resource is not available, the default will be used.
	    }
		
		// Applied whether or not the Windows look and feel was installed.
		UIManager.put("InternalFrame.titleFont", new Font("Serif", Font.BOLD, 12));
	  }
	
	/**
	 * Set only by createTimerTaskForGettingMicroBladeStatus; the Timer owns the task.
	 */
	TimerTask timerTaskForGettingMicroBladeStatus;
	Timer timerForGettingMicroBladeStatus;
	
	/**
	 * Stores the credentials on the shared singleton before getData, so the fetch uses them.
	 */
	public void initMicroBladeInfoManager(String ip, String username, String password) throws IPMIException {
		MicroBladeInfoManager manager = MicroBladeInfoManager.getInstance();
		manager.setIp(ip);
		manager.setUsername(username);
		manager.setPassword(password);
		
		manager.getData();
	}
	
	public void createTimerTaskForGettingMicroBladeStatus() {

		timerTaskForGettingMicroBladeStatus = new TimerTask() {

			public void run() {
				MicroBladeInfoManager.getInstance().getData();
			}
		};
		// A default java.util.Timer runs on a non-daemon thread, which keeps running until the JVM
		// exits.
		timerForGettingMicroBladeStatus = new Timer();
		// 1st: delay
		// 2nd: period
		timerForGettingMicroBladeStatus.scheduleAtFixedRate(timerTaskForGettingMicroBladeStatus, 1000, 15 * 1000);
	}	
}
