package com.unicom.zing.qrgo.entities.statistic;

/**
 * One option in the employee rank ordering list. It carries a display name, an active flag and a
 * value.
 */
public class EmployeeRankOrderSelection {
  private boolean mIsActived;
  private String mSelection;
  private String value;

  public EmployeeRankOrderSelection(String selectionName, boolean isActived, String value) {
     mSelection = selectionName;
     mIsActived = isActived;
     this.value = value;
  }

  public boolean isIsActived() {
    return mIsActived;
  }

  public void setIsActived(boolean actived) {
    mIsActived = actived;
  }

  public String getSelection() {
    return mSelection;
  }

  public void setSelection(String selection) {
    mSelection = selection;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Compares the display name to obj cast to a String, so comparing against a String equal to the
   * name returns true. Another EmployeeRankOrderSelection is compared by its display name; any
   * other non-String throws ClassCastException. hashCode is not overridden.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof EmployeeRankOrderSelection) {
      obj = ((EmployeeRankOrderSelection) obj).mSelection;
    }
    String that = (String)obj;
    return mSelection.equals(that);
  }

  /**
   * Returns the display name, so list adapters that call toString show this option by its name.
   */
  @Override
  public String toString()
  {
    return getSelection();
  }

}
