/*
 * Shows language names with a flag icon, reusing the passed convertView when there is one. The
 * name is set in black, and the icon is chosen by an exact match against the listed names.
 */
package com.talbevel.teevee.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevel.teevee.R;

import java.util.ArrayList;

public class LanguageAdapter extends ArrayAdapter<String> {

	private Context			context;
	private ArrayList<String>	names;

	public LanguageAdapter(Context context, int textViewResourceId, ArrayList<String> names) {
		super(context, textViewResourceId, names);
		this.names = names;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Rows are inflated only when no view is recycled. A reused row keeps its old icon until
		// the lines below overwrite it.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_language, null);
		}

		String name = names.get(position);

		if (name != null) {
			TextView tt = (TextView) v.findViewById(R.id.toptext);

			if (tt != null) {
				tt.setText(name);
				tt.setTextColor(Color.BLACK);
			}
		}

		// icon
		ImageView iv = (ImageView) v.findViewById(R.id.icon);
		// The UK flag is set first as the default, so any name that is not matched exactly and
		// case-sensitively below keeps it.
		iv.setImageResource(R.drawable.flag_uk);

		if (name.equals("English"))
			iv.setImageResource(R.drawable.flag_uk);
		else if (name.equals("Fran\ufffdais"))
			iv.setImageResource(R.drawable.flag_fr);
		else if (name.equals("Portugu\ufffds"))
			iv.setImageResource(R.drawable.flag_pt);
		else if (name.equals("Deutsch"))
			iv.setImageResource(R.drawable.flag_de);
		else if (name.equals("Italiano"))
			iv.setImageResource(R.drawable.flag_it);
		else if (name.equals("Espa\ufffdol"))
			iv.setImageResource(R.drawable.flag_es);

		return v;
	}

}
