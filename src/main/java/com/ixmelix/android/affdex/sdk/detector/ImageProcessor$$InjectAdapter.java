/*
 * A Dagger binding that builds ImageProcessor. attach looks up the AssetsHelper and
 * AffdexFaceJNIWrapper bindings and BaseProcessor's member injector through the linker. get builds
 * the object with those values and then injects the inherited members. The binding fields are null
 * until attach runs, so get and injectMembers depend on it having run.
 */
package com.ixmelix.android.affdex.sdk.detector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for constructor {@link ImageProcessor#ImageProcessor(AssetsHelper, AffdexFaceJNIWrapper)}.
 * Injects will use a new instance of ImageProcessor each time they're used.
 */
public final class ImageProcessor$$InjectAdapter extends Binding<ImageProcessor> implements MembersInjector<ImageProcessor>, Provider<ImageProcessor> {
  private Binding<AssetsHelper> assetsHelper;
  private Binding<AffdexFaceJNIWrapper> jniWrapper;
  private Binding<BaseProcessor> supertype;

  public ImageProcessor$$InjectAdapter() {
    // The constructor receives the provides key, the members key, false for singleton, and
    // ImageProcessor.class as the type to inject.
    super("com.ixmelix.android.affdex.sdk.detector.ImageProcessor", "members/com.ixmelix.android.affdex.sdk.detector.ImageProcessor", false, ImageProcessor.class);
  }

  @Override
  public void attach(Linker linker) {
    assetsHelper = (Binding<AssetsHelper>) linker.requestBinding("com.ixmelix.android.affdex.sdk.detector.AssetsHelper", ImageProcessor.class, getClass().getClassLoader());
    jniWrapper = (Binding<AffdexFaceJNIWrapper>) linker.requestBinding("com.ixmelix.android.affdex.sdk.detector.AffdexFaceJNIWrapper", ImageProcessor.class, getClass().getClassLoader());
    // This members/ key resolves to BaseProcessor's member injector, which fills the superclass
    // fields.
    supertype = (Binding<BaseProcessor>) linker.requestBinding("members/com.ixmelix.android.affdex.sdk.detector.BaseProcessor", ImageProcessor.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(assetsHelper);
    getBindings.add(jniWrapper);
    // The supertype goes into the members-injection set because only injectMembers calls it.
    injectMembersBindings.add(supertype);
  }

  @Override
  public ImageProcessor get() {
    ImageProcessor result = new ImageProcessor(assetsHelper.get(), jniWrapper.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ImageProcessor object) {
    supertype.injectMembers(object);
  }

}
