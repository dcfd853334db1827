/*
 * Renders a list of CardItem entries as fixed-height rows stacked in a vertical LinearLayout
 * rather than a scrolling list. The inner BaseAdapter serves only as a row factory. refreshViews
 * asks it for a fresh ListItemView per index, tags each row and its icon with that index, and
 * gives every row a pressed-state background shaped by where it sits. Row taps and icon taps reach
 * the ItemClickListener with the tagged index. reload must run once before refreshViews, because
 * refreshViews reads the adapter that reload creates.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.unionpay.mobile.android.global.DisplayConfig;
import com.unionpay.mobile.android.model.CardItem;
import com.unionpay.mobile.android.utils.DrawableUtils;

import java.util.List;

public final class SelectableListView
  extends LinearLayout
{
  /**
   * Copied from DisplayConfig when this class is initialized; later changes there are not seen.
   */
  private static final int itemHeight = DisplayConfig.itemHeight;
  private Context context = null;
  /**
   * Raw list whose entries the adapter casts to CardItem.
   */
  private List items = null;
  private ItemAdapter adapter = null;
  /**
   * -1 means unset and makes refreshViews fall back to itemHeight.
   */
  private int rowHeight = -1;
  private SelectableListView.ItemClickListener listener = null;
  private Drawable itemBackground = null;
  private List icons = null;
  private Drawable checkDrawable = null;
  
  public SelectableListView(Context context, List items, SelectableListView.ItemClickListener listener)
  {
    super(context);
    this.context = context;
    this.items = items;
    this.listener = listener;
    setOrientation(LinearLayout.VERTICAL);
  }
  
  /**
   * Sets the icon list, not the rows, and clears the row background and check drawables. Only the
   * first icon is ever read.
   */
  public final void setIcons(List icons)
  {
    this.itemBackground = null;
    this.icons = icons;
    this.checkDrawable = null;
  }
  
  public final void refreshViews()
  {
    // Rows are rebuilt from scratch on each call, so changes to the items list are picked up and
    // old rows and their listeners are dropped.
    removeAllViews();
    int rowCount = this.adapter.getCount();
    int rowHeightPx = this.rowHeight == -1 ? itemHeight : this.rowHeight;
    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeightPx);
    for (int i = 0; i < rowCount; i++)
    {
      // A null convertView makes the adapter build a new row every time, and a null parent skips
      // its focus change.
      View row = this.adapter.getView(i, null, null);
      row.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View v)
        {
          if (SelectableListView.this.listener != null) {
            // The tag set in getView is the row's index at build time.
            SelectableListView.this.listener.onItemClick(((Integer)v.getTag()).intValue());
          }
        }
      });
      addView(row, rowParams);
      Drawable normal;
      Drawable pressed;
      // Example with three rows: index 0 takes the first-row corner shape, index 2 the last-row
      // one and index 1 the middle one, while a lone row gets the rounded background used for the
      // headers.
      if (rowCount == 1)
      {
        normal = DrawableUtils.roundBackground(true);
        pressed = DrawableUtils.roundBackground(false);
      }
      else if (i == 0)
      {
        normal = DrawableUtils.cornerBackground(-787971, 3);
        pressed = DrawableUtils.cornerBackground(-12607521, 3);
      }
      else if (i == rowCount - 1)
      {
        normal = DrawableUtils.cornerBackground(-787971, 12);
        pressed = DrawableUtils.cornerBackground(-12607521, 12);
      }
      else
      {
        normal = DrawableUtils.cornerBackground(-787971, 0);
        pressed = DrawableUtils.cornerBackground(-12607521, 0);
      }
      row.setBackgroundDrawable(DrawableUtils.pressedSelector(normal, pressed));
    }
  }
  
  public final void reload()
  {
    // Creates the adapter only once; later calls only rebuild the rows.
    if (this.adapter == null) {
      this.adapter = new ItemAdapter();
    }
    refreshViews();
  }
  
  private final class ItemAdapter
    extends BaseAdapter
  {
    public final int getCount()
    {
      // A null or empty items list gives zero rows.
      if ((SelectableListView.this.items != null) && (SelectableListView.this.items.size() > 0)) {
        return SelectableListView.this.items.size();
      }
      return 0;
    }
    
    /**
     * refreshViews uses only getCount and getView, so this and getItemId are not read by it.
     */
    public final Object getItem(int position)
    {
      return null;
    }
    
    public final long getItemId(int position)
    {
      return 0L;
    }
    
    public final View getView(int position, View convertView, ViewGroup parent)
    {
      if (parent != null) {
        parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
      }
      ListItemView itemView;
      if (convertView == null)
      {
        Drawable icon = null;
        // Only type-0 items get an icon, and only the first entry of icons is ever used.
        if ((((CardItem)SelectableListView.this.items.get(position)).getType() == 0) && (SelectableListView.this.icons != null)) {
          icon = (Drawable)SelectableListView.this.icons.get(0);
        }
        itemView = new ListItemView(SelectableListView.this.context, SelectableListView.this.itemBackground, icon, SelectableListView.this.checkDrawable);
        // Keeps the row's child views from taking focus.
        itemView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        convertView = itemView;
      }
      else
      {
        itemView = (ListItemView)convertView;
      }
      convertView.setTag(Integer.valueOf(position));
      itemView.setText(((CardItem)SelectableListView.this.items.get(position)).getTitle());
      // Has no effect on rows without an icon.
      itemView.setIconClickListener(new View.OnClickListener()
      {
        public final void onClick(View v)
        {
          if (SelectableListView.this.listener != null) {
            SelectableListView.this.listener.onIconClick(((Integer)v.getTag()).intValue());
          }
        }
      });
      // The icon listener reads this tag, not the row's own tag.
      itemView.setIconTag(position);
      return convertView;
    }
  }
  
  public static abstract interface ItemClickListener
  {
    public abstract void onIconClick(int position);
    
    public abstract void onItemClick(int position);
  }
}
