/*
 * Builds and holds the app's object graph with Dagger. A Builder takes the Application and
 * supplies default modules, and the private constructor runs initialize once to fill every
 * Provider field. Network, preference, connectivity and API-service providers feed repositories,
 * and those feed ten view-model providers. The view-model providers are gathered into one map
 * behind a single memoized WatchmanViewModelFactory. inject(RentaRen) gives the application two
 * DispatchingAndroidInjector instances keyed by fifteen activity classes. Each of those classes
 * maps to a provider of its own subcomponent builder, which injects the shared view-model factory
 * and a new WatchmanPreferenceHelper into the activity.
 */
package com.alvitia.rentaren.di.components;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.alvitia.rentaren.MapAccess;
import com.alvitia.rentaren.RentaRen;
import com.alvitia.rentaren.RentaRen_MembersInjector;
import com.alvitia.rentaren.api.ApplicationService;
import com.alvitia.rentaren.api.GatewayService;
import com.alvitia.rentaren.api.InstallerService;
import com.alvitia.rentaren.api.ProductService;
import com.alvitia.rentaren.api.UninstallService;
import com.alvitia.rentaren.api.UserService;
import com.alvitia.rentaren.di.ActivityModule_ContributeAssetAssignActivity;
import com.alvitia.rentaren.di.ActivityModule_ContributeAssetNIFAssignActivity;
import com.alvitia.rentaren.di.ActivityModule_ContributeAssignProductActivity;
import com.alvitia.rentaren.di.ActivityModule_ContributeCheckPhoneNumber;
import com.alvitia.rentaren.di.ActivityModule_ContributeInstallerActivity;
import com.alvitia.rentaren.di.ActivityModule_ContributeLaunchActivity;
import com.alvitia.rentaren.di.ActivityModule_ContributeLinkProductActivity;
import com.alvitia.rentaren.di.ActivityModule_ContributeLogin;
import com.alvitia.rentaren.di.ActivityModule_ContributeLoginActivity;
import com.alvitia.rentaren.di.ActivityModule_ContributeMaintenanceActivity;
import com.alvitia.rentaren.di.ActivityModule_ContributeMapAccessActivity;
import com.alvitia.rentaren.di.ActivityModule_ContributeNewAddressActivity;
import com.alvitia.rentaren.di.ActivityModule_ContributeNewAssetActivity;
import com.alvitia.rentaren.di.ActivityModule_ContributeProfileInfo;
import com.alvitia.rentaren.di.ActivityModule_ContributeUninstallActivity;
import com.alvitia.rentaren.di.InjectableActivity_MembersInjector;
import com.alvitia.rentaren.di.modules.ApiServicesModule;
import com.alvitia.rentaren.di.modules.ApiServicesModule_ProvideApplicationServiceFactory;
import com.alvitia.rentaren.di.modules.ApiServicesModule_ProvideGatewayServiceFactory;
import com.alvitia.rentaren.di.modules.ApiServicesModule_ProvideInstallerServiceFactory;
import com.alvitia.rentaren.di.modules.ApiServicesModule_ProvideProductServiceFactory;
import com.alvitia.rentaren.di.modules.ApiServicesModule_ProvideUninstallServiceFactory;
import com.alvitia.rentaren.di.modules.ApiServicesModule_ProvideUserServiceFactory;
import com.alvitia.rentaren.login.CheckPhoneNumber;
import com.alvitia.rentaren.login.Login;
import com.alvitia.rentaren.login.LoginActivity;
import com.alvitia.rentaren.login.ProfileInfo;
import com.alvitia.rentaren.repository.ApplicationRepository;
import com.alvitia.rentaren.repository.ApplicationRepository_Factory;
import com.alvitia.rentaren.repository.GatewayRepository;
import com.alvitia.rentaren.repository.GatewayRepository_Factory;
import com.alvitia.rentaren.repository.InstallerRepository;
import com.alvitia.rentaren.repository.InstallerRepository_Factory;
import com.alvitia.rentaren.repository.ProductRepository;
import com.alvitia.rentaren.repository.ProductRepository_Factory;
import com.alvitia.rentaren.repository.UninstallRepository;
import com.alvitia.rentaren.repository.UninstallRepository_Factory;
import com.alvitia.rentaren.repository.UserRepository;
import com.alvitia.rentaren.repository.UserRepository_Factory;
import com.alvitia.rentaren.ui.WatchmanActivity_MembersInjector;
import com.alvitia.rentaren.ui.application.ApplicationViewModel;
import com.alvitia.rentaren.ui.application.ApplicationViewModel_Factory;
import com.alvitia.rentaren.ui.gateway.AssignProductActivity;
import com.alvitia.rentaren.ui.gateway.AssignProductViewModel;
import com.alvitia.rentaren.ui.gateway.AssignProductViewModel_Factory;
import com.alvitia.rentaren.ui.gateway.LinkProductActivity;
import com.alvitia.rentaren.ui.gateway.LinkProductViewModel;
import com.alvitia.rentaren.ui.gateway.LinkProductViewModel_Factory;
import com.alvitia.rentaren.ui.installer.AssetAssignActivity;
import com.alvitia.rentaren.ui.installer.AssetNIFAssignActivity;
import com.alvitia.rentaren.ui.installer.InstallerActivity;
import com.alvitia.rentaren.ui.installer.InstallerViewModel;
import com.alvitia.rentaren.ui.installer.InstallerViewModel_Factory;
import com.alvitia.rentaren.ui.installer.NewAddressActivity;
import com.alvitia.rentaren.ui.installer.NewAssetActivity;
import com.alvitia.rentaren.ui.launch.LaunchActivity;
import com.alvitia.rentaren.ui.launch.LaunchViewModel;
import com.alvitia.rentaren.ui.launch.LaunchViewModel_Factory;
import com.alvitia.rentaren.ui.login.LoginViewModel;
import com.alvitia.rentaren.ui.login.LoginViewModel_Factory;
import com.alvitia.rentaren.ui.maintenance.MaintenanceActivity;
import com.alvitia.rentaren.ui.uninstall.UninstallActivity;
import com.alvitia.rentaren.ui.uninstall.UninstallViewModel;
import com.alvitia.rentaren.ui.uninstall.UninstallViewModel_Factory;
import com.alvitia.rentaren.ui.user.UserViewModel;
import com.alvitia.rentaren.ui.user.UserViewModel_Factory;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper_Factory;
import com.rentaren.common.di.PreferenceModule;
import com.rentaren.common.di.PreferenceModule_ProvideContextFactory;
import com.rentaren.common.util.AppExecutors_Factory;
import com.rentaren.common.util.PreferenceHelper;
import com.rentaren.common.util.PreferenceHelper_Factory;
import com.rentaren.common.viewmodel.WatchmanViewModelFactory;
import com.rentaren.common.viewmodel.WatchmanViewModelFactory_Factory;
import com.rentaren.wdconnectivity.api.ChallengeService;
import com.rentaren.wdconnectivity.api.ProductsService;
import com.rentaren.wdconnectivity.di.ConnectivityModule;
import com.rentaren.wdconnectivity.di.ConnectivityModule_ProvideChallengeServiceFactory;
import com.rentaren.wdconnectivity.di.ConnectivityModule_ProvideProductsServiceFactory;
import com.rentaren.wdconnectivity.repository.ConnectivityRepository;
import com.rentaren.wdconnectivity.repository.ConnectivityRepository_Factory;
import com.rentaren.wdconnectivity.viewmodel.BluetoothDiscoveryViewModel;
import com.rentaren.wdconnectivity.viewmodel.BluetoothDiscoveryViewModel_Factory;
import com.rentaren.wdnetwork.api.OauthService;
import com.rentaren.wdnetwork.di.NetworkModule;
import com.rentaren.wdnetwork.di.NetworkModule_ProvideAuthenticatedClientFactory;
import com.rentaren.wdnetwork.di.NetworkModule_ProvideAuthenticatedRetrofit$wdnetwork_releaseFactory;
import com.rentaren.wdnetwork.di.NetworkModule_ProvideConnectionSpecsFactory;
import com.rentaren.wdnetwork.di.NetworkModule_ProvideOauthRetrofit$wdnetwork_releaseFactory;
import com.rentaren.wdnetwork.di.NetworkModule_ProvideOauthServiceFactory;
import com.rentaren.wdnetwork.di.NetworkModule_ProvideOkHttpClientFactory;
import com.rentaren.wdnetwork.repository.OauthRepository;
import com.rentaren.wdnetwork.repository.OauthRepository_Factory;
import com.rentaren.wdnetwork.ui.token.TokenViewModel;
import com.rentaren.wdnetwork.ui.token.TokenViewModel_Factory;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * All state lives in Provider fields that initialize assigns once during construction and never
 * reassigns. Providers wrapped in DoubleCheck hand out one instance for the life of this
 * component. The other providers build a new object on every get().
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Each subcomponent-builder provider returns a new builder on every get(), so one activity
   * instance is never seeded into a builder shared with another. These fields are only read
   * through getMapOfClassOfAndProviderOfFactoryOf.
   */
  private Provider<ActivityModule_ContributeLaunchActivity.LaunchActivitySubcomponent.Builder>
      launchActivitySubcomponentBuilderProvider;

  private Provider<ActivityModule_ContributeLoginActivity.LoginActivitySubcomponent.Builder>
      loginActivitySubcomponentBuilderProvider;

  private Provider<ActivityModule_ContributeLogin.LoginSubcomponent.Builder>
      loginSubcomponentBuilderProvider;

  private Provider<ActivityModule_ContributeCheckPhoneNumber.CheckPhoneNumberSubcomponent.Builder>
      checkPhoneNumberSubcomponentBuilderProvider;

  private Provider<ActivityModule_ContributeProfileInfo.ProfileInfoSubcomponent.Builder>
      profileInfoSubcomponentBuilderProvider;

  private Provider<ActivityModule_ContributeMapAccessActivity.MapAccessSubcomponent.Builder>
      mapAccessSubcomponentBuilderProvider;

  private Provider<ActivityModule_ContributeAssignProductActivity
          .AssignProductActivitySubcomponent.Builder>
      assignProductActivitySubcomponentBuilderProvider;

  private Provider<ActivityModule_ContributeAssetAssignActivity.AssetAssignActivitySubcomponent.Builder>
      assetAssignActivitySubcomponentBuilderProvider;

  private Provider<ActivityModule_ContributeAssetNIFAssignActivity
          .AssetNIFAssignActivitySubcomponent.Builder>
      assetNIFAssignActivitySubcomponentBuilderProvider;

  private Provider<ActivityModule_ContributeNewAddressActivity.NewAddressActivitySubcomponent.Builder>
      newAddressActivitySubcomponentBuilderProvider;

  private Provider<ActivityModule_ContributeNewAssetActivity.NewAssetActivitySubcomponent.Builder>
      newAssetActivitySubcomponentBuilderProvider;

  private Provider<ActivityModule_ContributeLinkProductActivity.LinkProductActivitySubcomponent.Builder>
      linkProductActivitySubcomponentBuilderProvider;

  private Provider<ActivityModule_ContributeInstallerActivity.InstallerActivitySubcomponent.Builder>
      installerActivitySubcomponentBuilderProvider;

  private Provider<ActivityModule_ContributeUninstallActivity.UninstallActivitySubcomponent.Builder>
      uninstallActivitySubcomponentBuilderProvider;

  private Provider<ActivityModule_ContributeMaintenanceActivity.MaintenanceActivitySubcomponent.Builder>
      maintenanceActivitySubcomponentBuilderProvider;

  /**
   * The connection specs feed both the plain OkHttpClient and the authenticated client, so both
   * clients are built from the same memoized value.
   */
  private Provider<ConnectionSpec> provideConnectionSpecsProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  /**
   * Retrofit.Builder for the OAuth endpoint, built on the plain OkHttpClient rather than the
   * authenticated one.
   */
  private Provider<Retrofit.Builder> provideOauthRetrofit$wdnetwork_releaseProvider;

  private Provider<OauthService> provideOauthServiceProvider;

  private Provider<OauthRepository> oauthRepositoryProvider;

  /**
   * Wraps the Application passed to the Builder; the Builder refuses to build without it, so this
   * provider always has an instance.
   */
  private Provider<Application> applicationProvider;

  private Provider<Context> provideContextProvider;

  /**
   * Not memoized: every get() builds a new PreferenceHelper from the shared Context. It is used by
   * TokenViewModel, the authenticated client and two gateway view models.
   */
  private Provider<PreferenceHelper> preferenceHelperProvider;

  private Provider<TokenViewModel> tokenViewModelProvider;

  /**
   * Not memoized itself. Its only consumer here is the memoized authenticated Retrofit builder, so
   * this factory builds a client only when that builder is first created.
   */
  private Provider<OkHttpClient> provideAuthenticatedClientProvider;

  /**
   * Memoized Retrofit.Builder shared by all eight API services: two connectivity services and six
   * API-services-module services.
   */
  private Provider<Retrofit.Builder> provideAuthenticatedRetrofit$wdnetwork_releaseProvider;

  private Provider<ChallengeService> provideChallengeServiceProvider;

  private Provider<ProductsService> provideProductsServiceProvider;

  private Provider<ConnectivityRepository> connectivityRepositoryProvider;

  private Provider<BluetoothDiscoveryViewModel> bluetoothDiscoveryViewModelProvider;

  private Provider<GatewayService> provideGatewayServiceProvider;

  private Provider<GatewayRepository> gatewayRepositoryProvider;

  private Provider<AssignProductViewModel> assignProductViewModelProvider;

  /**
   * Factory used only by the view-model providers. Activities get their WatchmanPreferenceHelper
   * through getWatchmanPreferenceHelper instead.
   */
  private Provider<WatchmanPreferenceHelper> watchmanPreferenceHelperProvider;

  private Provider<UserService> provideUserServiceProvider;

  private Provider<UserRepository> userRepositoryProvider;

  private Provider<LoginViewModel> loginViewModelProvider;

  private Provider<LinkProductViewModel> linkProductViewModelProvider;

  private Provider<InstallerService> provideInstallerServiceProvider;

  private Provider<InstallerRepository> installerRepositoryProvider;

  private Provider<ProductService> provideProductServiceProvider;

  private Provider<ProductRepository> productRepositoryProvider;

  private Provider<InstallerViewModel> installerViewModelProvider;

  private Provider<UninstallService> provideUninstallServiceProvider;

  private Provider<UninstallRepository> uninstallRepositoryProvider;

  private Provider<UninstallViewModel> uninstallViewModelProvider;

  private Provider<ApplicationService> provideApplicationServiceProvider;

  private Provider<ApplicationRepository> applicationRepositoryProvider;

  private Provider<ApplicationViewModel> applicationViewModelProvider;

  private Provider<LaunchViewModel> launchViewModelProvider;

  private Provider<UserViewModel> userViewModelProvider;

  /**
   * Provider of the map from view-model class to view-model provider. The factory provider below
   * wraps it.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>>
      mapOfClassOfAndProviderOfViewModelProvider;

  /**
   * Memoized, so every activity injected by this component receives the same
   * WatchmanViewModelFactory instance.
   */
  private Provider<WatchmanViewModelFactory> watchmanViewModelFactoryProvider;

  /**
   * Private; the nested Builder's build() is the only caller, after it has filled in default
   * modules and checked the Application.
   */
  private DaggerAppComponent(
      NetworkModule networkModuleParam,
      PreferenceModule preferenceModuleParam,
      ConnectivityModule connectivityModuleParam,
      ApiServicesModule apiServicesModuleParam,
      Application applicationParam) {

    // All wiring happens here, so the component is fully usable as soon as the constructor
    // returns.
    initialize(
        networkModuleParam,
        preferenceModuleParam,
        connectivityModuleParam,
        apiServicesModuleParam,
        applicationParam);
  }

  /**
   * Entry point for creating the component: set application(...) on the returned builder, then
   * call build().
   */
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Builds a new immutable map on every call, keyed by the fifteen activity classes that have a
   * subcomponent. The raw Provider casts let each typed builder provider be stored as a provider
   * of AndroidInjector.Factory.
   */
  private Map<
          Class<?>,
          javax.inject.Provider<AndroidInjector.Factory<?>>>
      getMapOfClassOfAndProviderOfFactoryOf() {
    // The expected size of 15 matches the fifteen put calls that follow. Guava's ImmutableMap
    // builder throws on a duplicate key, so registering one class twice fails at build().
    return ImmutableMap
        .<Class<?>, javax.inject.Provider<AndroidInjector.Factory<?>>>
            builderWithExpectedSize(15)
                .put(LaunchActivity.class, (Provider) launchActivitySubcomponentBuilderProvider)
                .put(LoginActivity.class, (Provider) loginActivitySubcomponentBuilderProvider)
                .put(Login.class, (Provider) loginSubcomponentBuilderProvider)
                .put(CheckPhoneNumber.class, (Provider) checkPhoneNumberSubcomponentBuilderProvider)
                .put(ProfileInfo.class, (Provider) profileInfoSubcomponentBuilderProvider)
                .put(MapAccess.class, (Provider) mapAccessSubcomponentBuilderProvider)
                .put(AssignProductActivity.class, (Provider) assignProductActivitySubcomponentBuilderProvider)
                .put(AssetAssignActivity.class, (Provider) assetAssignActivitySubcomponentBuilderProvider)
                .put(AssetNIFAssignActivity.class, (Provider) assetNIFAssignActivitySubcomponentBuilderProvider)
                .put(NewAddressActivity.class, (Provider) newAddressActivitySubcomponentBuilderProvider)
                .put(NewAssetActivity.class, (Provider) newAssetActivitySubcomponentBuilderProvider)
                .put(LinkProductActivity.class, (Provider) linkProductActivitySubcomponentBuilderProvider)
                .put(InstallerActivity.class, (Provider) installerActivitySubcomponentBuilderProvider)
                .put(UninstallActivity.class, (Provider) uninstallActivitySubcomponentBuilderProvider)
                .put(MaintenanceActivity.class, (Provider) maintenanceActivitySubcomponentBuilderProvider)
                .build();
  }

  /**
   * Used by injectRentaRen. Each call wraps a newly built class map, so the injector reflects the
   * builder providers set in initialize.
   */
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    // The second argument is the string-keyed map, which is empty here, so lookups rely only on
    // the class keys.
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOf(), ImmutableMap.of());
  }

  /**
   * Built from the same class-keyed map as getDispatchingAndroidInjectorOfActivity, so it can only
   * resolve the fifteen classes listed there.
   */
  private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOf(), ImmutableMap.of());
  }

  /**
   * Builds a new WatchmanPreferenceHelper on each call around the memoized Context. Each activity
   * injection therefore gets its own helper, while the Context underneath is shared.
   */
  private WatchmanPreferenceHelper getWatchmanPreferenceHelper() {
    return new WatchmanPreferenceHelper(provideContextProvider.get());
  }

  /**
   * Assignment order matters: each factory receives the provider fields passed to it at the moment
   * it is created. A field must therefore be assigned before any later factory that uses it, or
   * that factory would hold null.
   */
  @SuppressWarnings("unchecked")
  private void initialize(
      final NetworkModule networkModuleParam,
      final PreferenceModule preferenceModuleParam,
      final ConnectivityModule connectivityModuleParam,
      final ApiServicesModule apiServicesModuleParam,
      final Application applicationParam) {
    // The subcomponent-builder providers come first and depend on no other field at creation.
    // Their inner classes read the shared providers only later, when inject runs.
    this.launchActivitySubcomponentBuilderProvider =
        new Provider<ActivityModule_ContributeLaunchActivity.LaunchActivitySubcomponent.Builder>() {
          @Override
          public ActivityModule_ContributeLaunchActivity.LaunchActivitySubcomponent.Builder get() {
            return new LaunchActivitySubcomponentBuilder();
          }
        };
    this.loginActivitySubcomponentBuilderProvider =
        new Provider<ActivityModule_ContributeLoginActivity.LoginActivitySubcomponent.Builder>() {
          @Override
          public ActivityModule_ContributeLoginActivity.LoginActivitySubcomponent.Builder get() {
            return new LoginActivitySubcomponentBuilder();
          }
        };
    this.loginSubcomponentBuilderProvider =
        new Provider<ActivityModule_ContributeLogin.LoginSubcomponent.Builder>() {
          @Override
          public ActivityModule_ContributeLogin.LoginSubcomponent.Builder get() {
            return new LoginSubcomponentBuilder();
          }
        };
    this.checkPhoneNumberSubcomponentBuilderProvider =
        new Provider<
            ActivityModule_ContributeCheckPhoneNumber.CheckPhoneNumberSubcomponent.Builder>() {
  
          @Override
          public ActivityModule_ContributeCheckPhoneNumber.CheckPhoneNumberSubcomponent.Builder get() {
            return new CheckPhoneNumberSubcomponentBuilder();
          }
        };
    this.profileInfoSubcomponentBuilderProvider =
        new Provider<ActivityModule_ContributeProfileInfo.ProfileInfoSubcomponent.Builder>() {
          @Override
          public ActivityModule_ContributeProfileInfo.ProfileInfoSubcomponent.Builder get() {
            return new ProfileInfoSubcomponentBuilder();
          }
        };
    this.mapAccessSubcomponentBuilderProvider =
        new Provider<ActivityModule_ContributeMapAccessActivity.MapAccessSubcomponent.Builder>() {
          @Override
          public ActivityModule_ContributeMapAccessActivity.MapAccessSubcomponent.Builder get() {
            return new MapAccessSubcomponentBuilder();
          }
        };
    this.assignProductActivitySubcomponentBuilderProvider =
        new Provider<ActivityModule_ContributeAssignProductActivity
            .AssignProductActivitySubcomponent.Builder>() {
  
          @Override
          public ActivityModule_ContributeAssignProductActivity.AssignProductActivitySubcomponent.Builder get() {
            return new AssignProductActivitySubcomponentBuilder();
          }
        };
    this.assetAssignActivitySubcomponentBuilderProvider =
        new Provider<ActivityModule_ContributeAssetAssignActivity
            .AssetAssignActivitySubcomponent.Builder>() {
  
          @Override
          public ActivityModule_ContributeAssetAssignActivity.AssetAssignActivitySubcomponent.Builder get() {
            return new AssetAssignActivitySubcomponentBuilder();
          }
        };
    this.assetNIFAssignActivitySubcomponentBuilderProvider =
        new Provider<ActivityModule_ContributeAssetNIFAssignActivity
            .AssetNIFAssignActivitySubcomponent.Builder>() {
  
          @Override
          public ActivityModule_ContributeAssetNIFAssignActivity.AssetNIFAssignActivitySubcomponent.Builder get() {
            return new AssetNIFAssignActivitySubcomponentBuilder();
          }
        };
    this.newAddressActivitySubcomponentBuilderProvider =
        new Provider<ActivityModule_ContributeNewAddressActivity
            .NewAddressActivitySubcomponent.Builder>() {
  
          @Override
          public ActivityModule_ContributeNewAddressActivity.NewAddressActivitySubcomponent.Builder get() {
            return new NewAddressActivitySubcomponentBuilder();
          }
        };
    this.newAssetActivitySubcomponentBuilderProvider =
        new Provider<ActivityModule_ContributeNewAssetActivity
            .NewAssetActivitySubcomponent.Builder>() {
  
          @Override
          public ActivityModule_ContributeNewAssetActivity.NewAssetActivitySubcomponent.Builder get() {
            return new NewAssetActivitySubcomponentBuilder();
          }
        };
    this.linkProductActivitySubcomponentBuilderProvider =
        new Provider<ActivityModule_ContributeLinkProductActivity
            .LinkProductActivitySubcomponent.Builder>() {
  
          @Override
          public ActivityModule_ContributeLinkProductActivity.LinkProductActivitySubcomponent.Builder get() {
            return new LinkProductActivitySubcomponentBuilder();
          }
        };
    this.installerActivitySubcomponentBuilderProvider =
        new Provider<ActivityModule_ContributeInstallerActivity
            .InstallerActivitySubcomponent.Builder>() {
  
          @Override
          public ActivityModule_ContributeInstallerActivity.InstallerActivitySubcomponent.Builder get() {
            return new InstallerActivitySubcomponentBuilder();
          }
        };
    this.uninstallActivitySubcomponentBuilderProvider =
        new Provider<ActivityModule_ContributeUninstallActivity
            .UninstallActivitySubcomponent.Builder>() {
  
          @Override
          public ActivityModule_ContributeUninstallActivity.UninstallActivitySubcomponent.Builder get() {
            return new UninstallActivitySubcomponentBuilder();
          }
        };
    this.maintenanceActivitySubcomponentBuilderProvider =
        new Provider<ActivityModule_ContributeMaintenanceActivity
            .MaintenanceActivitySubcomponent.Builder>() {
  
          @Override
          public ActivityModule_ContributeMaintenanceActivity.MaintenanceActivitySubcomponent.Builder get() {
            return new MaintenanceActivitySubcomponentBuilder();
          }
        };
    // Root of the network chain: connection specs, then the plain client, then the OAuth Retrofit
    // builder, then the OAuth service, then the OAuth repository. Every link is memoized.
    this.provideConnectionSpecsProvider =
        DoubleCheck.provider(NetworkModule_ProvideConnectionSpecsFactory.create(networkModuleParam));
    this.provideOkHttpClientProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideOkHttpClientFactory.create(
                networkModuleParam, provideConnectionSpecsProvider));
    this.provideOauthRetrofit$wdnetwork_releaseProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideOauthRetrofit$wdnetwork_releaseFactory.create(
                networkModuleParam, provideOkHttpClientProvider));
    this.provideOauthServiceProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideOauthServiceFactory.create(
                networkModuleParam, provideOauthRetrofit$wdnetwork_releaseProvider));
    // OauthRepository is memoized, so TokenViewModel instances all share one repository.
    // AppExecutors_Factory is not memoized here, so the repository gets its own executor object.
    this.oauthRepositoryProvider =
        DoubleCheck.provider(
            OauthRepository_Factory.create(AppExecutors_Factory.create(), provideOauthServiceProvider));
    // Supplies the Application given to the Builder. PreferenceModule turns it into the Context
    // that the preference helpers and BluetoothDiscoveryViewModel use.
    this.applicationProvider = InstanceFactory.create(applicationParam);
    // Memoized Context; both the per-activity WatchmanPreferenceHelper and every PreferenceHelper
    // built by the factory read this single value.
    this.provideContextProvider =
        DoubleCheck.provider(
            PreferenceModule_ProvideContextFactory.create(
                preferenceModuleParam, applicationProvider));
    this.preferenceHelperProvider = PreferenceHelper_Factory.create(provideContextProvider);
    // Needs the OAuth repository and preference helper providers, so it must come after both.
    this.tokenViewModelProvider =
        TokenViewModel_Factory.create(oauthRepositoryProvider, preferenceHelperProvider);
    // Takes the connection specs and a PreferenceHelper provider alongside the module.
    this.provideAuthenticatedClientProvider =
        NetworkModule_ProvideAuthenticatedClientFactory.create(
            networkModuleParam, provideConnectionSpecsProvider, preferenceHelperProvider);
    // Wrapping here means the authenticated client factory is reached only through this single
    // memoized builder.
    this.provideAuthenticatedRetrofit$wdnetwork_releaseProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideAuthenticatedRetrofit$wdnetwork_releaseFactory.create(
                networkModuleParam, provideAuthenticatedClientProvider));
    // The two connectivity services share the authenticated Retrofit builder, so both go through
    // the same authenticated client.
    this.provideChallengeServiceProvider =
        DoubleCheck.provider(
            ConnectivityModule_ProvideChallengeServiceFactory.create(
                connectivityModuleParam, provideAuthenticatedRetrofit$wdnetwork_releaseProvider));
    this.provideProductsServiceProvider =
        DoubleCheck.provider(
            ConnectivityModule_ProvideProductsServiceFactory.create(
                connectivityModuleParam, provideAuthenticatedRetrofit$wdnetwork_releaseProvider));
    // Unscoped: every get() builds a new ConnectivityRepository with a new AppExecutors but the
    // same two memoized services.
    this.connectivityRepositoryProvider =
        ConnectivityRepository_Factory.create(
            AppExecutors_Factory.create(),
            provideChallengeServiceProvider,
            provideProductsServiceProvider);
    // Combines the shared Context with a new ConnectivityRepository for each view model.
    this.bluetoothDiscoveryViewModelProvider =
        BluetoothDiscoveryViewModel_Factory.create(
            provideContextProvider, connectivityRepositoryProvider);
    // From here on, each API service is memoized, while the repository built over it is not. Every
    // view model therefore gets a new repository wrapping the same service.
    this.provideGatewayServiceProvider =
        DoubleCheck.provider(
            ApiServicesModule_ProvideGatewayServiceFactory.create(
                apiServicesModuleParam, provideAuthenticatedRetrofit$wdnetwork_releaseProvider));
    // Both AssignProductViewModel and LinkProductViewModel draw from this provider, so each of
    // them receives its own GatewayRepository.
    this.gatewayRepositoryProvider =
        GatewayRepository_Factory.create(AppExecutors_Factory.create(), provideGatewayServiceProvider);
    // Constructor inputs in order: a PreferenceHelper, a GatewayRepository and an AppExecutors.
    this.assignProductViewModelProvider =
        AssignProductViewModel_Factory.create(
            preferenceHelperProvider, gatewayRepositoryProvider, AppExecutors_Factory.create());
    // Must be assigned before the login, installer, launch and user view models, which capture it
    // as their first argument.
    this.watchmanPreferenceHelperProvider =
        WatchmanPreferenceHelper_Factory.create(provideContextProvider);
    this.provideUserServiceProvider =
        DoubleCheck.provider(
            ApiServicesModule_ProvideUserServiceFactory.create(
                apiServicesModuleParam, provideAuthenticatedRetrofit$wdnetwork_releaseProvider));
    // Shared by the LoginViewModel and UserViewModel providers, each get() yielding a new
    // UserRepository over the one memoized UserService.
    this.userRepositoryProvider =
        UserRepository_Factory.create(AppExecutors_Factory.create(), provideUserServiceProvider);
    this.loginViewModelProvider =
        LoginViewModel_Factory.create(watchmanPreferenceHelperProvider, userRepositoryProvider);
    // Same three inputs, in the same order, as AssignProductViewModel.
    this.linkProductViewModelProvider =
        LinkProductViewModel_Factory.create(
            preferenceHelperProvider, gatewayRepositoryProvider, AppExecutors_Factory.create());
    this.provideInstallerServiceProvider =
        DoubleCheck.provider(
            ApiServicesModule_ProvideInstallerServiceFactory.create(
                apiServicesModuleParam, provideAuthenticatedRetrofit$wdnetwork_releaseProvider));
    // InstallerViewModel needs both this repository and the product repository below, so both must
    // exist before it is created.
    this.installerRepositoryProvider =
        InstallerRepository_Factory.create(
            AppExecutors_Factory.create(), provideInstallerServiceProvider);
    this.provideProductServiceProvider =
        DoubleCheck.provider(
            ApiServicesModule_ProvideProductServiceFactory.create(
                apiServicesModuleParam, provideAuthenticatedRetrofit$wdnetwork_releaseProvider));
    this.productRepositoryProvider =
        ProductRepository_Factory.create(
            AppExecutors_Factory.create(), provideProductServiceProvider);
    // The only view model here that takes two repositories, plus the watchman preference helper.
    this.installerViewModelProvider =
        InstallerViewModel_Factory.create(
            watchmanPreferenceHelperProvider,
            installerRepositoryProvider,
            productRepositoryProvider);
    this.provideUninstallServiceProvider =
        DoubleCheck.provider(
            ApiServicesModule_ProvideUninstallServiceFactory.create(
                apiServicesModuleParam, provideAuthenticatedRetrofit$wdnetwork_releaseProvider));
    this.uninstallRepositoryProvider =
        UninstallRepository_Factory.create(
            AppExecutors_Factory.create(), provideUninstallServiceProvider);
    // Depends on the uninstall repository alone, with no preference helper.
    this.uninstallViewModelProvider =
        UninstallViewModel_Factory.create(uninstallRepositoryProvider);
    this.provideApplicationServiceProvider =
        DoubleCheck.provider(
            ApiServicesModule_ProvideApplicationServiceFactory.create(
                apiServicesModuleParam, provideAuthenticatedRetrofit$wdnetwork_releaseProvider));
    this.applicationRepositoryProvider =
        ApplicationRepository_Factory.create(
            AppExecutors_Factory.create(), provideApplicationServiceProvider);
    // Depends only on the application repository, which sits over the memoized ApplicationService.
    this.applicationViewModelProvider =
        ApplicationViewModel_Factory.create(applicationRepositoryProvider);
    // Depends on nothing but the watchman preference helper, so it makes no network calls through
    // this component.
    this.launchViewModelProvider =
        LaunchViewModel_Factory.create(watchmanPreferenceHelperProvider);
    // Shares the user repository provider with LoginViewModel; neither instance is cached.
    this.userViewModelProvider =
        UserViewModel_Factory.create(watchmanPreferenceHelperProvider, userRepositoryProvider);
    // The builder is sized for ten entries, matching the ten put calls. The double raw cast lets
    // each typed provider be stored as a Provider of ViewModel. A view-model class missing from
    // this map has no provider in this component.
    this.mapOfClassOfAndProviderOfViewModelProvider =
        MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(10)
            .put(TokenViewModel.class, (Provider) (Provider) tokenViewModelProvider)
            .put(
                BluetoothDiscoveryViewModel.class,
                (Provider) (Provider) bluetoothDiscoveryViewModelProvider)
            .put(
                AssignProductViewModel.class,
                (Provider) (Provider) assignProductViewModelProvider)
            .put(LoginViewModel.class, (Provider) (Provider) loginViewModelProvider)
            .put(LinkProductViewModel.class, (Provider) (Provider) linkProductViewModelProvider)
            .put(InstallerViewModel.class, (Provider) (Provider) installerViewModelProvider)
            .put(UninstallViewModel.class, (Provider) (Provider) uninstallViewModelProvider)
            .put(ApplicationViewModel.class, (Provider) (Provider) applicationViewModelProvider)
            .put(LaunchViewModel.class, (Provider) (Provider) launchViewModelProvider)
            .put(UserViewModel.class, (Provider) (Provider) userViewModelProvider)
            .build();
    // Created last because it needs the finished map provider. It is memoized, so the one map
    // provider is captured once and shared.
    this.watchmanViewModelFactoryProvider =
        DoubleCheck.provider(WatchmanViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider));
  }

  /**
   * The only injection point that the AppComponent interface exposes here. Activities are reached
   * later through the injectors set on RentaRen.
   */
  @Override
  public void inject(RentaRen rentaRen) {
    injectRentaRen(rentaRen);
  }

  /**
   * Sets both dispatching injectors on the application. Each call builds new injectors and new
   * class maps, but they all point at the same builder providers.
   */
  private RentaRen injectRentaRen(RentaRen instance) {
    RentaRen_MembersInjector.injectDispatchingAndroidInjector(
        instance, getDispatchingAndroidInjectorOfActivity());
    RentaRen_MembersInjector.injectDispatchingFragmentInjector(
        instance, getDispatchingAndroidInjectorOfFragment());
    return instance;
  }

  /**
   * Filled by the dispatching injector: seedInstance receives the activity, then build() turns it
   * into a subcomponent.
   */
  private final class LaunchActivitySubcomponentBuilder
      extends ActivityModule_ContributeLaunchActivity.LaunchActivitySubcomponent.Builder {
    private LaunchActivity seedInstance;

    @Override
    public void seedInstance(LaunchActivity instance) {
      // A null activity fails here with a NullPointerException rather than later, inside
      // injection.
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivityModule_ContributeLaunchActivity.LaunchActivitySubcomponent build() {
      // Throws an IllegalStateException if seedInstance was never called, because the seed is
      // required.
      Preconditions.checkBuilderRequirement(seedInstance, LaunchActivity.class);
      return new LaunchActivitySubcomponentImpl(seedInstance);
    }
  }

  /**
   * Injects LaunchActivity, which is keyed under LaunchActivity.class in the activity map.
   */
  private final class LaunchActivitySubcomponentImpl
      implements ActivityModule_ContributeLaunchActivity.LaunchActivitySubcomponent {
    /**
     * The seeded activity is not stored; injection reads only the enclosing component's providers.
     */
    private LaunchActivitySubcomponentImpl(LaunchActivity activity) {}

    @Override
    public void inject(LaunchActivity activity) {
      injectLaunchActivity(activity);
    }

    /**
     * Sets the memoized view-model factory first, then a new WatchmanPreferenceHelper built from
     * the shared Context.
     */
    private LaunchActivity injectLaunchActivity(LaunchActivity instance) {
      WatchmanActivity_MembersInjector.injectViewModelFactory(
          instance, watchmanViewModelFactoryProvider.get());
      InjectableActivity_MembersInjector.injectPreferenceHelper(
          instance, getWatchmanPreferenceHelper());
      return instance;
    }
  }

  /**
   * Builder for LoginActivity; it follows the same seed-then-build protocol, and build() fails if
   * no activity was seeded.
   */
  private final class LoginActivitySubcomponentBuilder
      extends ActivityModule_ContributeLoginActivity.LoginActivitySubcomponent.Builder {
    private LoginActivity seedInstance;

    @Override
    public void seedInstance(LoginActivity instance) {
      // Rejects null, so build() only ever sees a non-null seed.
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivityModule_ContributeLoginActivity.LoginActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, LoginActivity.class);
      return new LoginActivitySubcomponentImpl(seedInstance);
    }
  }

  /**
   * Subcomponent for LoginActivity; it receives the same two members as every other activity in
   * this component.
   */
  private final class LoginActivitySubcomponentImpl
      implements ActivityModule_ContributeLoginActivity.LoginActivitySubcomponent {
    private LoginActivitySubcomponentImpl(LoginActivity activity) {}

    @Override
    public void inject(LoginActivity activity) {
      injectLoginActivity(activity);
    }

    /**
     * The injected view-model factory can create LoginViewModel, among others, because that class
     * is a key in the shared map.
     */
    private LoginActivity injectLoginActivity(LoginActivity instance) {
      WatchmanActivity_MembersInjector.injectViewModelFactory(
          instance, watchmanViewModelFactoryProvider.get());
      InjectableActivity_MembersInjector.injectPreferenceHelper(
          instance, getWatchmanPreferenceHelper());
      return instance;
    }
  }

  /**
   * Builder for Login, registered under Login.class next to LoginActivity.class. Both keys appear
   * in the map, so each class resolves to its own builder.
   */
  private final class LoginSubcomponentBuilder
      extends ActivityModule_ContributeLogin.LoginSubcomponent.Builder {
    private Login seedInstance;

    @Override
    public void seedInstance(Login instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivityModule_ContributeLogin.LoginSubcomponent build() {
      // A missing seed throws an IllegalStateException that names the Login class.
      Preconditions.checkBuilderRequirement(seedInstance, Login.class);
      return new LoginSubcomponentImpl(seedInstance);
    }
  }

  /**
   * Holds no per-instance state; the Login argument is dropped once the constructor runs.
   */
  private final class LoginSubcomponentImpl implements ActivityModule_ContributeLogin.LoginSubcomponent {
    private LoginSubcomponentImpl(Login login) {}

    @Override
    public void inject(Login login) {
      injectLogin(login);
    }

    /**
     * Injects the memoized WatchmanViewModelFactory and a new WatchmanPreferenceHelper into the
     * Login instance.
     */
    private Login injectLogin(Login instance) {
      WatchmanActivity_MembersInjector.injectViewModelFactory(
          instance, watchmanViewModelFactoryProvider.get());
      InjectableActivity_MembersInjector.injectPreferenceHelper(
          instance, getWatchmanPreferenceHelper());
      return instance;
    }
  }

  /**
   * Builder for CheckPhoneNumber; dispatch finds it through the CheckPhoneNumber.class key.
   */
  private final class CheckPhoneNumberSubcomponentBuilder
      extends ActivityModule_ContributeCheckPhoneNumber.CheckPhoneNumberSubcomponent.Builder {
    private CheckPhoneNumber seedInstance;

    @Override
    public void seedInstance(CheckPhoneNumber instance) {
      // Null check on the seeded CheckPhoneNumber instance.
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivityModule_ContributeCheckPhoneNumber.CheckPhoneNumberSubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, CheckPhoneNumber.class);
      return new CheckPhoneNumberSubcomponentImpl(seedInstance);
    }
  }

  /**
   * Subcomponent for CheckPhoneNumber; the constructor argument is not kept.
   */
  private final class CheckPhoneNumberSubcomponentImpl
      implements ActivityModule_ContributeCheckPhoneNumber.CheckPhoneNumberSubcomponent {
    private CheckPhoneNumberSubcomponentImpl(CheckPhoneNumber number) {}

    @Override
    public void inject(CheckPhoneNumber number) {
      injectCheckPhoneNumber(number);
    }

    /**
     * Each call injects a new WatchmanPreferenceHelper, so two CheckPhoneNumber instances never
     * share a helper object.
     */
    private CheckPhoneNumber injectCheckPhoneNumber(CheckPhoneNumber instance) {
      WatchmanActivity_MembersInjector.injectViewModelFactory(
          instance, watchmanViewModelFactoryProvider.get());
      InjectableActivity_MembersInjector.injectPreferenceHelper(
          instance, getWatchmanPreferenceHelper());
      return instance;
    }
  }

  /**
   * Builder for ProfileInfo, keyed by ProfileInfo.class.
   */
  private final class ProfileInfoSubcomponentBuilder
      extends ActivityModule_ContributeProfileInfo.ProfileInfoSubcomponent.Builder {
    private ProfileInfo seedInstance;

    @Override
    public void seedInstance(ProfileInfo instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivityModule_ContributeProfileInfo.ProfileInfoSubcomponent build() {
      // Throws an IllegalStateException when no ProfileInfo was seeded.
      Preconditions.checkBuilderRequirement(seedInstance, ProfileInfo.class);
      return new ProfileInfoSubcomponentImpl(seedInstance);
    }
  }

  /**
   * Subcomponent for ProfileInfo; it injects the same members as the other activities.
   */
  private final class ProfileInfoSubcomponentImpl
      implements ActivityModule_ContributeProfileInfo.ProfileInfoSubcomponent {
    private ProfileInfoSubcomponentImpl(ProfileInfo info) {}

    @Override
    public void inject(ProfileInfo info) {
      injectProfileInfo(info);
    }

    /**
     * The view-model factory comes from the memoized provider, so every ProfileInfo instance
     * receives the same factory object.
     */
    private ProfileInfo injectProfileInfo(ProfileInfo instance) {
      WatchmanActivity_MembersInjector.injectViewModelFactory(
          instance, watchmanViewModelFactoryProvider.get());
      InjectableActivity_MembersInjector.injectPreferenceHelper(
          instance, getWatchmanPreferenceHelper());
      return instance;
    }
  }

  /**
   * Builder for MapAccess, keyed by MapAccess.class in the activity map.
   */
  private final class MapAccessSubcomponentBuilder
      extends ActivityModule_ContributeMapAccessActivity.MapAccessSubcomponent.Builder {
    private MapAccess seedInstance;

    @Override
    public void seedInstance(MapAccess instance) {
      // Null check on the seeded MapAccess instance.
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivityModule_ContributeMapAccessActivity.MapAccessSubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, MapAccess.class);
      return new MapAccessSubcomponentImpl(seedInstance);
    }
  }

  /**
   * Subcomponent for MapAccess; the access argument is not stored.
   */
  private final class MapAccessSubcomponentImpl
      implements ActivityModule_ContributeMapAccessActivity.MapAccessSubcomponent {
    private MapAccessSubcomponentImpl(MapAccess access) {}

    @Override
    public void inject(MapAccess access) {
      injectMapAccess(access);
    }

    /**
     * Sets the factory, then the helper, on the MapAccess instance.
     */
    private MapAccess injectMapAccess(MapAccess instance) {
      WatchmanActivity_MembersInjector.injectViewModelFactory(
          instance, watchmanViewModelFactoryProvider.get());
      InjectableActivity_MembersInjector.injectPreferenceHelper(
          instance, getWatchmanPreferenceHelper());
      return instance;
    }
  }

  /**
   * Builder for AssignProductActivity, keyed by AssignProductActivity.class.
   */
  private final class AssignProductActivitySubcomponentBuilder
      extends ActivityModule_ContributeAssignProductActivity.AssignProductActivitySubcomponent.Builder {
    private AssignProductActivity seedInstance;

    @Override
    public void seedInstance(AssignProductActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivityModule_ContributeAssignProductActivity.AssignProductActivitySubcomponent build() {
      // A missing seed throws an IllegalStateException naming AssignProductActivity.
      Preconditions.checkBuilderRequirement(seedInstance, AssignProductActivity.class);
      return new AssignProductActivitySubcomponentImpl(seedInstance);
    }
  }

  /**
   * Subcomponent for AssignProductActivity. Its view model, AssignProductViewModel, is built
   * through the shared factory and not injected directly.
   */
  private final class AssignProductActivitySubcomponentImpl
      implements ActivityModule_ContributeAssignProductActivity.AssignProductActivitySubcomponent {
    private AssignProductActivitySubcomponentImpl(AssignProductActivity activity) {}

    @Override
    public void inject(AssignProductActivity activity) {
      injectAssignProductActivity(activity);
    }

    /**
     * Injects only the factory and the helper; any repository reaches the activity through a view
     * model.
     */
    private AssignProductActivity injectAssignProductActivity(AssignProductActivity instance) {
      WatchmanActivity_MembersInjector.injectViewModelFactory(
          instance, watchmanViewModelFactoryProvider.get());
      InjectableActivity_MembersInjector.injectPreferenceHelper(
          instance, getWatchmanPreferenceHelper());
      return instance;
    }
  }

  /**
   * Builder for AssetAssignActivity, keyed by AssetAssignActivity.class.
   */
  private final class AssetAssignActivitySubcomponentBuilder
      extends ActivityModule_ContributeAssetAssignActivity.AssetAssignActivitySubcomponent.Builder {
    private AssetAssignActivity seedInstance;

    @Override
    public void seedInstance(AssetAssignActivity instance) {
      // Null check on the seeded AssetAssignActivity.
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivityModule_ContributeAssetAssignActivity.AssetAssignActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, AssetAssignActivity.class);
      return new AssetAssignActivitySubcomponentImpl(seedInstance);
    }
  }

  /**
   * Subcomponent for AssetAssignActivity; its constructor ignores the activity.
   */
  private final class AssetAssignActivitySubcomponentImpl
      implements ActivityModule_ContributeAssetAssignActivity.AssetAssignActivitySubcomponent {
    private AssetAssignActivitySubcomponentImpl(AssetAssignActivity activity) {}

    @Override
    public void inject(AssetAssignActivity activity) {
      injectAssetAssignActivity(activity);
    }

    /**
     * Same two members as every other activity: the shared view-model factory and a new preference
     * helper.
     */
    private AssetAssignActivity injectAssetAssignActivity(AssetAssignActivity instance) {
      WatchmanActivity_MembersInjector.injectViewModelFactory(
          instance, watchmanViewModelFactoryProvider.get());
      InjectableActivity_MembersInjector.injectPreferenceHelper(
          instance, getWatchmanPreferenceHelper());
      return instance;
    }
  }

  /**
   * Builder for AssetNIFAssignActivity, keyed by AssetNIFAssignActivity.class.
   */
  private final class AssetNIFAssignActivitySubcomponentBuilder
      extends ActivityModule_ContributeAssetNIFAssignActivity.AssetNIFAssignActivitySubcomponent.Builder {
    private AssetNIFAssignActivity seedInstance;

    @Override
    public void seedInstance(AssetNIFAssignActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivityModule_ContributeAssetNIFAssignActivity.AssetNIFAssignActivitySubcomponent build() {
      // Throws an IllegalStateException if the AssetNIFAssignActivity seed is absent.
      Preconditions.checkBuilderRequirement(seedInstance, AssetNIFAssignActivity.class);
      return new AssetNIFAssignActivitySubcomponentImpl(seedInstance);
    }
  }

  /**
   * Subcomponent for AssetNIFAssignActivity; it keeps no reference to the activity.
   */
  private final class AssetNIFAssignActivitySubcomponentImpl
      implements ActivityModule_ContributeAssetNIFAssignActivity.AssetNIFAssignActivitySubcomponent {
    private AssetNIFAssignActivitySubcomponentImpl(AssetNIFAssignActivity activity) {}

    @Override
    public void inject(AssetNIFAssignActivity activity) {
      injectAssetNIFAssignActivity(activity);
    }

    /**
     * Sets the factory, then a new WatchmanPreferenceHelper, on the AssetNIFAssignActivity
     * instance.
     */
    private AssetNIFAssignActivity injectAssetNIFAssignActivity(AssetNIFAssignActivity instance) {
      WatchmanActivity_MembersInjector.injectViewModelFactory(
          instance, watchmanViewModelFactoryProvider.get());
      InjectableActivity_MembersInjector.injectPreferenceHelper(
          instance, getWatchmanPreferenceHelper());
      return instance;
    }
  }

  /**
   * Builder for NewAddressActivity, keyed by NewAddressActivity.class.
   */
  private final class NewAddressActivitySubcomponentBuilder
      extends ActivityModule_ContributeNewAddressActivity.NewAddressActivitySubcomponent.Builder {
    private NewAddressActivity seedInstance;

    @Override
    public void seedInstance(NewAddressActivity instance) {
      // Null check on the seeded NewAddressActivity.
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivityModule_ContributeNewAddressActivity.NewAddressActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, NewAddressActivity.class);
      return new NewAddressActivitySubcomponentImpl(seedInstance);
    }
  }

  /**
   * Subcomponent for NewAddressActivity; its argument is not kept.
   */
  private final class NewAddressActivitySubcomponentImpl
      implements ActivityModule_ContributeNewAddressActivity.NewAddressActivitySubcomponent {
    private NewAddressActivitySubcomponentImpl(NewAddressActivity activity) {}

    @Override
    public void inject(NewAddressActivity activity) {
      injectNewAddressActivity(activity);
    }

    /**
     * Injects the memoized view-model factory and a new helper built from the shared Context.
     */
    private NewAddressActivity injectNewAddressActivity(NewAddressActivity instance) {
      WatchmanActivity_MembersInjector.injectViewModelFactory(
          instance, watchmanViewModelFactoryProvider.get());
      InjectableActivity_MembersInjector.injectPreferenceHelper(
          instance, getWatchmanPreferenceHelper());
      return instance;
    }
  }

  /**
   * Builder for NewAssetActivity, keyed by NewAssetActivity.class.
   */
  private final class NewAssetActivitySubcomponentBuilder
      extends ActivityModule_ContributeNewAssetActivity.NewAssetActivitySubcomponent.Builder {
    private NewAssetActivity seedInstance;

    @Override
    public void seedInstance(NewAssetActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivityModule_ContributeNewAssetActivity.NewAssetActivitySubcomponent build() {
      // Throws an IllegalStateException when no NewAssetActivity was seeded.
      Preconditions.checkBuilderRequirement(seedInstance, NewAssetActivity.class);
      return new NewAssetActivitySubcomponentImpl(seedInstance);
    }
  }

  /**
   * Subcomponent for NewAssetActivity; it carries no per-instance state.
   */
  private final class NewAssetActivitySubcomponentImpl
      implements ActivityModule_ContributeNewAssetActivity.NewAssetActivitySubcomponent {
    private NewAssetActivitySubcomponentImpl(NewAssetActivity activity) {}

    @Override
    public void inject(NewAssetActivity activity) {
      injectNewAssetActivity(activity);
    }

    /**
     * Sets the view-model factory and the preference helper, in that order.
     */
    private NewAssetActivity injectNewAssetActivity(NewAssetActivity instance) {
      WatchmanActivity_MembersInjector.injectViewModelFactory(
          instance, watchmanViewModelFactoryProvider.get());
      InjectableActivity_MembersInjector.injectPreferenceHelper(
          instance, getWatchmanPreferenceHelper());
      return instance;
    }
  }

  /**
   * Builder for LinkProductActivity, keyed by LinkProductActivity.class.
   */
  private final class LinkProductActivitySubcomponentBuilder
      extends ActivityModule_ContributeLinkProductActivity.LinkProductActivitySubcomponent.Builder {
    private LinkProductActivity seedInstance;

    @Override
    public void seedInstance(LinkProductActivity instance) {
      // Null check on the seeded LinkProductActivity.
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivityModule_ContributeLinkProductActivity.LinkProductActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, LinkProductActivity.class);
      return new LinkProductActivitySubcomponentImpl(seedInstance);
    }
  }

  /**
   * Subcomponent for LinkProductActivity; its view model comes from the shared factory map under
   * LinkProductViewModel.class.
   */
  private final class LinkProductActivitySubcomponentImpl
      implements ActivityModule_ContributeLinkProductActivity.LinkProductActivitySubcomponent {
    private LinkProductActivitySubcomponentImpl(LinkProductActivity activity) {}

    @Override
    public void inject(LinkProductActivity activity) {
      injectLinkProductActivity(activity);
    }

    /**
     * Injects the same factory instance that every other activity receives, plus its own new
     * helper.
     */
    private LinkProductActivity injectLinkProductActivity(LinkProductActivity instance) {
      WatchmanActivity_MembersInjector.injectViewModelFactory(
          instance, watchmanViewModelFactoryProvider.get());
      InjectableActivity_MembersInjector.injectPreferenceHelper(
          instance, getWatchmanPreferenceHelper());
      return instance;
    }
  }

  /**
   * Builder for InstallerActivity, keyed by InstallerActivity.class.
   */
  private final class InstallerActivitySubcomponentBuilder
      extends ActivityModule_ContributeInstallerActivity.InstallerActivitySubcomponent.Builder {
    private InstallerActivity seedInstance;

    @Override
    public void seedInstance(InstallerActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivityModule_ContributeInstallerActivity.InstallerActivitySubcomponent build() {
      // Throws an IllegalStateException if no InstallerActivity was seeded.
      Preconditions.checkBuilderRequirement(seedInstance, InstallerActivity.class);
      return new InstallerActivitySubcomponentImpl(seedInstance);
    }
  }

  /**
   * Subcomponent for InstallerActivity; the activity argument is dropped.
   */
  private final class InstallerActivitySubcomponentImpl
      implements ActivityModule_ContributeInstallerActivity.InstallerActivitySubcomponent {
    private InstallerActivitySubcomponentImpl(InstallerActivity activity) {}

    @Override
    public void inject(InstallerActivity activity) {
      injectInstallerActivity(activity);
    }

    /**
     * Sets the factory and the helper; InstallerViewModel, with its two repositories, is reached
     * through that factory.
     */
    private InstallerActivity injectInstallerActivity(InstallerActivity instance) {
      WatchmanActivity_MembersInjector.injectViewModelFactory(
          instance, watchmanViewModelFactoryProvider.get());
      InjectableActivity_MembersInjector.injectPreferenceHelper(
          instance, getWatchmanPreferenceHelper());
      return instance;
    }
  }

  /**
   * Builder for UninstallActivity, keyed by UninstallActivity.class.
   */
  private final class UninstallActivitySubcomponentBuilder
      extends ActivityModule_ContributeUninstallActivity.UninstallActivitySubcomponent.Builder {
    private UninstallActivity seedInstance;

    @Override
    public void seedInstance(UninstallActivity instance) {
      // Null check on the seeded UninstallActivity.
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivityModule_ContributeUninstallActivity.UninstallActivitySubcomponent build() {
      Preconditions.checkBuilderRequirement(seedInstance, UninstallActivity.class);
      return new UninstallActivitySubcomponentImpl(seedInstance);
    }
  }

  /**
   * Subcomponent for UninstallActivity; it holds no fields.
   */
  private final class UninstallActivitySubcomponentImpl
      implements ActivityModule_ContributeUninstallActivity.UninstallActivitySubcomponent {
    private UninstallActivitySubcomponentImpl(UninstallActivity activity) {}

    @Override
    public void inject(UninstallActivity activity) {
      injectUninstallActivity(activity);
    }

    /**
     * Injects the shared view-model factory and a new WatchmanPreferenceHelper into the
     * UninstallActivity instance.
     */
    private UninstallActivity injectUninstallActivity(UninstallActivity instance) {
      WatchmanActivity_MembersInjector.injectViewModelFactory(
          instance, watchmanViewModelFactoryProvider.get());
      InjectableActivity_MembersInjector.injectPreferenceHelper(
          instance, getWatchmanPreferenceHelper());
      return instance;
    }
  }

  /**
   * Builder for MaintenanceActivity, the last of the fifteen keys in the activity map.
   */
  private final class MaintenanceActivitySubcomponentBuilder
      extends ActivityModule_ContributeMaintenanceActivity.MaintenanceActivitySubcomponent.Builder {
    private MaintenanceActivity seedInstance;

    @Override
    public void seedInstance(MaintenanceActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public ActivityModule_ContributeMaintenanceActivity.MaintenanceActivitySubcomponent build() {
      // Throws an IllegalStateException naming MaintenanceActivity when the seed is missing.
      Preconditions.checkBuilderRequirement(seedInstance, MaintenanceActivity.class);
      return new MaintenanceActivitySubcomponentImpl(seedInstance);
    }
  }

  /**
   * Subcomponent for MaintenanceActivity; its constructor discards the activity.
   */
  private final class MaintenanceActivitySubcomponentImpl
      implements ActivityModule_ContributeMaintenanceActivity.MaintenanceActivitySubcomponent {
    private MaintenanceActivitySubcomponentImpl(MaintenanceActivity activity) {}

    @Override
    public void inject(MaintenanceActivity activity) {
      injectMaintenanceActivity(activity);
    }

    /**
     * Sets the factory, then the helper, like every subcomponent in this component.
     */
    private MaintenanceActivity injectMaintenanceActivity(MaintenanceActivity instance) {
      WatchmanActivity_MembersInjector.injectViewModelFactory(
          instance, watchmanViewModelFactoryProvider.get());
      InjectableActivity_MembersInjector.injectPreferenceHelper(
          instance, getWatchmanPreferenceHelper());
      return instance;
    }
  }

  /**
   * Collects the inputs for DaggerAppComponent. Only application(...) is exposed, so the four
   * module fields start null and are filled by build().
   */
  private static final class Builder implements AppComponent.Builder {
    private NetworkModule networkModule;

    private PreferenceModule preferenceModule;

    private ConnectivityModule connectivityModule;

    private ApiServicesModule apiServicesModule;

    private Application application;

    @Override
    public Builder application(Application application) {
      // A null Application fails immediately with a NullPointerException, before build() is
      // reached.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public AppComponent build() {
      // Each missing module is replaced by a new default instance. A second build() on the same
      // builder reuses the modules created by the first call.
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (preferenceModule == null) {
        this.preferenceModule = new PreferenceModule();
      }
      if (connectivityModule == null) {
        this.connectivityModule = new ConnectivityModule();
      }
      if (apiServicesModule == null) {
        this.apiServicesModule = new ApiServicesModule();
      }
      // Throws an IllegalStateException when application(...) was never called, so every component
      // has an Application.
      Preconditions.checkBuilderRequirement(application, Application.class);
      // Each build() returns a new component with its own memoized providers, so singletons are
      // not shared between components.
      return new DaggerAppComponent(
          networkModule, preferenceModule, connectivityModule, apiServicesModule, application);
    }
  }
}
