package com.zentarex.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The bar at the top of a screen: a left button (back by default), the title, a right button
 * (hidden until it gets an image) and a line under it. The buttons call the listener.
 */
public class TitleBar extends FrameLayout {

	public interface ITitleBarListener {
		public void onLeftAction();

		public void onRightAction();
	}

	private final ImageView mLeftBtn;
	private final ImageView mRightBtn;
	private final TextView mTitle;
	private final View mLine;
	private ITitleBarListener mListener;

	public TitleBar(Context context) {
		super(context);
		// Attached to this frame, so the findViewById calls below find the inflated children.
		LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
		mLeftBtn = (ImageView) findViewById(R.id.title_bar_left);
		mRightBtn = (ImageView) findViewById(R.id.title_bar_right);
		mTitle = (TextView) findViewById(R.id.title_bar_text);
		mLine = findViewById(R.id.title_bar_line);
		mLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps do nothing.
				if (mListener != null) {
					mListener.onLeftAction();
				}
			}
		});
		mRightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightAction();
				}
			}
		});
	}

	/**
	 * Replaces any earlier listener; null silences both buttons.
	 */
	public void setTitleBarListener(ITitleBarListener listener) {
		mListener = listener;
	}

	public void setTitleName(String title) {
		mTitle.setText(title);
	}

	/** The left button back to the back arrow. */
	public void setBaseLeftBtn() {
		setLeftBtnImage(R.drawable.img_arrow_left_b);
	}

	/**
	 * Also shows the button if the layout had it hidden.
	 */
	public void setLeftBtnImage(int resId) {
		mLeftBtn.setImageResource(resId);
		mLeftBtn.setVisibility(View.VISIBLE);
	}

	public void setRightBtnImage(int resId) {
		mRightBtn.setImageResource(resId);
		mRightBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * GONE, not INVISIBLE: the button takes no layout space.
	 */
	public void hideRightBtnImage() {
		mRightBtn.setVisibility(View.GONE);
	}

	public void showLine() {
		mLine.setVisibility(View.VISIBLE);
	}

	public void hideLIne() {
		mLine.setVisibility(View.GONE);
	}
}
