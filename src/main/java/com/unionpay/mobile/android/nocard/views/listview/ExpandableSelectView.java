/*
 * Lets the user pick one of the model's cards. A header row shows the title at
 * model.selectedCardIndex, and tapping it expands or collapses a SelectableListView of all cards.
 * Choosing a row writes its index into the shared model, collapses the list and retitles the
 * header. Tapping a row's icon only reports the position to the PositionListener. After removeItem
 * deletes from model.cards, selectedCardIndex either still points at the same card or is reset.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.unionpay.mobile.android.global.DisplayConfig;
import com.unionpay.mobile.android.model.PaymentModel;
import com.unionpay.mobile.android.resource.DrawableCache;
import com.unionpay.mobile.android.utils.DrawableUtils;

import java.util.ArrayList;

public final class ExpandableSelectView
  extends LinearLayout
  implements SelectableListView.ItemClickListener
{
  private ListItemView itemView = null;
  private SelectableListView listView = null;
  private PaymentModel model = null;
  /**
   * May be null; onIconClick checks it before use.
   */
  private ExpandableSelectView.PositionListener listener = null;
  
  public ExpandableSelectView(Context context, PaymentModel model, ExpandableSelectView.PositionListener listener)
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
    // Resets the selection to the first card; cards must be non-empty because get(0) follows.
    this.model.selectedCardIndex = 0;
    this.itemView = new ListItemView(context, rowBackground, drawables.getDrawable(1032), checkImage);
    this.itemView.setText(this.model.cards.get(0).getTitle());
    this.itemView.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        ExpandableSelectView.this.toggleList();
      }
    });
    ViewGroup.LayoutParams headerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayConfig.headerHeight);
    addView(this.itemView, headerParams);
    this.listView = new SelectableListView(context, this.model.cards, this);
    ArrayList icons = new ArrayList();
    // A single icon; SelectableListView shows it only on cards whose type is 0.
    icons.add(drawables.loadDrawable(1017, iconSize, iconSize));
    this.listView.setIcons(icons);
    this.listView.reload();
    this.listView.setVisibility(View.GONE);
    addView(this.listView);
  }
  
  /**
   * Same effect as tapping the header.
   */
  public final void onHeaderClick()
  {
    toggleList();
  }
  
  public final void onIconClick(int position)
  {
    if (this.listener != null) {
      this.listener.onPositionChanged(position);
    }
  }
  
  /**
   * A row can only be tapped while the list is visible, so toggleList here collapses it and
   * already retitles the header from the index stored just before.
   */
  public final void onItemClick(int position)
  {
    this.model.selectedCardIndex = position;
    toggleList();
    this.itemView.setText(this.model.cards.get(position).getTitle());
  }
  
  public final void removeItem(int position)
  {
    // An out-of-range position removes nothing.
    if ((this.model.cards != null) && (position < this.model.cards.size())) {
      this.model.cards.remove(position);
    }
    // With no cards left, -1 marks that nothing is selected, and the rows are not rebuilt.
    if ((this.model.cards == null) || (this.model.cards.size() <= 0))
    {
      this.model.selectedCardIndex = -1;
      return;
    }
    // Example with selectedCardIndex 3: removing 3 selects 0, removing 1 shifts it to 2, and
    // removing 5 leaves it at 3.
    if (position == this.model.selectedCardIndex) {
      this.model.selectedCardIndex = 0;
    } else if (position < this.model.selectedCardIndex) {
      this.model.selectedCardIndex = (-1 + this.model.selectedCardIndex);
    }
    // Rebuilds every row so each row's tag matches its shifted position.
    this.listView.refreshViews();
  }
  
  /**
   * Closes the list and shows the card at selectedCardIndex in the header again.
   */
  public final void resetSelection()
  {
    this.listView.setVisibility(View.GONE);
    this.itemView.setText(this.model.cards.get(this.model.selectedCardIndex).getTitle());
  }
  
  private void toggleList()
  {
    if (this.listView == null) {
      return;
    }
    int visibility = this.listView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
    this.listView.setVisibility(visibility);
    // Collapsing restores the selected card's title; expanding blanks the header.
    if (visibility == View.GONE)
    {
      this.itemView.setText(this.model.cards.get(this.model.selectedCardIndex).getTitle());
      return;
    }
    this.itemView.setText("");
  }
  
  public static abstract interface PositionListener
  {
    public abstract void onPositionChanged(int position);
  }
}
