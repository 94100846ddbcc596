/*
 * Injectable ViewModel holding only a preferences helper; LaunchActivity obtains it through the
 * view-model factory.
 */
package com.alvitia.rentaren.ui.launch

import androidx.lifecycle.ViewModel

import com.alvitia.rentaren.util.WatchmanPreferenceHelper

import javax.inject.Inject

class LaunchViewModel @Inject constructor(
        private val preferences: WatchmanPreferenceHelper) : ViewModel()
