/*
 * Makes AssignProductActivity injectable through Dagger's Android injection. A subcomponent typed
 * to that class is declared, and its builder is bound into the class-keyed map of injector
 * factories.
 */
package com.alvitia.rentaren.di;

import com.alvitia.rentaren.ui.gateway.AssignProductActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ActivityModule_ContributeAssignProductActivity.AssignProductActivitySubcomponent
        .class)
public abstract class ActivityModule_ContributeAssignProductActivity {

  private ActivityModule_ContributeAssignProductActivity() {};

  /**
   * The subcomponent's only job is to inject members into an AssignProductActivity. Its Builder is
   * given that instance through seedInstance before build is called.
   */
  @Subcomponent
  public interface AssignProductActivitySubcomponent extends
      AndroidInjector<AssignProductActivity> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<AssignProductActivity> { }
  }

  @Binds
  @IntoMap
  @ClassKey(AssignProductActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      AssignProductActivitySubcomponent.Builder builder);
}
