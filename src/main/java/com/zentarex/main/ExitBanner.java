/*
 * Exit dialog banner that sizes a frame from the screen width, shows a spinner until an image is
 * ready, and opens the banner's link on tap. The image and link come from a cached file and a
 * saved preference when both exist, otherwise from the BannerItem, whose image is downloaded in
 * the background. A tap goes to the click listener after a scheme check, or straight to the
 * browser when there is no listener.
 */
package com.zentarex.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zentarex.util.BrowserUtil;
import com.zentarex.util.ImageManager3;
import com.zentarex.util.PTSSchemeParser;
import com.zentarex.util.Pref;
import com.zentarex.util.ResUtil;
import com.iconnect.packet.pts.BannerItem;

import java.io.File;
import java.net.URLEncoder;

import org.apache.commons.io.FilenameUtils;

public class ExitBanner extends FrameLayout {
	public static final int IMAGE_MODE = 0;
	public static final int URL_MODE = 2;
	public Context mContext;
	private ProgressBar mProg;
	private ImageView mImg;
	private BannerItem mItem;
	private IExitBannerClickListener listener;
	
	/**
	 * Converts dp to pixels by the display density; 16 dp at density 3.0 gives 48 px.
	 */
	public float PxFromDp(Context ctx, float value) {
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		return value * metrics.density;
	}
	
	public ExitBanner(Context context, int mode, BannerItem item,IExitBannerClickListener mlistener) {
		super(context);
		mContext = context;
		mItem = item;
		listener = mlistener;
		LayoutInflater.from(context).inflate(R.layout.exit_ad, this);

		mProg = (ProgressBar) findViewById(R.id.prog);
		mImg = (ImageView) findViewById(R.id.image);
		mImg.setVisibility(View.GONE);

		float gab = PxFromDp(context, 16);
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();

		// The frame is the screen width minus 16 dp on each side, with height 1.32 times the
		// width; on a 1080 px screen at density 3.0 that is 984 by 1298 px.
		float width = displayMetrics.widthPixels - gab * 2;
		float height = 1320 * width / 1000;

		LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(
				(int) width, (int) height);

		findViewById(R.id.layout_frame).setLayoutParams(lpp);

		loadBanner();
	}

	public void loadBanner() {
		String url = (String) Pref.load(mContext, "pref_exit_banner_url");
		File file = new File(mContext.getCacheDir(),"exitbanner.jpeg");
		Bitmap bm = ImageManager3.getInstance(mContext).getBitmap(file);
		
		// Cached image and saved link are used only together; if either is missing, both come from
		// the BannerItem instead.
		if(bm != null && url != null){
			mImg.setImageDrawable(ResUtil.makeClickReactionDrawable(new BitmapDrawable(getResources(), bm)));
			mProg.setVisibility(View.GONE);
			mImg.setVisibility(View.VISIBLE);
		}
		else{
			setImage(mItem.img_url);
			url = mItem.link_url;
		}

		// Copied to a final variable so the click listener can capture whichever link was chosen
		// above.
		final String fUrl = url;
		mImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					// With a listener, the link is passed on only when the scheme parser's check
					// returns true.
					if (PTSSchemeParser.parseAndRunCheck(mContext, Uri.parse(fUrl))) {
						listener.onExitBannerClick(fUrl);
					}
				} else {
					BrowserUtil.openBrowser(mContext, fUrl);
				}
			}
		});
		
	}

	public void setImage(final String imageUrl) {
		AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... arg0) {
				Bitmap bmp = null;
				String url = null;
				try {
					// Only the file name part is URL-encoded, and the '+' that URLEncoder writes
					// for spaces is replaced with %20, so ".../a b.png" becomes ".../a%20b.png";
					// the directory part is left as it is.
					url = FilenameUtils.getFullPath(imageUrl) + URLEncoder.encode(FilenameUtils.getName(imageUrl),"utf-8").replace("+", "%20");
				} catch (Exception e) {
					// If encoding fails, no download is attempted and the null bitmap goes to
					// onPostExecute.
					return bmp;
				}
				bmp = ImageManager3.getInstance(mContext).getBitmap(url);
				return bmp;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				mImg.setImageDrawable(ResUtil.makeClickReactionDrawable(new BitmapDrawable(getResources(),result)));
				mProg.setVisibility(View.GONE);
				mImg.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The spinner shows and the image hides while the download runs.
				mImg.setVisibility(View.GONE);
				mProg.setVisibility(View.VISIBLE);
			}
			
		};
		task.execute((Void)null);
	}
	
	
    public interface IExitBannerClickListener {
        void onExitBannerClick(String link);
    }	
	
    
}
