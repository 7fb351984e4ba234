package com.zentarex.main.fragments;

import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.iconnect.packet.pts.Result.ThemeSimpleList;
import com.zentarex.main.R;
import com.zentarex.main.interfaces.ICategoryClickListener;

/**
 * The category tab of a theme type's browsing screen: the type's categories (loader 1103) in the
 * tab grid; a tapped one goes to the listener (the host opens CategoryDetaileFragment).
 */
public class CategoryThemeFragment extends CommonThemeFragment {
	private ICategoryClickListener mCategoryListener;
	/**
	 * This becomes true once a list arrives; from then on loadDataFromServer asks for nothing.
	 */
	private boolean mLoaded = false;
	private int mScrollY;

	public void setOnCategoryListener(ICategoryClickListener listener) {
		mCategoryListener = listener;
	}

	@Override
	public void updateFlexibleSpace(int scrollY) {
		super.updateFlexibleSpace(scrollY);
		// The scroll is kept so the list, when it arrives, starts at the same position.
		mScrollY = scrollY;
	}

	@Override
	public void loadDataFromServer() {
		// The request is made only once the fragment is added. A call before that is dropped, not
		// queued.
		if (isAdded() && !mLoaded) {
			onRequestLoader(false, 1103, getArguments().getString("SERVER_TYPE"));
		}
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		hideProgressDialog();
		// The loader is destroyed at once, so a later request builds a new one.
		getLoaderManager().destroyLoader(loader.getId());
		// A failed or late result leaves mLoaded false, so the next loadDataFromServer asks again.
		if (data == null || !isAdded() || getView() == null) {
			return;
		}
		mLoaded = true;
		String serverType = getArguments().getString("SERVER_TYPE");
		// the first row is the space under the host's header, as in the theme tabs
		View header = new View(getActivity());
		header.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				new MainFragmentManager().getHeaderViewSpaceSize(getActivity(), serverType)));
		RecyclerView grid = (RecyclerView) getView().findViewById(R.id.scroll);
		setCateogryAdatper(grid, ((ThemeSimpleList) data).categoryList, serverType, header, mCategoryListener);
		// at the scroll the other tabs carry (as far as the grid can scroll), as the theme tabs load
		((GridLayoutManager) grid.getLayoutManager()).scrollToPositionWithOffset(0, -mScrollY);
	}
}
