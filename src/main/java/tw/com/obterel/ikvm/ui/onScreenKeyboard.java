package tw.com.obterel.ikvm.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The virtual keyboard window: the keyboard, the layout choice under it, and a timer that redraws
 * the keyboard when its state changes.
 */
public class onScreenKeyboard extends JFrame {

	public MyKeyboardPanel keyboard;

	public onScreenKeyboard(RemoteVideo remoteVideo) {
		super("Virtual Keyboard");
		keyboard = new MyKeyboardPanel(remoteVideo);
		// Two rows of five cells for the ten layout buttons.
		JPanel layoutPanel = new JPanel(new GridLayout(2, 5));
		for (int i = 0; i < keyboard.layoutButtons.length; i++)
			layoutPanel.add(keyboard.layoutButtons[i]);
		add(keyboard, BorderLayout.CENTER);
		add(layoutPanel, BorderLayout.SOUTH);
		// Hidden, not disposed, so Viewer can show the same keyboard again.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setResizable(false);
		pack();
		// Fires every 100 ms, also while the window is hidden.
		new Timer(100, new MyTimerActionListener(keyboard)).start();
	}
}
