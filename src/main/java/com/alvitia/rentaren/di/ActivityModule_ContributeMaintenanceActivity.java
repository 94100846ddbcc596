/*
 * Registers MaintenanceActivity with Dagger's Android injection. A subcomponent injecting that
 * class is declared, and its builder becomes the injector factory stored under the
 * MaintenanceActivity class key.
 */
package com.alvitia.rentaren.di;

import com.alvitia.rentaren.ui.maintenance.MaintenanceActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ActivityModule_ContributeMaintenanceActivity.MaintenanceActivitySubcomponent
        .class)
public abstract class ActivityModule_ContributeMaintenanceActivity {

  private ActivityModule_ContributeMaintenanceActivity() {};

  /**
   * The Builder extends AndroidInjector.Builder, which takes the instance through seedInstance and
   * then builds the subcomponent.
   */
  @Subcomponent
  public interface MaintenanceActivitySubcomponent extends
      AndroidInjector<MaintenanceActivity> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<MaintenanceActivity> { }
  }

  @Binds
  @IntoMap
  @ClassKey(MaintenanceActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      MaintenanceActivitySubcomponent.Builder builder);
}
