/*
 * Builds one row with a single-line title on the left. When an icon or check image is given, it
 * adds a right-aligned horizontal group holding the check image followed by the icon. The title is
 * laid out to the left of that group, so a long title is cut in the middle and does not run under
 * the images. Only the icon takes clicks through setIconClickListener, and setIconTag stores the
 * row position on it for that listener to read back.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mobile.android.global.DisplayConfig;

public final class ListItemView
  extends RelativeLayout
{
  private Context context = null;
  private TextView textView = null;
  /**
   * Null when no icon was given; the icon setters then do nothing.
   */
  private ImageView iconView = null;
  
  public ListItemView(Context context, Drawable background, Drawable icon, Drawable checkImage)
  {
    super(context);
    this.context = context;
    if (background != null) {
      setBackgroundDrawable(background);
    }
    int padding = DisplayConfig.padding;
    setPadding(padding, padding, padding, padding);
    LinearLayout sideGroup = null;
    if ((icon != null) || (checkImage != null))
    {
      sideGroup = new LinearLayout(context);
      sideGroup.setGravity(Gravity.CENTER_VERTICAL);
      sideGroup.setOrientation(LinearLayout.HORIZONTAL);
      // The title's LEFT_OF rule needs this group to have an id; its hashCode is used as that id.
      sideGroup.setId(sideGroup.hashCode());
      if (checkImage != null)
      {
        ImageView checkView = new ImageView(context);
        checkView.setId(checkView.hashCode());
        checkView.setBackgroundDrawable(checkImage);
        sideGroup.addView(checkView);
      }
      if (icon != null)
      {
        this.iconView = new ImageView(this.context);
        this.iconView.setBackgroundDrawable(icon);
        int iconSize = DisplayConfig.iconSize;
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.leftMargin = DisplayConfig.margin;
        sideGroup.addView(this.iconView, iconParams);
      }
      // Same height as the title, so both center on the row.
      RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayConfig.itemHeight);
      groupParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      groupParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
      groupParams.rightMargin = DisplayConfig.padding;
      addView(sideGroup, groupParams);
    }
    RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DisplayConfig.itemHeight);
    textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    if (sideGroup != null) {
      // Keeps the title from extending under the right-hand images.
      textParams.addRule(RelativeLayout.LEFT_OF, sideGroup.getId());
    }
    textParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    textParams.leftMargin = DisplayConfig.margin;
    textParams.rightMargin = DisplayConfig.margin;
    this.textView = new TextView(context);
    // The unit is scaled pixels, the default for setTextSize(float).
    this.textView.setTextSize(20.0F);
    this.textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    this.textView.setGravity(Gravity.CENTER_VERTICAL);
    this.textView.setSingleLine();
    addView(this.textView, textParams);
  }
  
  public final void setIconClickListener(View.OnClickListener listener)
  {
    if (this.iconView != null) {
      this.iconView.setOnClickListener(listener);
    }
  }
  
  public final void setIconTag(int position)
  {
    if (this.iconView != null) {
      this.iconView.setTag(Integer.valueOf(position));
    }
  }
  
  /**
   * Text is parsed as HTML, so markup in titles is rendered and a literal < must be escaped.
   */
  public final void setText(String text)
  {
    if (this.textView != null) {
      this.textView.setText(Html.fromHtml(text));
    }
  }
}
