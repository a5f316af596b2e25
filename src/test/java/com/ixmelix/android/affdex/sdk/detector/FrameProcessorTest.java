/*
 * Runs the processor behind a VideoFileDetector under Robolectric. Frames are pushed straight into
 * the processor, not decoded from the clip. setUp records each frame's face list and the face
 * start and stop events. The tests check which classifiers are scored, where points fall, how the
 * share of time with a face is computed, and how a missing classifier folder fails the start. In
 * the results, a face's scores follow the box's brightness and its points mark the box's corners.
 */
package com.ixmelix.android.affdex.sdk.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import com.ixmelix.android.affdex.sdk.AffdexException;
import com.ixmelix.android.affdex.sdk.Frame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The processor's jobs behind the licence check: it is started as Detector.start() starts it, and
 * frames go through the wrapper to the engine's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameProcessorTest {
    private static final int W = 8;
    private static final int H = 6;

    private VideoFileDetector detector;
    private BaseProcessor processor;
    private final List<List<Face>> results = new ArrayList<>();
    private final List<String> faceEvents = new ArrayList<>();

    @Before
    public void setUp() {
        detector = new VideoFileDetector(RuntimeEnvironment.getApplication(), "clip.mp4");
        processor = detector.getProcessor();
        // results gets one entry for every frame pushed, including an empty list when no face was
        // found.
        detector.setImageListener((faces, frame, timestamp) -> results.add(faces));
        detector.setFaceListener(new Detector.FaceListener() {
            public void onFaceDetectionStarted() {
                faceEvents.add("started");
            }

            public void onFaceDetectionStopped() {
                faceEvents.add("stopped");
            }
        });
    }

    /** What Detector.start() does once the licence is valid. */
    static void startBehindLicence(Detector detector) {
        // Static so that other tests can start a detector the same way.
        detector.getProcessor().setFaceDetectionMode(Detector.FaceDetectorMode.SMALL_FACES);
        detector.getProcessor().setMaxNumFaces(1);
        detector.getProcessor().start();
    }

    /** A black RGBA frame with a grey box of luminance 204 (a score of 80) from (2,1) to (4,3). */
    static Frame.ByteArrayFrame rgbaFrame(boolean withFace) {
        byte[] pixels = new byte[W * H * 4];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int i = 4 * (y * W + x);
                // The box covers columns 2 to 4 and rows 1 to 3. R, G and B carry the same value,
                // and alpha is 255 everywhere.
                byte value = (byte) (withFace && x >= 2 && x <= 4 && y >= 1 && y <= 3 ? 204 : 0);
                pixels[i] = pixels[i + 1] = pixels[i + 2] = value;
                pixels[i + 3] = (byte) 255;
            }
        }
        return new Frame.ByteArrayFrame(pixels, W, H, Frame.COLOR_FORMAT.RGBA);
    }

    private boolean push(boolean withFace, float timestamp) {
        // The cast is needed because pushFrame is reached through FrameProcessor.
        return ((FrameProcessor) processor).pushFrame(rgbaFrame(withFace), timestamp);
    }

    @Test
    public void onlyTheChosenClassifiersAreScored() {
        // Every classifier shown here is off by default.
        assertTrue(!detector.getDetectSmile() && !detector.getDetectJoy() && !detector.getDetectGender());
        detector.setDetectAllEmotions(true);
        // A single setter called after the group setter takes effect for that classifier.
        detector.setDetectAnger(false);
        detector.setDetectSmile(true);
        assertTrue(detector.getDetectJoy() && !detector.getDetectAnger() && detector.getDetectSmile());
        startBehindLicence(detector);

        push(true, 0f);
        Face face = results.get(0).get(0);
        // Enabled classifiers score the box's 80, and valence is scored among the emotions.
        // Classifiers that were never enabled stay at 0, because the wrapper scores only the list
        // it was started with.
        assertEquals(80f, face.emotions.getJoy(), 0.01f);
        assertEquals(80f, face.emotions.getValence(), 0.01f);
        assertEquals(0f, face.emotions.getAnger(), 0f);
        assertEquals(80f, face.expressions.getSmile(), 0.01f);
        assertEquals(0f, face.expressions.getBrowFurrow(), 0f);
        assertEquals(0f, face.appearance.getScore(Classifiers.Appearance.GLASSES), 0f);
        assertEquals(0f, face.emojis.getSmiley(), 0f);
        // Measurements are on unless switched off.
        assertEquals(80f, face.measurements.getInterocularDistance(), 0.01f);
        assertEquals(80f, face.measurements.orientation.getYaw(), 0.01f);
    }

    @Test
    public void aFaceIsReportedWithItsPointsAndItsLossAfterIt() {
        startBehindLicence(detector);
        // true means at least one face was found in the frame.
        assertTrue(push(true, 0f));
        List<Face> faces = results.get(0);
        assertEquals(1, faces.size());
        assertEquals(0, faces.get(0).getId());
        PointF[] points = faces.get(0).getFacePoints();
        assertEquals(4, points.length);
        // points[0] is the box's top-left corner and points[2] its bottom-right.
        assertEquals(new PointF(2, 1), points[0]);
        assertEquals(new PointF(4, 3), points[2]);
        // started fires on the first frame with a face, and stopped on the first frame without one
        // after it.
        assertEquals(List.of("started"), faceEvents);

        push(false, 1f);
        assertTrue(results.get(1).isEmpty());
        assertEquals(List.of("started", "stopped"), faceEvents);
    }

    @Test
    public void shareOfTimeWithAFaceCarriesAcrossReset() {
        startBehindLicence(detector);
        push(false, 0f);
        push(true, 4f);
        push(true, 10f);
        // Each gap between frames is credited to the frame at its start. From 0 to 4 s there is no
        // face, and from 4 to 10 s there is one: 6 of 10 s, or 60%. Reading the value a second
        // time leaves it unchanged.
        assertEquals(60f, detector.getPercentFaceDetected(), 0.01f);
        assertEquals(60f, detector.getPercentFaceDetected(), 0.01f);

        // The reset keeps the totals, but the 10 to 20 s gap across it is not counted.
        processor.reset();
        push(false, 20f);
        push(true, 26f);
        push(false, 30f);
        // 6 of 10 s before the reset and 4 of 10 s after it.
        assertEquals(50f, detector.getPercentFaceDetected(), 0.01f);
    }

    @Test
    public void shareOfTimeIsZeroForOneFrameOrNoFace() {
        startBehindLicence(detector);
        push(true, 3f);
        // A single frame covers no time, so the share is 0 rather than a division by zero.
        assertEquals(0f, detector.getPercentFaceDetected(), 0f);

        // Started again, two faceless frames 5 s apart give 0 of 5 s.
        processor.start();
        push(false, 0f);
        push(false, 5f);
        assertEquals(0f, detector.getPercentFaceDetected(), 0f);
    }

    @Test
    public void aMissingClassifierFolderFailsTheStart() throws Exception {
        startBehindLicence(detector);
        // Stopped first so that the next start reads the manifest again.
        processor.stop();
        // The copy's manifest now names a version that has no folder.
        File manifest = processor.assetsHelper.copyAssetsContent("Classifiers", false);
        // Because the copied manifest exists, the copy without overwrite leaves this edit in
        // place, and the next start looks in the folder for 9.9.
        Files.write(manifest.toPath(), "version=9.9\n".getBytes());
        try {
            processor.start();
            fail("expected AffdexException");
        } catch (AffdexException e) {
            // Only the start of the message is fixed.
            assertTrue(e.getMessage().startsWith("Error initializing"));
        }
    }

    @Test
    public void facePointsFollowTheOriginalBitmap() {
        startBehindLicence(detector);
        // The original is 16 by 18, twice the frame's width and three times its height. Points
        // scale by 2 in x and 3 in y, so (2,1) becomes (4,3) and (4,3) becomes (8,9).
        Bitmap original = Bitmap.createBitmap(2 * W, 3 * H, Bitmap.Config.ARGB_8888);
        Frame.ByteArrayFrame scaled = rgbaFrame(true);
        // The anonymous subclass attaches an original bitmap to a byte frame without converting
        // anything.
        Frame frame = new Frame.ByteArrayFrame(scaled.getByteArray(), W, H, Frame.COLOR_FORMAT.RGBA) {
            @Override
            public Bitmap getOriginalBitmapFrame() {
                return original;
            }
        };
        ((FrameProcessor) processor).pushFrame(frame, 0f);
        assertEquals(new PointF(4, 3), results.get(0).get(0).getFacePoints()[0]);
        assertEquals(new PointF(8, 9), results.get(0).get(0).getFacePoints()[2]);

        // A bitmap frame is handed to the engine as RGBA; its points keep its own size.
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        // The two white pixels mark the bright extent from (5,2) to (6,4). Its corners become
        // points[0] and points[2], unscaled, because the original is the bitmap itself.
        bitmap.setPixel(5, 2, Color.WHITE);
        bitmap.setPixel(6, 4, Color.WHITE);
        assertTrue(((FrameProcessor) processor).pushFrame(new Frame.BitmapFrame(bitmap), 1f));
        assertEquals(new PointF(5, 2), results.get(1).get(0).getFacePoints()[0]);
        assertEquals(new PointF(6, 4), results.get(1).get(0).getFacePoints()[2]);
    }
}
