package com.zentarex.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.iconnect.packet.pts.BannerItem;
import com.iconnect.packet.pts.Packet;
import com.zentarex.main.fragments.MainFragment;
import com.zentarex.util.PTSSchemeParser;
import com.zentarex.util.Pref;

/**
 * The main screen: hosts the screens' fragments, the home screen (MainFragment) first, each new
 * one over the one before. Back goes to the top fragment's handleOnBackPressed first, then
 * closes that fragment; at the home screen it asks to quit, under the stored exit banner. Pick
 * intents for an image start here (the theme lists return the tapped wallpaper), and so do the
 * app links other screens hand over (intent data).
 */
public class PhoneThemeShopMainActivity extends BaseActivity {
	private AlertDialog mExitPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_main);
		// Only on first creation: after a restore the fragments come back by themselves, and the
		// link was handled already.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new MainFragment()).commit();
			PTSSchemeParser.parseAndRunFromActivity(this, getIntent().getData());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later links reach a running activity here, not through onCreate.
		PTSSchemeParser.parseAndRunFromActivity(this, intent.getData());
	}

	/** The fragment on top. */
	public Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** Shows a new fragment of cls over the current one; back returns to it. */
	public void changedFragment(Class<?> cls, Bundle bundle) {
		addFragment(cls, bundle, 0, 0);
	}

	/** As changedFragment, sliding in with enterAnim while the current one leaves with exitAnim. */
	public void addFragment(Class<?> cls, Bundle bundle, int enterAnim, int exitAnim) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (enterAnim != 0) {
			// Pop animations are fixed: back always uses trans_right_in and trans_right_out,
			// whatever the caller passes.
			ft.setCustomAnimations(enterAnim, exitAnim, R.anim.trans_right_in, R.anim.trans_right_out);
		}
		Fragment top = getCurrentFragment();
		if (top != null) {
			// Hidden, not removed, so its views and state survive until back.
			ft.hide(top);
		}
		ft.add(R.id.fragment_container, Fragment.instantiate(this, cls.getName(), bundle));
		ft.addToBackStack(cls.getName());
		// Commits even after onSaveInstanceState, but such a change can be lost on restore.
		ft.commitAllowingStateLoss();
	}

	/** Closes the fragment on top. */
	public void removeFragment() {
		// Immediate: the fragment below is current when this returns; does nothing on an empty
		// back stack.
		getSupportFragmentManager().popBackStackImmediate();
	}

	@Override
	public void onBackPressed() {
		Fragment top = getCurrentFragment();
		// A true return consumes back, and nothing else happens.
		if (top instanceof BaseFragment && ((BaseFragment) top).handleOnBackPressed()) {
			return;
		}
		// MainFragment is added outside the back stack, so a count of 0 means the home screen.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			showExitPopup();
		}
	}

	private void showExitPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.exit_ask)
				.setNegativeButton(R.string.popup_cancel, null)
				.setPositiveButton(R.string.exit_app, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		// Null, or data of another type, gives the dialog without a banner.
		Packet<?> banner = (Packet<?>) Pref.load(this, Pref.KEY_CLASS_EXIT_BANNER);
		if (banner != null && banner.getData() instanceof BannerItem) {
			builder.setView(new ExitBanner(this, ExitBanner.IMAGE_MODE, (BannerItem) banner.getData(),
					new ExitBanner.IExitBannerClickListener() {
						@Override
						public void onExitBannerClick(String link) {
							// mExitPopup is set by show() below before any click can arrive.
							mExitPopup.dismiss();
						}
					}));
		}
		mExitPopup = builder.show();
	}
}
