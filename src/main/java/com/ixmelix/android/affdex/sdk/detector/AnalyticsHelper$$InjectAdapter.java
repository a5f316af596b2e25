/*
 * Dagger 1 binding that lets the injector create AnalyticsHelper by calling its package-visible
 * constructor directly.
 */
package com.ixmelix.android.affdex.sdk.detector;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class AnalyticsHelper$$InjectAdapter extends Binding<AnalyticsHelper> implements Provider<AnalyticsHelper> {

  public AnalyticsHelper$$InjectAdapter() {
    // The false argument marks the binding non-singleton, so each get() call builds a fresh
    // instance.
    super("com.ixmelix.android.affdex.sdk.detector.AnalyticsHelper", "members/com.ixmelix.android.affdex.sdk.detector.AnalyticsHelper", false, AnalyticsHelper.class);
  }
  
  @Override
  public AnalyticsHelper get() {
    return new AnalyticsHelper();
  }
}
