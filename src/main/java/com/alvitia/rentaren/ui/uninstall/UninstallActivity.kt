package com.alvitia.rentaren.ui.uninstall

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alvitia.rentaren.R
import com.alvitia.rentaren.di.InjectableActivity
import com.rentaren.wdnetwork.vo.Status

/**
 * Lists the assets whose products are to be uninstalled (uninstalls/list).
 */
class UninstallActivity : InjectableActivity() {

    private lateinit var uninstallViewModel: UninstallViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_uninstall)
        uninstallViewModel = ViewModelProviders.of(this, viewModelFactory).get(UninstallViewModel::class.java)
        initToolbar()
        title = ""

        val uninstallList = findViewById<ListView>(R.id.uninstallListView)
        uninstallList.emptyView = findViewById(R.id.emptyTV)

        uninstallViewModel.getUninstallations().observe(this, Observer { resource ->
            when (resource?.status) {
                Status.SUCCESS -> {
                    val titles = resource.data?.assets?.map { it.getTitle(this) } ?: emptyList()
                    uninstallList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, titles)
                }
                Status.ERROR -> Toast.makeText(this, getString(R.string.login_err_resp), Toast.LENGTH_LONG).show()
                else -> {
                }
            }
        })
    }
}
