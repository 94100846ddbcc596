package com.alvitia.rentaren.ui.maintenance

import android.os.Bundle
import android.widget.ListView

import androidx.lifecycle.Observer

import com.alvitia.rentaren.R
import com.alvitia.rentaren.adapters.AccessListViewAdapter
import com.alvitia.rentaren.datamodel.MaintenanceDataModel
import com.alvitia.rentaren.di.InjectableActivity
import com.alvitia.rentaren.viewmodel.MaintenanceViewModel

/**
 * Lists the assets due for maintenance (maintenances/list), one card per asset with its doors, as
 * the accesses list shows them.
 */
class MaintenanceActivity : InjectableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maintenance)
        initToolbar()
        title = ""

        val maintenanceList = findViewById<ListView>(R.id.maintenanceListView)
        maintenanceList.emptyView = findViewById(R.id.emptyTV)

        // A null list means a failed request and is shown as empty.
        val maintenanceViewModel = MaintenanceViewModel.getInstance(MaintenanceDataModel.getInstance(this))
        // A null list means the request failed; the empty view shows then as for an empty list.
        maintenanceViewModel.maintenanceList.observe(this, Observer { assets ->
            val adapter = AccessListViewAdapter(this, ArrayList(assets ?: emptyList()), false)
            // Without a profile, the adapter is left as built.
            userProfile?.let { adapter.setProfile(it) }
            maintenanceList.adapter = adapter
            // The listener is set again with each new adapter, so clicks reach the current one.
            maintenanceList.setOnItemClickListener { parent, view, position, _ ->
                adapter.onItemClicked(position, view, parent)
            }
        })
    }
}
