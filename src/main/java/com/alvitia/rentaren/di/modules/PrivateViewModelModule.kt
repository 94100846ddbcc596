/*
 * Registers the app's screen view models in a Dagger map multibinding keyed by view model class.
 * Each binds method maps a concrete class to the ViewModel type, so whatever injects the map gets
 * one entry per class given to ViewModelKey. Dagger can build an entry only if that class has its
 * own binding, such as an Inject constructor.
 */
package com.alvitia.rentaren.di.modules

import androidx.lifecycle.ViewModel

import com.alvitia.rentaren.ui.application.ApplicationViewModel
import com.alvitia.rentaren.ui.gateway.AssignProductViewModel
import com.alvitia.rentaren.ui.gateway.LinkProductViewModel
import com.alvitia.rentaren.ui.installer.InstallerViewModel
import com.alvitia.rentaren.ui.launch.LaunchViewModel
import com.alvitia.rentaren.ui.login.LoginViewModel
import com.alvitia.rentaren.ui.uninstall.UninstallViewModel
import com.alvitia.rentaren.ui.user.UserViewModel
import com.rentaren.common.di.ViewModelKey

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class PrivateViewModelModule {

    /**
     * Abstract with no body because Binds only aliases the argument; two methods using the same
     * key would fail the build as a duplicate map entry.
     */
    @Binds
    @IntoMap
    @ViewModelKey(LoginViewModel::class)
    abstract fun bindLoginViewModel(viewModel: LoginViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(LaunchViewModel::class)
    abstract fun bindLaunchViewModel(viewModel: LaunchViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ApplicationViewModel::class)
    abstract fun bindApplicationViewModel(viewModel: ApplicationViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(LinkProductViewModel::class)
    abstract fun bindLinkProductViewModel(viewModel: LinkProductViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(AssignProductViewModel::class)
    abstract fun bindAssignProductViewModel(viewModel: AssignProductViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(InstallerViewModel::class)
    abstract fun bindInstallerViewModel(viewModel: InstallerViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(UninstallViewModel::class)
    abstract fun bindUninstallViewModel(viewModel: UninstallViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(UserViewModel::class)
    abstract fun bindUserViewModel(viewModel: UserViewModel): ViewModel
}
