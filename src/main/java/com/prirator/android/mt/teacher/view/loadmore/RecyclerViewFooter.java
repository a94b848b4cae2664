/*
 * Footer view that shows an animated image and cycling text while more items load, hides after a
 * load finishes, or shows a fixed note when nothing is left. It inflates its layout into itself
 * and starts hidden. It hands the string array to LoopTextView up front, so startLoadMoreAnimation
 * only needs beginRun.
 */
package com.prirator.android.mt.teacher.view.loadmore;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prirator.android.mt.teacher.R;
import com.prirator.android.mt.teacher.view.loadview.LoopTextView;

public class RecyclerViewFooter extends RelativeLayout {

  private ImageView iv_loadmore;
  private LoopTextView tv_loadmore;

  private AnimationDrawable anim;

  public RecyclerViewFooter(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setupViews(context);
  }

  public RecyclerViewFooter(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RecyclerViewFooter(Context context) {
    this(context, null);
  }

  private void setupViews(Context context) {
    View view = LayoutInflater.from(context).inflate(R.layout.common_loadmore, this);

    iv_loadmore = (ImageView) view.findViewById(R.id.iv_loadmore);
    tv_loadmore = (LoopTextView) view.findViewById(R.id.tv_loadmore);

    // The image's background in the layout must be an AnimationDrawable, or this cast throws.
    anim = (AnimationDrawable) iv_loadmore.getBackground();

    // Starts GONE so the footer takes no space until a load starts.
    setVisibility(GONE);

    String[] retrys = context.getResources().getStringArray(R.array.try_to_load_text_array);
    tv_loadmore.runText(retrys);
  }

  public void startLoadMoreAnimation() {
    this.setVisibility(VISIBLE);
    iv_loadmore.setVisibility(View.VISIBLE);
    anim.start();
    tv_loadmore.beginRun();

  }

  public void onLoadFinish() {
    // INVISIBLE rather than GONE keeps the footer's space in the layout after a load.
    this.setVisibility(INVISIBLE);
    iv_loadmore.setVisibility(View.INVISIBLE);

    anim.stop();
    tv_loadmore.stopRun();

  }

  public void noMoreHistory(String noMoreDataNote) {
    this.setVisibility(VISIBLE);
    // The image becomes GONE so only the text shows. stopRun comes before setText, so the next
    // scheduled tick finds run false and leaves the note in place.
    iv_loadmore.setVisibility(View.GONE);
    anim.stop();
    tv_loadmore.stopRun();
    tv_loadmore.setText(noMoreDataNote);
  }
}
