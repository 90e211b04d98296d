/*
 * List adapter that shows payslip entries, with the month label and file title of a NominaDto in
 * each row. It works directly on the list passed to the constructor, so clear and addAll change
 * that same list. getItemId is simply the position.
 */
package com.dravenix.onecorporative.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravenix.onecorporative.R;
import com.dravenix.onecorporative.dto.NominaDto;

import java.util.List;

public class NominasAdapter extends BaseAdapter {

	protected Activity activity;
	public List<NominaDto> nominas;

	public NominasAdapter(Activity activity, List<NominaDto> nominas) {
		this.activity = activity;
		this.nominas = nominas;
	}

	@Override
	public int getCount() {
		return nominas.size();
	}

	/**
	 * Changes only the list, so the caller must call notifyDataSetChanged for the ListView to
	 * redraw.
	 */
	public void clear() {
		nominas.clear();
	}

	public void addAll(List<NominaDto> files) {
		nominas.addAll(files);
	}

	@Override
	public Object getItem(int position) {
		return nominas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated without a parent only when there is no recycled view to reuse.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_listado_nomina, null);
		}

		NominaDto nominaItem = nominas.get(position);


		// Texto principal
		((TextView) convertView.findViewById(R.id.textView_mes_nomina)).setText(nominaItem.getMes());

		((TextView) convertView.findViewById(R.id.textView_archivo_nomina)).setText(nominaItem.getTitle());

		return convertView;
	}

}
