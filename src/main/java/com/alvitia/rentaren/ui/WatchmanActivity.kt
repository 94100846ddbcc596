package com.alvitia.rentaren.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider

import com.alvitia.rentaren.R
import com.alvitia.rentaren.util.WatchmanPreferenceHelper
import com.alvitia.rentaren.utilities.api.WebApiCall
import com.alvitia.rentaren.utilities.api.WebApiCallbacks
import com.alvitia.rentaren.vo.user.User

import org.json.JSONObject

import javax.inject.Inject

/**
 * Base of the app's screens: the injected view model factory, the default toolbar, a WebApiCall
 * that reports to this activity, and the stored user profile.
 */
open class WatchmanActivity : AppCompatActivity(), WebApiCallbacks {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    var mToolbar: Toolbar? = null

    /**
     * Built on first use: the WebApiCall constructor already reports a missing token through
     * onWebApiResult, which must not run before the subclass is set up.
     */
    val webApiCall: WebApiCall by lazy { WebApiCall(this, this) }

    /**
     * The profile stored for the signed-in user (WatchmanPreferenceHelper "user_profile").
     */
    val userProfile: User?
        get() = WatchmanPreferenceHelper(this).user

    protected open fun initToolbar() {
        // The default shows the up arrow; the main screen passes false.
        initToolbar(true)
    }

    /**
     * Uses R.id.default_toolbar as the action bar; showBack adds the up arrow.
     */
    protected fun initToolbar(showBack: Boolean) {
        // The layout must contain default_toolbar, so this runs after setContentView.
        mToolbar = findViewById(R.id.default_toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(showBack)
        supportActionBar?.setDisplayShowHomeEnabled(showBack)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up behaves like back instead of going to a parent screen.
        onBackPressed()
        return true
    }

    /**
     * Results that no subclass handles are dropped.
     */
    override fun onWebApiResult(nResultCode: Int, jsonResult: JSONObject?) {
    }
}
