/*
 * Base fragment marked Injectable, so AppInjector fills its viewModelFactory when the fragment is
 * created.
 */
package com.alvitia.rentaren.di

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.rentaren.common.di.Injectable

import javax.inject.Inject

open class InjectableFragment : Fragment(), Injectable {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

}
