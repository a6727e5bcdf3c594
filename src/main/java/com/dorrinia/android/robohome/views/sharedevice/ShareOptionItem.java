/*
 * Holds an index together with two NextCallback actions, one for confirm and one for cancel, which
 * a caller reads back and runs through next(). The no-argument constructor leaves index at 0 and
 * both actions null.
 */
package com.dorrinia.android.robohome.views.sharedevice;

public class ShareOptionItem {
  private int index;
  private NextCallback confirmAction;
  private NextCallback cancelAction;

  public ShareOptionItem(int index, NextCallback confirmAction, NextCallback cancelAction) {
    this.index = index;
    this.confirmAction = confirmAction;
    this.cancelAction = cancelAction;
  }

  public NextCallback getConfirmAction() {
    return confirmAction;
  }

  public int getIndex() {
    return index;
  }

  public NextCallback getCancelAction() {
    return cancelAction;
  }

  public ShareOptionItem() {
  }

  public interface NextCallback {
    void next();
  }
}
