/*
 * Stand-in for dagger-android-support's AndroidSupportInjection, typed on androidx Fragments: no
 * served dagger-android-support version has it for androidx. Written from the
 * app's only caller (AppInjector.kt: inject(Fragment)).
 */
package dagger.android.support;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/** Injects androidx Fragments through the nearest HasSupportFragmentInjector. */
public final class AndroidSupportInjection {

  private AndroidSupportInjection() {}

  /**
   * Looks for the injector on the parent fragments first, then on the fragment's activity, then on
   * the application, and injects the fragment's members with it.
   *
   * @throws IllegalArgumentException if none of them is a HasSupportFragmentInjector
   */
  public static void inject(Fragment fragment) {
    findHasSupportFragmentInjector(fragment).supportFragmentInjector().inject(fragment);
  }

  private static HasSupportFragmentInjector findHasSupportFragmentInjector(Fragment fragment) {
    Fragment parent = fragment;
    while ((parent = parent.getParentFragment()) != null) {
      if (parent instanceof HasSupportFragmentInjector) {
        return (HasSupportFragmentInjector) parent;
      }
    }
    Activity activity = fragment.getActivity();
    if (activity instanceof HasSupportFragmentInjector) {
      return (HasSupportFragmentInjector) activity;
    }
    if (activity != null && activity.getApplication() instanceof HasSupportFragmentInjector) {
      return (HasSupportFragmentInjector) activity.getApplication();
    }
    throw new IllegalArgumentException(
        "No injector was found for " + fragment.getClass().getCanonicalName());
  }
}
