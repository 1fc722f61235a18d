package tw.com.obterel.ikvm.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import tw.com.obterel.ikvm.bean.KeyDef;

/**
 * Draws a keyboard of KeyDef keys and sends a clicked key's HID usage to the remote host, press
 * then release. Shift, Ctrl, Alt and Win latch until the next ordinary key and are drawn dark
 * meanwhile; the remote's Num, Caps and Scroll Lock LEDs are drawn above the keys. The layout
 * codes (m_nLanguage) are 1 and 3 to 11, in the order of OptionFrame's layout list.
 */
public class MyKeyboardPanel extends JPanel implements ActionListener {

	public static int syncDelayedTimes = 0;
	public static int syncCounter = 0;

	/**
	 * Starts as English. Code 2 has no button, and its label entry is empty.
	 */
	public int m_nLanguage = 1;
	/**
	 * Reset to -1 whenever a layout is loaded.
	 */
	public int cCurrentKeyState = -1;

	public JRadioButton englishButton = new JRadioButton("English");
	public JRadioButton chineseButton = new JRadioButton("Chinese (traditional)");
	public JRadioButton japaneseButton = new JRadioButton("Japanese");
	public JRadioButton germanButton = new JRadioButton("Germany");
	public JRadioButton frenchButton = new JRadioButton("French");
	public JRadioButton spanishButton = new JRadioButton("Spanish");
	public JRadioButton koreanButton = new JRadioButton("Korean");
	public JRadioButton italianButton = new JRadioButton("Italian");
	public JRadioButton ukButton = new JRadioButton("United Kingdom");
	public JRadioButton swissButton = new JRadioButton("Swiss");
	/** The layout buttons in layout-list order; button i selects LANGUAGE_CODES[i]. */
	public final JRadioButton[] layoutButtons = { englishButton, chineseButton, japaneseButton, germanButton,
		frenchButton, spanishButton, koreanButton, italianButton, ukButton, swissButton };
	/**
	 * Must match layoutButtons in length and order. Code 2 is skipped, so button 1 (Chinese) gives
	 * 3.
	 */
	private static final int[] LANGUAGE_CODES = { 1, 3, 4, 5, 6, 7, 8, 9, 10, 11 };

	/**
	 * A key with no width is 30 px wide and drawn 28 px wide, which leaves a 2 px gap.
	 */
	private static final int UNIT = 30;
	private static final int TOP = 30;

	/**
	 * One set of key positions and HID usages for every layout, row by row: "label|usage" or
	 * "label|usage|width", ">x" moves on to column x.
	 */
	private static final String[] ROWS = {
		"Esc|29|45 F1|3a F2|3b F3|3c F4|3d F5|3e F6|3f F7|40 F8|41 F9|42 F10|43 F11|44 F12|45 >465 PrtSc|46 ScrLk|47 Pause|48",
		"`|35 1|1e 2|1f 3|20 4|21 5|22 6|23 7|24 8|25 9|26 0|27 -|2d =|2e Back|2a|60 >465 Ins|49 Home|4a PgUp|4b",
		"Tab|2b|45 Q|14 W|1a E|08 R|15 T|17 Y|1c U|18 I|0c O|12 P|13 [|2f ]|30 \\|31|45 >465 Del|4c End|4d PgDn|4e",
		"Caps|39|53 A|04 S|16 D|07 F|09 G|0a H|0b J|0d K|0e L|0f ;|33 '|34 Enter|28|67 >465 NumLk|53|90",
		"Shift|e1|68 Z|1d X|1b C|06 V|19 B|05 N|11 M|10 ,|36 .|37 /|38 Shift|e5|82 >495 Up|52",
		"Ctrl|e0|45 Win|e3|37 Alt|e2|37 Space|2c|180 AltGr|e6|45 Win|e7|37 Menu|65|37 Ctrl|e4|37 >465 Left|50 Down|51 Right|4f",
	};

