/*
 * Builds ApplicationRepository instances for Dagger from an AppExecutors provider and an
 * ApplicationService provider. create wraps the two providers in a factory. get pulls one value
 * from each and hands them to newApplicationRepository, which calls the constructor with executors
 * first and service second.
 */
package com.alvitia.rentaren.repository;

import com.alvitia.rentaren.api.ApplicationService;
import com.rentaren.common.util.AppExecutors;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApplicationRepository_Factory implements Factory<ApplicationRepository> {
  private final Provider<AppExecutors> appExecutorsProvider;

  private final Provider<ApplicationService> applicationServiceProvider;

  public ApplicationRepository_Factory(Provider<AppExecutors> appExecutorsProvider,
      Provider<ApplicationService> applicationServiceProvider) {
    this.appExecutorsProvider = appExecutorsProvider;
    this.applicationServiceProvider = applicationServiceProvider;
  }

  @Override
  public ApplicationRepository get() {
    // Both providers are queried on every call, so each get constructs a new repository; whether
    // its dependencies are shared depends on what the providers return.
    return newApplicationRepository(appExecutorsProvider.get(), applicationServiceProvider.get());
  }

  public static ApplicationRepository_Factory create(Provider<AppExecutors> appExecutorsProvider,
      Provider<ApplicationService> applicationServiceProvider) {
    return new ApplicationRepository_Factory(appExecutorsProvider, applicationServiceProvider);
  }

  public static ApplicationRepository newApplicationRepository(AppExecutors appExecutors,
      ApplicationService applicationService) {
    return new ApplicationRepository(appExecutors, applicationService);
  }
}
