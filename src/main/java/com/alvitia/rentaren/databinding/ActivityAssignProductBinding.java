/*
 * Abstract data-binding class for the activity_assign_product layout, exposing its linkProduct
 * button and recyclerView and holding the bindable AssignProductViewModel. The static inflate and
 * bind overloads all hand this layout id to ViewDataBinding; the overloads without a component
 * argument fetch DataBindingUtil's default component and delegate to the deprecated ones that take
 * it. setViewModel is abstract, so the concrete subclass decides how storing a new view model
 * schedules the rebind.
 */
package com.alvitia.rentaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.ui.gateway.AssignProductViewModel;

public abstract class ActivityAssignProductBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton linkProduct;

  @NonNull
  public final RecyclerView recyclerView;

  @Bindable
  protected AssignProductViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks, passed straight to
   * ViewDataBinding along with the views already looked up.
   */
  protected ActivityAssignProductBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton linkProduct, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.linkProduct = linkProduct;
    this.recyclerView = recyclerView;
  }

  public abstract void setViewModel(@Nullable AssignProductViewModel viewModel);

  /**
   * Returns mViewModel as it stands, which is null until a subclass setter has stored a model.
   */
  @Nullable
  public AssignProductViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityAssignProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAssignProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout and returns its binding; with attachToRoot false the
    // view is sized against root but not added to it.
    return ViewDataBinding.<ActivityAssignProductBinding>inflateInternal(inflater, R.layout.activity_assign_product, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAssignProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAssignProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, so the inflated view has no parent until the caller adds it.
    return ViewDataBinding.<ActivityAssignProductBinding>inflateInternal(inflater, R.layout.activity_assign_product, null, false, component);
  }

  public static ActivityAssignProductBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAssignProductBinding bind(@NonNull View view, @Nullable Object component) {
    // Delegates to ViewDataBinding's bind with this layout id and casts the result to this binding
    // type.
    return (ActivityAssignProductBinding)bind(component, view, R.layout.activity_assign_product);
  }
}
