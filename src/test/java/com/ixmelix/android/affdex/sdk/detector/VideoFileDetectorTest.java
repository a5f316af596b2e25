/*
 * Feeds clips built by TestClip through VideoFileDetector.processVideo and checks what reaches the
 * listeners: the timestamp and face count of each frame handed on, the start and stop events, and
 * the share of the clip with a face. Each clip is described by a boolean per frame, one frame
 * every 0.4 s, and the TimedExtractor shadow is installed for every test. Each test starts the
 * processor through FrameProcessorTest.startBehindLicence before calling processVideo.
 */
package com.ixmelix.android.affdex.sdk.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ixmelix.android.affdex.sdk.decoder.TestClip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The video job behind the licence check: the processor started as Detector.start() would. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestClip.TimedExtractor.class)
public class VideoFileDetectorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aClipRunsThroughToTheListeners() throws IOException {
        // 13 frames at 0.4 s apart span 0 to 4.8 s, and frames 3 to 8 carry a face.
        boolean[] faces = new boolean[13];
        for (int n = 3; n <= 8; n++) {
            faces[n] = true; // 1.2 s to 3.2 s
        }
        String path = TestClip.make(context.getCacheDir(), faces);
        // With the default rate, frames are handed on every 1.2 s, at 0, 1.2, 2.4, 3.6 and 4.8 s.
        // These are frames 0, 3, 6, 9 and 12, of which only 3 and 6 have a face, giving the counts
        // 0, 1, 1, 0, 0.
        VideoFileDetector detector = new VideoFileDetector(context, path);
        List<Float> times = new ArrayList<>();
        List<Integer> faceCounts = new ArrayList<>();
        List<String> events = new ArrayList<>();
        detector.setImageListener((found, frame, timestamp) -> {
            times.add(timestamp);
            faceCounts.add(found.size());
        });
        detector.setFaceListener(new Detector.FaceListener() {
            public void onFaceDetectionStarted() {
                events.add("started");
            }

            public void onFaceDetectionStopped() {
                events.add("stopped");
            }
        });

        // This starts the processor without a licence file, as the licence check is covered in
        // LicenseTest.
        FrameProcessorTest.startBehindLicence(detector);
        detector.processVideo(path);

        assertEquals(5, times.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(1.2f * i, times.get(i), 0.001f);
        }
        assertEquals(List.of(0, 1, 1, 0, 0), faceCounts);
        // One unbroken stretch of face gives exactly one start event and one stop event.
        assertEquals(List.of("started", "stopped"), events);
        // A face from 1.2 s to 3.6 s of 4.8 s.
        assertEquals(50f, detector.getPercentFaceDetected(), 0.01f);
    }

    @Test
    public void theVideoIsProcessedAtTheGivenRate() throws IOException {
        // No frame has a face, so only the timing is tested.
        String path = TestClip.make(context.getCacheDir(), new boolean[13]);
        // A rate of 2 means at least 0.5 s between frames, so of frames at 0, 0.4, 0.8 s and on,
        // those at 0, 0.8, 1.6, 2.4, 3.2, 4.0 and 4.8 s are handed on.
        VideoFileDetector detector = new VideoFileDetector(context, path, 2, Detector.FaceDetectorMode.LARGE_FACES);
        List<Float> times = new ArrayList<>();
        detector.setImageListener((found, frame, timestamp) -> times.add(timestamp));
        FrameProcessorTest.startBehindLicence(detector);
        detector.processVideo(path);
        // Frames every 0.4 s: each one handed on is the first at least 0.5 s after the last.
        assertEquals(7, times.size());
        assertEquals(0.8f, times.get(1), 0.001f);
    }

    @Test
    public void aPathThatCannotBeReadFailsTheVideo() {
        // Neither construction nor startBehindLicence reads the file. The unreadable path only
        // fails once processVideo opens it, with an IOException.
        VideoFileDetector detector = new VideoFileDetector(context, "/no/such/clip.mp4");
        FrameProcessorTest.startBehindLicence(detector);
        try {
            detector.processVideo("/no/such/clip.mp4");
            fail("expected an IOException");
        } catch (IOException expected) {
        }
    }
}
