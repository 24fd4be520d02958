/*
 * Small working replacement for the showcase (help overlay) library, which is not served in this
 * form: see the README. It lays a view over the activity that rings a point and shows a title and
 * a text, with an OK button that hides it.
 */
package com.github.espiandev.showcaseview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ShowcaseView extends RelativeLayout {

	public interface OnShowcaseEventListener {
		void onShowcaseViewHide(ShowcaseView showcaseView);

		void onShowcaseViewShow(ShowcaseView showcaseView);
	}

	public static class ConfigOptions {
		public boolean hideOnClickOutside = false;
	}

	private static final float RADIUS = 60f;
	private final float mX, mY;
	private final ConfigOptions mOptions;
	private final TextView mTitle, mText;
	private final Paint mRing = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ShowcaseView(Context context, float x, float y, String title, String text, ConfigOptions options) {
		super(context);
		mX = x;
		mY = y;
		mOptions = options;
		setWillNotDraw(false);
		setBackgroundColor(0xB0000000);
		mRing.setStyle(Paint.Style.STROKE);
		mRing.setStrokeWidth(6f);
		mRing.setColor(Color.WHITE);

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setPadding(24, 24, 24, 24);
		mTitle = new TextView(context);
		mTitle.setText(title);
		mTitle.setTextSize(22);
		mText = new TextView(context);
		mText.setText(text);
		Button ok = new Button(context);
		ok.setText("OK");
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
			}
		});
		box.addView(mTitle);
		box.addView(mText);
		box.addView(ok);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(y > 400 ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
		addView(box, lp);
	}

	public static ShowcaseView insertShowcaseView(float x, float y, Activity activity, String title, String text,
			ConfigOptions options) {
		ShowcaseView sv = new ShowcaseView(activity, x, y, title, text, options);
		((ViewGroup) activity.getWindow().getDecorView()).addView(sv,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return sv;
	}

	public void setTextColors(int titleColor, int textColor) {
		mTitle.setTextColor(titleColor);
		mText.setTextColor(textColor);
	}

	/** A hand (a solid dot) that moves from one offset of the ringed point to another. */
	public AnimatorSet animateGesture(float offsetStartX, float offsetStartY, float offsetEndX, float offsetEndY) {
		View hand = new View(getContext());
		ShapeDrawable dot = new ShapeDrawable(new OvalShape());
		dot.getPaint().setColor(Color.YELLOW);
		hand.setBackground(dot);
		addView(hand, new LayoutParams(40, 40));
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(hand, "x", mX + offsetStartX, mX + offsetEndX),
				ObjectAnimator.ofFloat(hand, "y", mY + offsetStartY, mY + offsetEndY));
		set.setDuration(1000);
		return set;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(mX, mY, RADIUS, mRing);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches outside the box hide the overlay only when the options say so; either way they
		// do not reach the screen below.
		if (mOptions.hideOnClickOutside && event.getAction() == MotionEvent.ACTION_UP) {
			setVisibility(View.GONE);
		}
		return true;
	}
}
