/*
 * A ViewPager whose page swiping follows a flag that starts false in both constructors, so a new
 * pager ignores drags until setSlide(true) is called.
 */
package com.dorrinia.android.robohome.widgets.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** Pager whose swiping is disabled until enabled through setSlide(true). */
public class CustomViewPager extends ViewPager {
  private boolean slideEnabled;

  public CustomViewPager(Context paramContext) {
    super(paramContext);
    slideEnabled = false;
  }

  public CustomViewPager(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
    slideEnabled = false;
  }

  /**
   * While disabled, returning false never takes touches away from child views, so the content
   * inside pages still gets them.
   */
  public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
    if (this.slideEnabled)
      return super.onInterceptTouchEvent(paramMotionEvent);
    return false;
  }

  /**
   * Returning true while disabled consumes the event without moving to another page.
   */
  public boolean onTouchEvent(MotionEvent paramMotionEvent) {
    if (this.slideEnabled)
      return super.onTouchEvent(paramMotionEvent);
    return true;
  }

  public void setSlide(boolean paramBoolean) {
    this.slideEnabled = paramBoolean;
  }
}
