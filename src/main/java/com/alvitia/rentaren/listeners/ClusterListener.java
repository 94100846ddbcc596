/*
 * Callback for a tap on one clustered map marker item.
 */
package com.alvitia.rentaren.listeners;

import com.alvitia.rentaren.utilities.ClusterMarkerItem;

public interface ClusterListener {

    void onClusterItemClick(ClusterMarkerItem item);
}
