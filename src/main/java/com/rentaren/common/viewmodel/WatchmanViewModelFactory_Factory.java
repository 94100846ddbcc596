/*
 * Makes WatchmanViewModelFactory instances for Dagger from a map of ViewModel classes to
 * providers; each get call asks the map provider again and builds a fresh factory.
 */
package com.rentaren.common.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

public final class WatchmanViewModelFactory_Factory implements Factory<WatchmanViewModelFactory> {
  /**
   * Keys are ViewModel classes and values are Providers rather than ViewModels, so this factory
   * never builds a ViewModel itself.
   */
  private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider;

  public WatchmanViewModelFactory_Factory(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    this.creatorsProvider = creatorsProvider;
  }

  @Override
  public WatchmanViewModelFactory get() {
    return new WatchmanViewModelFactory(creatorsProvider.get());
  }

  public static WatchmanViewModelFactory_Factory create(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    return new WatchmanViewModelFactory_Factory(creatorsProvider);
  }

  public static WatchmanViewModelFactory newWatchmanViewModelFactory(
      Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
    return new WatchmanViewModelFactory(creators);
  }
}
