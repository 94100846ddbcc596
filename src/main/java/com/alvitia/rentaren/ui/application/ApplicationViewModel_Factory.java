/*
 * Builds ApplicationViewModel instances for dependency injection. The factory keeps a Provider of
 * ApplicationRepository, and each get() asks that provider for a repository and hands it to the
 * constructor through the static newApplicationViewModel. create() wraps a given provider in a new
 * factory.
 */
package com.alvitia.rentaren.ui.application;

import com.alvitia.rentaren.repository.ApplicationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApplicationViewModel_Factory implements Factory<ApplicationViewModel> {
  private final Provider<ApplicationRepository> applicationRepositoryProvider;

  public ApplicationViewModel_Factory(
      Provider<ApplicationRepository> applicationRepositoryProvider) {
    this.applicationRepositoryProvider = applicationRepositoryProvider;
  }

  @Override
  public ApplicationViewModel get() {
    return newApplicationViewModel(applicationRepositoryProvider.get());
  }

  public static ApplicationViewModel_Factory create(
      Provider<ApplicationRepository> applicationRepositoryProvider) {
    return new ApplicationViewModel_Factory(applicationRepositoryProvider);
  }

  public static ApplicationViewModel newApplicationViewModel(ApplicationRepository applicationRepository) {
    return new ApplicationViewModel(applicationRepository);
  }
}
