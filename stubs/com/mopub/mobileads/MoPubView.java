/*
 * Stand-in for the ad service's banner view (the ad library is not served): it serves no ad and
 * tells its listener so. See the README.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	private BannerAdListener mListener;

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setBannerAdListener(BannerAdListener listener) {
		mListener = listener;
	}

	/**
	 * Fetches nothing and reports NO_FILL at once, whereas the MoPub SDK requests an ad over the
	 * network.
	 */
	public void loadAd() {
		if (mListener != null) {
			mListener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
		}
	}
}
