/*
 * Dagger MembersInjector for CheckPhoneNumber. It holds two providers. When asked to inject an
 * instance, it pulls one ViewModelProvider.Factory and one WatchmanPreferenceHelper and hands each
 * to the static setter of the helper injector class that assigns that field.
 */
package com.alvitia.rentaren.login;

import androidx.lifecycle.ViewModelProvider;

import com.alvitia.rentaren.di.InjectableActivity_MembersInjector;
import com.alvitia.rentaren.ui.WatchmanActivity_MembersInjector;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("QualifierOrScopeAnnotationOnInjectMethod")
public final class CheckPhoneNumber_MembersInjector implements MembersInjector<CheckPhoneNumber> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<WatchmanPreferenceHelper> preferenceHelperProvider;

  public CheckPhoneNumber_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
  }

  public static MembersInjector<CheckPhoneNumber> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
    return new CheckPhoneNumber_MembersInjector(viewModelFactoryProvider, preferenceHelperProvider);
  }

  @Override
  public void injectMembers(CheckPhoneNumber instance) {
    // get() is called on every injection rather than once in the constructor, so each instance
    // receives whatever the provider supplies at that moment. The view-model factory is set before
    // the preference helper.
    WatchmanActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    InjectableActivity_MembersInjector.injectPreferenceHelper(instance, preferenceHelperProvider.get());
  }
}
