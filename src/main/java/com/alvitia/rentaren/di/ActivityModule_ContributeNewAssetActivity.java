/*
 * Registers NewAssetActivity for Dagger injection. The nested subcomponent injects that class, and
 * the abstract method places its builder in the map of injector factories keyed by
 * NewAssetActivity.
 */
package com.alvitia.rentaren.di;

import com.alvitia.rentaren.ui.installer.NewAssetActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ActivityModule_ContributeNewAssetActivity.NewAssetActivitySubcomponent
        .class)
public abstract class ActivityModule_ContributeNewAssetActivity {

  /**
   * The private constructor is never called. Dagger only needs the module's declarations, not an
   * instance.
   */
  private ActivityModule_ContributeNewAssetActivity() {};

  @Subcomponent
  public interface NewAssetActivitySubcomponent extends
      AndroidInjector<NewAssetActivity> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<NewAssetActivity> { }
  }

  @Binds
  @IntoMap
  @ClassKey(NewAssetActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      NewAssetActivitySubcomponent.Builder builder);
}
