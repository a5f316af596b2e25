/*
 * Checks that VideoFileDetector refuses a missing, unreadable, malformed, incomplete or wrongly
 * signed licence with a LicenseException whose message begins with a known prefix. It also checks
 * that start() does nothing without a licence, and that the classifier assets are copied once into
 * a folder named by their version. setUp builds a new detector on Robolectric's application before
 * each test, so no licence or running state carries from one test to the next.
 */
package com.ixmelix.android.affdex.sdk.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ixmelix.android.affdex.sdk.LicenseException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Files;

/** The licence job, and the classifier data that a start copies behind it. */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    /**
     * Every licence field except a token. Wrapped in braces it parses as JSON but is refused as
     * missing information, and once a token is added the refusal moves on to the token check.
     */
    private static final String FIELDS = "\"licensor\":\"Someone\",\"expires\":\"2999-01-01\","
            + "\"developerId\":\"dev\",\"software\":\"sdk\"";

    private Context context;
    private VideoFileDetector detector;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        detector = new VideoFileDetector(context, "clip.mp4");
    }

    @Test
    public void startRefusesWithoutAValidLicenceBeforeAnythingStarts() {
        expectRefusal(() -> detector.start(), "A valid license file has not been provided");
        assertFalse(detector.isRunning());
        // A missing Classifiers folder shows that the licence is checked before any classifier
        // data is copied into the app's files.
        assertFalse(new File(context.getFilesDir(), "Classifiers").exists());
    }

    @Test
    public void licencePathIsOpenedFromDiskOrAssetsAndValidated() throws IOException {
        // Each refusal comes from a later check: a path that cannot be opened, then a readable
        // file that lacks fields, then readable content that is not a licence.
        expectRefusal(() -> detector.setLicensePath("/no/such/licence.json"), "could not open license file");

        // The file is written under getFilesDir, so its absolute path reaches the on-disk branch
        // rather than the asset lookup.
        File onDisk = new File(context.getFilesDir(), "licence.json");
        try (FileWriter writer = new FileWriter(onDisk)) {
            writer.write("{" + FIELDS + "}");
        }
        expectRefusal(() -> detector.setLicensePath(onDisk.getPath()), "License File is missing information");

        // An asset of the library's that is there, but is no licence.
        expectRefusal(() -> detector.setLicensePath("Classifiers/manifest.properties"),
                "License File is incorrectly formatted");
    }

    @Test
    public void licenceStreamIsRefusedWhenMalformedIncompleteOrWronglySigned() {
        expectRefusal(() -> detector.setLicenseStream(new StringReader("not json")),
                "License File is incorrectly formatted");
        expectRefusal(() -> detector.setLicenseStream(new StringReader("{" + FIELDS + "}")),
                "License File is missing information");
        // The token has the expected shape and all the other fields are present, so the format and
        // completeness checks pass and only the token check can refuse it.
        Reader wrongToken = new StringReader("{\"token\":\"" + "0".repeat(64) + "\"," + FIELDS + "}");
        expectRefusal(() -> detector.setLicenseStream(wrongToken), "invalid licence token");
        // The three refused streams leave no licence behind, so start still refuses.
        expectRefusal(() -> detector.start(), "A valid license file has not been provided");
    }

    @Test
    public void classifierFolderIsCopiedUnderItsVersionOnce() throws IOException {
        // assetsHelper is reached directly because this test shares the detector's package.
        AssetsHelper assets = detector.getProcessor().assetsHelper;
        // The copy returns the manifest inside the versioned folder: Classifiers/1.0 under the
        // app's files, with 1.0 read from the manifest's version line.
        File manifest = assets.copyAssetsContent("Classifiers", false);
        File versioned = new File(context.getFilesDir(), "Classifiers/1.0");
        assertEquals(new File(versioned, "manifest.properties"), manifest);
        assertTrue(manifest.isFile());
        // getVersionedDestDir maps the manifest's path back to that same folder.
        assertEquals(versioned, assets.getVersionedDestDir("Classifiers", manifest.getPath()));

        // The version stays 1.0 while a marker line is added. The second copy must skip a folder
        // that already exists for this version, or the marker would be overwritten.
        Files.write(manifest.toPath(), "version=1.0\n# edited here\n".getBytes());
        assets.copyAssetsContent("Classifiers", false);
        assertTrue(new String(Files.readAllBytes(manifest.toPath())).contains("edited here"));
    }

    /**
     * Passes only if the call throws a LicenseException whose message starts with the given
     * prefix. fail throws an AssertionError, which is not caught here, and so is any other
     * exception. Because call is a Runnable, which cannot throw checked exceptions,
     * LicenseException must be unchecked.
     */
    private static void expectRefusal(Runnable call, String message) {
        try {
            call.run();
            fail("expected a LicenseException: " + message);
        } catch (LicenseException e) {
            // The actual message is passed as the assertion text, so a mismatch shows what was
            // thrown.
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }
}
