/*
 * Shows the products linked to the gateway named by the "gateway" extra and lets the user open the
 * link screen for another one. onCreate parses the extra into a Product, binds the view model to
 * the layout and wires the link button, which forwards the same JSON. onResume asks for the
 * gateway's products by gateway.id and stores a successful result in assignedProducts, which the
 * layout binds to the list.
 */
package com.alvitia.rentaren.ui.gateway

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alvitia.rentaren.R
import com.alvitia.rentaren.databinding.ActivityAssignProductBinding
import com.alvitia.rentaren.di.InjectableActivity
import com.alvitia.rentaren.json_objects.Product
import com.rentaren.wdnetwork.vo.Status

import org.json.JSONObject

/**
 * Lists the products linked to the gateway passed in the "gateway" extra (the product's JSON) and
 * leads to LinkProductActivity to link another one.
 */
class AssignProductActivity : InjectableActivity() {

    private lateinit var assignProductViewModel: AssignProductViewModel
    private lateinit var gateway: Product

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: ActivityAssignProductBinding = DataBindingUtil.setContentView(this, R.layout.activity_assign_product)
        assignProductViewModel = ViewModelProviders.of(this, viewModelFactory).get(AssignProductViewModel::class.java)
        // Without a lifecycle owner the binding does not observe LiveData, so later changes to
        // assignedProducts would not reach the list.
        binding.lifecycleOwner = this
        binding.viewModel = assignProductViewModel
        initToolbar()
        title = ""

        // The extra is required: a missing value throws at !!, and text that is not valid JSON
        // throws from JSONObject.
        gateway = Product(JSONObject(intent.getStringExtra("gateway")!!))

        binding.linkProduct.setOnClickListener {
            val linkIntent = Intent(this, LinkProductActivity::class.java)
            // The raw JSON is passed on, so LinkProductActivity rebuilds the same Product and
            // links to the same gateway id.
            linkIntent.putExtra("gateway", gateway.strJSON)
            startActivity(linkIntent)
        }
    }

    /**
     * Loads the list on every return to this screen, so a product just linked shows.
     */
    override fun onResume() {
        super.onResume()
        assignProductViewModel.getProducts(gateway.id).observe(this, Observer { resource ->
            when (resource?.status) {
                // A success with no data stores null, which bindItems shows as an empty list.
                Status.SUCCESS -> assignProductViewModel.assignedProducts.value = resource.data?.products
                // A failed load leaves the last list on screen; the loading status changes
                // nothing.
                Status.ERROR -> Toast.makeText(this, getString(R.string.login_err_resp), Toast.LENGTH_LONG).show()
                else -> {
                }
            }
        })
    }
}
