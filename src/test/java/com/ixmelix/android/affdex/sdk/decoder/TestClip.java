/*
 * Builds the bytes of a raw YUV clip labelled as AVC and registers it with Robolectric. The
 * extractor serves that data, and the decoder copies each input buffer to its output. A decoded
 * frame is therefore exactly the bytes written for it. TimedExtractor supplies sample times, which
 * the plain shadow lacks, so that FrameDecoder's rate limit can be tested.
 */
package com.ixmelix.android.affdex.sdk.decoder;

import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A video clip made for the tests and the host's part of decoding it: Robolectric's extractor
 * serves its frames, and a decoder with frame-sized buffers hands them on unchanged.
 */
public class TestClip {
    public static final int W = 8;
    public static final int H = 8;
    public static final long FRAME_US = 400000L;
    /**
     * 8*8*3/2 = 96 bytes: 64 luminance bytes followed by 32 interleaved chroma bytes.
     */
    private static final int FRAME_SIZE = W * H * 3 / 2;

    /** Robolectric's extractor gives every sample the time 0; this one gives sample n n * FRAME_US. */
    @Implements(MediaExtractor.class)
    public static class TimedExtractor extends ShadowMediaExtractor {
        /**
         * Counts calls on this extractor only, so each new extractor starts again at time 0.
         */
        private int advanced;

        @Implementation
        protected boolean advance() {
            // Counted before delegating, so after the first advance the next sample reports 400000
            // µs.
            advanced++;
            return super.advance();
        }

        @Implementation
        protected long getSampleTime() {
            return advanced * FRAME_US;
        }
    }

    /**
     * Writes and registers a YUV clip of one frame each FRAME_US: dark frames, with a bright box
     * where faces[n] is set.
     */
    public static String make(File dir, boolean... faces) throws IOException {
        byte[] data = new byte[FRAME_SIZE * faces.length];
        for (int n = 0; n < faces.length; n++) {
            for (int i = 0; i < FRAME_SIZE; i++) {
                int x = i % W;
                int y = i / W;
                boolean face = faces[n] && x >= 2 && x <= 5 && y >= 2 && y <= 5;
                // The first W*H bytes are luminance: 16 outside the box and 200 inside it, for x
                // and y from 2 to 5. All chroma bytes are 128. For example, i=18 is x=2, y=2,
                // inside the box.
                data[n * FRAME_SIZE + i] = (byte) (i >= W * H ? 128 : face ? 200 : 16);
            }
        }
        File file = new File(dir, "clip.mp4");
        // The file only has to exist at the path; the samples come from the data registered below.
        Files.write(file.toPath(), data);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, W, H);
        // Names semi-planar YUV, the only colour format FrameDecoder accepts.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, data);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(FRAME_SIZE, FRAME_SIZE, (in, out) -> out.put(in)));
        return file.getPath();
    }
}
