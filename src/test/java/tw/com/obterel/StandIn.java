package tw.com.obterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.rules.ExternalResource;

import tw.com.obterel.bean.ConnInfo;
import tw.com.obterel.bean.UserInfo;
import tw.com.obterel.ikvm.jni.RMConnection;

/** Runs the program's starts against the device stand-in and reads what came back. */
public class StandIn {

    /**
     * Exit code and full standard output and error of one finished run.
     */
    public static class Result {
        public int exit;
        public String out;
        public String err;
    }

    /** Loads the device stand-in into this JVM, as KVMMain does. */
    public static void loadLibraries() {
        System.loadLibrary("iKVM64");
        System.loadLibrary("SharedLibrary64");
        RMConnection.init(ConnInfo.class, UserInfo.class);
    }

    /** A listener standing at a device port on host; connections queue in its backlog. */
    public static ServerSocket listen(String host, int port) throws IOException {
        return new ServerSocket(port, 50, InetAddress.getByName(host));
    }

    /** A listener at 127.0.0.1 on a free port for the length of a test. */
    public static class Device extends ExternalResource {
        public ServerSocket socket;

        protected void before() throws IOException {
            // Port 0 lets the system pick a free port, and port() reads it back.
            socket = listen("127.0.0.1", 0);
        }

        protected void after() {
            try {
                // A test may already have closed the socket. Closing a closed ServerSocket has no
                // effect.
                socket.close();
            } catch (IOException e) {
            }
        }

        public String port() {
            return String.valueOf(socket.getLocalPort());
        }
    }

    /** Runs MAIN in dir with the given -D settings, and waits for it to end. */
    public static Result run(File dir, List<String> settings, String main, String... args) throws Exception {
        // Uses this JVM's java binary, library path, preferences root and class path. The child
        // therefore loads the same native libraries and writes settings where the tests read them.
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot")));
        // -D settings must come before the main class. After it they would become program
        // arguments.
        command.addAll(settings);
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), main));
        command.addAll(Arrays.asList(args));
        // Output goes to files rather than pipes, so a chatty child never blocks on a full pipe.
        // Each run overwrites both files.
        File out = new File(dir, "stdout.txt"), err = new File(dir, "stderr.txt");
        Process process = new ProcessBuilder(command).directory(dir)
                .redirectOutput(out).redirectError(err).start();
        assertTrue("the program ended", process.waitFor(60, TimeUnit.SECONDS));
        Result result = new Result();
        // exitValue is only valid once waitFor has returned true, hence the assert before it.
        result.exit = process.exitValue();
        result.out = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        result.err = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
        return result;
    }

    /** A w x h binary PPM with a pattern in all three channels. */
    public static File ppm(File dir, int w, int h) throws IOException {
        File file = new File(dir, "screen.ppm");
        try (OutputStream out = new FileOutputStream(file)) {
            // Binary PPM: P6, a comment line, width and height, maximum 255, then raw RGB bytes
            // row by row.
            out.write(("P6\n# remote screen\n" + w + " " + h + "\n255\n").getBytes(StandardCharsets.US_ASCII));
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    out.write(new byte[] { (byte) (x * 7), (byte) (y * 11), (byte) (x + y * 3) });
        }
        return file;
    }

    public static void assertSamePixels(File ppm, File png) throws IOException {
        byte[] data = Files.readAllBytes(ppm.toPath());
        BufferedImage image = ImageIO.read(png);
        // Pixels are read back from the end of the file, so the header length need not be parsed.
        // Width and height come from the PNG.
        int w = image.getWidth(), h = image.getHeight(), start = data.length - w * h * 3;
        for (int i = 0; i < w * h; i++) {
            int rgb = (data[start + i * 3] & 0xff) << 16 | (data[start + i * 3 + 1] & 0xff) << 8
                    | (data[start + i * 3 + 2] & 0xff);
            // Alpha is masked off so ARGB and RGB images compare alike.
            assertEquals("pixel " + i, rgb, image.getRGB(i % w, i / w) & 0xffffff);
        }
    }

    /** From now on, what the device prints in this JVM is kept in the returned buffer too. */
    public static ByteArrayOutputStream recordDevice() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream original = System.out;
        // Every byte goes to both the buffer and the previous standard output, with autoflush on.
        // The replacement stays for the rest of the JVM.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                buffer.write(b);
                original.write(b);
            }
        }, true));
        return buffer;
    }

    /** The device's "key" lines in what it printed since the buffer was last reset. */
    public static List<String> keys(ByteArrayOutputStream device) {
        List<String> keys = new ArrayList<String>();
        // "device: key " is 12 characters, hence substring(12).
        for (String line : device.toString().split("\n"))
            if (line.startsWith("device: key "))
                keys.add(line.substring(12).trim());
        return keys;
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s, checking every 50 ms.
        long until = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < until);
            Thread.sleep(50);
        }
    }

    /** The first component under root of the given type that the test accepts, or null. */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        // Depth first: a matching container is returned before anything inside it.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c)))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
