/*
 * Builds AssignProductViewModel instances for Dagger from three providers: a preference helper, a
 * gateway repository and app executors. The providers are stored as given, and nothing is resolved
 * until get() is called. Each get() resolves all three in that order and hands them to
 * newAssignProductViewModel, which calls the constructor. The static create method does the same
 * wrapping as the constructor.
 */
package com.alvitia.rentaren.ui.gateway;

import com.alvitia.rentaren.repository.GatewayRepository;
import com.rentaren.common.util.AppExecutors;
import com.rentaren.common.util.PreferenceHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AssignProductViewModel_Factory implements Factory<AssignProductViewModel> {
  private final Provider<PreferenceHelper> preferenceHelperProvider;

  private final Provider<GatewayRepository> gatewayRepositoryProvider;

  private final Provider<AppExecutors> appExecutorsProvider;

  public AssignProductViewModel_Factory(Provider<PreferenceHelper> preferenceHelperProvider,
                                        Provider<GatewayRepository> gatewayRepositoryProvider,
                                        Provider<AppExecutors> appExecutorsProvider) {
    this.preferenceHelperProvider = preferenceHelperProvider;
    this.gatewayRepositoryProvider = gatewayRepositoryProvider;
    this.appExecutorsProvider = appExecutorsProvider;
  }

  /**
   * Every call constructs a new view model, so two calls never return the same instance. Only the
   * dependencies may be shared between them, depending on how their providers are scoped.
   */
  @Override
  public AssignProductViewModel get() {
    return newAssignProductViewModel(preferenceHelperProvider.get(), gatewayRepositoryProvider.get(), appExecutorsProvider.get());
  }

  public static AssignProductViewModel_Factory create(
      Provider<PreferenceHelper> preferenceHelperProvider,
      Provider<GatewayRepository> gatewayRepositoryProvider,
      Provider<AppExecutors> appExecutorsProvider) {
    return new AssignProductViewModel_Factory(
        preferenceHelperProvider,
        gatewayRepositoryProvider,
        appExecutorsProvider);
  }

  /**
   * Lets callers that already hold the three dependencies build the view model without going
   * through providers. The arguments are passed to the constructor in the same order.
   */
  public static AssignProductViewModel newAssignProductViewModel(PreferenceHelper preferenceHelper,
                                                                 GatewayRepository gatewayRepository,
                                                                 AppExecutors appExecutors) {
    return new AssignProductViewModel(preferenceHelper, gatewayRepository, appExecutors);
  }
}
