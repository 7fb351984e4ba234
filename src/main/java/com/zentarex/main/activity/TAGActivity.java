package com.zentarex.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zentarex.main.BaseActivity;
import com.zentarex.main.R;
import com.zentarex.main.TitleBar;
import com.zentarex.main.adapter.ThemeRecyclerAdapter;
import com.zentarex.main.fragments.MainFragmentManager;
import com.zentarex.main.interfaces.ISendThemeListener;
import com.zentarex.main.loader.CommonLoader;
import com.iconnect.packet.pts.ThemeItem;
import com.iconnect.packet.pts.ThemeTag;

import java.util.Arrays;
import java.util.List;

/**
 * The themes of SERVER_TYPE the server lists for a tag (TYPE 0: THEME_TAG) or a maker (TYPE 1:
 * MAKER_ID and/or PTS_USER_IDX, titled MAKER_NAME), in a grid under a title bar. A tap opens the
 * detail screen the theme's type calls for. The extras go to the loader as they are, so
 * PackageDetailActivity lists a package (themeId) the same way.
 */
public class TAGActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Object> {

	/**
	 * These types open WallPaperDetailActivity. gif_wallpaper is left out because it has its own
	 * detail screen.
	 */
	private static final List<String> WALLPAPER_TYPES = Arrays.asList("bg", "ktp", "fb_cover", "bg_maker",
		"weibo_cover", "weibo_profile", "pts_sticker");

	private RecyclerView mRecyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag);

		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitleName(getTitleName());
		titleBar.setTitleBarListener(new TitleBar.ITitleBarListener() {
			@Override
			public void onLeftAction() {
				onBackPressed();
			}

			@Override
			public void onRightAction() {
			}
		});
		((FrameLayout) findViewById(R.id.title_layout)).addView(titleBar);
		mRecyclerView = (RecyclerView) findViewById(R.id.theme_list);

		showProgressDialog();
		// The activity needs extras, because the whole bundle becomes the loader's args and
		// onCreateLoader reads SERVER_TYPE from it.
		getSupportLoaderManager().initLoader(1101, getIntent().getExtras(), this);
	}

	/** "#tag" for a tag, the maker's name for a maker. */
	protected String getTitleName() {
		// TYPE defaults to 0, so an intent without it is titled as a tag list.
		if (getIntent().getIntExtra("TYPE", 0) == 1) {
			return getIntent().getStringExtra("MAKER_NAME");
		}
		ThemeTag tag = (ThemeTag) getIntent().getSerializableExtra("THEME_TAG");
		// Without a THEME_TAG the title is empty.
		return tag == null ? "" : getString(R.string.tag_list_title, tag.tag_name);
	}

	/** The detail screen for item, as the theme lists choose it; null for a package ("pack"), which opens nothing. */
	public static Intent getDetailIntent(Context context, ThemeItem item) {
		Class<?> detail;
		// The checks run in this order: wallpaper types, then gif_wallpaper, then pack. Any other
		// type, null included, opens CommonDetailActivity.
		if (WALLPAPER_TYPES.contains(item.serverType)) {
			detail = WallPaperDetailActivity.class;
		} else if ("gif_wallpaper".equals(item.serverType)) {
			detail = GIFDetailActivity.class;
		} else if ("pack".equals(item.serverType)) {
			return null;
		} else {
			detail = CommonDetailActivity.class;
		}
		Intent intent = new Intent(context, detail);
		intent.putExtra("THEME_ITEM", item);
		// SERVER_TYPE is always put, so GIFDetailActivity keeps the item's type instead of setting
		// its own.
		intent.putExtra("SERVER_TYPE", item.serverType);
		return intent;
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		return new CommonLoader(this, id, args.getString("SERVER_TYPE"), args);
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		hideProgressDialog();
		// A null result means the request failed, and the grid is left without an adapter.
		if (data == null) {
			Toast.makeText(this, R.string.network_unstable, Toast.LENGTH_SHORT).show();
			return;
		}
		ThemeItem[] items = (ThemeItem[]) data;
		// The column count follows the first item's type. An empty list gets 2 columns.
		int columns = items.length == 0 ? 2 : new MainFragmentManager().getNumberColumns(items[0].serverType);
		mRecyclerView.setLayoutManager(new GridLayoutManager(this, columns));
		// The loader id (1101) goes to the adapter as its load type.
		ThemeRecyclerAdapter adapter = new ThemeRecyclerAdapter(this, items, null, true, loader.getId());
		adapter.setISendThemeListener(new ISendThemeListener() {
			@Override
			public void onSendTheme(ThemeItem[] all, ThemeItem item, int position) {
				Intent intent = getDetailIntent(TAGActivity.this, item);
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
		mRecyclerView.setAdapter(adapter);
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}
}
