/*
 * Stand-in for dagger-android-support's HasSupportFragmentInjector, typed on androidx Fragments:
 * no served dagger-android-support version has it for androidx. Written from
 * the app's callers (RentaRen.kt, AppInjector.kt) only.
 */
package dagger.android.support;

import androidx.fragment.app.Fragment;

import dagger.android.AndroidInjector;

/** Implemented by the object (fragment, activity or application) that injects androidx Fragments. */
public interface HasSupportFragmentInjector {

  /** Returns the injector for the androidx Fragments hosted by this object. */
  AndroidInjector<Fragment> supportFragmentInjector();
}
