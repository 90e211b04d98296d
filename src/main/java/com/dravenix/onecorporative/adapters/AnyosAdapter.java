/*
 * Spinner adapter that shows each CodeValueDto by its value text. getView and getDropDownView both
 * delegate to initView, so the selected item and the dropdown rows share one layout and one
 * binding.
 */
package com.dravenix.onecorporative.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravenix.onecorporative.R;
import com.dravenix.onecorporative.dto.CodeValueDto;

import java.util.List;

public class AnyosAdapter extends ArrayAdapter<CodeValueDto> {

	public AnyosAdapter(Context context, List<CodeValueDto> objects) {
		super(context, R.layout.spinner_item, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return initView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return initView(position, convertView, parent);
	}

	/**
	 * Reuses convertView when one is given and inflates spinner_item otherwise. The layout must
	 * contain a TextView with id android.R.id.text1, which receives the item's value.
	 */
	private View initView(int position, View convertView, ViewGroup parent) {
		CodeValueDto dto = getItem(position);

		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_item, parent, false);

		((TextView) convertView.findViewById(android.R.id.text1)).setText(dto.getValue());

		return convertView;
	}
}
