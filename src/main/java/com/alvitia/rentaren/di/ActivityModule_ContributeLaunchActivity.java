/*
 * Hooks LaunchActivity into Dagger's Android injection. A subcomponent for that class is declared
 * here, and its builder is added to the class-keyed map of injector factories.
 */
package com.alvitia.rentaren.di;

import com.alvitia.rentaren.ui.launch.LaunchActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ActivityModule_ContributeLaunchActivity.LaunchActivitySubcomponent
        .class)
public abstract class ActivityModule_ContributeLaunchActivity {

  /**
   * This module is never instantiated. Dagger only uses its subcomponent declaration and abstract
   * binding.
   */
  private ActivityModule_ContributeLaunchActivity() {};

  @Subcomponent
  public interface LaunchActivitySubcomponent extends
        AndroidInjector<LaunchActivity> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<LaunchActivity> { }
  }

  @Binds
  @IntoMap
  @ClassKey(LaunchActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      LaunchActivitySubcomponent.Builder builder);
}
