/*
 * Wires NewAddressActivity into Dagger's Android injection. A subcomponent for that class is
 * declared, and its builder is filed in the injector-factory map under the NewAddressActivity key.
 */
package com.alvitia.rentaren.di;

import com.alvitia.rentaren.ui.installer.NewAddressActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ActivityModule_ContributeNewAddressActivity.NewAddressActivitySubcomponent
        .class)
public abstract class ActivityModule_ContributeNewAddressActivity {

  private ActivityModule_ContributeNewAddressActivity() {};

  @Subcomponent
  public interface NewAddressActivitySubcomponent extends
      AndroidInjector<NewAddressActivity> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<NewAddressActivity> { }
  }

  /**
   * Dagger rejects a second entry with the same class key, so only one module can register
   * NewAddressActivity.
   */
  @Binds
  @IntoMap
  @ClassKey(NewAddressActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      NewAddressActivitySubcomponent.Builder builder);
}
