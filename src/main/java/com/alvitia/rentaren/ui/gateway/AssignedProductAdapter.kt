/*
 * Feeds the bound product list into a RecyclerView. The first call to bindItems installs an
 * adapter, and later calls swap the list inside that adapter and redraw it. Each row's generated
 * binding receives its Product.
 */
package com.alvitia.rentaren.ui.gateway

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

import com.alvitia.rentaren.databinding.AssignedProductItemViewBinding
import com.alvitia.rentaren.json_objects.Product

/**
 * One AssignedProductItemViewBinding row per product linked to the gateway.
 */
class AssignedProductAdapter(private var items: List<Product>) :
        RecyclerView.Adapter<AssignedProductAdapter.ViewHolder>() {

    class ViewHolder(val binding: AssignedProductItemViewBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(AssignedProductItemViewBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.item = items[position]
        /**
         * Running the bindings now puts the new product in the row before it is drawn, so a
         * recycled row does not briefly show its previous product.
         */
        holder.binding.executePendingBindings()
    }

    override fun getItemCount(): Int = items.size

    companion object {
        /**
         * Called by ActivityAssignProductBindingImpl with the view model's assignedProducts; a
         * null list (nothing loaded yet) shows no rows.
         */
        @JvmStatic
        @BindingAdapter("items")
        fun bindItems(recyclerView: RecyclerView, items: List<Product>?) {
            // A RecyclerView with no adapter yet gives null here. An adapter of any other type
            // fails the cast.
            val adapter = recyclerView.adapter as AssignedProductAdapter?
            if (adapter == null) {
                recyclerView.adapter = AssignedProductAdapter(items ?: emptyList())
            } else {
                // items is a var so the same adapter can be reused. notifyDataSetChanged redraws
                // every row because nothing tracks which entries changed.
                adapter.items = items ?: emptyList()
                adapter.notifyDataSetChanged()
            }
        }
    }
}
