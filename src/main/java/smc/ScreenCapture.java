package smc;

import java.util.Arrays;

import tw.com.obterel.bean.ConnInfo;
import tw.com.obterel.bean.InfoRepository;
import tw.com.obterel.bean.UserInfo;
import tw.com.obterel.ikvm.KVMParam;
import tw.com.obterel.ikvm.bean.KVMInfoRepository;
import tw.com.obterel.ikvm.jni.RMConnection;
import tw.com.obterel.ikvm.ui.RemoteVideo;
import tw.com.obterel.ikvm.util.Converter;

/**
 * Captures the remote screen to a file without opening a window:
 * IP USER PASSWORD HOST PORT [FILE] [--wakeup] [--display].
 * Without FILE, or with one starting with "--", the file is named "<ip>-<date>.png".
 */
public class ScreenCapture {

    /** Set when a helper tunnel was started for this run and must be stopped at its end. */
    public static boolean needRemoveStunnel = false;
    public static String stunnelFolder = "";

    public static void main(String[] args) {
        // fail exits, so args 0 to 4 are present below.
        if (args.length < 5)
            fail("Usage: ScreenCapture IP USER_NAME PASSWORD HOST PORT [FILE] [--wakeup] [--display]");
        InfoRepository infoRepository = connect(args);
        // The flags are looked for anywhere in args. "--wakeup" alone sets wakeUp, and it also
        // lands in args[5].
        infoRepository.captureFilename = args.length > 5 ? args[5] : null;
        infoRepository.wakeUp = Arrays.asList(args).contains("--wakeup");
        infoRepository.isDisplayAfterCapture = Arrays.asList(args).contains("--display");
        new RemoteVideo(null, infoRepository, new KVMInfoRepository()).startScreenCapture();
    }

    /**
     * Loads the native library, then checks that IP:PORT answers and accepts USER and PASSWORD
     * (args 0 to 4). A failure is a line on stderr and exit status 1.
     */
    static InfoRepository connect(String[] args) {
        // Picks the library suffix. For example, os.arch "amd64" gives "64" and "x86" gives "32".
        String arch = System.getProperty("os.arch").indexOf("64") != -1 ? "64" : "32";
        try {
            System.loadLibrary(KVMParam.IKVM_LIBRARY.concat(arch));
        } catch (UnsatisfiedLinkError ule) {
            fail(ule.getLocalizedMessage());
        }
        // Must run before any other RMConnection call, since the native side reads the getters of
        // these classes.
        RMConnection.init(ConnInfo.class, UserInfo.class);

        InfoRepository infoRepository = new InfoRepository();
        infoRepository.getConnInfo().setIp(Converter.toIP(args[0]));
        infoRepository.getUserInfo().setUserName(args[1]);
        infoRepository.getUserInfo().setPassword(args[2]);
        infoRepository.getConnInfo().setHostName(args[3]);
        // A non-numeric PORT throws NumberFormatException here rather than going through fail.
        infoRepository.getConnInfo().setPort(Integer.parseInt(args[4]));
        // The host is checked before the account, so the two failures give different messages.
        if (!RMConnection.keepActive(infoRepository.getConnInfo()))
            fail("Connection failed");
        if (!RMConnection.checkValidUser(infoRepository.getUserInfo()))
            fail("Authentication failed");
        return infoRepository;
    }

    /**
     * Never returns. Callers rely on this after a failed check.
     */
    static void fail(String message) {
        System.err.println(message);
        System.exit(1);
    }
}
