/*
 * Lets Dagger inject CheckPhoneNumber. This module declares an AndroidInjector subcomponent for
 * that type and files its builder in the factory map under the CheckPhoneNumber class key, so a
 * lookup by that class finds it.
 */
package com.alvitia.rentaren.di;

import com.alvitia.rentaren.login.CheckPhoneNumber;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents =
        ActivityModule_ContributeCheckPhoneNumber.CheckPhoneNumberSubcomponent
            .class)
public abstract class ActivityModule_ContributeCheckPhoneNumber {

  private ActivityModule_ContributeCheckPhoneNumber() {};

  @Subcomponent
  public interface CheckPhoneNumberSubcomponent extends
        AndroidInjector<CheckPhoneNumber> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<CheckPhoneNumber> { }
  }

  /**
   * The ClassKey must match the injector's type argument. Otherwise the lookup by class would
   * return a factory for a different type.
   */
  @Binds
  @IntoMap
  @ClassKey(CheckPhoneNumber.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      CheckPhoneNumberSubcomponent.Builder builder);
}
