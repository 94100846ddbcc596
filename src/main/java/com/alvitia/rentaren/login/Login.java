package com.alvitia.rentaren.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.di.InjectableActivity;
import com.alvitia.rentaren.ui.login.LoginViewModel;

/**
 * Shows the phone number from the extras "phonecode" and "phonenumber" and, on confirmation, asks
 * the server to send the SMS code to it; CheckPhoneNumber then reads the code.
 */
public class Login extends InjectableActivity {

    /**
     * Latest instance, finished by CheckPhoneNumber once the code is confirmed.
     */
    public static Activity loginactivity;

    private LoginViewModel loginViewModel;
    private Button sendSmsBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        // Overwritten by each new instance and never cleared here.
        loginactivity = this;

        loginViewModel = ViewModelProviders.of(this, getViewModelFactory()).get(LoginViewModel.class);

        TextView phoneTV = findViewById(R.id.phoneTV);
        phoneTV.setText(loginViewModel.getPhoneNumber(getIntent().getExtras()));

        sendSmsBtn = findViewById(R.id.sendSmsBtn);
        sendSmsBtn.setOnClickListener(v -> sendSMS());
    }

    /**
     * On an "ok" reply CheckPhoneNumber opens to read the code; any other reply shows the response
     * error and lets the user try again.
     */
    private void sendSMS() {
        // Disabled against double sends; only SUCCESS and ERROR enable it again, so while loading
        // it stays off.
        sendSmsBtn.setEnabled(false);
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Each press adds another observer bound to this activity's lifecycle.
        loginViewModel.sendSMS(deviceId).observe(this, resource -> {
            if (resource == null) return;
            switch (resource.getStatus()) {
                case SUCCESS:
                    sendSmsBtn.setEnabled(true);
                    // A SUCCESS without data counts as a failed send.
                    if (resource.getData() != null && resource.getData().isOk()) {
                        startActivity(new Intent(this, CheckPhoneNumber.class));
                    } else {
                        showError();
                    }
                    break;
                case ERROR:
                    sendSmsBtn.setEnabled(true);
                    showError();
                    break;
                default:
                    break;
            }
        });
    }

    private void showError() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.connectionerror2));
        alertDialog.setMessage(getString(R.string.login_err_resp));
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }
}
