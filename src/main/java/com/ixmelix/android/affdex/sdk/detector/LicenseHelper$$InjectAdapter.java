/*
 * A Dagger binding that constructs LicenseHelper from a Context and an AssetsHelper. attach
 * resolves both through the linker, and create builds a new instance from their current values.
 * There is no members-injection step, so get simply calls create.
 */
package com.ixmelix.android.affdex.sdk.detector;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for constructor {@link LicenseHelper#LicenseHelper(Context, AssetsHelper)}.
 * Injects will use a new instance of LicenseHelper each time they're used.
 */
public final class LicenseHelper$$InjectAdapter extends Binding<LicenseHelper> implements Provider<LicenseHelper> {
  private Binding<Context> contextBinding;
  private Binding<AssetsHelper> assetsHelperBinding;

  public LicenseHelper$$InjectAdapter() {
    super("com.ixmelix.android.affdex.sdk.detector.LicenseHelper", "members/com.ixmelix.android.affdex.sdk.detector.LicenseHelper", false, LicenseHelper.class);
  }

  @Override
  public void attach(Linker linker) {
    // Context is looked up by its framework class name, so a binding for android.content.Context
    // must exist for linking to succeed.
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", LicenseHelper.class, getClass().getClassLoader());
    assetsHelperBinding = (Binding<AssetsHelper>) linker.requestBinding("com.ixmelix.android.affdex.sdk.detector.AssetsHelper", LicenseHelper.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(contextBinding);
    getBindings.add(assetsHelperBinding);
  }

  /**
   * The constructor's null checks run on the values these bindings provide.
   */
  public LicenseHelper create() {
    return new LicenseHelper(contextBinding.get(), assetsHelperBinding.get());
  }

  @Override
  public LicenseHelper get() {
    LicenseHelper result = create();
    return result;
  }

}
