/*
 * Sets up process-wide libraries once when the app starts, then wires Dagger so that activities
 * and support fragments can ask this Application for their injectors. onCreate starts the image,
 * Firebase and Volley helpers before it calls AppInjector.init, so that setup is already in place
 * when dependency injection begins.
 */
package com.alvitia.rentaren

import android.app.Activity
import android.app.Application
import android.content.Context

import androidx.fragment.app.Fragment

import com.facebook.drawee.backends.pipeline.Fresco
import com.google.firebase.FirebaseApp
import com.alvitia.rentaren.di.AppInjector
import com.alvitia.rentaren.remote.RxVolley
import com.alvitia.rentaren.remote.VolleySingleton

import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector
import dagger.android.support.HasSupportFragmentInjector

import javax.inject.Inject

class RentaRen : Application(), HasActivityInjector, HasSupportFragmentInjector{

    @Inject lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Activity>

    @Inject lateinit var dispatchingFragmentInjector: DispatchingAndroidInjector<Fragment>

    override fun onCreate() {
        super.onCreate()

        FirebaseApp.initializeApp(this)
        Fresco.initialize(this)
        VolleySingleton.initialize(this)
        RxVolley.initialize(this)

        AppInjector.init(this)
    }

    /**
     * This reads a lateinit field, so calling it before the field has been injected throws
     * UninitializedPropertyAccessException.
     */
    override fun activityInjector(): DispatchingAndroidInjector<Activity>
            = dispatchingAndroidInjector

    override fun supportFragmentInjector(): DispatchingAndroidInjector<Fragment>
            = dispatchingFragmentInjector

}
