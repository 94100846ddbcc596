/*
 * Dialog button handler that stops any running waitRemoteOpening thread, reports the product id
 * with the flag "false" as PRODUCT_REMOTE_CHECKED, dismisses the dialog and then calls
 * startRemoteOpening on its ConnectionDoor.
 */
package com.alvitia.rentaren.bluetooth;

import android.content.DialogInterface;

import com.alvitia.rentaren.utilities.api.WebApiDefs;

class StartRemoteOpeningListener implements DialogInterface.OnClickListener {

    final ConnectionDoor connectionDoor;

    StartRemoteOpeningListener (ConnectionDoor connectionDoor) {this.connectionDoor = connectionDoor;}

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (connectionDoor.waitRemoteOpening != null && connectionDoor.waitRemoteOpening.isAlive())
            connectionDoor.waitRemoteOpening.interrupt();
        // Sends "false" where ConfirmRemoteOpeningListener sends "true", and unlike that listener
        // it goes on to start the opening.
        String[] args = { ScanDoor.getProductId(), "false" };
        ConnectionDoor.webApiCall.apiCall(WebApiDefs.PRODUCT_REMOTE_CHECKED, args);
        dialog.dismiss();
        connectionDoor.startRemoteOpening();
    }
}
