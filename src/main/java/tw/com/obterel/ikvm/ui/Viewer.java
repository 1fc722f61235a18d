/*
 * Builds the session window around a new RemoteVideo, with this frame as its parent, and starts
 * the screen capture once the frame is shown. Each menu item routes to actionPerformed. That
 * method opens the virtual media window or the on-screen keyboard (each created on first use and
 * then reused), sends Ctrl+Alt+Del, or opens a new options, hot key or blade switch window.
 * Closing the window only calls closeRemoteVideo, and the title reads the RemoteVideo's label
 * again when the window first opens.
 */
package tw.com.obterel.ikvm.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import smc.MicroBladeKVMSwitchDialog2;
import tw.com.obterel.bean.InfoRepository;
import tw.com.obterel.ikvm.KVMParam;
import tw.com.obterel.ikvm.bean.KVMInfoRepository;
import tw.com.obterel.ikvm.bean.OptionInfo;
import tw.com.obterel.vstorage.VirtualStorage;

/**
 * The main window of a session: it creates the RemoteVideo, holds the menu of the session's
 * tools, starts the screen capture, and closes through RemoteVideo.closeRemoteVideo().
 */
public class Viewer extends JFrame implements ActionListener {

	public JMenuBar menuBar;
	public JScrollPane scrollPane;

	private final InfoRepository infoRepository;
	private final OptionInfo optionInfo;
	private final RemoteVideo remoteVideo;

	private final JMenuItem virtualMediaItem = new JMenuItem("Virtual Media");
	private final JMenuItem virtualKeyboardItem = new JMenuItem("Virtual Keyboard");
	private final JMenuItem ctrlAltDelItem = new JMenuItem("Send Ctrl+Alt+Del");
	private final JMenuItem optionsItem = new JMenuItem("Options");
	private final JMenuItem hotKeysItem = new JMenuItem("Hot Keys");
	private final JMenuItem bladeSwitchItem = new JMenuItem("Blade Switch");

	public Viewer(InfoRepository infoRepository, KVMInfoRepository kvmInfoRepository) {
		this.infoRepository = infoRepository;
		this.optionInfo = kvmInfoRepository.getOptinoInfo();
		remoteVideo = new RemoteVideo(this, infoRepository, kvmInfoRepository);

		menuBar = new JMenuBar();
		JMenu mediaMenu = new JMenu("Virtual Media");
		mediaMenu.add(virtualMediaItem);
		JMenu keyboardMenu = new JMenu("Keyboard");
		keyboardMenu.add(virtualKeyboardItem);
		keyboardMenu.add(ctrlAltDelItem);
		JMenu optionsMenu = new JMenu("Options");
		optionsMenu.add(optionsItem);
		optionsMenu.add(hotKeysItem);
		optionsMenu.add(bladeSwitchItem);
		menuBar.add(mediaMenu);
		menuBar.add(keyboardMenu);
		menuBar.add(optionsMenu);
		for (JMenuItem item : new JMenuItem[] { virtualMediaItem, virtualKeyboardItem, ctrlAltDelItem,
				optionsItem, hotKeysItem, bladeSwitchItem })
			item.addActionListener(this);
		setJMenuBar(menuBar);

		JPanel view = new JPanel();
		// The scroll pane's content takes the remote video's preferred size, so scrolling follows
		// that size.
		view.setPreferredSize(remoteVideo.getPreferredSize());
		scrollPane = new JScrollPane(view);
		add(scrollPane);

		setTitle(title());
		// With DO_NOTHING_ON_CLOSE, Swing neither hides nor disposes the frame; closing is left
		// wholly to closeRemoteVideo in the listener below.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent we) {
				// the label is set after construction, so the title is taken again here
				setTitle(title());
			}

			public void windowClosing(WindowEvent we) {
				remoteVideo.closeRemoteVideo();
			}
		});
		// pack comes before setLocationRelativeTo so the centring uses the final size, and the
		// capture starts only after the frame is visible.
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
		remoteVideo.startScreenCapture();
	}

	private String title() {
		return "Java iKVM Viewer v" + KVMParam.VERSION + " [" + remoteVideo.titleLabel + "] "
				+ infoRepository.getConnInfo().getHostName();
	}

	public RemoteVideo getRemoteVideo() {
		return remoteVideo;
	}

	/**
	 * Returns the same object as getRemoteVideo.
	 */
	public RemoteVideo getVideoPane() {
		return remoteVideo;
	}

	public void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		if (source == virtualMediaItem) {
			if (remoteVideo.vs == null) {
				remoteVideo.vs = new VirtualStorage(this, infoRepository);
				remoteVideo.vs.setLocationRelativeTo(this);
			}
			remoteVideo.vs.ShowVSUI();
		} else if (source == virtualKeyboardItem) {
			if (remoteVideo.kb == null)
				remoteVideo.kb = new onScreenKeyboard(remoteVideo);
			remoteVideo.kb.setVisible(true);
		} else if (source == ctrlAltDelItem) {
			remoteVideo.sendCtrlAltDel();
		} else if (source == optionsItem) {
			int platformVer = infoRepository.getPlatformInfo().getPlatformVer();
			// Platform versions 0x59 and 0x61 get the Hermon options; any other value, including 0
			// when the version was never set, gets the AST2050 ones.
			OptionFrame optionFrame = (platformVer == 0x59 || platformVer == 0x61)
					? new HermonOptionFrame(this, infoRepository, optionInfo, true, remoteVideo)
					: new AST2050OptionFrame(this, infoRepository, optionInfo, true, remoteVideo);
			optionFrame.setVisible(true);
		} else if (source == hotKeysItem) {
			// A new hot key window here, and a new blade switch dialog below, is built on each
			// click, and neither is kept.
			new HotKeyFrame(this, infoRepository, optionInfo, optionInfo.getHotKeys()).setVisible(true);
		} else if (source == bladeSwitchItem) {
			new MicroBladeKVMSwitchDialog2(this, remoteVideo).setVisible(true);
		}
	}
}