	/**
	 * Each layout's own labels where they differ from the US ones, "usage=label", indexed by
	 * m_nLanguage - 1.
	 */
	private static final String[] LAYOUT_LABELS = {
		/* 1 English */ "",
		/* 2 */ "",
		/* 3 Chinese (traditional) */ "",
		/* 4 Japanese */ "35=Hankaku 2e=^ 2f=@ 30=[ 31=] 34=:",
		/* 5 German */ "35=^ 2d=\u00df 2e=\u00b4 1c=Z 2f=\u00dc 30=+ 31=# 33=\u00d6 34=\u00c4 1d=Y 38=-",
		/* 6 French */ "35=\u00b2 1e=& 1f=\u00c9 20=\" 21=' 22=( 23=- 24=\u00c8 25=_ 26=\u00c7 27=\u00c0 2d=) 14=A 1a=Z"
				+ " 2f=^ 30=$ 31=* 04=Q 33=M 34=\u00d9 1d=W 10=, 36=; 37=: 38=!",
		/* 7 Spanish */ "35=\u00ba 2d=' 2e=\u00a1 2f=` 30=+ 31=\u00c7 33=\u00d1 34=\u00b4 38=-",
		/* 8 Korean */ "",
		/* 9 Italian */ "35=\\ 2d=' 2e=\u00cc 2f=\u00c8 30=+ 31=\u00d9 33=\u00d2 34=\u00c0 38=-",
		/* 10 United Kingdom */ "31=#",
		/* 11 Swiss */ "35=\u00a7 2d=' 2e=^ 1c=Z 2f=\u00dc 30=\u00a8 31=$ 33=\u00d6 34=\u00c4 1d=Y 38=-",
	};

	private static final List<KeyDef> BASE_KEYS = new ArrayList<KeyDef>();

	static {
		// Each row starts at x 10 and lies 32 px below the one before, so row 2 is at y 94. A
		// token ">465" moves x to 465.
		for (int row = 0; row < ROWS.length; row++) {
			int x = 10;
			for (String token : ROWS[row].split(" ")) {
				if (token.startsWith(">")) {
					x = Integer.parseInt(token.substring(1));
					continue;
				}
				String[] field = token.split("\\|");
				KeyDef key = new KeyDef();
				key.strUp = field[0];
				// The usage is hex and the width is decimal. For example, "Esc|29|45" is usage
				// 0x29 and 45 px wide, and "Back|2a|60" is usage 0x2a and 60 px wide.
				key.scankey = Integer.parseInt(field[1], 16);
				key.cWidth = field.length > 2 ? Integer.parseInt(field[2]) : UNIT;
				// Drawn 2 px narrower than the step to the next key.
				key.SetRect(x, TOP + row * (UNIT + 2), key.cWidth - 2, UNIT);
				BASE_KEYS.add(key);
				x += key.cWidth;
			}
		}
	}

	private final RemoteVideo remoteVideo;
	/**
	 * Clones of BASE_KEYS, rebuilt by every loadKeyboard.
	 */
	final List<KeyDef> keys = new ArrayList<KeyDef>();
	/** HID usages of the latched modifiers, in the order they were clicked. */
	private final Set<Integer> latched = new LinkedHashSet<Integer>();
	/** The ordinary key last clicked, drawn dark for a few timer ticks. */
	private KeyDef darkKey;
	private int darkTicks;

