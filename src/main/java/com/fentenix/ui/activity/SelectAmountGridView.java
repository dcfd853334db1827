/*
 * Builds the amount grid that SelectAmountActivity places in its layout, and tracks which cell is
 * selected and its amount. initLayout must run first, because it creates the GridView and its
 * adapter, which setDataList and the activity's redraws use. A click stores the position and
 * amount and then calls the activity's callback. Drawing the selected cell also writes its amount
 * back into selectedAmount. A position of -1 highlights no cell.
 */
package com.fentenix.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.ui.resource.ResourceUtils;

import java.util.List;

/**
 * 初始化布局并处理
 */
public class SelectAmountGridView implements AdapterView.OnItemClickListener
{
	/**
	 * Whole-unit Integer amounts, read directly by the adapter and the click handler.
	 */
	List amounts;// list对象
	LayoutInflater inflater = null;
	ImageAdapter amountAdapter;// 适配器对象
	private Context context;
	SelectAmountActivity.onCallBackGridView callBack;//选择面额gridview回调接口
	MyGridView gridView;// gridview控件
	/**
	 * Starts at 0, so the first cell is highlighted before any click.
	 */
	private int selectPos=0;
	private int selectedAmount=0;

	
	public class MyGridView extends GridView{
		public MyGridView(Context context,
				AttributeSet attrs)
		{
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec)
		{
			// An AT_MOST height this large lets the grid measure and show every row inside the
			// activity's ScrollView instead of scrolling on its own.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}

	public SelectAmountGridView(Context context, List amounts, SelectAmountActivity. onCallBackGridView callBack)
	{
		this.context = context;
		this.amounts = amounts;
		this.callBack=callBack;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 初始化适配gridview到界面布局
	 * 
	 * @param numColumns 一行显示几个
	 */
	public LinearLayout initLayout(int numColumns)
	{
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		
		// A new grid and adapter are made on each call, replacing the ones the fields held before.
		gridView = new MyGridView(context,null);
		gridView.setBackgroundResource(ResourceUtils.getColorId(context, "transparent_all"));
		gridView.setNumColumns(numColumns);
		gridView.setHorizontalSpacing(20);
		gridView.setVerticalSpacing(20);
		gridView.setGravity(Gravity.CENTER);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		amountAdapter = new ImageAdapter(context);
		gridView.setAdapter(amountAdapter);
		gridView.setOnItemClickListener(this);
		
		container.addView(gridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		
		return container;
	}

	/**
	 * 获取适配器
	 * 
	 * @return
	 */
	public ImageAdapter getAmountAdapter()
	{
		return amountAdapter;
	}

	public MyGridView getGridView()
	{
		return gridView;
	}
	/**
	 * 重新赋值gridview集合数据
	 * 
	 * @param amounts 集合数据
	 */
	public void setDataList(List amounts)
	{
		// A null list is ignored and the old data kept. The adapter from initLayout must already
		// exist.
		if (amounts != null)
		{
			this.amounts = amounts;
			amountAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取list面额列表
	 * @return
	 */
	public List getListBeans()
	{
		return this.amounts;
	}

	private final class ViewHolder {
	
		RelativeLayout lineView;//水平线
		TextView amountText;
	}

	public class ImageAdapter extends BaseAdapter {

		private Context context;

		public ImageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return amounts.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Items are not served through getItem; getView and onItemClick read amounts by
			// position.
			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (ViewGroup) inflater.inflate(ResourceUtils.getLayoutId(context, "ipay_ui_select_amount_item"), parent, false);
				
				holder.lineView=(RelativeLayout)convertView.findViewById(ResourceUtils.getId(context, "line_select_amount"));
				holder.amountText=(TextView)convertView.findViewById(ResourceUtils.getId(context, "tv_select_amount"));
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Integer amount = (Integer) amounts.get(position);
			// Drawing the selected cell also updates selectedAmount, so a cell highlighted by
			// default reports its amount without a click.
			if (position == selectPos)
			{
				setSelectAmount(amount);
				holder.amountText.setBackgroundColor(context.getResources().getColor(ResourceUtils.getColorId(context,"ipay_color_13")));
				holder.amountText.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context,"ipay_color_1")));
				holder.lineView.setVisibility(View.INVISIBLE);
			} else
			{
				holder.amountText.setBackgroundColor(context.getResources().getColor(ResourceUtils.getColorId(context,"ipay_color_2")));
				holder.amountText.setTextColor(context.getResources().getColor(ResourceUtils.getColorId(context,"ipay_color_5")));
				// The divider stays hidden in both states; only the colors change.
				holder.lineView.setVisibility(View.INVISIBLE);
			}
			holder.amountText.setText(String.valueOf(amount) + "元");
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView adapterView, View v, int position, long arg3)
	{
		// Stores both values before the callback, so the activity reads the new amount when it
		// redraws.
		this.selectPos=position;
		this.selectedAmount=(Integer) amounts.get(position);
		callBack.oncallBack(position);
	}
	/**
	 * 获取选择面额
	 * @return
	 */
	public int getSelectedAmount()
	{
		// If nothing has been stored yet, it falls back to the first amount, so the list must not
		// be empty.
		if(selectedAmount<= 0)
		{
			selectedAmount=(Integer)amounts.get(0);
		}
		return selectedAmount;
	}
	
	public int  getSelectPos()
	{
		return selectPos;
	}

	public void setSelectPos(int selectPos)
	{
		// The activity passes -1 while the user types, so no cell matches in getView;
		// selectedAmount keeps its last value.
		this.selectPos = selectPos;
	}

	public void setSelectAmount(int selectedAmount)
	{
		this.selectedAmount = selectedAmount;
	}
}
