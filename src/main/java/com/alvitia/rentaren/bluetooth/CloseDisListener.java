/*
 * Dialog button handler that dismisses the dialog first and then calls closeDis on the
 * ConnectionDoor it was built with.
 */
package com.alvitia.rentaren.bluetooth;

import android.content.DialogInterface;

class CloseDisListener implements DialogInterface.OnClickListener {

    final ConnectionDoor connectionDoor;

    CloseDisListener(ConnectionDoor connectionDoor) {this.connectionDoor = connectionDoor;}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        connectionDoor.closeDis();
    }
}
