/*
 * Loads a JSON license through AssetsHelper, builds a LicenseChecker from five required string
 * fields, and stores it only once it validates. loadLicense opens the file and passes a reader to
 * parseLicense. checkLicense throws until a license has been stored, and revalidates it on every
 * call.
 */
package com.ixmelix.android.affdex.sdk.detector;

import android.content.Context;
import android.util.JsonReader;
import android.util.Log;

import com.ixmelix.android.affdex.sdk.AffdexException;
import com.ixmelix.android.affdex.sdk.LicenseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import javax.inject.Inject;

/**
 * Prepares the SDK to be authorized to run.
 */
class LicenseHelper {

    private AssetsHelper assetsHelper;
    /**
     * This stays null until parseLicense ends with a checker whose validate returned. A later
     * failed load leaves the earlier license in place.
     */
    private LicenseChecker license;
    private Context context;


    /**
     * Constructor
     * @param context application context
     * @param assetsHelper helper class which loads required asset files
     */
    @Inject
    LicenseHelper(Context context, AssetsHelper assetsHelper) {

        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
        if (assetsHelper == null) {
            throw new NullPointerException("assetsHelper must not be null");
        }

        this.context = context;
        this.assetsHelper = assetsHelper;
    }

    /**
     * Open the license file
     */
    void loadLicense(String fileName) {
        InputStreamReader reader = null;
        InputStream input;
        try {
            input = assetsHelper.openAffdexFile(fileName);
            // UTF-8 is fixed rather than left to the platform default, so the bytes decode the
            // same way on every device.
            reader = new InputStreamReader(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
           Log.d("LicenseHelper" , "Error: Could not instantiate InputStreamReader.");
        } catch (AffdexException e) {
            // A failure to open the file is rethrown as a LicenseException that keeps the original
            // cause.
            throw new LicenseException("could not open license file", e);
        }
        parseLicense(reader);
    }

    /**
     * Parses a JSON license and validates it.
     *
     * @param reader reader associated with JSON license file
     */
     void parseLicense(Reader reader) {
        try {
            JsonReader jsonReader = new JsonReader(reader);
            String token = null;
            String licensor = null;
            String expires = null;
            String developerId = null;
            String software = null;

            // The file must hold one top-level object. Names are matched case-sensitively, and a
            // repeated name keeps its last value. Malformed JSON surfaces as an IOException, which
            // is rethrown below.
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals("token")) {
                    token = jsonReader.nextString();
                } else if (name.equals("licensor")) {
                    licensor = jsonReader.nextString();
                } else if (name.equals("expires")) {
                    expires = jsonReader.nextString();
                } else if (name.equals("developerId")) {
                    developerId = jsonReader.nextString();
                } else if (name.equals("software")) {
                    software = jsonReader.nextString();
                } else {
                    // skipValue skips nested objects and arrays whole, so extra fields of any
                    // shape are tolerated.
                    jsonReader.skipValue(); // ignore the rest
                }
            }
            jsonReader.endObject();
            jsonReader.close();

            if (token == null || licensor == null || expires == null || developerId == null
                    || software == null) {
                throw new LicenseException("License File is missing information");
            } else {
                LicenseChecker checker = new LicenseChecker(token, licensor, expires, developerId, software);
                // validate runs before the assignment, so if it throws, license keeps its previous
                // value.
                checker.validate();
                license = checker;
            }
        } catch (IOException e) {
            throw new LicenseException("License File is incorrectly formatted", e);
        }
    }


    /** Check that a valid license is currently loaded */
    void checkLicense() {
        if (license == null) {
            throw new LicenseException("A valid license file has not been provided. See the setLicensePath method.");
        }

        // Revalidates on each call rather than relying on the result from loading.
        license.validate();
    }
}
