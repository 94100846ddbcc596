/*
 * Concrete binding for activity_assign_product that feeds the list held by the view model's
 * assignedProducts LiveData into the recycler view. A 64-bit mDirtyFlags word records what
 * changed: bit 0 the LiveData's value, bit 1 the view model, bit 2 a full invalidation. Setters
 * and the change callback set bits under the object lock and request a rebind; executeBindings
 * later takes and clears the flags in one step, re-reads getAssignedProducts, re-registers that
 * LiveData as observed field 0 and passes its current list to AssignedProductAdapter.bindItems.
 * Every bit leads to the same full update.
 */
package com.alvitia.rentaren.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alvitia.rentaren.R;

public class ActivityAssignProductBindingImpl extends ActivityAssignProductBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only linkProduct is looked up by id and stored in slot 3; mapBindings fills slots 0 to 2
        // from the layout's bound views.
        sViewsWithIds.put(R.id.linkProduct, 3);
    }
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    @NonNull
    private final com.google.android.material.appbar.AppBarLayout mboundView1;

    public ActivityAssignProductBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings scans the root into an array of 4 views, indexed 0 to 3, which the private
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivityAssignProductBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 declares one observable field, the assignedProducts LiveData at local id 0.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.AppCompatButton) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // Tags are cleared on each bound view once it is mapped; linkProduct is found by id, so
        // its tag is left as it is.
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.google.android.material.appbar.AppBarLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        // Starts with the invalidate-all bit, so the first executeBindings runs even before any
        // view model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, replacing any pending bits with bit 2 alone; because
                // executeBindings treats every bit alike, the result is still a full update.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag means a rebind is still owed; reading under the same lock the
            // writers use gives a consistent value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // variable id 2: viewModel
        if (2 == variableId) {
            setViewModel((com.alvitia.rentaren.ui.gateway.AssignProductViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.alvitia.rentaren.ui.gateway.AssignProductViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 1 marks the view model as changed before listeners are told and the rebind is
            // requested.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the assignedProducts LiveData registered in executeBindings; other ids
        // report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelAssignedProducts((androidx.lifecycle.MutableLiveData<java.util.List<com.alvitia.rentaren.json_objects.Product>>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelAssignedProducts(androidx.lifecycle.MutableLiveData<java.util.List<com.alvitia.rentaren.json_objects.Product>> ViewModelAssignedProducts, int fieldId) {
        switch (fieldId) {
            // Field id 0 covers any change to the LiveData and sets bit 0; returning true tells
            // the base class the bindings must run again.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change arriving during this update sets
            // fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.util.List<com.alvitia.rentaren.json_objects.Product>> viewModelAssignedProducts = null;
        java.util.List<com.alvitia.rentaren.json_objects.Product> viewModelAssignedProductsGetValue = null;
        com.alvitia.rentaren.ui.gateway.AssignProductViewModel viewModel = mViewModel;

        // 0x7 covers bits 0 to 2, so any recorded change re-reads the whole chain; for example,
        // flags 0x1 after a new list value still re-fetch the LiveData and then its value.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.assignedProducts
                    viewModelAssignedProducts = viewModel.getAssignedProducts();
                }
                // Registering at slot 0 on every pass, with null when no view model is set, drops
                // the observation of any LiveData from an earlier view model.
                updateLiveDataRegistration(0, viewModelAssignedProducts);


                // With no view model or no LiveData the list stays null, and that null is what
                // bindItems receives.
                if (viewModelAssignedProducts != null) {
                    // read viewModel.assignedProducts.getValue()
                    viewModelAssignedProductsGetValue = viewModelAssignedProducts.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The list is pushed to the recycler view on every rebind, not only when bit 0 is set.
            com.alvitia.rentaren.ui.gateway.AssignedProductAdapter.bindItems(this.recyclerView, viewModelAssignedProductsGetValue);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.assignedProducts
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
