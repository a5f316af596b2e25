/*
 * Runs the detector as an app would, taking the video and licence paths from system properties,
 * with video.mp4 and license.json as defaults. The listeners print each face's id and joy score at
 * every frame, and the moments detection starts and stops. The licence is set, then the detector
 * is started and the share of time with a face is printed. An AffdexException from either step is
 * printed instead of thrown, so the test passes whether or not a valid licence is given.
 */
package com.ixmelix.android.affdex.sdk.example;

import com.ixmelix.android.affdex.sdk.AffdexException;
import com.ixmelix.android.affdex.sdk.detector.Detector;
import com.ixmelix.android.affdex.sdk.detector.Face;
import com.ixmelix.android.affdex.sdk.detector.VideoFileDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library used as an app would use it, on Robolectric's Android. Run it with
 * {@code mvn test -Dtest=VideoFileExample -Dvideo=PATH -Dlicense=PATH}.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoFileExample {

    @Test
    public void run() {
        VideoFileDetector detector = new VideoFileDetector(RuntimeEnvironment.getApplication(),
                System.getProperty("video", "video.mp4"));
        detector.setDetectAllEmotions(true);
        detector.setImageListener((faces, frame, timestamp) -> {
            for (Face face : faces) {
                // The timestamp is in seconds and is printed to two decimals.
                System.out.printf("%.2f s: face %d, joy %.1f%n", timestamp, face.getId(), face.emotions.getJoy());
            }
        });
        detector.setFaceListener(new Detector.FaceListener() {
            public void onFaceDetectionStarted() {
                System.out.println("face detection started");
            }

            public void onFaceDetectionStopped() {
                System.out.println("face detection stopped");
            }
        });
        try {
            // The licence has to be set before start, which otherwise refuses, as LicenseTest
            // checks.
            detector.setLicensePath(System.getProperty("license", "license.json"));
            detector.start();
            System.out.printf("face seen %.1f%% of the time%n", detector.getPercentFaceDetected());
        } catch (AffdexException e) {
            System.out.println("refused: " + e.getMessage());
        }
    }
}
