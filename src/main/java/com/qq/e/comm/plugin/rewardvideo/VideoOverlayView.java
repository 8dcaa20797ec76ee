/*
 * Builds the full-size overlay shown over a reward video: a loading spinner filling the view, and
 * a top bar with an icon at the left, a single-line title, a second icon and a circular progress
 * ring at the top right. The two icons get their bitmaps from inline encoded strings; the title
 * text, ring progress and any click handling are left to callers through the getters. Placement
 * depends on shared view IDs: the ring's ID anchors the right icon, and both icons' IDs bound the
 * title.
 */
package com.qq.e.comm.plugin.rewardvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qb.ad.sdk.R;
import com.qq.e.comm.plugin.media.view.LoadingView;
import com.qq.e.comm.plugin.widget.CircleProgressView;
import com.qq.e.comm.plugin.util.DisplayUtil;
import com.qq.e.comm.plugin.util.BitmapUtil;

public class VideoOverlayView extends RelativeLayout {
  private final ImageView leftIcon;
  private final LoadingView loadingView;
  private final TextView titleText;
  private final ImageView rightIcon;
  private final CircleProgressView progressRing;
  
  public VideoOverlayView(Context context, boolean isLandscape) {
    super(context);

    loadingView = new LoadingView(context);
    // Loading starts as soon as the overlay is built, so the spinner shows from the moment the
    // overlay exists.
    loadingView.startLoading();
    LayoutParams rlp = new LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
      );
    rlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
    // Added first, so every later child is drawn above the spinner.
    addView(loadingView, rlp);
    
    progressRing = new CircleProgressView(context);
    // The right icon's LEFT_OF rule names this ID, which places that icon just left of the ring.
    progressRing.setId(R.style.AVLoadingIndicatorView_Large);
    progressRing.setStrokeWidth(DisplayUtil.dp2px(context, 2));
    // Track is white at alpha 77 and fill is black at alpha 128, so the ring reads as a
    // translucent dark disc with a solid white progress color.
    progressRing.setTrackColor(Color.argb(77, 255, 255, 255));
    progressRing.setProgressColor(0xFFFFFFFF);
    progressRing.setFillColor(Color.argb(128, 0, 0, 0));
    progressRing.setTextSize(DisplayUtil.dp2px(context, 14));

    rightIcon = new ImageView(context);
    // The title's LEFT_OF rule refers to this ID; RelativeLayout resolves rules by ID, not by add
    // order, so the title can be added before this icon.
    rightIcon.setId(R.style.AlertDialog_AppCompat);
    rightIcon.setScaleType(ScaleType.FIT_CENTER);
    
