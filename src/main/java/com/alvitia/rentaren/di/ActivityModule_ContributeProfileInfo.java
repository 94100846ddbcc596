/*
 * Lets Dagger inject ProfileInfo. A subcomponent typed to ProfileInfo is declared, and its builder
 * is bound as the injector factory under the ProfileInfo class key.
 */
package com.alvitia.rentaren.di;

import com.alvitia.rentaren.login.ProfileInfo;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ActivityModule_ContributeProfileInfo.ProfileInfoSubcomponent
        .class)
public abstract class ActivityModule_ContributeProfileInfo {

  private ActivityModule_ContributeProfileInfo() {};

  @Subcomponent
  public interface ProfileInfoSubcomponent extends
      AndroidInjector<ProfileInfo> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<ProfileInfo> { }
  }

  /**
   * This binding works because AndroidInjector.Builder implements AndroidInjector.Factory.
   */
  @Binds
  @IntoMap
  @ClassKey(ProfileInfo.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ProfileInfoSubcomponent.Builder builder);
}
