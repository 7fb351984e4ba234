/*
 * Shows the KEY_URL_IMAGE image at full size and turns each of its three buttons into a result
 * code for the caller. A failed load only shows a network toast. The buttons still work then, so
 * the caller can act on the item without the image being shown.
 */
package com.zentarex.main.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zentarex.main.BaseActivity;
import com.zentarex.main.R;
import com.zentarex.util.ImageManager3;

/**
 * A wallpaper in full (extra KEY_URL_IMAGE) with save, set-as-wallpaper and like buttons. Each
 * button closes the preview with the result code WallPaperDetailActivity acts on: SAVE, PREVIEW
 * (crop and set) or JJIM (like).
 */
public class WallPaperDetailPreViewActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpaper_preview);

		final ImageView image = (ImageView) findViewById(R.id.preview_image);
		showProgressDialog();
		ImageManager3.getInstance(this).loadFullSizeImage(getIntent().getStringExtra("KEY_URL_IMAGE"),
			new ImageManager3.OnloadImageCompleteListener() {
				@Override
				public void onLoadImageComplete(Bitmap bm) {
					hideProgressDialog();
					if (null != bm) {
						image.setImageBitmap(bm);
					} else {
						Toast.makeText(WallPaperDetailPreViewActivity.this, R.string.network_unstable,
							Toast.LENGTH_SHORT).show();
					}
				}
			});

		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_set_wallpaper).setOnClickListener(this);
		findViewById(R.id.like_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each handled button sets its code and falls through to the shared finish() below.
		switch (v.getId()) {
		case R.id.btn_save:
			setResult(WallPaperDetailActivity.SAVE);
			break;
		case R.id.btn_set_wallpaper:
			setResult(WallPaperDetailActivity.PREVIEW);
			break;
		case R.id.like_button:
			setResult(WallPaperDetailActivity.JJIM);
			break;
		// Any other view leaves the result unset and keeps the preview open.
		default:
			return;
		}
		finish();
	}
}
