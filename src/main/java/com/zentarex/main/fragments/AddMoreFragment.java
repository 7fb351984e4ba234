/*
 * Builds a title bar and a grid from the arguments; the grid's columns follow SERVER_TYPE. For
 * TYPE 0, the recommend row's own items fill the list at once, with no request. Any other TYPE, or
 * none, starts loader 1101 with the whole argument bundle. Both paths end in setList, which sends
 * each tap through the shared detail-intent choice, so a package item opens nothing.
 */
package com.zentarex.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.iconnect.packet.pts.CategoryItem;
import com.iconnect.packet.pts.RecommendItem;
import com.iconnect.packet.pts.ThemeItem;
import com.zentarex.main.BaseFragment;
import com.zentarex.main.R;
import com.zentarex.main.TitleBar;
import com.zentarex.main.activity.TAGActivity;
import com.zentarex.main.interfaces.ISendThemeListener;
import com.zentarex.main.loader.CommonLoader;

/**
 * A list of themes under a title bar. TYPE 0: the themes of RECOMMEND_ITEM (a recommend row's
 * "more", titled TITLE); otherwise the server's list (1101) for the arguments: TYPE 1 the search
 * for KEYWORD, or the themes of CATEGORY_ITEM. A tap opens the detail screen of the theme's type.
 */
public class AddMoreFragment extends BaseFragment {
	private RecyclerView mRecyclerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_tag, container, false);
		final Bundle args = getArguments();
		TitleBar titleBar = new TitleBar(getActivity());
		titleBar.setTitleBarListener(new TitleBar.ITitleBarListener() {
			@Override
			public void onLeftAction() {
				getActivity().onBackPressed();
			}

			@Override
			public void onRightAction() {
			}
		});
		CategoryItem category = (CategoryItem) args.getSerializable("CATEGORY_ITEM");
		// KEYWORD comes first, then the category's name, then TITLE; containsKey means a KEYWORD
		// key with a null value still wins over a category.
		titleBar.setTitleName(args.containsKey("KEYWORD") ? args.getString("KEYWORD")
				: category != null ? category.name : args.getString("TITLE"));
		((FrameLayout) view.findViewById(R.id.title_layout)).addView(titleBar);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.theme_list);
		mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
				new MainFragmentManager().getNumberColumns(args.getString("SERVER_TYPE"))));
		// A missing TYPE reads as -1, so the default path is the server request, not the recommend
		// list.
		if (args.getInt("TYPE", -1) == 0) {
			setList(((RecommendItem) args.getSerializable("RECOMMEND_ITEM")).item, 0);
		} else {
			getLoaderManager().initLoader(1101, args, this);
		}
		return view;
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// The dialog opens only when a new loader is created; a loader kept across a configuration
		// change delivers its result without this call.
		showProgressDialog();
		return new CommonLoader(getActivity(), id, args.getString("SERVER_TYPE"), args);
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		hideProgressDialog();
		if (data == null) {
			Toast.makeText(getActivity(), R.string.network_unstable, Toast.LENGTH_SHORT).show();
			return;
		}
		// The loader id (1101) is passed on as the list's load type, while the recommend path
		// passes 0.
		setList((ThemeItem[]) data, loader.getId());
	}

	private void setList(ThemeItem[] items, int loadType) {
		setCommonAdapter(mRecyclerView, items, null, loadType, true, new ISendThemeListener() {
			@Override
			public void onSendTheme(ThemeItem[] all, ThemeItem item, int position) {
				Intent intent = TAGActivity.getDetailIntent(getActivity(), item);
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
	}
}
