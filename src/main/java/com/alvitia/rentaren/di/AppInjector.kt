/*
 * Builds the Dagger component, injects the application, and then watches lifecycle events. Each
 * activity created from then on is injected in onActivityCreated, and its fragment manager is
 * watched so that Injectable fragments are injected when they are created. init must run before
 * the first activity is created, or that activity misses injection.
 */
package com.alvitia.rentaren.di

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.alvitia.rentaren.RentaRen
import com.alvitia.rentaren.di.components.DaggerAppComponent
import com.rentaren.common.di.Injectable

import dagger.android.AndroidInjection
import dagger.android.support.AndroidSupportInjection
import dagger.android.support.HasSupportFragmentInjector

/**
 * Helper class to automatically inject fragments if they implement [Injectable].
 */
object AppInjector {

    /**
     * Calling this more than once builds another component and registers another callback, so
     * every activity and fragment would be injected once per call.
     */
    fun init(privateApp: RentaRen) {
            DaggerAppComponent
                .builder()
                .application(privateApp)
                .build()
                .inject(privateApp)


        privateApp.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {

           // Android sends this callback from inside Activity.onCreate, so injected fields are
           // already set when the activity's super.onCreate returns.
           override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                handleActivity(activity)
            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityStopped(activity: Activity) {

            }

            override fun onActivityDestroyed(activity: Activity) {

            }
        })

    }

    private fun handleActivity(activity: Activity) {
        // Other activities are not injected here, but their Injectable fragments are still handled
        // below.
        if (activity is InjectableActivity || activity is HasSupportFragmentInjector) {
            AndroidInjection.inject(activity)
        }
        if (activity is FragmentActivity) {
            // The final true argument makes the callback recursive, so child fragments nested at
            // any depth are also covered.
            activity.supportFragmentManager
                .registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                    override fun onFragmentCreated(fm: FragmentManager, f: Fragment,
                                                   savedInstanceState: Bundle?) {
                        // This fires after the fragment's own onCreate has returned, so injected
                        // fields first become usable after that.
                        if (f is Injectable) {
                            AndroidSupportInjection.inject(f)
                        }
                    }
                }, true)
        }
    }
}
