/*
 * Concrete binding for assigned_product_item_view that shows a Product's getNameOrQr text in the
 * nameOrQr view. mDirtyFlags uses bit 0 for a new item and bit 1 for a full invalidation; setItem
 * and invalidateAll set them under the object lock and request a rebind. executeBindings takes and
 * clears the flags in one step and, when either bit is set, reads the name from the current item
 * and sets it on the text view. No observable fields are tracked, so a later change inside the
 * same Product object is not shown until setItem or invalidateAll runs again.
 */
package com.alvitia.rentaren.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class AssignedProductItemViewBindingImpl extends AssignedProductItemViewBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no views looked up by id, every slot in the bindings array comes from the layout's
        // bound views.
        sViewsWithIds = null;
    }
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public AssignedProductItemViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings builds a 2-slot array: slot 0 the root layout, slot 1 the nameOrQr text
        // view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private AssignedProductItemViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 declares that no observable fields are tracked, which is why onFieldChange always
        // returns false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nameOrQr.setTag(null);
        setRootTag(root);
        // Sets the invalidate bit so the first executeBindings fills the text even with no item
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, leaving bit 1 alone; a pending item bit is dropped, but
                // the full update reads mItem anyway.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // variable id 1: item
        if (1 == variableId) {
            // Id 1 is the item variable; any other id returns false.
            setItem((com.alvitia.rentaren.json_objects.Product) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable com.alvitia.rentaren.json_objects.Product Item) {
        this.mItem = Item;
        synchronized(this) {
            // Bit 1 is left untouched; bit 0 alone is enough for executeBindings to refresh the
            // text.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copying and clearing under the lock lets a setItem during the update set a fresh bit
            // for the next pass.
            mDirtyFlags = 0;
        }
        java.lang.String itemNameOrQr = null;
        com.alvitia.rentaren.json_objects.Product item = mItem;

        // 0x3 covers both bits, so a new item (0x1) and an invalidation (0x2) both lead to the
        // same re-read.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null item leaves the text as null, so the view is given null rather than an
                // old name.
                if (item != null) {
                    // read item.nameOrQr
                    itemNameOrQr = item.getNameOrQr();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Runs on every rebind, passing the name read above straight to the library's text
            // adapter.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameOrQr, itemNameOrQr);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}
