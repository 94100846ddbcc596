/*
 * Supplies OauthRepository instances to Dagger's dependency graph by pulling an AppExecutors and
 * an OauthService from two providers and passing them to the repository constructor in that order.
 * The static create method builds the factory from providers. newOauthRepository builds a
 * repository directly from objects that are already resolved.
 */
package com.rentaren.wdnetwork.repository;

import com.rentaren.common.util.AppExecutors;
import com.rentaren.wdnetwork.api.OauthService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OauthRepository_Factory implements Factory<OauthRepository> {
    private final Provider<AppExecutors> appExecutorsProvider;

    private final Provider<OauthService> oauthServiceProvider;

    public OauthRepository_Factory(Provider<AppExecutors> appExecutorsProvider,
                                   Provider<OauthService> oauthServiceProvider) {
        this.appExecutorsProvider = appExecutorsProvider;
        this.oauthServiceProvider = oauthServiceProvider;
    }

    @Override
    public OauthRepository get() {
        // Each call asks both providers afresh, so whether repositories share dependencies depends
        // on how those providers are scoped.
        return new OauthRepository(appExecutorsProvider.get(), oauthServiceProvider.get());
    }

    public static OauthRepository_Factory create(Provider<AppExecutors> appExecutorsProvider,
                                                 Provider<OauthService> oauthServiceProvider) {
        return new OauthRepository_Factory(appExecutorsProvider, oauthServiceProvider);
    }

    public static OauthRepository newOauthRepository(AppExecutors appExecutors,
                                                     OauthService oauthService) {
        return new OauthRepository(appExecutors, oauthService);
    }
}
