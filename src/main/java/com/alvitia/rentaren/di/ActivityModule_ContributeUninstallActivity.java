/*
 * Makes UninstallActivity injectable through Dagger's Android injection. The module declares a
 * subcomponent that injects that class and puts the subcomponent's builder into the class-keyed
 * injector-factory map.
 */
package com.alvitia.rentaren.di;

import com.alvitia.rentaren.ui.uninstall.UninstallActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ActivityModule_ContributeUninstallActivity.UninstallActivitySubcomponent
        .class)
public abstract class ActivityModule_ContributeUninstallActivity {

  private ActivityModule_ContributeUninstallActivity() {};

  @Subcomponent
  public interface UninstallActivitySubcomponent extends
        AndroidInjector<UninstallActivity> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<UninstallActivity> { }
  }

  /**
   * The ClassKey and the injector's type argument must name the same class. Otherwise the map
   * lookup would hand back a factory for the wrong type.
   */
  @Binds
  @IntoMap
  @ClassKey(UninstallActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      UninstallActivitySubcomponent.Builder builder);
}
