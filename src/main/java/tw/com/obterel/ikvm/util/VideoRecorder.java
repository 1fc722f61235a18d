package tw.com.obterel.ikvm.util;

import ch.randelshofer.media.avi.AVIOutputStream;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs on its own Timer thread; each tick scales the current source image into a fixed-size frame
 * and appends it to the AVI file as JPEG.
 */
public class VideoRecorder extends TimerTask {

    private static final AVIOutputStream.VideoFormat DEFAULT_FORMAT = AVIOutputStream.VideoFormat.JPG;

    private final Timer recordTimer;
    private final File file;
    private BufferedImage dataSource;
    private final BufferedImage scaledImage;
    private final int fps;
    private final int videoWidth;
    private final int videoHeight;
    private final AVIOutputStream out;
    private final AffineTransform affineTransform;
    private final RenderingHints hints;
    private final AffineTransformOp affineTransformOp;
    private boolean stopped;

    /**
     * Create a video recorder with the given data source.
     * 
     * @param file The destination file path.
     * @throws IOException If file creation and initialization failed.
     */
    public VideoRecorder(File file, BufferedImage dataSource, int fps, int videoWidth, int videoHeight) throws IOException {
        this.file = file;
        this.dataSource = dataSource;
        this.scaledImage = new BufferedImage(videoWidth, videoHeight, BufferedImage.TYPE_INT_RGB);
        this.fps = fps;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.out = new AVIOutputStream(file, DEFAULT_FORMAT);
        this.out.setVideoDimension(videoWidth, videoHeight);
        this.out.setFrameRate(fps);

        this.recordTimer = new Timer();

        affineTransform = new AffineTransform();
        hints = new RenderingHints(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        affineTransformOp = new AffineTransformOp(affineTransform, hints);
    }

    public void start() {
        // The period is whole milliseconds: fps 30 gives 33 ms, about 30.3 ticks per second
        // against the 30 written to the file. A TimerTask can be scheduled only once, so start
        // works once per recorder.
        recordTimer.scheduleAtFixedRate(this, 0, 1000 / fps); // FIXME fps = 0 issue;
    }

    /**
     * @throws IOException If the file could not be finished.
     */
    public void stop() throws IOException {
        recordTimer.cancel();
        // Locking out makes close wait for a writeFrame already in progress on the timer
        // thread; a tick that reaches the lock later writes nothing.
        synchronized (out) {
            stopped = true;
            out.close();
        }
    }

    public void setDataSource(BufferedImage dataSource) {
        // The new image is used from the next tick; it is always drawn scaled to videoWidth by
        // videoHeight.
        this.dataSource = dataSource;
    }

    @Override
    public void run() {
        try {
            final Graphics2D graphics = this.scaledImage.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.drawImage(dataSource, 0, 0, videoWidth, videoHeight, null);
            graphics.dispose();
            synchronized (out) {
                if (!stopped)
                    out.writeFrame(scaledImage);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
