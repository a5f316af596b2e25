/*
 * Supplies a detector's Dagger object graph from the one Context it is given. That Context is
 * returned as is, and Resources and the default Display are fetched from it each time they are
 * provided. VideoFileDetector is the class this module is declared to inject.
 */
package com.ixmelix.android.affdex.sdk.detector;

import android.content.Context;
import android.content.res.Resources;
import android.view.Display;
import android.view.WindowManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

import dagger.Module;
import dagger.Provides;

/**
 * The Dagger module that a detector's object graph is built from: the application context and
 * what is derived from it.
 */
@Module(injects = VideoFileDetector.class)
class DetectorModule {

    /** Marks the device's default display. */
    @Qualifier
    @Retention(RetentionPolicy.RUNTIME)
    @interface Default {
    }

    private final Context context;

    DetectorModule(Context context) {
        this.context = context;
    }

    @Provides
    Context provideContext() {
        return context;
    }

    @Provides
    Resources provideResources() {
        return context.getResources();
    }

    @Provides
    @Default
    Display provideDefaultDisplay() {
        // Display comes from WINDOW_SERVICE, so the context must be able to provide a
        // WindowManager.
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }
}
