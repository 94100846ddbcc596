/*
 * Dialog button listener that stores one card's access context when built and passes it, with the
 * clicked dialog and button, to AccordionCard.onAccessClicked.
 */
package com.alvitia.rentaren.adapters;

import android.content.DialogInterface;

import com.alvitia.rentaren.json_objects.Asset;
import com.alvitia.rentaren.json_objects.Product;

public final class AccordionCardClickListener implements DialogInterface.OnClickListener {

  private final AccordionCard card;
  private final boolean isWPorter;
  private final Product product;
  private final Asset asset;
  private final int index;

  public AccordionCardClickListener(AccordionCard card, final boolean isWPorter, final Product product, final Asset asset, final int index) {
    this.card = card;
    this.isWPorter = isWPorter;
    this.product = product;
    this.asset = asset;
    this.index = index;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    // The five stored values come first, followed by the dialog and button index that the
    // framework supplies.
    card.onAccessClicked(isWPorter, product, asset, index, dialog, which);
  }
}
