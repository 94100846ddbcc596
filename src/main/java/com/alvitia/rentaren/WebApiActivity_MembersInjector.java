/*
 * Dagger members injector for WebApiActivity that keeps one provider for the view-model factory
 * and one for the preference helper. injectMembers takes a value from each provider and passes it
 * to the static inject helpers of the WatchmanActivity and InjectableActivity injectors, which set
 * the fields the activity inherits.
 */
package com.alvitia.rentaren;

import androidx.lifecycle.ViewModelProvider;

import com.alvitia.rentaren.di.InjectableActivity_MembersInjector;
import com.alvitia.rentaren.ui.WatchmanActivity_MembersInjector;
import com.alvitia.rentaren.util.WatchmanPreferenceHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({"unchecked"})
public final class WebApiActivity_MembersInjector 
				implements MembersInjector<WebApiActivity> {
						
    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;
    private final Provider<WatchmanPreferenceHelper> preferenceHelperProvider;
						
	public WebApiActivity_MembersInjector( 
					Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
					Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
						
    		this.viewModelFactoryProvider = viewModelFactoryProvider;
    		this.preferenceHelperProvider = preferenceHelperProvider;
	}
						
	// Static factory that wraps the two providers, which are stored and not resolved until
	// injectMembers runs.
	public static MembersInjector<WebApiActivity> create(
							Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
							Provider<WatchmanPreferenceHelper> preferenceHelperProvider) {
						
			return new WebApiActivity_MembersInjector(
							viewModelFactoryProvider,
							preferenceHelperProvider);
	}
						
	@Override
	public void injectMembers(WebApiActivity instance) {
		// get() is called on each injection, so a binding without a scope hands each activity
		// instance its own object.
		WatchmanActivity_MembersInjector.injectViewModelFactory(instance,
					viewModelFactoryProvider.get());
		InjectableActivity_MembersInjector.injectPreferenceHelper(instance,
					preferenceHelperProvider.get());
	}
}
