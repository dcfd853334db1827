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

/**
 * Vertical column of rows built from ItemAdapter; every row is recreated on each refreshViews
 * rather than recycled as in a ListView.
 */
public final class SelectableListView
  extends LinearLayout
{
  private static final int itemHeight = DisplayConfig.itemHeight;
  private Context context = null;
  private List items = null;
  private ItemAdapter adapter = null;
  private int rowHeight = -1;
  private SelectableListView.ItemClickListener listener = null;
  private Drawable itemBackground = null;
  private List icons = null;
  private Drawable checkDrawable = null;
  
  public SelectableListView(Context paramContext, List paramList, SelectableListView.ItemClickListener paramItemClickListener)
  {
    super(paramContext);
    this.context = paramContext;
    this.items = paramList;
    this.listener = paramItemClickListener;
    setOrientation(1);
  }
  
  /**
   * Despite the name, this sets the icon list, not the rows, and clears the row background and
   * check drawables. Only the first icon is ever read.
   */
  public final void setItems(List paramList)
  {
    this.itemBackground = null;
    this.icons = paramList;
    this.checkDrawable = null;
  }
  
  /**
   * Needs the adapter that reload() creates; calling this first fails on the null adapter.
   */
  public final void refreshViews()
  {
    removeAllViews();
    int i2 = this.adapter.getCount();
    // -1 means no row height was set, so DisplayConfig.itemHeight is used.
    int i1 = this.rowHeight == -1 ? itemHeight : this.rowHeight;
    // One params object, full width, is shared by every row.
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, i1);
    for (int i = 0; i < i2; i++)
    {
      // Passing no convertView and no parent means a new ListItemView every time and skips the
      // parent focus setting in getView.
      View localView = this.adapter.getView(i, null, null);
      localView.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View paramAnonymousView)
        {
          if (SelectableListView.this.listener != null) {
            // The position comes from the tag getView put on the row.
            SelectableListView.this.listener.onItemClick(((Integer)paramAnonymousView.getTag()).intValue());
          }
        }
      });
      addView(localView, localLayoutParams);
      Object localObject1;
      Object localObject2;
      // A single row gets the fully rounded pair. Otherwise the first, last and middle rows each
      // get their own corner argument, so the column reads as one rounded block.
      if (i2 == 1)
      {
        localObject1 = DrawableUtils.roundBackground(true);
        localObject2 = DrawableUtils.roundBackground(false);
      }
      else if (i == 0)
      {
        localObject1 = DrawableUtils.cornerBackground(-787971, 3);
        localObject2 = DrawableUtils.cornerBackground(-12607521, 3);
      }
      else if (i == i2 - 1)
      {
        localObject1 = DrawableUtils.cornerBackground(-787971, 12);
        localObject2 = DrawableUtils.cornerBackground(-12607521, 12);
      }
      else
      {
        localObject1 = DrawableUtils.cornerBackground(-787971, 0);
        localObject2 = DrawableUtils.cornerBackground(-12607521, 0);
      }
      // Pairs the normal and pressed drawables. This replaces any background the row was built
      // with.
      localView.setBackgroundDrawable(DrawableUtils.pressedSelector((Drawable)localObject1, (Drawable)localObject2));
    }
  }
  
  public final void reload()
  {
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
      // A null or empty list gives zero rows rather than an error.
      if ((SelectableListView.this.items != null) && (SelectableListView.this.items.size() > 0)) {
        return SelectableListView.this.items.size();
      }
      return 0;
    }
    
    public final Object getItem(int paramInt)
    {
      return null;
    }
    
    public final long getItemId(int paramInt)
    {
      return 0L;
    }
    
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      // 393216 = FOCUS_BLOCK_DESCENDANTS
      if (paramViewGroup != null) {
        paramViewGroup.setDescendantFocusability(393216);
      }
      ListItemView localListItemView1;
      if (paramView == null)
      {
        Drawable localDrawable = null;
        // Only cards of type 0 get an icon, and only when an icon list was set.
        if ((((CardItem)SelectableListView.this.items.get(paramInt)).getType() == 0) && (SelectableListView.this.icons != null)) {
          localDrawable = (Drawable)SelectableListView.this.icons.get(0);
        }
        // itemBackground and checkDrawable are only ever null here, so the row's look comes from
        // refreshViews.
        localListItemView1 = new ListItemView(SelectableListView.this.context, SelectableListView.this.itemBackground, localDrawable, SelectableListView.this.checkDrawable);
        localListItemView1.setDescendantFocusability(393216);
        paramView = localListItemView1;
      }
      else
      {
        localListItemView1 = (ListItemView)paramView;
      }
      // Click handlers turn this tag back into the position, so it must be reset whenever a view
      // is reused.
      paramView.setTag(Integer.valueOf(paramInt));
      localListItemView1.setText(((CardItem)SelectableListView.this.items.get(paramInt)).getTitle());
      localListItemView1.setIconClickListener(new View.OnClickListener()
      {
        public final void onClick(View paramAnonymousView)
        {
          if (SelectableListView.this.listener != null) {
            SelectableListView.this.listener.onIconClick(((Integer)paramAnonymousView.getTag()).intValue());
          }
        }
      });
      // Has no effect on rows built without an icon, which then never report icon taps.
      localListItemView1.setIconTag(paramInt);
      return paramView;
    }
  }
  
  public static abstract interface ItemClickListener
  {
    public abstract void onIconClick(int paramInt);
    
    public abstract void onItemClick(int paramInt);
  }
}
