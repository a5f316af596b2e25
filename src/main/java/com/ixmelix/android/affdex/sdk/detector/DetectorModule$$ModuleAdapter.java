package com.ixmelix.android.affdex.sdk.detector;

import android.content.Context;
import android.content.res.Resources;
import android.view.Display;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manager of modules and provides adapters.
 * This class is generated, do not edit.
 */
public final class DetectorModule$$ModuleAdapter extends ModuleAdapter<DetectorModule> {
    private static final String[] INJECTS = {
        "members/com.ixmelix.android.affdex.sdk.detector.CameraDetector",
        "members/com.ixmelix.android.affdex.sdk.detector.FrameDetector",
        "members/com.ixmelix.android.affdex.sdk.detector.PhotoDetector",
        "members/com.ixmelix.android.affdex.sdk.detector.VideoFileDetector" };

    private static final Class<?>[] STATIC_INJECTIONS = {};
    private static final Class<?>[] INCLUDES = {};

    public DetectorModule$$ModuleAdapter() {
        super(DetectorModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
    }

    @Override public void getBindings(BindingsGroup map, DetectorModule module) {
        map.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
        map.contributeProvidesBinding("android.content.res.Resources", new ProvideResourcesProvidesAdapter(module));
        map.contributeProvidesBinding("@com.ixmelix.android.affdex.sdk.detector.DetectorModule$Default()/android.view.Display", new ProvideDefaultDisplayProvidesAdapter(module));
    }

    /**
     * A {@code @Provides}-annotated method binding
     * {@code com.ixmelix.android.affdex.sdk.detector.DetectorModule.provideContext()}.
     */
    public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
        private final DetectorModule module;

        public ProvideContextProvidesAdapter(DetectorModule module) {
            super("android.content.Context", false, "com.ixmelix.android.affdex.sdk.detector.DetectorModule", "provideContext");
            this.module = module;
            setLibrary(false);
        }

        @Override public Context get() {
            return module.provideContext();
        }
    }

    /**
     * A {@code @Provides}-annotated method binding
     * {@code com.ixmelix.android.affdex.sdk.detector.DetectorModule.provideResources()}.
     */
    public static final class ProvideResourcesProvidesAdapter extends ProvidesBinding<Resources> implements Provider<Resources> {
        private final DetectorModule module;

        public ProvideResourcesProvidesAdapter(DetectorModule module) {
            super("android.content.res.Resources", false, "com.ixmelix.android.affdex.sdk.detector.DetectorModule", "provideResources");
            this.module = module;
            setLibrary(false);
        }

        @Override public Resources get() {
            return module.provideResources();
        }
    }

    /**
     * A {@code @Provides}-annotated method binding
     * {@code com.ixmelix.android.affdex.sdk.detector.DetectorModule.provideDefaultDisplay()}.
     */
    public static final class ProvideDefaultDisplayProvidesAdapter extends ProvidesBinding<Display> implements Provider<Display> {
        private final DetectorModule module;

        public ProvideDefaultDisplayProvidesAdapter(DetectorModule module) {
            super("@com.ixmelix.android.affdex.sdk.detector.DetectorModule$Default()/android.view.Display", false, "com.ixmelix.android.affdex.sdk.detector.DetectorModule", "provideDefaultDisplay");
            this.module = module;
            setLibrary(false);
        }

        @Override public Display get() {
            return module.provideDefaultDisplay();
        }
    }
}
