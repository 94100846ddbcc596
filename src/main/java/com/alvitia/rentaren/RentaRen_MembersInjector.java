/*
 * Dagger members injector that takes one value from each of two providers and assigns it to a
 * field of a RentaRen instance. injectMembers calls get() on both providers on every call and
 * hands the results to the static inject methods. Those methods can also be called directly with
 * ready values.
 */
package com.alvitia.rentaren;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

/**
 * Fills RentaRen's two dispatching injectors; both fields are written directly, so they must stay
 * non-private in RentaRen.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RentaRen_MembersInjector implements MembersInjector<RentaRen> {
  private final Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider;

  private final Provider<DispatchingAndroidInjector<Fragment>> dispatchingFragmentInjectorProvider;

  public RentaRen_MembersInjector(
      Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider,
      Provider<DispatchingAndroidInjector<Fragment>> dispatchingFragmentInjectorProvider) {
    this.dispatchingAndroidInjectorProvider = dispatchingAndroidInjectorProvider;
    this.dispatchingFragmentInjectorProvider = dispatchingFragmentInjectorProvider;
  }

  // Factory with the same effect as the constructor.
  public static MembersInjector<RentaRen> create(
      Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider,
      Provider<DispatchingAndroidInjector<Fragment>> dispatchingFragmentInjectorProvider) {
    return new RentaRen_MembersInjector(
        dispatchingAndroidInjectorProvider, dispatchingFragmentInjectorProvider);
  }

  @Override
  public void injectMembers(RentaRen instance) {
    // The Activity injector is set first, then the Fragment one; whatever each provider returns at
    // this moment is what gets stored.
    injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorProvider.get());
    injectDispatchingFragmentInjector(instance, dispatchingFragmentInjectorProvider.get());
  }

  public static void injectDispatchingAndroidInjector(
      RentaRen instance, DispatchingAndroidInjector<Activity> dispatchingAndroidInjector) {
    instance.dispatchingAndroidInjector = dispatchingAndroidInjector;
  }

  public static void injectDispatchingFragmentInjector(
      RentaRen instance, DispatchingAndroidInjector<Fragment> dispatchingFragmentInjector) {
    instance.dispatchingFragmentInjector = dispatchingFragmentInjector;
  }
}
