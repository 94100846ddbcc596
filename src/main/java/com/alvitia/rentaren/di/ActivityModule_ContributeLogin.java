/*
 * Registers Login for Dagger's Android injection. A subcomponent injecting Login is declared, and
 * its builder is bound into the injector-factory map under the Login class key, so a lookup by
 * that class yields this subcomponent.
 */
package com.alvitia.rentaren.di;

import com.alvitia.rentaren.login.Login;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents =
        ActivityModule_ContributeLogin.LoginSubcomponent
            .class)
public abstract class ActivityModule_ContributeLogin {

  private ActivityModule_ContributeLogin() {};

  @Subcomponent
  public interface LoginSubcomponent extends
        AndroidInjector<Login> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<Login> { }
  }

  @Binds
  @IntoMap
  @ClassKey(Login.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      LoginSubcomponent.Builder builder);
}
