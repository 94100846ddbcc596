/*
 * Supplies LinkProductViewModel instances for Dagger from three providers: a preference helper, a
 * gateway repository and app executors. Building the factory resolves nothing. Each get() call
 * resolves the three providers in that order and passes the results to newLinkProductViewModel,
 * which invokes the constructor. The static create method wraps providers exactly as the
 * constructor does.
 */
package com.alvitia.rentaren.ui.gateway;

import com.alvitia.rentaren.repository.GatewayRepository;
import com.rentaren.common.util.AppExecutors;
import com.rentaren.common.util.PreferenceHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LinkProductViewModel_Factory implements Factory<LinkProductViewModel> {
  private final Provider<PreferenceHelper> preferenceHelperProvider;

  private final Provider<GatewayRepository> gatewayRepositoryProvider;

  private final Provider<AppExecutors> appExecutorsProvider;

  public LinkProductViewModel_Factory(Provider<PreferenceHelper> preferenceHelperProvider,
                                      Provider<GatewayRepository> gatewayRepositoryProvider,
                                      Provider<AppExecutors> appExecutorsProvider) {
    this.preferenceHelperProvider = preferenceHelperProvider;
    this.gatewayRepositoryProvider = gatewayRepositoryProvider;
    this.appExecutorsProvider = appExecutorsProvider;
  }

  /**
   * Returns a newly constructed view model on every call. Only the dependencies may be reused
   * between calls, depending on how their providers are scoped.
   */
  @Override
  public LinkProductViewModel get() {
    return newLinkProductViewModel(preferenceHelperProvider.get(), gatewayRepositoryProvider.get(), appExecutorsProvider.get());
  }

  public static LinkProductViewModel_Factory create(
      Provider<PreferenceHelper> preferenceHelperProvider,
      Provider<GatewayRepository> gatewayRepositoryProvider,
      Provider<AppExecutors> appExecutorsProvider) {
    return new LinkProductViewModel_Factory(
        preferenceHelperProvider,
        gatewayRepositoryProvider,
        appExecutorsProvider);
  }

  /**
   * Builds the view model directly from dependencies the caller already holds, without providers.
   * The arguments are forwarded to the constructor in the same order.
   */
  public static LinkProductViewModel newLinkProductViewModel(PreferenceHelper preferenceHelper,
                                                             GatewayRepository gatewayRepository,
                                                             AppExecutors appExecutors) {
    return new LinkProductViewModel(preferenceHelper, gatewayRepository, appExecutors);
  }
}
