/*
 * Wires AssetNIFAssignActivity into Dagger's map of Android injector factories. The module
 * installs a subcomponent that injects that class and binds that subcomponent's builder as the
 * factory kept under the class's key.
 */
package com.alvitia.rentaren.di;

import com.alvitia.rentaren.ui.installer.AssetNIFAssignActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ActivityModule_ContributeAssetNIFAssignActivity.AssetNIFAssignActivitySubcomponent
        .class)
public abstract class ActivityModule_ContributeAssetNIFAssignActivity {

  /**
   * The constructor is private and never called, because Dagger reads only the module's abstract
   * binding and needs no instance.
   */
  private ActivityModule_ContributeAssetNIFAssignActivity() {};

  @Subcomponent
  public interface AssetNIFAssignActivitySubcomponent extends
      AndroidInjector<AssetNIFAssignActivity> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<AssetNIFAssignActivity> { }
  }

  @Binds
  @IntoMap
  @ClassKey(AssetNIFAssignActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      AssetNIFAssignActivitySubcomponent.Builder builder);
}
