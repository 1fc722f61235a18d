/*
 * Stand-in for the AVI writer that VideoRecorder was built against, which no registry serves:
 * only the members VideoRecorder calls, handing the work to the served
 * org.monte.media.avi.AVIWriter (one video track of JPEG frames at the set size and rate).
 */
package ch.randelshofer.media.avi;

import static org.monte.media.FormatKeys.EncodingKey;
import static org.monte.media.FormatKeys.FrameRateKey;
import static org.monte.media.FormatKeys.MediaTypeKey;
import static org.monte.media.VideoFormatKeys.DepthKey;
import static org.monte.media.VideoFormatKeys.ENCODING_AVI_MJPG;
import static org.monte.media.VideoFormatKeys.HeightKey;
import static org.monte.media.VideoFormatKeys.QualityKey;
import static org.monte.media.VideoFormatKeys.WidthKey;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.monte.media.Format;
import org.monte.media.FormatKeys.MediaType;
import org.monte.media.avi.AVIWriter;
import org.monte.media.math.Rational;

public class AVIOutputStream {

    public enum VideoFormat {
        JPG
    }

    private final AVIWriter writer;
    private int width;
    private int height;
    private int frameRate = 30;
    private int track = -1;

    public AVIOutputStream(File file, VideoFormat format) throws IOException {
        writer = new AVIWriter(file);
    }

    public void setVideoDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void writeFrame(BufferedImage image) throws IOException {
        if (track < 0)
            track = writer.addTrack(new Format(MediaTypeKey, MediaType.VIDEO, EncodingKey, ENCODING_AVI_MJPG,
                    FrameRateKey, new Rational(frameRate, 1), WidthKey, width, HeightKey, height,
                    DepthKey, 24, QualityKey, 0.9f));
        writer.write(track, image, 1);
    }

    public void close() throws IOException {
        writer.close();
    }
}
