package com.alvitia.rentaren.dialogs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

// Shows the button time selector only when the timed button state is chosen
class ButtonStateSpinnerListener implements AdapterView.OnItemSelectedListener {
    

    final DoorConnectionDialog dialog;

    final Spinner spinStatus;

    ButtonStateSpinnerListener(DoorConnectionDialog dialog, Spinner spinner) {
        this.dialog = dialog;
        spinStatus = spinner;
    }

    /**
     * Position 0 or 1 hides the row; any other position shows it.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (spinStatus.getSelectedItemPosition() == 0) {
            dialog.buttonTimeLL.setVisibility(View.GONE);
            } else if(spinStatus.getSelectedItemPosition() == 1){
            dialog.buttonTimeLL.setVisibility(View.GONE);
        }else{
            dialog.buttonTimeLL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
