package com.ixmelix.android.affdex.sdk.detector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding from the generated class to a member-inject adapter for Detector.
 * This class is generated, do not edit.
 */
public final class Detector$$InjectAdapter extends Binding<Detector> implements MembersInjector<Detector> {
    private Binding<LicenseHelper> licenseHelper;

    public Detector$$InjectAdapter() {
        super(null, "members/com.ixmelix.android.affdex.sdk.detector.Detector", false, Detector.class);
    }

    @Override public void attach(Linker linker) {
        licenseHelper = (Binding<LicenseHelper>) linker.requestBinding("com.ixmelix.android.affdex.sdk.detector.LicenseHelper", Detector.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(licenseHelper);
    }

    @Override public void injectMembers(Detector object) {
        object.licenseHelper = licenseHelper.get();
    }
}
