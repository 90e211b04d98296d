/*
 * Appendable RecyclerView list of news items. addItems grows the backing list and signals the
 * inserted range, and onBindViewHolder fills each row from a NewDto. Clicks go to the owning
 * HomeActivity, and each bound NewDto is stored as the row's tag so the activity can recover it
 * from the clicked view.
 */
package com.dravenix.onecorporative.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravenix.onecorporative.HomeActivity;
import com.dravenix.onecorporative.R;
import com.dravenix.onecorporative.dto.NewDto;
import com.dravenix.onecorporative.integration.SharepointServiceI;
import com.dravenix.onecorporative.integration.impl.SharepointService;
import com.dravenix.onecorporative.utils.IntegrationUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsRecyclerViewAdapter extends RecyclerView.Adapter<NewsRecyclerViewAdapter.ViewHolder> {

	/**
	 * Shared service instance that loads each news item's picture into the row's ImageView.
	 */
	private SharepointServiceI spService = SharepointService.getInstance();

	private final List<NewDto> items = new ArrayList<>();

	private HomeActivity activity;

	public NewsRecyclerViewAdapter(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_item, parent, false);
		// The listener is attached once per created row, not on every bind. It passes the view
		// itself, whose tag holds whichever item was bound to it last.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onClickItem(v);
			}
		});
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		NewDto item = items.get(position);

		spService.bindImageIntoNews(item, holder.image);
		holder.header.setText(item.getTitle());
		holder.date.setText(IntegrationUtils.formatDate(item.getFechaPublicacion()));
		// The lead text is converted from HTML to styled text, then cut to 140 characters by
		// cutString before it is displayed.
		String strEntradilla = IntegrationUtils.cutString(Html.fromHtml(item.getEntradilla()), 140);
		holder.cuerpo.setText(strEntradilla);
		IntegrationUtils.justify(holder.cuerpo);
		holder.category.setText(item.getCategoryLabel());
		// The tag is keyed by the R.string.newDto resource id, and the click handler reads the
		// item back from it.
		holder.itemView.setTag(R.string.newDto, item);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public void addItems(List<NewDto> dtos) {
		if (dtos != null) {
			// The old size is the first new position. With 10 items, adding 5 notifies positions
			// 10 to 14. A null list is ignored and no change is signalled.
			int firstPositionInserted = getItemCount();
			items.addAll(dtos);
			notifyItemRangeInserted(firstPositionInserted, dtos.size());
		}
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		View itemView;
		ImageView image;
		TextView header;
		TextView date;
		TextView cuerpo;
		TextView category;

		ViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			this.image = itemView.findViewById(R.id.image_item);
			this.header = itemView.findViewById(R.id.header_item);
			this.category = itemView.findViewById(R.id.categoria_item);
			this.date = itemView.findViewById(R.id.date_item);
			this.cuerpo = itemView.findViewById(R.id.text_entradilla_item);
		}
	}
}
