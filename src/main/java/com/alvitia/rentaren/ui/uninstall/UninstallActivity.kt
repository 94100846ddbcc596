/*
 * Shows the products awaiting uninstall. Each asset's products are flattened into one text row per
 * product. A parallel list of (asset id, product index) pairs maps a tapped row back to its
 * product. A tap fetches the asset's full JSON on a background scheduler and shows AccessFragment
 * in uninstall mode in the uninstallWindow container. When the fragment reports an uninstall, it
 * is removed and the list is requested again.
 */
package com.alvitia.rentaren.ui.uninstall

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alvitia.rentaren.R
import com.alvitia.rentaren.datamodel.AssetsDataModel
import com.alvitia.rentaren.di.InjectableActivity
import com.alvitia.rentaren.fragments.AccessFragment
import com.alvitia.rentaren.json_objects.Asset
import com.alvitia.rentaren.viewmodel.AssetsViewModel
import com.rentaren.wdnetwork.vo.Status

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Lists the products to be uninstalled (uninstalls/list), one row per product of each asset. A row
 * opens the asset's window in uninstall mode; once a product is uninstalled the list is loaded
 * again, so it leaves the list.
 */
class UninstallActivity : InjectableActivity() {

    private lateinit var uninstallViewModel: UninstallViewModel
    private lateinit var uninstallList: ListView
    /**
     * This holds the asset lookups. Clearing it in onDestroy stops a late reply from reaching a
     * destroyed activity.
     */
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_uninstall)
        uninstallViewModel = ViewModelProviders.of(this, viewModelFactory).get(UninstallViewModel::class.java)
        initToolbar()
        title = ""

        uninstallList = findViewById(R.id.uninstallListView)
        // The empty view shows while the ListView has no adapter or no rows, both before the first
        // load and after an empty one.
        uninstallList.emptyView = findViewById(R.id.emptyTV)
        loadUninstallations()
    }

    override fun onDestroy() {
        disposable.clear()
        super.onDestroy()
    }

    private fun loadUninstallations() {
        uninstallViewModel.getUninstallations().observe(this, Observer { resource ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    // (asset id, product index) per row, in the order the server lists them.
                    val rows = ArrayList<Pair<Int, Int>>()
                    val titles = ArrayList<String>()
                    // With null data there are no rows, and an asset with no products adds none.
                    // Example: asset 7 with two products and asset 9 with one give rows (7,0),
                    // (7,1) and (9,0), and tapping position 2 opens asset 9, product 0.
                    resource.data?.assets?.forEach { asset ->
                        for (index in asset.products.indices) {
                            rows.add(Pair(asset.id, index))
                            titles.add(asset.getTitle(this, index))
                        }
                    }
                    uninstallList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, titles)
                    // The listener is replaced on each load, so it reads the rows that match the
                    // titles on screen.
                    uninstallList.setOnItemClickListener { _, _, position, _ ->
                        showAsset(rows[position].first, rows[position].second)
                    }
                }
                Status.ERROR -> Toast.makeText(this, getString(R.string.login_err_resp), Toast.LENGTH_LONG).show()
                else -> {
                }
            }
        })
    }

    /**
     * The window needs the asset's JSON, which the uninstall assets lookup (assets/info) gives.
     */
    private fun showAsset(assetId: Int, productIndex: Int) {
        disposable.add(AssetsViewModel.getInstance(AssetsDataModel.getInstance())
                .getAssetsInfo(arrayListOf(assetId), AssetsViewModel.UNINSTALL_ASSETS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ assets ->
                    if (assets != null && assets.isOk() && assets.assets.size == 1) showWindow(assets.assets[0], productIndex)
                }, { }))
    }

    private fun showWindow(asset: Asset, productIndex: Int) {
        val window = AccessFragment()
        // The profile is passed on only when one is held.
        userProfile?.let { window.setProfile(it) }
        window.arguments = Bundle().apply {
            putString("asset_json", asset.strJSON)
            putInt("product_index", productIndex)
        }
        window.setUninstall(true)
        window.uninstallData.observe(this, Observer { event ->
            if (event.getContentIfNotHandled() == true) {
                // Allowing state loss lets the removal commit even after the activity's state was
                // saved.
                supportFragmentManager.beginTransaction().remove(window).commitAllowingStateLoss()
                // Reloading drops the uninstalled product from the rows.
                loadUninstallations()
            }
        })
        // replace keeps one window in the container, so tapping another row swaps it.
        supportFragmentManager.beginTransaction().replace(R.id.uninstallWindow, window).commit()
    }
}
