/*
 * Supplies TokenViewModel instances to Dagger by pulling an OauthRepository and a PreferenceHelper
 * from two providers and handing them to the view model constructor in that order. create builds
 * the factory from providers. newTokenViewModel builds a view model directly from objects that are
 * already resolved, without going through the providers.
 */
package com.rentaren.wdnetwork.ui.token;

import com.rentaren.common.util.PreferenceHelper;
import com.rentaren.wdnetwork.repository.OauthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TokenViewModel_Factory implements Factory<TokenViewModel> {
    private final Provider<OauthRepository> oauthRepositoryProvider;

    private final Provider<PreferenceHelper> preferenceHelperProvider;

    public TokenViewModel_Factory(Provider<OauthRepository> oauthRepositoryProvider,
                                  Provider<PreferenceHelper> preferenceHelperProvider) {
        this.oauthRepositoryProvider = oauthRepositoryProvider;
        this.preferenceHelperProvider = preferenceHelperProvider;
    }

    @Override
    public TokenViewModel get() {
        // Every get call queries both providers again, so two view models receive the same
        // repository only if its provider is scoped to reuse one.
        return new TokenViewModel(oauthRepositoryProvider.get(), preferenceHelperProvider.get());
    }

    public static TokenViewModel_Factory create(Provider<OauthRepository> oauthRepositoryProvider,
                                                Provider<PreferenceHelper> preferenceHelperProvider) {
        return new TokenViewModel_Factory(oauthRepositoryProvider, preferenceHelperProvider);
    }

    public static TokenViewModel newTokenViewModel(OauthRepository oauthRepository,
                                                   PreferenceHelper preferenceHelper) {
        return new TokenViewModel(oauthRepository, preferenceHelper);
    }
}
