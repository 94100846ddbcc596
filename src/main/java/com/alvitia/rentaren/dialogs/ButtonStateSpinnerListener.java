package com.alvitia.rentaren.dialogs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

// Shows the button time selector only when the timed button state is chosen
class ButtonStateSpinnerListener implements AdapterView.OnItemSelectedListener {
    

    final DoorConnectionDialog dialog;

    final Spinner spinStatus;

    ButtonStateSpinnerListener(DoorConnectionDialog doorconnectiondialog, Spinner spinner) {
        dialog = doorconnectiondialog;
        spinStatus = spinner;
    }

    /**
     * Position 0 or 1 hides the row (8 is View.GONE); any other position shows it (0 is
     * View.VISIBLE).
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterview, View view, int i, long l) {
        if (spinStatus.getSelectedItemPosition() == 0) {
            dialog.buttonTimeLL.setVisibility(8);
            } else if(spinStatus.getSelectedItemPosition() == 1){
            dialog.buttonTimeLL.setVisibility(8);
        }else{
            dialog.buttonTimeLL.setVisibility(0);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterview) {
    }
}
