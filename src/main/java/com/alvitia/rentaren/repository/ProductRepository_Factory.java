/*
 * Creates ProductRepository objects for Dagger from an AppExecutors provider and a ProductService
 * provider. create only stores the providers; nothing is resolved until get asks each one for a
 * value and forwards both to newProductRepository.
 */
package com.alvitia.rentaren.repository;

import com.alvitia.rentaren.api.ProductService;
import com.rentaren.common.util.AppExecutors;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ProductRepository_Factory implements Factory<ProductRepository> {
  private final Provider<AppExecutors> appExecutorsProvider;

  private final Provider<ProductService> productServiceProvider;

  public ProductRepository_Factory(Provider<AppExecutors> appExecutorsProvider,
      Provider<ProductService> productServiceProvider) {
    this.appExecutorsProvider = appExecutorsProvider;
    this.productServiceProvider = productServiceProvider;
  }

  @Override
  public ProductRepository get() {
    // The providers are resolved on every get, so repeated calls return distinct ProductRepository
    // instances.
    return newProductRepository(appExecutorsProvider.get(), productServiceProvider.get());
  }

  public static ProductRepository_Factory create(Provider<AppExecutors> appExecutorsProvider,
      Provider<ProductService> productServiceProvider) {
    return new ProductRepository_Factory(appExecutorsProvider, productServiceProvider);
  }

  public static ProductRepository newProductRepository(AppExecutors appExecutors,
      ProductService productService) {
    return new ProductRepository(appExecutors, productService);
  }
}
