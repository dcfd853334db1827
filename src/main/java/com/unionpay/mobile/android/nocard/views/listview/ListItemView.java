package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mobile.android.global.DisplayConfig;

/**
 * Row with single-line text on the left and an optional right-aligned group holding a check image
 * and an icon.
 */
public final class ListItemView
  extends RelativeLayout
{
  private Context context = null;
  private TextView textView = null;
  private ImageView iconView = null;
  
  public ListItemView(Context paramContext, Drawable paramDrawable1, Drawable paramDrawable2, Drawable paramDrawable3)
  {
    super(paramContext);
    this.context = paramContext;
    if (paramDrawable1 != null) {
      setBackgroundDrawable(paramDrawable1);
    }
    int i = DisplayConfig.padding;
    setPadding(i, i, i, i);
    LinearLayout localLinearLayout = null;
    // The side group exists only if an icon or check drawable is given. Otherwise the text alone
    // spans the row.
    if ((paramDrawable2 != null) || (paramDrawable3 != null))
    {
      localLinearLayout = new LinearLayout(paramContext);
      localLinearLayout.setGravity(16);
      localLinearLayout.setOrientation(0);
      // The text is placed left of the group by this id, so it must be set before the text's rules
      // are built.
      localLinearLayout.setId(localLinearLayout.hashCode());
      // Added first, so the check image sits left of the icon.
      if (paramDrawable3 != null)
      {
        ImageView localImageView = new ImageView(paramContext);
        localImageView.setId(localImageView.hashCode());
        localImageView.setBackgroundDrawable(paramDrawable3);
        localLinearLayout.addView(localImageView);
      }
      if (paramDrawable2 != null)
      {
        // iconView stays null without an icon drawable, making setIconClickListener and setIconTag
        // no-ops.
        this.iconView = new ImageView(this.context);
        this.iconView.setBackgroundDrawable(paramDrawable2);
        int i1 = DisplayConfig.iconSize;
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(i1, i1);
        localLayoutParams.leftMargin = DisplayConfig.margin;
        localLinearLayout.addView(this.iconView, localLayoutParams);
      }
      RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(-2, DisplayConfig.itemHeight);
      localLayoutParams1.addRule(11, -1);
      localLayoutParams1.addRule(15, -1);
      localLayoutParams1.rightMargin = DisplayConfig.padding;
      addView(localLinearLayout, localLayoutParams1);
    }
    RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-2, DisplayConfig.itemHeight);
    localLayoutParams2.addRule(9, -1);
    if (localLinearLayout != null) {
      // Stops the text at the group, so long titles are cut in the middle instead of running under
      // the icons.
      localLayoutParams2.addRule(0, localLinearLayout.getId());
    }
    localLayoutParams2.addRule(15, -1);
    localLayoutParams2.leftMargin = DisplayConfig.margin;
    localLayoutParams2.rightMargin = DisplayConfig.margin;
    this.textView = new TextView(paramContext);
    this.textView.setTextSize(20.0F);
    this.textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
    this.textView.setGravity(16);
    this.textView.setSingleLine();
    addView(this.textView, localLayoutParams2);
  }
  
  public final void setIconClickListener(View.OnClickListener paramOnClickListener)
  {
    if (this.iconView != null) {
      this.iconView.setOnClickListener(paramOnClickListener);
    }
  }
  
  public final void setIconTag(int paramInt)
  {
    if (this.iconView != null) {
      this.iconView.setTag(Integer.valueOf(paramInt));
    }
  }
  
  public final void setText(String paramString)
  {
    if (this.textView != null) {
      // Text is parsed as HTML, so markup in titles is rendered, not shown literally.
      this.textView.setText(Html.fromHtml(paramString));
    }
  }
}
