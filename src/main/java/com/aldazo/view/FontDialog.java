/*
 * A dialog listing the given sizes as single-choice rows, with the current size checked when it is
 * among them; a tap outside closes it.
 */
package com.aldazo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;

/**
 * 字体大小选择框。
 * Lists the sizes with the current one checked; a choice calls the listener with that size and
 * closes the dialog.
 */
public class FontDialog extends Dialog {

	public interface OnItemClickListener {
		void onItemClick(String fontSize);
	}

	public FontDialog(Context context, final String[] sizes, String current, final OnItemClickListener listener) {
		super(context);
		setTitle("字体大小");
		setCanceledOnTouchOutside(true);
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, sizes));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// indexOf compares with equals, so current must match an entry exactly; -1 (no match, or
		// null) leaves no row checked.
		int checked = Arrays.asList(sizes).indexOf(current);
		if (checked >= 0) {
			listView.setItemChecked(checked, true);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes sizes directly because the list has no header rows; the
				// listener must be non-null and is called before the dialog closes.
				listener.onItemClick(sizes[position]);
				dismiss();
			}
		});
		setContentView(listView);
	}
}
