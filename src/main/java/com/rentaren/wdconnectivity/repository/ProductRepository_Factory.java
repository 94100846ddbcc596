/*
 * Builds ProductRepository objects for Dagger from an AppExecutors provider and a ProductsService
 * provider; get asks each provider once and passes both values to the constructor, creating a new
 * repository on each call.
 */
package com.rentaren.wdconnectivity.repository;

import com.rentaren.common.util.AppExecutors;
import com.rentaren.wdconnectivity.api.ProductsService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProductRepository_Factory implements Factory<ProductRepository> {
  private final Provider<AppExecutors> appExecutorsProvider;

  private final Provider<ProductsService> productsServiceProvider;

  /**
   * Storing providers instead of values delays creating AppExecutors and ProductsService until get
   * is called.
   */
  public ProductRepository_Factory(Provider<AppExecutors> appExecutorsProvider,
      Provider<ProductsService> productsServiceProvider) {
    this.appExecutorsProvider = appExecutorsProvider;
    this.productsServiceProvider = productsServiceProvider;
  }

  @Override
  public ProductRepository get() {
    return new ProductRepository(appExecutorsProvider.get(), productsServiceProvider.get());
  }

  public static ProductRepository_Factory create(Provider<AppExecutors> appExecutorsProvider,
      Provider<ProductsService> productsServiceProvider) {
    return new ProductRepository_Factory(appExecutorsProvider, productsServiceProvider);
  }

  /**
   * Builds the repository straight from given values, bypassing the providers.
   */
  public static ProductRepository newProductRepository(AppExecutors appExecutors,
      ProductsService productsService) {
    return new ProductRepository(appExecutors, productsService);
  }
}
