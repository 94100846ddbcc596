/*
 * Base screen for the new-object forms: onCreate sets the shared layout and toolbar and then calls
 * initViews, which subclasses override to add their form before calling this version.
 */
package com.alvitia.rentaren.ui.installer;

import android.os.Bundle;
import android.view.View;

import com.alvitia.rentaren.R;
import com.alvitia.rentaren.WebApiActivity;

public class NewObjectActivity extends WebApiActivity {

    protected View buttonSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_object);
        setTitle("");

        initToolbar();

        initViews();

    }

    protected void initViews() {
        // Resolved only after subclasses have inflated their form into the container.
        buttonSave = findViewById(R.id.buttonSave);
    }

}
