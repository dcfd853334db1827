/*
 * Builds the vertical list of payment types for the recharge screen and routes taps on it. The
 * constructor keeps the charge-type list and the per-type message map from ViewInfoCache.
 * initLayout wraps a non-scrolling MyListView backed by PayTypeListAdapter, which reads both of
 * these to draw each row. onItemClick reads the same list by position to log an analytics event,
 * then either starts the charge at once or opens SelectAmountActivity. The list holds
 * Paytype_Schema objects, and rows appear in list order.
 */
package com.fentenix.ui.activity.normalpay;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.ui.activity.SelectAmountActivity;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.utils.AnalyticsSession;

import java.util.List;
import java.util.Map;

public class ChargeTypeListView implements AdapterView.OnItemClickListener {
	private Context context;
	List chargeTypes;
	/**
	 * Maps a pay-type code, as text, to an optional row message; when the map is null, no row
	 * shows a message.
	 */
	Map showMap;
	int position = 0;

	public ChargeTypeListView(Context context, List listBeans) {
		super();
		this.context = context;
		this.chargeTypes = listBeans;
		this.showMap = ViewInfoCache.getInstance().getAllShows();
	}

	public LinearLayout initLayout() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		MyListView listView = new MyListView(context, null);
		listView.setDividerHeight(0);
		listView.setAdapter(new PayTypeListAdapter(context));
		listView.setOnItemClickListener(this);
		layout.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	public List getListBeans() {
		return chargeTypes;
	}

	/**
	 * Reads the type from chargeTypes directly rather than through the adapter. Codes with no case
	 * below, such as 5 or 30, log nothing but are still handled.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Paytype_Schema paytype = (Paytype_Schema) chargeTypes.get(position);
		switch (paytype.PayType) {
		case 401:
		case 501:
			AnalyticsSession.trackEvent("recharge_click_alipay", null);
			break;
		case 16:
			AnalyticsSession.trackEvent("recharge_click_baidupay", null);
			break;
		case 6:
			AnalyticsSession.trackEvent("recharge_click_ifastpay", null);
			break;
		case 2:
			AnalyticsSession.trackEvent("recharge_click_gamecardspay",
					null);
			break;
		case 1:
			AnalyticsSession.trackEvent("recharge_click_moblecardspay",
					null);
			break;
		case 4:
			AnalyticsSession.trackEvent("recharge_click_cup", null);
			break;
		case 402:
		case 502:
			AnalyticsSession.trackEvent("recharge_click_tenpay", null);
			break;
		case 403:
			AnalyticsSession.trackEvent("recharge_click_wechatpay", null);
			break;
		default:
			break;
		}

		// 游戏卡、话费卡直接发起充值
		if (paytype.PayType == 2
				|| paytype.PayType == 1) {
			FenteNix.mSDKMain.startCharge(
					FenteNix.mSDKMain.buildChargeInfo(paytype, 0),
					(ChargeActivity) context);
			return;
		}
		// 默认处理
		Intent selectActivity = new Intent();
		selectActivity.putExtra(SelectAmountActivity.TAG, paytype);
		selectActivity.setClass(context, SelectAmountActivity.class);
		context.startActivity(selectActivity);
	}

	public class PayTypeListAdapter extends BaseAdapter {
		private Context context;
		LayoutInflater inflater = null;

		public PayTypeListAdapter(Context mContext) {
			super();
			this.context = mContext;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			// Row count follows chargeTypes. getItem returns null and getItemId returns 0 for
			// every row, so callers must read chargeTypes by position.
			return chargeTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the tag, so the four child lookups run only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						ResourceUtils.getLayoutId(context, "ipay_ui_pay_type_item"), parent, false);
				holder.icon = (ImageView) convertView.findViewById(ResourceUtils.getId(context,
						"iv_pay_type_icon"));
				holder.name = (TextView) convertView.findViewById(ResourceUtils.getId(context,
						"tv_pay_type_name"));
				holder.discount = (TextView) convertView.findViewById(ResourceUtils.getId(context,
						"tv_pay_type_discount"));
				holder.msg = (TextView) convertView.findViewById(ResourceUtils.getId(context,
						"tv_pay_type_msg"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Paytype_Schema beans = (Paytype_Schema) chargeTypes.get(position);
			holder.icon.setBackgroundResource(getPayTypeIcon(beans.PayType));
			holder.name.setText(beans.PayTypeDesc);
			// Every field, including visibility, is set again for each row, so a recycled row
			// never shows the previous type's message.
			holder.discount.setVisibility(View.GONE);// 无折扣
			if (showMap != null) {
				// Keys are the code as text, so type 403 looks up "403". An empty or missing
				// message hides the line.
				String msgStr = (String) showMap.get(String.valueOf(beans.PayType));
				if (msgStr != null && !"".equals(msgStr)) {
					holder.msg.setText(msgStr);
					holder.msg.setVisibility(View.VISIBLE);
				} else {
					holder.msg.setVisibility(View.GONE);
				}
			} else {
				holder.msg.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	final class ViewHolder {
		ImageView icon;
		TextView discount;
		TextView name;
		TextView msg;
	}

	/**
	 * Maps a pay-type code to its drawable, with paired codes such as 401 and 501 sharing one
	 * icon. Any code not listed gets the ipay_icon_aibei fallback.
	 */
	private int getPayTypeIcon(int paytype) {
		if (paytype == 401
				|| paytype == 501) {
			return ResourceUtils.getDrawableId(context, "ipay_icon_paytype_alipay");
		} else if (paytype == 502
				|| paytype == 402) {
			return ResourceUtils.getDrawableId(context, "ipay_icon_paytype_tenpay");
		} else if (paytype == 2) {
			return ResourceUtils.getDrawableId(context, "ipay_icon_paytype_gamecard");
		} else if (paytype == 1) {
			return ResourceUtils.getDrawableId(context, "ipay_icon_paytype_phonecard");
		} else if (paytype == 6) {
			return ResourceUtils.getDrawableId(context, "ipay_icon_paytype_fastpay");
		} else if (paytype == 4) {
			return ResourceUtils.getDrawableId(context, "ipay_icon_paytype_unionpay");
		} else if (paytype == 5) {
			return ResourceUtils.getDrawableId(context, "ipay_icon_paytype_aibeibi");
		} else if (paytype == 16) {
			return ResourceUtils.getDrawableId(context, "ipay_icon_paytype_baidu");
		} else if (paytype == 30
				|| paytype == 32
				|| paytype == 31) {
			return ResourceUtils.getDrawableId(context, "ipay_icon_paytype_phonebalance");
		} else if (paytype == 403) {
			return ResourceUtils.getDrawableId(context, "ipay_icon_paytype_weixin");
		} else {
			return ResourceUtils.getDrawableId(context, "ipay_icon_aibei");
		}
	}

	public class MyGridView extends GridView {

		public MyGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The top two bits of a MeasureSpec hold the mode, so Integer.MAX_VALUE >> 2
			// (536870911) is the largest size that fits. With AT_MOST, the grid measures to the
			// full height of its content instead of scrolling.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}

	public class MyListView extends ListView {

		public MyListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Measures the same way as MyGridView: the list reports the full height of all rows,
			// so it can sit inside a scrolling parent without a scroll area of its own.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
					MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}
}
