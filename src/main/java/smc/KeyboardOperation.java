package smc;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Locale;

import tw.com.obterel.bean.InfoRepository;
import tw.com.obterel.ikvm.bean.KVMInfoRepository;
import tw.com.obterel.ikvm.ui.RemoteVideo;

/**
 * Sends a key script to the remote host: IP USER PASSWORD HOST PORT KEYS, for example
 * "CONTROL+ALT+DELETE,DELAY=1,A". Operations are split by ","; the keys of one operation, named
 * as KeyEvent's VK_ constants without the prefix, are joined by "+" and pressed together;
 * "DELAY=n" waits n seconds before the next operation.
 */
public class KeyboardOperation {

    /** Set when a helper tunnel was started for this run and must be stopped at its end. */
    public static boolean needRemoveStunnel = false;
    public static String stunnelFolder = "";

    public static void main(String[] args) {
        // fail exits the JVM, so everything below runs only with at least six arguments.
        if (args.length < 6)
            ScreenCapture.fail("Usage: KeyboardOperation IP USER_NAME PASSWORD HOST PORT KEYS");
        // Null only to satisfy definite assignment: fail never returns.
        OperationAction operationAction = null;
        try {
            // The script is parsed before connecting, so a bad key or delay ends the run before
            // any connection is made.
            operationAction = new OperationAction(args[5]);
        } catch (IllegalArgumentException e) {
            ScreenCapture.fail(e.getMessage());
        }
        InfoRepository infoRepository = ScreenCapture.connect(args);
        try {
            new RemoteVideo(null, infoRepository, new KVMInfoRepository())
                    .startKeyboardOperation(operationAction);
        } catch (Exception e) {
            ScreenCapture.fail(e.getMessage());
        }
    }

    /**
     * A parsed key script: each key operation is the list of its VK codes, and each delay is
     * [index of the key operation it comes before, seconds].
     */
    public static class OperationAction {
        private final ArrayList<ArrayList<Integer>> keyboardOperation = new ArrayList<ArrayList<Integer>>();
        private final ArrayList<ArrayList<Integer>> delayOperation = new ArrayList<ArrayList<Integer>>();

        public OperationAction(String keys) {
            for (String operation : keys.split(",")) {
                // Locale.ROOT keeps the upper-casing independent of the default locale, so names
                // containing "i" still match the VK_ fields.
                operation = operation.trim().toUpperCase(Locale.ROOT);
                ArrayList<Integer> entry = new ArrayList<Integer>();
                if (operation.startsWith("DELAY=")) {
                    // The delay records how many key operations came before it. For example,
                    // "A,DELAY=2,B" gives the delay [1, 2], which falls before B.
                    entry.add(keyboardOperation.size());
                    try {
                        // A missing or non-numeric count, as in "DELAY=" or "DELAY=x", is reported
                        // as an invalid delay.
                        entry.add(Integer.parseInt(operation.substring(6)));
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException("Invalid delay: " + operation);
                    }
                    delayOperation.add(entry);
                    continue;
                }
                // An empty operation, as in "A,,B", asks for the field "VK_" and is reported as an
                // unknown key. A trailing comma is dropped by split and gives no operation.
                for (String name : operation.split("\\+")) {
                    try {
                        // The VK_ constants are static, so the field is read with a null instance.
                        entry.add(KeyEvent.class.getField("VK_" + name.trim()).getInt(null));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException("Unknown key: " + name.trim());
                    }
                }
                keyboardOperation.add(entry);
            }
        }

        /**
         * Returns the list itself, so changes made by the caller change this action.
         */
        public ArrayList<ArrayList<Integer>> getKeyboardOperation() {
            return keyboardOperation;
        }

        public ArrayList<ArrayList<Integer>> getDelayOperation() {
            return delayOperation;
        }
    }
}
