/*
 * Abstract data-binding class for the assigned_product_item_view layout, exposing its nameOrQr
 * text view and holding the bindable Product item. The inflate and bind overloads all resolve to
 * ViewDataBinding calls with this layout id, the ones lacking a component argument supplying
 * DataBindingUtil's default component. setItem is abstract, so the concrete subclass decides how
 * storing a new item triggers the text update.
 */
package com.alvitia.rentaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.json_objects.Product;

public abstract class AssignedProductItemViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView nameOrQr;

  @Bindable
  protected Product mItem;

  /**
   * _localFieldCount is forwarded to ViewDataBinding as the number of observable fields the
   * subclass tracks.
   */
  protected AssignedProductItemViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView nameOrQr) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nameOrQr = nameOrQr;
  }

  public abstract void setItem(@Nullable Product item);

  /**
   * Returns mItem as it stands, which is null until a subclass setter stores a Product.
   */
  @Nullable
  public Product getItem() {
    return mItem;
  }

  @NonNull
  public static AssignedProductItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AssignedProductItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this item layout and returns its binding, adding it to root only
    // when attachToRoot is true.
    return ViewDataBinding.<AssignedProductItemViewBinding>inflateInternal(inflater, R.layout.assigned_product_item_view, root, attachToRoot, component);
  }

  @NonNull
  public static AssignedProductItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AssignedProductItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses a null root and false, so the view comes back detached.
    return ViewDataBinding.<AssignedProductItemViewBinding>inflateInternal(inflater, R.layout.assigned_product_item_view, null, false, component);
  }

  public static AssignedProductItemViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AssignedProductItemViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Delegates to ViewDataBinding's bind with this layout id and casts the result to this binding
    // type.
    return (AssignedProductItemViewBinding)bind(component, view, R.layout.assigned_product_item_view);
  }
}
