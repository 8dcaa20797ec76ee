/*
 * Builds, in code, a rounded banner card for an app ad: a 56dp icon on the left, a progress button
 * on the right with a text label laid over it, a bold title and a description line squeezed
 * between them, and a small tag image in the bottom-right corner. It only lays views out; callers
 * fill them with content through the getters and place the card with attachTo. When given a
 * ClickTracker, it records where and when each touch went down and up, so a later click report can
 * carry those values.
 */
package com.qq.e.comm.plugin.rewardvideo;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qb.ad.sdk.R;
import com.qq.e.comm.plugin.click.ClickTracker;
import com.qq.e.comm.plugin.widget.ProgressButton;
import com.qq.e.comm.plugin.widget.RoundedImageView;
import com.qq.e.comm.plugin.util.DisplayUtil;
import com.qq.e.comm.plugin.util.DrawableUtil;

public class AppBannerView extends RelativeLayout {

	private final RoundedImageView iconView;
	private ProgressButton progressButton;
	private TextView actionText;
	private final TextView titleText;
	private final TextView descText;
	private final RoundedImageView tagView;
    private ClickTracker tracker;
    private final Context context;
	public AppBannerView(Context context) {
		super(context);
		this.context = context;
		setBackgroundDrawable(DrawableUtil.createRoundRect(DisplayUtil.dp2px(context, 15),
				0xffffffff, 204));
		
		iconView = new RoundedImageView(context);
		iconView.setRadius(DisplayUtil.dp2px(context, 15));
		// R.style values serve only as view IDs here; the title and description rules below refer
		// to this ID for RIGHT_OF and ALIGN_TOP, so changing it means changing them too.
		iconView.setId(R.style.AVLoadingIndicatorView_Small);
		RelativeLayout.LayoutParams rairp = new RelativeLayout.LayoutParams(
				DisplayUtil.dp2px(context, 56), DisplayUtil.dp2px(context, 56));
		// -1 equals RelativeLayout.TRUE, which switches these verb rules on.
		rairp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		rairp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		rairp.leftMargin = DisplayUtil.dp2px(context, 11);
		rairp.rightMargin = DisplayUtil.dp2px(context, 7);
		addView(iconView, rairp);

		progressButton = new ProgressButton(context);
		// The title and description use this ID in LEFT_OF, which is what bounds their width on
		// the right.
		progressButton.setId(R.style.AlertDialog_AppCompat_Light);
		progressButton.setCornerRadius(DisplayUtil.dp2px(context, 30));
        progressButton.setShowProgress(true);
        progressButton.setMaxProgress(100);

		// 布局参数由progressButton和actionText共享，使两者位置保持一致
		LayoutParams rralp = new LayoutParams(DisplayUtil.dp2px(context, 82), DisplayUtil.dp2px(
				context, 32));
		rralp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		rralp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		rralp.rightMargin = DisplayUtil.dp2px(context, 10);
		rralp.leftMargin = DisplayUtil.dp2px(context, 7);
		addView(progressButton, rralp);

		actionText = new TextView(context);
		actionText.setBackgroundDrawable(null);
		actionText.setGravity(Gravity.CENTER);
		actionText.setTextSize(
				TypedValue.COMPLEX_UNIT_SP, 16);
		actionText.setTextColor(-1);
		// Because it is added after the button, the label is drawn on top of it, so the button's
		// progress fill shows behind the text.
		addView(actionText, rralp);

		titleText = new TextView(context);
		titleText.setTextColor(0xff000000);
		titleText.setTextSize(
				TypedValue.COMPLEX_UNIT_SP, 16);
		titleText.setTypeface(Typeface.defaultFromStyle(1));
		// Referenced by the description's BELOW rule, which stacks the description under the
		// title.
		titleText.setId(R.style.AlertDialog_AppCompat);
		titleText.setSingleLine(true);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		// 宽度由左右两侧的约束决定，过长时截断
		LayoutParams titleLeftParam = new LayoutParams(
		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		titleLeftParam.addRule(RelativeLayout.RIGHT_OF,
				R.style.AVLoadingIndicatorView_Small);
		titleLeftParam.addRule(RelativeLayout.LEFT_OF,
				R.style.AlertDialog_AppCompat_Light);
		titleLeftParam.addRule(RelativeLayout.ALIGN_TOP,
				R.style.AVLoadingIndicatorView_Small);
		titleLeftParam.topMargin = DisplayUtil.dp2px(context, 5);
		addView(titleText, titleLeftParam);

		descText = new TextView(context);
		descText.setTextColor(0xff000000);
		descText.setTextSize(
				TypedValue.COMPLEX_UNIT_SP, 14);
		descText.setSingleLine(true);
		descText.setEllipsize(TextUtils.TruncateAt.END);
		// 宽度由左右两侧的约束决定，过长时截断
		LayoutParams descLeftParam = new LayoutParams(
		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		descLeftParam.addRule(RelativeLayout.RIGHT_OF,
				R.style.AVLoadingIndicatorView_Small);
		descLeftParam.addRule(RelativeLayout.LEFT_OF,
				R.style.AlertDialog_AppCompat_Light);
		descLeftParam.addRule(RelativeLayout.BELOW,
				R.style.AlertDialog_AppCompat);
		descLeftParam.topMargin = DisplayUtil.dp2px(context, 5);
		addView(descText, descLeftParam);

		tagView = new RoundedImageView(context);
		// Only the fifth and sixth entries are non-zero, so a single corner is rounded with the
		// card's 15dp radius while the others stay square.
		tagView.setRadii(new float[] { 0, 0, 0, 0, DisplayUtil.dp2px(context, 15),
				DisplayUtil.dp2px(context, 15), 0, 0 });
		LayoutParams tvlp = new LayoutParams(
				DisplayUtil.dp2px(context, 32), DisplayUtil.dp2px(context, 14));
		tvlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		tvlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		addView(tagView, tvlp);

	}

	public void attachTo(RelativeLayout parent, boolean isLandscape) {
		// Does nothing if the card already has a parent, so repeated calls can't add it twice or
		// hit addView's error for a view that is already attached.
		if (getParent() == null) {

			LayoutParams lp;
			// Landscape uses a fixed 358x80dp card in the bottom-right corner; portrait stretches
			// across the parent's width with 8dp margins at the left, right and bottom.
			if (isLandscape) {
				lp = new LayoutParams(
						DisplayUtil.dp2px(context, 358),
						DisplayUtil.dp2px(context, 80));
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
				lp.bottomMargin = DisplayUtil.dp2px(context, 8);
				lp.rightMargin = DisplayUtil.dp2px(context, 8);
			} else {
				lp = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						DisplayUtil.dp2px(context, 80));
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
				lp.leftMargin = DisplayUtil.dp2px(context, 8);
				lp.bottomMargin = DisplayUtil.dp2px(context, 8);
				lp.rightMargin = DisplayUtil.dp2px(context, 8);
			}

			parent.addView(this, lp);
		}
	}

	/**
	 * These getters are the only way content reaches the card; the constructor sets no text, image
	 * or progress.
	 */
	public ProgressButton getProgressButton() {
		return progressButton;
	}

	public TextView getActionText() {
		return actionText;
	}

	public RoundedImageView getIconView() {
		return iconView;
	}

	public RoundedImageView getTagView() {
		return tagView;
	}

	public TextView getTitleText() {
		return titleText;
	}

	public TextView getDescText() {
		return descText;
	}

    public void setTracker(ClickTracker tracker) {
        this.tracker = tracker;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Coordinates are raw screen positions, not view-relative; with no tracker set, touches
        // pass through unrecorded.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (tracker != null) {
                    // Reset on each down so values from an earlier gesture never mix with the new
                    // one.
                    tracker.getClickInfo().reset();
                    tracker.getClickInfo().setDownX(ev.getRawX());
                    tracker.getClickInfo().setDownY(ev.getRawY());
                    tracker.getClickInfo().setDownTime(System.currentTimeMillis());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tracker != null) {
                    tracker.getClickInfo().setUpX(ev.getRawX());
                    tracker.getClickInfo().setUpY(ev.getRawY());
                    tracker.getClickInfo().setUpTime(System.currentTimeMillis());
                }
                break;
            default:
                break;
        }

        // The event still goes to RelativeLayout; if that does not consume ACTION_DOWN, as with a
        // non-clickable view, the matching ACTION_UP never arrives here and the up fields stay
        // unset.
        return super.onTouchEvent(ev);
    }
}
