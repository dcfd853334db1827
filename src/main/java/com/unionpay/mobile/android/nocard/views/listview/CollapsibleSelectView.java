/*
 * Shows a tappable header row with one option title above a SelectableListView of the model's
 * options, which starts hidden. Tapping the header toggles the list and passes the list view to
 * the DropdownListener. Tapping a row only forwards its position through onPositionChanged. This
 * class neither closes the list nor retitles the header on a row tap; showSelected does the
 * retitling when called.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.unionpay.mobile.android.global.DisplayConfig;
import com.unionpay.mobile.android.model.PaymentModel;
import com.unionpay.mobile.android.resource.DrawableCache;
import com.unionpay.mobile.android.utils.DrawableUtils;

public final class CollapsibleSelectView
  extends LinearLayout
  implements SelectableListView.ItemClickListener
{
  private ListItemView itemView = null;
  private SelectableListView listView = null;
  private PaymentModel model = null;
  /**
   * May be null; each callback checks it before use.
   */
  private CollapsibleSelectView.DropdownListener listener = null;
  
  public CollapsibleSelectView(Context context, PaymentModel model, CollapsibleSelectView.DropdownListener listener)
  {
    super(context);
    this.model = model;
    this.listener = listener;
    DrawableCache drawables = DrawableCache.getInstance(context);
    Drawable rowBackground = DrawableUtils.pressedSelector(DrawableUtils.roundBackground(true), DrawableUtils.roundBackground(false));
    int iconSize = DisplayConfig.drawableSize;
    drawables.loadDrawable(1017, iconSize, iconSize);
    Drawable checkImage = drawables.getDrawable(1012);
    setOrientation(LinearLayout.VERTICAL);
    // Its id is its own hashCode, which getId reports for this whole view.
    this.itemView = new ListItemView(context, rowBackground, drawables.getDrawable(1032), checkImage);
    this.itemView.setId(this.itemView.hashCode());
    // Reads options.get(0), so options must be non-empty when this view is built.
    showSelected(0);
    this.itemView.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        CollapsibleSelectView.this.toggleList();
      }
    });
    ViewGroup.LayoutParams headerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayConfig.itemHeight);
    addView(this.itemView, headerParams);
    this.listView = new SelectableListView(context, this.model.options, this);
    // Null icons also clears the row background and check drawables, so rows get no icon view at
    // all.
    this.listView.setIcons(null);
    this.listView.reload();
    // Starts collapsed; the first toggleList makes it VISIBLE.
    this.listView.setVisibility(View.GONE);
    addView(this.listView);
  }
  
  /**
   * Reports the header row's id, not this layout's own.
   */
  public final int getId()
  {
    return this.itemView.getId();
  }
  
  /**
   * Rows here have no icon view, so this is never reached through an icon tap.
   */
  public final void onIconClick(int position) {}
  
  public final void onItemClick(int position)
  {
    if (this.listener != null) {
      this.listener.onPositionChanged(position);
    }
  }
  
  /**
   * position indexes model.options; an out-of-range index throws from List.get.
   */
  public final void showSelected(int position)
  {
    this.itemView.setText(this.model.options.get(position).getTitle());
  }
  
  public final void toggleList()
  {
    if (this.listView == null) {
      return;
    }
    int visibility;
    if (this.listView.getVisibility() == View.GONE) {
      visibility = View.VISIBLE;
    } else {
      visibility = View.GONE;
    }
    Log.e("uppay", new StringBuilder("visible = ").append(visibility).toString());
    this.listView.setVisibility(visibility);
    if (this.listener != null) {
      // Called on both opening and closing.
      this.listener.onDropdownToggled(this.listView);
    }
    // Opening blanks the header text; closing leaves whatever text the header last had.
    if (visibility != View.GONE) {
      this.itemView.setText("");
    }
  }
  
  public static abstract interface DropdownListener
  {
    public abstract void onDropdownToggled(View view);
    
    public abstract void onPositionChanged(int position);
  }
}
