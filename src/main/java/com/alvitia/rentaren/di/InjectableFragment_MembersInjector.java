/*
 * Fills the viewModelFactory field of an InjectableFragment from a provider of
 * ViewModelProvider.Factory. Each injectMembers call fetches a value from the provider and passes
 * it to the static injectViewModelFactory, which writes the field directly.
 */
package com.alvitia.rentaren.di;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InjectableFragment_MembersInjector implements MembersInjector<InjectableFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public InjectableFragment_MembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<InjectableFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new InjectableFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(InjectableFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(InjectableFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    // A direct write means the field cannot be private, because this class must be able to reach
    // it from its own package.
    instance.viewModelFactory = viewModelFactory;
  }
}