    Bitmap rightBmp = BitmapUtil.decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAMAAACdt4HsAAAAw1BMVEUAAAAAAAD///8nJyfp6en+\n/v7///9UVFTj4+MMDAz19fX///8eHh49PT11dXX///////////////////8FBQUTExP///8bGxsW\nFhYsLCxQUFBkZGSLi4uioqKnp6e/v7/Z2dn////////////////////////////////5+fns7OxB\nQUETExPe3t78/Pz29vbm5ubw8PDV1dWwsLCHh4dbW1va2trExMSTk5NxcXFjY2Py8vLt7e3IyMi6\nurqbm5v///8IvZbOAAAAQHRSTlOAAE2K6k1HmeZ6Tj9yaFsrJx4EAX93M4Z1bWNeWFVUUVBEPCMa\nEhAKB/nskoTh/Pbn8drCrpvez7Okn/Lt0ci3+fRniwAAArFJREFUWMOll+l2qkAMgHNrQdGibFq1\nLrWubXHvete8/1NdMmgjCMGeyQ8PByaf2WcGfuTIYuK0aiPTMMxRreVMFnnrsgGzRu0qJbXG7FKA\nN2btJGPsXQDwHPMqV0zHKwD47lHdGNa7nbYVBFa7060PjSPC9SXA/CFeVu3bFiTEsvvV+NvDPB8w\nNWP1OmufMuoxwpzmAVxD2d5rQo40e/EKNxPgNxR/cAOC3AzUooZ/DvBb6tMdFMidWtbyzwAN5b0N\nhWJXlQ1pgEtv79l8yY17WusmAVOD9JtwkTSJYExPAXOT7Of/L7KBvDDnDPBV/dhwsdiqovwvgCvE\nX8iFewR4JuUfviUDcsI7AByKSWYAfla2LzlhoKg7BDgY0IMM+VghrsJsQk+ZoABjykBGBoO/iPsN\nlnNySZkYKwDNnzqcSekNVy9QyQNAnWYUAWZkgHXu/hZ/vYIAsMiEWQSgJujz+9tnJXvEZQkkAPRV\nS4DygGvoHx5lH4AMsJUPsKAcsgdrfFLyFplfALAokwuYRL9DfovIzwzYRe5wdJc7UDKMVCfgUA6K\nAEu8/iKUrnHJeXCABlFXBpBSTEg+dmk0AcWwIwJYLakPHYoijKLftgxgxYQ+tCPVEVAjWDKACQl9\nsKgdgHIRyAAmJPQhoAq4BMAE1meA4IIAYBeEIEoucBCFNEpB5DQKhSSlkQtJKGWpkLiUhWaSSpmb\nKd3OiLexJACbZDNtTto5PVC2eJBKmQHhenPazpt1yAMlPdI+fz8qWUUTlS1IjfaQR1ruUA3fEfdQ\nPFSFsf6B+B4UjXVxY/l8xF1YkTcWeWt7XePyiQDC1iZvrs9bxHUgb67y9l76sytL27vuAUP7iKN7\nyNI95ukeNHWPutqHbf3jvv6FQ//Ko3/p0r/26V889a+++pdv7ev/f9d/WD42EM2oAAAAAElFTkSu\nQmCC\n");
    rightIcon.setImageBitmap(rightBmp);
    
    leftIcon = new ImageView(context);
    // Used by the title for both RIGHT_OF and ALIGN_TOP.
    leftIcon.setId(R.style.AVLoadingIndicatorView_Small);
    leftIcon.setScaleType(ScaleType.FIT_CENTER);
    Bitmap leftBmp = BitmapUtil.decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAMAAACdt4HsAAAAbFBMVEUAAAAAAAD////p6eknJyf/\n//8MDAz///////8REREbGxs9PT11dXWlpaX39/f///////////////9qamoZGRksLCxQUFBkZGSL\ni4u/v7/Z2dny8vL///////////////////////////////8d9apUAAAAI3RSTlOAAE3qikd6JQV3\nc2hbVE5AKx4RoYZtY15YUVBORD48MhoKNpZmpn4AAAHhSURBVFjDpZfbloIwDEXPVFsoFwW830H/\n/x+HRMYRIQIr54EHl2eTNiVN8CMoLIPb5WyNsefLLShD6X/9gCJbmg8ts2IsIAwad4cRhIMAslsj\nyhLiOyB/2Q/JduMd4PxmmxxeiPwroLoa1iKNHVpycbowrGslAwr7tCcOPXLJE2ELCZAb1t5DkN8b\nVt4PyAwpjfBFUWpIWR/gbkg7DGhnSPcugN9/ijGo+NSKAe/rP0YYoejI+9AGFOz3GCXPhOIdUFmK\nP8JIRbQKW70B+PzEGK2YT9Q/IBf2fyAX+R8gtJR/TFJKiwgbQEC4CJMUkScgQBPAHhO1b0LAM4CF\nx0T5BYXAAKo/CVpardHReoWWEqpRBCgoANf2P2ZzfGg+e7QJjkIoakDWTcF6RoRP/2zdTURWA5Y9\nZ2hOBPGHRjGvASHlw0EiyH44coYoqX4CEkH2A1RpSwScA5kg+zkPAW71cwuZIPuxra03XOrnBjJB\n9mNTWy84108PmSD74WvrGZaTIBNkP6fBgnIByATZD/aqAeolqDdRnUb1QVIfZfXHpP6ctQVFXdLU\nRVVb1tUXi/pq016u6utd22BoWxx1k6Vt87SNprbVVTfb+nZfP3DoRx790KUf+/SDp3701Q/f6vH/\nFzOPJ4ULw0zxAAAAAElFTkSuQmCC\n");
    leftIcon.setImageBitmap(leftBmp);

