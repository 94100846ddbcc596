/*
 * Base activity that creates a TokenViewModel and offers checkOauthToken. That method observes the
 * view model's token, saves a usable access token to the default shared preferences, and sends the
 * result to the caller through one private live data. When no token can be used, it sends the user
 * to LoginActivity. onCreate must run before checkOauthToken, because tokenViewModel is lateinit.
 * AppInjector injects subclasses because they are InjectableActivity.
 */
package com.alvitia.rentaren.di

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alvitia.rentaren.login.LoginActivity
import com.alvitia.rentaren.ui.WatchmanActivity
import com.alvitia.rentaren.util.WatchmanPreferenceHelper
import com.rentaren.wdnetwork.ui.token.TokenViewModel
import com.rentaren.wdnetwork.vo.Resource
import com.rentaren.wdnetwork.vo.Status
import com.rentaren.wdnetwork.vo.Token

import javax.inject.Inject

open class InjectableActivity: WatchmanActivity() {
    @Inject
    lateinit var preferenceHelper: WatchmanPreferenceHelper

    protected lateinit var tokenViewModel: TokenViewModel

    private val _token = MutableLiveData<Resource<Token>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewModelFactory is inherited and is set by injection during super.onCreate, so this
        // line must come after that call.
        tokenViewModel = ViewModelProviders.of(this,  viewModelFactory).get(TokenViewModel::class.java)

    }

    /**
     * Each call adds another observer to the same token live data, so results are handled once per
     * call, while the same _token instance is always returned.
     */
    fun checkOauthToken(): LiveData<Resource<Token>>{
        tokenViewModel.token.observe(this, Observer { token ->

            if(token != null) {
                // A LOADING result is ignored, so callers keep seeing their previous value until a
                // final state arrives.
                if(token.status == Status.LOADING) {}
                else if (token.status == Status.ERROR) _token.value = token
                else {
                    // Report the result to the calling activity through live data; with neither an access token nor an error, go back to login.
                    if (token.data?.access_token != null) {
                        // WebApiCall (Volley) reads the access token from this default preference.
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("oauth2token", token.data.access_token).apply()
                        _token.value = token
                    }
                    else if(token.data?.error != null) {
                        // A success result whose data carries an error field becomes an error with
                        // code 500, and the original data is kept.
                        _token.value = Resource.error(com.rentaren.wdnetwork.vo.ResponseError(500,"Invalid Token"), token.data)
                    }
                    else {
                        // LoginActivity gets the empty result itself instead of relaunching
                        // itself.
                        if(this is LoginActivity) _token.value = token
                        else {
                            val loginIntent = Intent(this, LoginActivity::class.java)
                            // These flags clear the task, so Back cannot return to this activity.
                            loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            loginIntent.putExtra("isFromReLogin", -1)
                            startActivity(loginIntent)
                            finish()
                        }
                    }
                }
            }else{
                // Unlike the branch above, this login start sets no task-clearing flags.
                if (this !is LoginActivity){
                    startActivityAndFinish(LoginActivity::class.java)
                }
            }
        })
        tokenViewModel.checkToken()

        return _token
    }

    protected fun <T> startActivityAndFinish(activityClass: Class<T>) {
        startActivity(Intent(this, activityClass))
        finish()
    }

}
