/*
 * TextView that cycles through a string array, showing the next entry every 400 ms while running.
 * runText sets the array. beginRun shows the current entry at once and schedules itself, and
 * stopRun lets the next scheduled tick reset the index and stop. A non-empty array must be set
 * through runText before beginRun.
 */
package com.prirator.android.mt.teacher.view.loadview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LoopTextView extends TextView implements Runnable {

  private boolean run = false;

  private int length;


  private String[] content;

  private int currentIndex = 0;

  public LoopTextView(Context context) {
    super(context);
  }

  public LoopTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LoopTextView(Context context, AttributeSet attrs,
                      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void runText(String[] strings) {
    // A null array keeps the previous content.
    if (strings != null) {
      length = strings.length;
      content = strings;
    }
  }

  public boolean isRun() {
    return run;
  }

  public void beginRun() {
    this.run = true;
    this.run();
  }

  public void stopRun() {
    this.run = false;
  }

  @Override
  public void run() {
    // Example: with three strings it shows entries 0, 1 and 2, then wraps to 0.
    if (run) {
      setText(content[currentIndex]);
      currentIndex ++;
      if (currentIndex >= length) {
        currentIndex = 0;
      }
      postDelayed(this, 400);
    } else {
      // Once stopped, the index resets so the next beginRun starts from the first string.
      currentIndex = 0;
      removeCallbacks(this);
    }
  }
}
