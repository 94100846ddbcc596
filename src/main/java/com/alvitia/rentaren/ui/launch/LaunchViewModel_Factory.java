/*
 * Builds LaunchViewModel instances from a provider of the preference helper; get fetches the
 * helper anew for each view model.
 */
package com.alvitia.rentaren.ui.launch;

import com.alvitia.rentaren.util.WatchmanPreferenceHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LaunchViewModel_Factory implements Factory<LaunchViewModel> {
  private final Provider<WatchmanPreferenceHelper> preferencesProvider;

  public LaunchViewModel_Factory(Provider<WatchmanPreferenceHelper> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public LaunchViewModel get() {
    // Each call creates a new view model.
    return new LaunchViewModel(preferencesProvider.get());
  }

  public static LaunchViewModel_Factory create(
      Provider<WatchmanPreferenceHelper> preferencesProvider) {
    return new LaunchViewModel_Factory(preferencesProvider);
  }

  /**
   * Bypasses the provider and builds the view model straight from a helper the caller already
   * holds.
   */
  public static LaunchViewModel newLaunchViewModel(WatchmanPreferenceHelper preferences) {
    return new LaunchViewModel(preferences);
  }
}
