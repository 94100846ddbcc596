/*
 * Registers InjectableActivity's sibling InstallerActivity for Dagger injection. The nested
 * subcomponent injects InstallerActivity, and its builder is bound into the injector-factory map
 * keyed by that class.
 */
package com.alvitia.rentaren.di;

import com.alvitia.rentaren.ui.installer.InstallerActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ActivityModule_ContributeInstallerActivity.InstallerActivitySubcomponent
        .class)
public abstract class ActivityModule_ContributeInstallerActivity {

  private ActivityModule_ContributeInstallerActivity() {};

  @Subcomponent
  public interface InstallerActivitySubcomponent extends
      AndroidInjector<InstallerActivity> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<InstallerActivity> { }
  }

  /**
   * The builder can be bound as AndroidInjector.Factory because AndroidInjector.Builder implements
   * that interface.
   */
  @Binds
  @IntoMap
  @ClassKey(InstallerActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      InstallerActivitySubcomponent.Builder builder);
}
