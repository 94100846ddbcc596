/*
 * Lets Dagger inject LoginActivity. The nested subcomponent targets that class, and its builder is
 * stored as the injector factory for the LoginActivity key.
 */
package com.alvitia.rentaren.di;

import com.alvitia.rentaren.login.LoginActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ActivityModule_ContributeLoginActivity.LoginActivitySubcomponent
        .class)
public abstract class ActivityModule_ContributeLoginActivity {

  private ActivityModule_ContributeLoginActivity() {};

  @Subcomponent
  public interface LoginActivitySubcomponent extends
        AndroidInjector<LoginActivity> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<LoginActivity> { }
  }

  /**
   * Binding the builder as AndroidInjector.Factory is possible because AndroidInjector.Builder
   * implements that interface.
   */
  @Binds
  @IntoMap
  @ClassKey(LoginActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      LoginActivitySubcomponent.Builder builder);
}
