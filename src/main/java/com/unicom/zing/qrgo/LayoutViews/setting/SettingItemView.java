/*
 * A settings row that inflates its layout into itself and fills the icon and title from the XML
 * attributes it was declared with; setLogo later shows or hides a separate logo image.
 */
package com.unicom.zing.qrgo.LayoutViews.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unicom.zing.qrgo.R;

public class SettingItemView extends LinearLayout {
  public SettingItemView(Context context) {
    this(context, null);
  }

  public SettingItemView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Both shorter constructors end up here, passing null attributes and default style 0. The typed
   * array is read by position, so indices 0 and 1 follow the attribute order of the settingItem
   * styleable, and it is recycled once both values are read.
   */
  public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(getContext()).inflate(R.layout.setting_item, this);
    ImageView iconImageView = (ImageView) findViewById(R.id.view_settingItem_Icon);
    TextView titleTextView = (TextView) findViewById(R.id.view_settingItem_Title);
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.settingItem);
    Drawable icon = typedArray.getDrawable(0);
    String title = typedArray.getString(1);
    titleTextView.setText(title);
    iconImageView.setImageDrawable(icon);
    typedArray.recycle();
  }

  /**
   * GONE is used rather than INVISIBLE, so a hidden logo also frees its space in the row.
   */
  public void setLogo(boolean visibility) {
    ImageView logoView = (ImageView) findViewById(R.id.ico_logo);
    logoView.setVisibility(visibility ? View.VISIBLE : View.GONE);
  }
}