    LayoutParams rllp = new LayoutParams(
      DisplayUtil.dp2px(context, 30),
      DisplayUtil.dp2px(context, 30)
    );
    rllp.addRule(ALIGN_PARENT_TOP, -1);
    rllp.addRule(ALIGN_PARENT_LEFT, -1);
    rllp.topMargin = DisplayUtil.dp2px(context, 15);
    rllp.leftMargin = DisplayUtil.dp2px(context, 20);
    addView(leftIcon, rllp);

    titleText = new TextView(context);
    titleText.setTextColor(0xffffffff);
    titleText.setTextSize(
        TypedValue.COMPLEX_UNIT_SP, 13
      );
    titleText.setSingleLine(true);
    titleText.setEllipsize(TruncateAt.END);

    LayoutParams titleLeftParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT);
    titleLeftParam.leftMargin = DisplayUtil.dp2px(context, 5);
    // With ALIGN_TOP on the left icon, this 5dp margin sets the title slightly below the icon's
    // top edge.
    titleLeftParam.topMargin = DisplayUtil.dp2px(context, 5);
    titleLeftParam.addRule(RelativeLayout.RIGHT_OF,
        R.style.AVLoadingIndicatorView_Small);
    titleLeftParam.addRule(RelativeLayout.LEFT_OF,
        R.style.AlertDialog_AppCompat);
    titleLeftParam.addRule(RelativeLayout.ALIGN_TOP,
        R.style.AVLoadingIndicatorView_Small);

    addView(titleText, titleLeftParam);
    
    
    // A new params object is needed: the previous one now belongs to the left icon, and editing it
    // would move that icon as well.
    rllp = new LayoutParams(
      DisplayUtil.dp2px(context, 30),
      DisplayUtil.dp2px(context, 30)
    );
    rllp.addRule(ALIGN_PARENT_TOP, -1);
    rllp.addRule(ALIGN_PARENT_RIGHT, -1);
    rllp.topMargin = DisplayUtil.dp2px(context, 15);
    // Ring and right icon share the 30dp size and 15dp top margin, so their tops line up; each
    // keeps a 20dp gap on its right.
    rllp.rightMargin = DisplayUtil.dp2px(context, 20);
    addView(progressRing, rllp);
    
    
    rllp = new LayoutParams(
      DisplayUtil.dp2px(context, 30),
      DisplayUtil.dp2px(context, 30)
    );
    rllp.addRule(ALIGN_PARENT_TOP, -1);
    rllp.addRule(LEFT_OF, R.style.AVLoadingIndicatorView_Large);
    rllp.topMargin = DisplayUtil.dp2px(context, 15);
    rllp.rightMargin = DisplayUtil.dp2px(context, 20);
    addView(rightIcon, rllp);
  }

  // 仅在浮层自身尚无父布局时添加
  public void attachTo(ViewGroup parent) {
    if (getParent() == null) {
      // Plain ViewGroup.LayoutParams let the overlay fill a parent of any layout type.
      parent.addView(this, new ViewGroup.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT
      )); 
    }
  }

  /**
   * The constructor sets no title text or ring progress; callers reach every child through these
   * getters to fill them in.
   */
  public ImageView getRightIcon() {
    return rightIcon;
  }

  public ImageView getLeftIcon() {
    return leftIcon;
  }

  public LoadingView getLoadingView() {
    return loadingView;
  }

  public CircleProgressView getProgressRing() {
    return progressRing;
  }

  public TextView getTitleText() {
    return titleText;
  }
}
