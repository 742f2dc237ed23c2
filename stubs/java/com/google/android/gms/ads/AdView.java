/*
 * Stand-in for Play services ads (com.google.android.gms.ads): AdView is an empty view that can sit
 * in a layout (its ads:adSize and ads:adUnitId attributes are ignored). No ad is ever served:
 * loadAd tells the listener onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL), posted on the main
 * thread, unless the view is destroyed first.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;

	private final Runnable noFill = new Runnable() {
		@Override
		public void run() {
			if (adListener != null) {
				adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		}
	};

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		handler.post(noFill);
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		handler.removeCallbacks(noFill);
	}
}
