/*
 * Callback pair an accordion uses to report which AccordionCard has just expanded or collapsed.
 */
package com.alvitia.rentaren.utilities;

import com.alvitia.rentaren.adapters.AccordionCard;

public interface AccordionExpansionCollapseListener {
    void onExpanded(AccordionCard expandedCard);

    void onCollapsed(AccordionCard collapsedCard);
}
