/*
 * Registers AssetAssignActivity with Dagger's Android injection. The nested subcomponent injects
 * that class, and the abstract method stores its builder in the map of injector factories under
 * the AssetAssignActivity class key.
 */
package com.alvitia.rentaren.di;

import com.alvitia.rentaren.ui.installer.AssetAssignActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ActivityModule_ContributeAssetAssignActivity.AssetAssignActivitySubcomponent
        .class)
public abstract class ActivityModule_ContributeAssetAssignActivity {

  private ActivityModule_ContributeAssetAssignActivity() {};

  @Subcomponent
  public interface AssetAssignActivitySubcomponent extends
      AndroidInjector<AssetAssignActivity> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<AssetAssignActivity> { }
  }

  @Binds
  @IntoMap
  @ClassKey(AssetAssignActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      AssetAssignActivitySubcomponent.Builder builder);
}
