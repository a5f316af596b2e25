/*
 * Runs FrameDecoder under Robolectric against clips built by TestClip, with TimedExtractor giving
 * samples real times. The first test checks the rate limit, the finished callback and a stop from
 * inside a listener. The second checks that the colour-format lookup still succeeds when a decoder
 * created from a type fails to start.
 */
package com.ixmelix.android.affdex.sdk.decoder;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;

import com.ixmelix.android.affdex.sdk.Frame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestClip.TimedExtractor.class)
public class FrameDecoderTest {

    @Test
    public void framesAreHandedOnAtTheRateUntilStopped() throws Exception {
        // Frames every 0.4 s from 0 to 4.8 s.
        String path = TestClip.make(RuntimeEnvironment.getApplication().getCacheDir(), new boolean[13]);
        FrameDecoder.FrameDecoderFactory factory = new FrameDecoder.FrameDecoderFactory();

        FrameDecoder decoder = factory.create(path, 1);
        List<Long> times = new ArrayList<>();
        decoder.addFrameListener((image, w, h, format, timestampUs, rotation) -> {
            // An 8 by 8 NV12 frame is 64 luminance bytes plus 32 chroma bytes, 96 in all.
            assertEquals(TestClip.W * TestClip.H * 3 / 2, image.length);
            assertEquals(Frame.COLOR_FORMAT.YUV_NV12, format);
            times.add(timestampUs);
        });
        List<String> finished = new ArrayList<>();
        decoder.addFinishedListener(() -> finished.add("finished"));
        decoder.extractMpegFrames();
        // Each frame handed on is the first at least 1 s after the last one handed on.
        assertEquals(List.of(0L, 1200000L, 2400000L, 3600000L, 4800000L), times);
        assertEquals(List.of("finished"), finished);

        // A new extractor counts its advances from zero, so times restart at 0. At fps 2 the
        // interval is 0.5 s, so 0 and 0.8 pass and 0.4 is dropped. The stop after the second frame
        // ends the loop before 1.6 s is reached.
        FrameDecoder stopping = factory.create(path, 2);
        List<Long> beforeStop = new ArrayList<>();
        stopping.addFrameListener((image, w, h, format, timestampUs, rotation) -> {
            beforeStop.add(timestampUs);
            if (beforeStop.size() == 2) {
                // Runs on the decoding thread; the loop sees the flag when it next checks its
                // condition.
                stopping.stop();
            }
        });
        stopping.extractMpegFrames();
        assertEquals(List.of(0L, 800000L), beforeStop);
    }

    /** A device whose decoder for the type fails to start, and which takes no codec name as a type. */
    @Implements(MediaCodec.class)
    public static class FailingTypeCodec extends ShadowMediaCodec {
        private boolean byType;

        @Implementation
        protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
            // Media types contain a slash, so a name without one is rejected when used as a type.
            if (nameIsType && !name.contains("/")) {
                throw new IllegalArgumentException("not a type: " + name);
            }
            // Remembered so that only codecs created from a type fail in native_start.
            byType = nameIsType;
            super.__constructor__(name, nameIsType, encoder);
        }

        @Implementation
        protected void native_start() {
            if (byType) {
                throw new IllegalStateException("start failed");
            }
            super.native_start();
        }
    }

    @Test
    @Config(shadows = {TestClip.TimedExtractor.class, FailingTypeCodec.class})
    public void aDecoderThatFailsToStartGivesWayToGooglesByName() throws Exception {
        // Two frames are enough, because only the colour format is checked.
        String path = TestClip.make(RuntimeEnvironment.getApplication().getCacheDir(), new boolean[2]);
        assertEquals(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, DecoderUtils.getColorFormatByMIME(path));
    }
}
