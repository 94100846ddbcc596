/*
 * Shows the user's profile and lets them change their first and last name before submitting.
 * onCreate builds the views, sends a GET_USER_REQUEST and wires the edit icon, whose
 * non-cancelable dialog writes into the name and lastname fields. The next button sends those
 * fields plus the device language as UPDATE_USER_PROF_REQUEST. onWebApiResult fills the views from
 * the profile response and, after the update response, opens MapAccess, passing the fetched
 * profile JSON when one was loaded.
 */
package com.alvitia.rentaren.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.alvitia.rentaren.MapAccess;
import com.alvitia.rentaren.R;
import com.alvitia.rentaren.di.InjectableActivity;
import com.alvitia.rentaren.json_objects.Status;
import com.alvitia.rentaren.json_objects.UserProfile_api;
import com.alvitia.rentaren.utilities.api.WebApiDefs;

import java.util.Locale;

import org.json.JSONObject;

public class ProfileInfo extends InjectableActivity {
    /**
     * Current first name. It starts empty, is overwritten by a successful profile fetch and by the
     * edit dialog, and is what the next button submits.
     */
    String name = "";

    String lastname = "";

    Toolbar mToolbar;

    /**
     * This screen; the dialogs and callbacks use it as their context.
     */
    Activity activity;

    /**
     * Last successfully parsed profile response. It stays null until GET_USER_REQUEST succeeds and
     * is reset to null when the status is not ok, which keeps the userProfile extra off the
     * MapAccess intent.
     */
    private UserProfile_api profileApi;

    TextView profileemail, profilename;

    ImageView profilephoto,editName;

    static String TAG = "ProfileInfo";

    Typeface bold,flat;

    Dialog editDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_info);

        flat = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");
        bold = Typeface.createFromAsset(getAssets(), "fonts/Khand-Bold.ttf");

        activity = this;

        Bundle extras = getIntent().getExtras();

        String title = "";

        // Without a title extra the empty default is kept.
        if (extras.getString("title") != null) {
            title = extras.getString("title");
        }

        initToolbar(title);

        profilephoto = findViewById(R.id.profilephoto);

        profilename = findViewById(R.id.ProfileNameTV);
        profilename.setTypeface(bold);
        profileemail = findViewById(R.id.ProfileEmailTV);
        profileemail.setTypeface(flat);

        editName = findViewById(R.id.buttonedit);
        editName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on every tap and pre-filled with the current name and
                // lastname, so reopening it shows the last accepted values.
                editDialog = new Dialog(activity);
                editDialog.setContentView(R.layout.custom_dialog_editname);

                final EditText namedialog = editDialog.findViewById(R.id.nameET);
                namedialog.setTypeface(flat);
                namedialog.setText(name);
                final EditText lastnamedialog = editDialog.findViewById(R.id.lastnameET);
                lastnamedialog.setTypeface(flat);
                lastnamedialog.setText(lastname);

                Button button = editDialog.findViewById(R.id.buttoneditname);
                button.setTypeface(bold);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Edits change only local state and the header text; nothing is sent until
                        // the next button is pressed. With name "Ana" and an empty lastname the
                        // header reads "Ana " with a trailing space.
                        name = namedialog.getText().toString();
                        lastname = lastnamedialog.getText().toString();

                        profilename.setText(name + " " + lastname);

                        editDialog.dismiss();
                    }
                });
                // Back presses and outside touches cannot close it, so the accept button is the
                // way out and it always copies both fields.
                editDialog.setCancelable(false);
                editDialog.show();

            }
        });

        TextView tvAppVersion = findViewById(R.id.appversionTV);
        tvAppVersion.setTypeface(flat);
        // If the package lookup throws, the version view keeps its layout text.
        try {
            tvAppVersion.setText("App version: " + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (Exception e) {}

        //Send http request for the user profile
        getWebApiCall().apiCall(WebApiDefs.GET_USER_REQUEST, null);

        View b = this.findViewById(R.id.btn_next);
        b.setOnClickListener(v -> {

            // getLanguage gives the lowercase language code, so on a Spanish device args becomes
            // {"Ana", "Ruiz", "es"}; the request receives the values in this order.
            String languageCode = Locale.getDefault().getLanguage();
            String[] args = new String[]{name, lastname, languageCode};
            // Submit the edited name together with the device language
            getWebApiCall().apiCall(WebApiDefs.UPDATE_USER_PROF_REQUEST, args);
        });

        // Only an edit extra set to true relabels the next button as accept and shows the up
        // arrow; without it the default label stays.
        if (getIntent().hasExtra("edit")) {
            if(extras.getBoolean("edit", false)) {
                TextView tvBtnNext = b.findViewById(R.id.buttonNext);
                tvBtnNext.setText(R.string.button_accept);
                ActionBar ab = getSupportActionBar();
                if (ab != null) {
                    ab.setDisplayHomeAsUpEnabled(true);
                    ab.setDisplayShowHomeEnabled(true);
                }
            }
        }
    }

    /**
     * Installs the layout toolbar as the action bar and blanks the title, so the passed title only
     * reaches the log.
     */
    private void initToolbar(String menuToolbarTitle) {
        mToolbar = findViewById(R.id.default_toolbar);
        setSupportActionBar(mToolbar);
        Log.i(TAG, "TITLE: " + menuToolbarTitle);

        //set to empty title - this will prevent the title in the toolbar from being displayed;
        setTitle("");
    }

    @Override
    public void onWebApiResult(int task, JSONObject result) {
        // A null result for either task skips both branches and ends in the Bad request log.
        if (task == WebApiDefs.GET_USER_REQUEST && result != null) {
            profileApi = new UserProfile_api(result);
            if (profileApi.isOk()) {
                // The fetched values replace whatever the user typed if this response arrives
                // after an edit.
                name = profileApi.profile.name;
                lastname = profileApi.profile.lastName;
                Log.i(TAG, "status = " + profileApi.status + " name = " + name + " lastname = " + lastname + " email = " + profileApi.profile.email);

                profilename.setText(name + " " + lastname);
                profileemail.setText(profileApi.profile.email);
            } else {
                profileApi = null;
            }
        } else if (task == WebApiDefs.UPDATE_USER_PROF_REQUEST && result != null) {
            // The intent is built before the status check because both the success path and the
            // error dialog's button use it.
            final Intent intent = new Intent(this, MapAccess.class);
            if (profileApi != null) {
                intent.putExtra("userProfile", profileApi.profile.getStrJSON());
            }
            final Status status = new Status(result);
            if (status.isOk()) {
                // On success this screen is closed and MapAccess is opened.
                finish();
                startActivity(intent);
                return;
            }
            // On a failed update the user sees an error, and OK still opens MapAccess, but this
            // screen is not finished, so back returns here.
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setTitle(activity.getString(R.string.updateerror));
            alertDialog.setMessage(activity.getString(R.string.updateerrormsg));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ProfileInfo.this.startActivity(intent);
                        }
                    });
            alertDialog.show();
        } else {
            Log.i(TAG, "Bad request");
        }
    }

    /**
     * The up arrow, shown only in edit mode, behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
