package com.minobex.jiazhanghui.custom;

import android.content.Context;
import android.util.AttributeSet;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that notifies view-change listeners once after inflation. Create it in code through
 * build().
 */
public final class BorderLinearLayout_
  extends BorderLinearLayout
  implements HasViews
{

  private boolean alreadyInflated_ = false;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public BorderLinearLayout_(Context context) {
    super(context);
    init_();
  }

  public BorderLinearLayout_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  /**
   * Views built in code are not inflated, so build calls onFinishInflate itself.
   */
  public static BorderLinearLayout build(Context context) {
    BorderLinearLayout_ instance = new BorderLinearLayout_(context);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    // The flag makes the notification fire only once, even though both build and inflation can
    // call onFinishInflate.
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // Swaps the notifier in and straight back; nothing registers in between.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public static BorderLinearLayout build(Context context, AttributeSet attrs) {
    BorderLinearLayout_ instance = new BorderLinearLayout_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

}
