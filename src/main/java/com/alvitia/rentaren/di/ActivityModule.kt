/*
 * Registers the activities that Dagger builds injectors for. Each abstract method's return type
 * tells Dagger to generate a subcomponent and an injector factory for that activity class, and
 * nothing ever calls these methods. Once this module is installed in a component, the factories
 * are looked up when AppInjector calls AndroidInjection.inject(activity). An activity that is not
 * listed here has no factory, so Dagger fails at runtime when it tries to inject it.
 */
package com.alvitia.rentaren.di

import com.alvitia.rentaren.MapAccess
import com.alvitia.rentaren.login.CheckPhoneNumber
import com.alvitia.rentaren.login.Login
import com.alvitia.rentaren.login.LoginActivity
import com.alvitia.rentaren.login.ProfileInfo
import com.alvitia.rentaren.ui.gateway.AssignProductActivity
import com.alvitia.rentaren.ui.gateway.LinkProductActivity
import com.alvitia.rentaren.ui.installer.AssetAssignActivity
import com.alvitia.rentaren.ui.installer.AssetNIFAssignActivity
import com.alvitia.rentaren.ui.installer.InstallerActivity
import com.alvitia.rentaren.ui.installer.NewAddressActivity
import com.alvitia.rentaren.ui.installer.NewAssetActivity
import com.alvitia.rentaren.ui.launch.LaunchActivity
import com.alvitia.rentaren.ui.maintenance.MaintenanceActivity
import com.alvitia.rentaren.ui.uninstall.UninstallActivity

import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class ActivityModule {

    @ContributesAndroidInjector
    abstract fun contributeLaunchActivity(): LaunchActivity

    @ContributesAndroidInjector
    abstract fun contributeInstallerActivity(): InstallerActivity

    @ContributesAndroidInjector
    abstract fun contributeMapAccessActivity(): MapAccess

    @ContributesAndroidInjector
    abstract fun contributeLoginActivity(): LoginActivity

    @ContributesAndroidInjector
    abstract fun contributeAssetAssignActivity(): AssetAssignActivity

    @ContributesAndroidInjector
    abstract fun contributeAssetNIFAssignActivity(): AssetNIFAssignActivity

    @ContributesAndroidInjector
    abstract fun contributeMaintenanceActivity(): MaintenanceActivity

    @ContributesAndroidInjector
    abstract fun contributeLinkProductActivity(): LinkProductActivity

    @ContributesAndroidInjector
    abstract fun contributeAssignProductActivity(): AssignProductActivity

    @ContributesAndroidInjector
    abstract fun contributeUninstallActivity(): UninstallActivity

    @ContributesAndroidInjector
    abstract fun contributeProfileInfo(): ProfileInfo

    @ContributesAndroidInjector
    abstract fun contributeNewAddressActivity(): NewAddressActivity

    @ContributesAndroidInjector
    abstract fun contributeCheckPhoneNumber(): CheckPhoneNumber

    @ContributesAndroidInjector
    abstract fun contributeLogin(): Login

    @ContributesAndroidInjector
    abstract fun contributeNewAssetActivity(): NewAssetActivity


}