	public MyKeyboardPanel(RemoteVideo remoteVideo) {
		this.remoteVideo = remoteVideo;
		ButtonGroup group = new ButtonGroup();
		for (JRadioButton rb : layoutButtons) {
			group.add(rb);
			rb.addActionListener(this);
		}
		englishButton.setSelected(true);
		// Height is 30 + 6 * 32 + 10 = 232 px.
		setPreferredSize(new Dimension(565, TOP + ROWS.length * (UNIT + 2) + 10));
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				// Every key whose rectangle holds the point is clicked.
				for (KeyDef key : keys)
					if (key.rc.contains(me.getPoint()))
						clickKey(key);
			}
		});
		loadKeyboard(m_nLanguage);
	}

	/** Takes the key positions and relabels them for the layout. */
	public void loadKeyboard(int language) {
		keys.clear();
		// A code outside 1 to 11 keeps the US labels.
		String table = language >= 1 && language <= LAYOUT_LABELS.length ? LAYOUT_LABELS[language - 1] : "";
		for (KeyDef base : BASE_KEYS) {
			// Cloned so that relabelling never changes BASE_KEYS, which all panels share.
			KeyDef key = (KeyDef) base.clone();
			for (String entry : table.split(" "))
				if (entry.length() > 3 && Integer.parseInt(entry.substring(0, 2), 16) == key.scankey)
					key.strUp = entry.substring(3);
			keys.add(key);
		}
		cCurrentKeyState = -1;
		repaint();
	}

	private static boolean isModifier(int usage) {
		// HID modifier usages: 0xE0 to 0xE3 are left Ctrl, Shift, Alt and GUI, and 0xE4 to 0xE7
		// are the right ones.
		return usage >= 0xe0 && usage <= 0xe7;
	}

	/**
	 * A modifier latches (pressed now) or, when already latched, is released. Any other key is
	 * pressed and released, then the latched modifiers are released.
	 */
	void clickKey(KeyDef key) {
		int usage = key.scankey;
		if (isModifier(usage)) {
			// add returns false when the modifier is already latched, so a second click releases
			// it.
			boolean down = latched.add(usage);
			if (!down)
				latched.remove(usage);
			// The fourth argument is 1 for a press and 0 for a release, as in the branch below.
			remoteVideo.keyboardActionWithHold(usage, usage, 0, down ? 1 : 0, 0, 0, 0);
		} else {
			remoteVideo.keyboardActionWithHold(usage, usage, 0, 1, 0, 0, 0);
			remoteVideo.keyboardActionWithHold(usage, usage, 0, 0, 0, 0, 0);
			// Modifiers are released after the key, in the order they were clicked.
			for (int modifier : latched)
				remoteVideo.keyboardActionWithHold(modifier, modifier, 0, 0, 0, 0, 0);
			latched.clear();
			darkKey = key;
			// The key stays dark for three calls of checkDarkKey.
			darkTicks = 3;
		}
		repaint();
	}


	public void actionPerformed(ActionEvent ae) {
		for (int i = 0; i < layoutButtons.length; i++)
			if (ae.getSource() == layoutButtons[i]) {
				// Button i selects LANGUAGE_CODES[i], for example the Swiss button selects 11.
				m_nLanguage = LANGUAGE_CODES[i];
				loadKeyboard(m_nLanguage);
			}
	}

	/** The remote's lock LEDs: 0x4 Caps, 0x2 Num, 0x1 Scroll. */
	public int getLEDs() {
		return remoteVideo.getLEDstatus();
	}

	/** The latched modifiers, the LEDs and the dark key, as one number that changes with them. */
	public int DescribeKeyState() {
		// Bits 0 to 2 hold the LEDs, bits 3 to 10 the latched usages 0xE0 to 0xE7, and bits 11 and
		// up the dark key's index + 1. For example, Caps on, left Shift latched and key 0 dark
		// give 0x4 | 0x10 | 0x800 = 0x814.
		int state = getLEDs() & 0x7;
		for (int usage : latched)
			state |= 1 << (usage - 0xe0 + 3);
		return state | (darkKey == null ? 0 : (keys.indexOf(darkKey) + 1) << 11);
	}

	/** Lets the last clicked key go light again after a few ticks. */
	public void checkDarkKey() {
		// Counts down only while a key is dark.
		if (darkKey != null && --darkTicks <= 0)
			darkKey = null;
	}

	/** Whether the window holding the keyboard has the focus. */
	public boolean KVMhasFocus() {
		// False when the panel is not inside a window.
		return SwingUtilities.getWindowAncestor(this) != null && SwingUtilities.getWindowAncestor(this).isFocused();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		drawKeyboard(m_nLanguage, g);
	}

	public void drawKeyboard(int language, Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		String[] ledNames = { "Num Lock", "Caps Lock", "Scroll Lock" };
		// Each bit pairs with the LED name at the same index.
		int[] ledBits = { 0x2, 0x4, 0x1 };
		for (int i = 0; i < ledNames.length; i++) {
			g.setColor((getLEDs() & ledBits[i]) != 0 ? Color.GREEN : Color.DARK_GRAY);
			// The LEDs are drawn at x 330, 410 and 490.
			g.fillOval(330 + i * 80, 8, 10, 10);
			g.setColor(Color.BLACK);
			g.drawString(ledNames[i], 344 + i * 80, 18);
		}
		FontMetrics fm = g.getFontMetrics();
		for (KeyDef key : keys) {
			Rectangle rc = key.rc;
			// Latching is tracked by usage, so every key with a latched usage is drawn dark.
			boolean dark = key == darkKey || latched.contains(key.scankey);
			g.setColor(dark ? Color.DARK_GRAY : Color.WHITE);
			g.fillRect(rc.x, rc.y, rc.width, rc.height);
			g.setColor(Color.GRAY);
			g.drawRect(rc.x, rc.y, rc.width, rc.height);
			g.setColor(dark ? Color.WHITE : Color.BLACK);
			// The label is centred; a label wider than its key spills past the edges.
			g.drawString(key.strUp, rc.x + (rc.width - fm.stringWidth(key.strUp)) / 2,
					rc.y + (rc.height + fm.getAscent()) / 2 - 2);
		}
	}
}
