/*
 * Integer ids of bindable properties; the mapper's reverse lookup uses these same values.
 */
package com.alvitia.rentaren;

public class BR {
  public static final int _all = 0;

  public static final int item = 1;

  public static final int viewModel = 2;
}
