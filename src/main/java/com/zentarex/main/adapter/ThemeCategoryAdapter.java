/*
 * Lists categories in a RecyclerView, optionally below a single header row that wraps the given
 * view. Positions shift by the header count: with a header and three categories there are four
 * rows, and row 2 binds mItems[1]. Each tap reads the listener at that moment, so it can be set or
 * replaced after binding.
 */
package com.zentarex.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iconnect.packet.pts.CategoryItem;
import com.zentarex.main.R;
import com.zentarex.main.interfaces.ICategoryClickListener;
import com.zentarex.util.ImageManager3;

/**
 * A theme type's categories (image and name); a tapped one goes to the listener. headerView,
 * when given, is the first row (the space under the browsing screen's header).
 */
public class ThemeCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_ITEM = 1;

	private final Context mContext;
	private final CategoryItem[] mItems;
	private final View mHeaderView;
	private ICategoryClickListener mListener;

	public ThemeCategoryAdapter(Context context, CategoryItem[] items, String serverType, View headerView) {
		mContext = context;
		mItems = items;
		mHeaderView = headerView;
	}

	public void setOnCategoryListener(ICategoryClickListener listener) {
		mListener = listener;
	}

	private int headerCount() {
		// Either 0 or 1; every position calculation subtracts this value to find the category
		// index.
		return mHeaderView == null ? 0 : 1;
	}

	@Override
	public int getItemCount() {
		return (mItems == null ? 0 : mItems.length) + headerCount();
	}

	@Override
	public int getItemViewType(int position) {
		return position < headerCount() ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The header holder wraps the caller's own view rather than an inflated copy.
		View view = viewType == VIEW_TYPE_HEADER ? mHeaderView
				: LayoutInflater.from(mContext).inflate(R.layout.item_theme_category, parent, false);
		return new RecyclerView.ViewHolder(view) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The header row has nothing to bind; its size comes from the view the caller built.
		if (position < headerCount()) {
			return;
		}
		final CategoryItem item = mItems[position - headerCount()];
		((TextView) holder.itemView.findViewById(R.id.category_name)).setText(item.name);
		ImageManager3.getInstance(mContext).displayImage(item.img_url,
				(ImageView) holder.itemView.findViewById(R.id.category_image));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while no listener is set does nothing.
				if (mListener != null) {
					mListener.onCategoryCliecked(item);
				}
			}
		});
	}
}
