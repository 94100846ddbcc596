/*
 * Replaces SpinnerDialog's own dialog with a searchable list built from R.layout.dialog_layout.
 * When an item is picked, its text and index go to the listener stored by bindOnSpinerListener.
 * The item list is shared by reference with the caller and with the list adapter, so addItem
 * changes what the next showSpinerDialog displays. After setCanAdd(true), a new-item view reports
 * an empty string with index -1. A listener must be bound before the user taps, because the click
 * handlers call it directly.
 */
package com.alvitia.rentaren.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvitia.rentaren.R;

import in.galaxyofandroid.spinerdialog.OnSpinerItemClick;
import in.galaxyofandroid.spinerdialog.SpinnerDialog;

import java.util.ArrayList;

public class CustomSpinnerDialog extends SpinnerDialog
{
	AlertDialog alertDialog;
	Activity context;
	OnSpinerItemClick onSpinerItemClick;
	/**
	 * The constructors replace this initial list with their argument, so items and the caller's
	 * list are the same object.
	 */
	ArrayList<String> items = new ArrayList<>();
	String dTitle;
	/**
	 * Holds the index of the last matched item and keeps its value between clicks.
	 */
	int pos;
	/**
	 * Window animation style; it stays 0 when the three-argument constructor is used.
	 */
	int style;
	boolean canAddNew = false;
	
	public CustomSpinnerDialog(Activity context, ArrayList<String> items, String dTitle)
	{
		super(context, items, dTitle);
		this.items = items;
		this.context = context;
		this.dTitle = dTitle;
	}
	
	public CustomSpinnerDialog(Activity context, ArrayList<String> items, String dTitle, int style)
	{
		super(context, items, dTitle, style);
		this.items = items;
		this.context = context;
		this.dTitle = dTitle;
		this.style = style;
	}
	
	public void setCanAdd (boolean enable)
	{
		canAddNew = enable;
	}
	public void addItem (String item)
	{
		items.add(item);
	}
	
	@Override
	public void bindOnSpinerListener(OnSpinerItemClick onSpinerItemClick) {
		// The listener is kept here rather than passed to the superclass, because this class draws
		// and handles its own dialog.
		this.onSpinerItemClick = onSpinerItemClick;
	}
	
	@Override
	public void showSpinerDialog ()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_layout, null);
		TextView newItem = dialogView.findViewById(R.id.newItem);
		TextView closeButton = dialogView.findViewById(R.id.close);
		TextView titleDialog = dialogView.findViewById(R.id.spinerTitle);
		titleDialog.setText (dTitle);
		ListView listView = dialogView.findViewById(R.id.list);
		final EditText searchBox = dialogView.findViewById(R.id.searchBox);
		// The adapter wraps items directly, and filtering changes which rows it shows, so a row's
		// position in the list view can differ from its index in items.
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.items_view, items);
		listView.setAdapter(adapter);
		builder.setView(dialogView);
		alertDialog = builder.create();
		alertDialog.getWindow().getAttributes().windowAnimations = style;
		alertDialog.setCancelable(false);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long arg3) 
			{
				TextView txtView = view.findViewById(R.id.text1);
				
				// The index is found by comparing the row text against every item, ignoring case,
				// and without stopping early, so the last match wins. For example, with items
				// [Madrid, Lugo, madrid], tapping Madrid gives pos 2. If nothing matches, pos
				// keeps its value from an earlier click, which starts at 0.
				for (int i = 0; i < items.size(); i++)
				{
					if (((txtView.getText().toString())).equalsIgnoreCase((items.get(i).toString())))
					{
						pos = i;
					}
				}
				onSpinerItemClick.onClick(txtView.getText().toString(), pos);
				alertDialog.dismiss();
			}
		});
		
		searchBox.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {	
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				// Each edit refilters the adapter by the full search text.
				adapter.getFilter().filter(searchBox.getText().toString());
				
			}
		});
		// When adding is disabled, the new-item view is hidden rather than left without a handler.
		if (canAddNew == true)
		{
			newItem.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					// An empty text with index -1 tells the listener that the user asked to add an
					// item instead of picking one.
					onSpinerItemClick.onClick("", -1);
					alertDialog.dismiss();
				}
			});
		}
		else newItem.setVisibility(View.GONE);
		closeButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0)
			{
				// Closing dismisses the dialog without calling the listener.
				alertDialog.dismiss();	
			}
		});
		alertDialog.show();
	}
}
