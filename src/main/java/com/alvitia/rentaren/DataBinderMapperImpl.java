/*
 * Maps a layout resource id and the root view's tag to the binding class built for that layout. A
 * layout id is first turned into a local constant through INTERNAL_LAYOUT_ID_LOOKUP, and the
 * view's tag must then equal the expected "layout/<name>_0" string before the binding is
 * constructed. getLayoutId goes the other way, from tag to layout resource id, and
 * convertBrIdToString turns a BR value back into its name. collectDependencies returns the further
 * mappers to be consulted alongside this one.
 */
package com.alvitia.rentaren;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.alvitia.rentaren.databinding.ActivityAssignProductBindingImpl;
import com.alvitia.rentaren.databinding.AssignedProductItemViewBindingImpl;
import java.lang.IllegalArgumentException;
import java.lang.Integer;
import java.lang.Object;
import java.lang.Override;
import java.lang.RuntimeException;
import java.lang.String;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYASSIGNPRODUCT = 1;

  private static final int LAYOUT_ASSIGNEDPRODUCTITEMVIEW = 2;

  /**
   * SparseIntArray.get returns 0 for a missing key, so the local constants start at 1 and 0 means
   * the layout is not handled here.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.alvitia.rentaren.R.layout.activity_assign_product, LAYOUT_ACTIVITYASSIGNPRODUCT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.alvitia.rentaren.R.layout.assigned_product_item_view, LAYOUT_ASSIGNEDPRODUCTITEMVIEW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A result of 0 means the layout is not one of this module's, and the method returns null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYASSIGNPRODUCT: {
          // The match is exact: a view inflated from activity_assign_product whose tag is any
          // other string throws instead of being bound.
          if ("layout/activity_assign_product_0".equals(tag)) {
            return new ActivityAssignProductBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_assign_product is invalid. Received: " + tag);
        }
        case  LAYOUT_ASSIGNEDPRODUCTITEMVIEW: {
          if ("layout/assigned_product_item_view_0".equals(tag)) {
            return new AssignedProductItemViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for assigned_product_item_view is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array gives null before any lookup; only views[0] has its tag checked.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A tag with no entry gives null here, and it is reported as 0, the same as a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than 0, 1 or 2, and that null is returned as
    // is.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The table sits in a nested holder class, so it is built only when convertBrIdToString first
   * reads it; its entries mirror BR.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "item");
      sKeys.put(2, "viewModel");
    }
  }

  /**
   * The keys are the same tag strings that getDataBinder checks, and each maps to its layout
   * resource id.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/activity_assign_product_0", com.alvitia.rentaren.R.layout.activity_assign_product);
      sKeys.put("layout/assigned_product_item_view_0", com.alvitia.rentaren.R.layout.assigned_product_item_view);
    }
  }
}
