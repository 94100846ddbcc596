/*
 * Makes LinkProductActivity injectable. The module declares a subcomponent whose injector targets
 * that class and binds the subcomponent's builder into Dagger's injector-factory map under the
 * LinkProductActivity key.
 */
package com.alvitia.rentaren.di;

import com.alvitia.rentaren.ui.gateway.LinkProductActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(
    subcomponents = ActivityModule_ContributeLinkProductActivity.LinkProductActivitySubcomponent
        .class)
public abstract class ActivityModule_ContributeLinkProductActivity {

  private ActivityModule_ContributeLinkProductActivity() {};

  @Subcomponent
  public interface LinkProductActivitySubcomponent extends
      AndroidInjector<LinkProductActivity> {

    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<LinkProductActivity> { }
  }

  @Binds
  @IntoMap
  @ClassKey(LinkProductActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      LinkProductActivitySubcomponent.Builder builder);
}
