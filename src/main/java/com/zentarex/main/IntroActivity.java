/*
 * Runs one loader, id 1000, built as a CommonLoader with no arguments. When it delivers, a
 * StartInfo result is split into Pref entries, with arrays and objects wrapped in a Packet and
 * plain values saved as they are; any other result only shows a network toast. Both branches then
 * open PhoneThemeShopMainActivity and finish this screen.
 */
package com.zentarex.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.iconnect.packet.pts.Packet;
import com.iconnect.packet.pts.Result;
import com.zentarex.main.loader.CommonLoader;
import com.zentarex.util.Pref;

/**
 * The launcher screen: asks the server for the start-up data (loader 1000), keeps it in Pref under
 * the keys the screens read, then opens the main screen (with what was kept before when the
 * server can't be reached).
 */
public class IntroActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Object> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		getSupportLoaderManager().initLoader(1000, null, this);
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		return new CommonLoader(this, id, null);
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		// The loader can deliver after the activity began finishing; returning then keeps a
		// finishing intro from opening the main screen.
		if (isFinishing()) {
			return;
		}
		if (data instanceof Result.StartInfo) {
			Result.StartInfo s = (Result.StartInfo) data;
			// The Packet records the array's class name (BannerItem[]), so Packet.toPacket can
			// rebuild the typed array when a screen loads it; a null field gives a Packet with
			// null data.
			Pref.save(this, Pref.KEY_CLASS_MAIN_BANNER, new Packet<Object>(s.mainBanner));
			Pref.save(this, Pref.KEY_CLS_MAGAZNE_ITEM, new Packet<Object>(s.magazineItem));
			Pref.save(this, Pref.KEY_CLS_THEME_BANNER, new Packet<Object>(s.themeBanner));
			Pref.save(this, Pref.KEY_CLASS_CATEGORY_AD, new Packet<Object>(s.categoryAd));
			Pref.save(this, Pref.KEY_CLASS_EXIT_BANNER, new Packet<Object>(s.exitBanner));
			Pref.save(this, Pref.KEY_INT_CATEGORY_AD_COUNT, s.categoryAdCount);
			Pref.save(this, Pref.KEY_INT_CATEGORY_AD_START_POS, s.categoryAdStartPos);
			Pref.save(this, Pref.KEY_STR_NOTICE, s.noticeDate);
			Pref.save(this, Pref.KEY_STR_SINGLE_NOTICE_TEXT, s.noticeText);
			Pref.save(this, Pref.KEY_STR_SINGLE_NOTICE_URL, s.noticeUrl);
			Pref.save(this, Pref.KEY_STR_SINGLE_NOTICE_VISIBLE, s.noticeVisible);
			Pref.save(this, Pref.KEY_STR_APP_VERSION, s.appVersion);
		} else {
			Toast.makeText(this, R.string.network_unstable, Toast.LENGTH_SHORT).show();
		}
		startActivity(new Intent(this, PhoneThemeShopMainActivity.class));
		finish();
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}
}
