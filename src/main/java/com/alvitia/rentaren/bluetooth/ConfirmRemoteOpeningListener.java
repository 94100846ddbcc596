/*
 * Dialog button handler that stops any running waitRemoteOpening thread, reports the product id
 * with the flag "true" as PRODUCT_REMOTE_CHECKED through ConnectionDoor's static webApiCall, then
 * dismisses the dialog.
 */
package com.alvitia.rentaren.bluetooth;

import android.content.DialogInterface;

import com.alvitia.rentaren.utilities.api.WebApiDefs;

class ConfirmRemoteOpeningListener implements DialogInterface.OnClickListener {

    final ConnectionDoor connectionDoor;

    ConfirmRemoteOpeningListener(ConnectionDoor connectionDoor) {this.connectionDoor = connectionDoor;}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The null and isAlive checks skip the interrupt when no wait thread was started or it has
        // already ended.
        if(connectionDoor.waitRemoteOpening != null && connectionDoor.waitRemoteOpening.isAlive())
            connectionDoor.waitRemoteOpening.interrupt();
        String[] args = { ScanDoor.getProductId(), "true" };
        ConnectionDoor.webApiCall.apiCall( WebApiDefs.PRODUCT_REMOTE_CHECKED, args );
        dialog.dismiss();
    }
}
