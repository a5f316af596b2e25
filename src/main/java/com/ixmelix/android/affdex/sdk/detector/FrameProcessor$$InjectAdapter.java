/*
 * A Dagger binding that builds FrameProcessor. attach resolves bindings for the two constructor
 * arguments and for BaseProcessor's members. get calls the constructor with the resolved values
 * and then runs member injection on the new object. attach must run before get or injectMembers,
 * because the binding fields stay null until then.
 */
package com.ixmelix.android.affdex.sdk.detector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for constructor {@link FrameProcessor#FrameProcessor(AssetsHelper, AffdexFaceJNIWrapper)}.
 * Injects will use a new instance of FrameProcessor each time they're used.
 */
public final class FrameProcessor$$InjectAdapter extends Binding<FrameProcessor> implements MembersInjector<FrameProcessor>, Provider<FrameProcessor> {
  private Binding<AssetsHelper> assetsHelper;
  private Binding<AffdexFaceJNIWrapper> jniWrapper;
  private Binding<BaseProcessor> supertype;

  public FrameProcessor$$InjectAdapter() {
    // The arguments are the provides key, the members-injection key, a false singleton flag, and
    // the class whose members are injected.
    super("com.ixmelix.android.affdex.sdk.detector.FrameProcessor", "members/com.ixmelix.android.affdex.sdk.detector.FrameProcessor", false, FrameProcessor.class);
  }

  @Override
  public void attach(Linker linker) {
    assetsHelper = (Binding<AssetsHelper>) linker.requestBinding("com.ixmelix.android.affdex.sdk.detector.AssetsHelper", FrameProcessor.class, getClass().getClassLoader());
    jniWrapper = (Binding<AffdexFaceJNIWrapper>) linker.requestBinding("com.ixmelix.android.affdex.sdk.detector.AffdexFaceJNIWrapper", FrameProcessor.class, getClass().getClassLoader());
    // The members/ key asks for BaseProcessor's member injector rather than a provider of
    // instances. injectMembers uses it to fill the inherited fields.
    supertype = (Binding<BaseProcessor>) linker.requestBinding("members/com.ixmelix.android.affdex.sdk.detector.BaseProcessor", FrameProcessor.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(assetsHelper);
    getBindings.add(jniWrapper);
    // Listed as a members-injection dependency rather than a get dependency, since only
    // injectMembers uses it.
    injectMembersBindings.add(supertype);
  }

  @Override
  public FrameProcessor get() {
    FrameProcessor result = new FrameProcessor(assetsHelper.get(), jniWrapper.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FrameProcessor object) {
    supertype.injectMembers(object);
  }

}
