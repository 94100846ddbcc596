package com.rentaren.common.util;

import dagger.internal.Factory;

/**
 * Builds a new AppExecutors on each get(); it has no dependencies.
 */
public final class AppExecutors_Factory implements Factory<AppExecutors> {
  /**
   * Stateless, so one factory serves every caller. The executors it builds are not shared.
   */
  private static final AppExecutors_Factory INSTANCE = new AppExecutors_Factory();

  @Override
  public AppExecutors get() {
    return new AppExecutors();
  }

  public static AppExecutors_Factory create() {
    return INSTANCE;
  }

  public static AppExecutors newAppExecutors() {
    return new AppExecutors();
  }
}
