/*
 * Stand-in for spinerdialog's SpinnerDialog (in.galaxyofandroid:spinerdialog), not served by any
 * registry; written from the app's callers (CustomSpinnerDialog extends it and overrides both
 * methods).
 */
package in.galaxyofandroid.spinerdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A dialog showing a searchable list of strings; picking one calls the bound listener with the
 * item and its position in the list given to the constructor.
 */
public class SpinnerDialog {

    private final Activity context;
    private final ArrayList<String> items;
    private final String dTitle;
    private final int style;
    private OnSpinerItemClick onSpinerItemClick;
    private AlertDialog alertDialog;

    public SpinnerDialog(Activity context, ArrayList<String> items, String dialogTitle) {
        this(context, items, dialogTitle, 0);
    }

    public SpinnerDialog(Activity context, ArrayList<String> items, String dialogTitle, int style) {
        this.context = context;
        this.items = items;
        this.dTitle = dialogTitle;
        this.style = style;
    }

    public void bindOnSpinerListener(OnSpinerItemClick onSpinerItemClick) {
        this.onSpinerItemClick = onSpinerItemClick;
    }

    public void showSpinerDialog() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText searchBox = new EditText(context);
        searchBox.setHint(android.R.string.search_go);
        searchBox.setSingleLine(true);
        layout.addView(searchBox);
        ListView listView = new ListView(context);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);
        layout.addView(listView);

        alertDialog = new AlertDialog.Builder(context)
                .setTitle(dTitle)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create();
        if (style != 0 && alertDialog.getWindow() != null) {
            alertDialog.getWindow().getAttributes().windowAnimations = style;
        }

        // Rows of a filtered list are mapped back to their position in the full list.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String item = adapter.getItem(position);
            if (onSpinerItemClick != null) {
                onSpinerItemClick.onClick(item, items.indexOf(item));
            }
            alertDialog.dismiss();
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.getFilter().filter(s.toString());
            }
        });
        alertDialog.show();
    }
}
