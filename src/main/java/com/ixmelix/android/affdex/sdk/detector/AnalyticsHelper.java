/*
 * Wraps Flurry analytics for the detector. A session is opened with a production or test key
 * chosen by Mode, and closed per Context. A license-verification event is logged with the SDK
 * version, the package name, the developer id and the device id. A static flag shared by all
 * instances keeps that event to one send per process.
 */
package com.ixmelix.android.affdex.sdk.detector;

import android.content.Context;
import android.provider.Settings;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

class AnalyticsHelper {

    enum Mode { PRODUCTION, TEST }

    static String FLURRY_API_PROD_KEY = "YOUR_FLURRY_PROD_API_KEY";
    static String FLURRY_API_TEST_KEY = "YOUR_FLURRY_TEST_API_KEY";

    private static String LICENSE_VERIFIED_EVENT = "SDKLicenseVerified";
    private static String LICENSE_VERIFIED_PARAM_SDK_VERSION = "sdkVersion";
    private static String LICENSE_VERIFIED_PARAM_APP_ID = "bundleID";
    private static String LICENSE_VERIFIED_PARAM_DEVELOPER_ID = "developerID";
    private static String LICENSE_VERIFIED_PARAM_DEVICE_ID = "deviceUUID";

    // The license event is logged at most once per process.
    private static boolean licenseValidationEventSent = false;

    @Inject AnalyticsHelper() {}

    void startSession(Context context, Mode mode) {
        // Disabled before the session starts, so Flurry does not report the app's uncaught
        // exceptions.
        FlurryAgent.setCaptureUncaughtExceptions(false);
        // Any Mode other than PRODUCTION, which here means TEST, selects the test key.
        FlurryAgent.onStartSession(context, mode == Mode.PRODUCTION ? FLURRY_API_PROD_KEY : FLURRY_API_TEST_KEY);
    }

    void stopSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    void sendLicenseValidationEvent(Context context, String developerId) {
        if (!licenseValidationEventSent) {
            Map<String, String> params = new HashMap<>();
            params.put(LICENSE_VERIFIED_PARAM_SDK_VERSION, "2.0");
            // The application context's package name identifies the host app and is stored under
            // the key bundleID.
            params.put(LICENSE_VERIFIED_PARAM_APP_ID, context.getApplicationContext().getPackageName());
            params.put(LICENSE_VERIFIED_PARAM_DEVELOPER_ID, developerId);
            params.put(LICENSE_VERIFIED_PARAM_DEVICE_ID,
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            FlurryAgent.logEvent(LICENSE_VERIFIED_EVENT, params);
            // Set only after logEvent returns, so if building params throws, a later call tries
            // again.
            licenseValidationEventSent = true;
        }
    }

}
