/*
 * Makes MapAccess injectable through Dagger. The subcomponent here is named MapAccessSubcomponent
 * and injects MapAccess, and its builder is bound into the class-keyed map of injector factories.
 */
package com.alvitia.rentaren.di;

import com.alvitia.rentaren.MapAccess;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ActivityModule_ContributeMapAccessActivity.MapAccessSubcomponent
        .class)
public abstract class ActivityModule_ContributeMapAccessActivity {

  private ActivityModule_ContributeMapAccessActivity() {};

  @Subcomponent
  public interface MapAccessSubcomponent extends
        AndroidInjector<MapAccess> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<MapAccess> { }
  }

  /**
   * The class key must match the injector's type argument, MapAccess, so that a lookup by class
   * returns this subcomponent's builder.
   */
  @Binds
  @IntoMap
  @ClassKey(MapAccess.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      MapAccessSubcomponent.Builder builder);
}
