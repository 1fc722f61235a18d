package tw.com.obterel.ikvm.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Lets only digits be typed into the text fields it listens to; one instance serves them all.
 */
public class NumberOnlyKeyAdapter extends KeyAdapter {

	private static final NumberOnlyKeyAdapter INSTANCE = new NumberOnlyKeyAdapter();

	public static NumberOnlyKeyAdapter getInstance() {
		return INSTANCE;
	}

	public void keyTyped(KeyEvent ke) {
		// Character.isDigit also accepts non-ASCII digits. Only typed characters are filtered, so
		// pasted text does not pass here.
		if (!Character.isDigit(ke.getKeyChar()))
			ke.consume();
	}
}
