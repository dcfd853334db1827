/*
 * Shows a dismissible hint strip below an anchor view: text in a scroll view on the left and a
 * square close image on the right, inside a tinted layout held by a PopupWrapper. The constructor
 * measures the given text with the paint of a throwaway 14sp TextView. Twice that height sizes the
 * close image, and the same height feeds the popup height. PopupWrapper builds the content view
 * during construction, which sets textView. The text passed to the constructor is only measured;
 * show() supplies what is displayed.
 */
package com.unionpay.mobile.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.unionpay.mobile.android.global.DisplayConfig;
import com.unionpay.mobile.android.resource.DrawableCache;

public final class HintPopup {
	Context context = null;
	private PopupWrapper popup = null;
	TextView textView = null;
	
	/**
	 * This must be set before the PopupWrapper is created, because getView runs inside that
	 * constructor and reads it.
	 */
	int closeSize = 0;
	
	public HintPopup(Context ctx, String text) {
		this.context = ctx;
		
		closeSize = 2 * measureTextHeight(text);
		
		// 测量文本宽度（结果未使用）
		TextPaint paint = createTextView().getPaint();
		if (paint != null && text != null) {
			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);
			bounds.width();
		}
		
		// The popup height is derived from the same measured text height as the close size.
		popup = new PopupWrapper(measureTextHeight(text), new PopupWrapper.ViewProvider() {
			public final View getView() {
				RelativeLayout.LayoutParams lp = null;
				
				// 返回布局layout
				RelativeLayout layout = new RelativeLayout(context);
				layout.setBackgroundColor(0xe1fbe9b8);
				layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				
				// 关闭按钮
				Drawable close = DrawableCache.getInstance(context).getDrawable(1000);
				ImageView closeView = new ImageView(context);
				// The id must be set before the LEFT_OF rule below refers to it.
				closeView.setId(closeView.hashCode());
				if (close != null) {
					closeView.setBackgroundDrawable(close);
				} else {
					closeView.setBackgroundResource(android.R.drawable.ic_delete);
				}
				
				closeView.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View v) {
						// The field is read at click time, by which point the constructor has
						// assigned it.
						if (popup != null) {
							popup.dismiss();
						}
					}
				});
				
				lp = new RelativeLayout.LayoutParams(closeSize, closeSize);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				layout.addView(closeView, lp);
				
				// 消息内容
				textView = createTextView();
				
				ScrollView scroll = new ScrollView(context);
				scroll.addView(textView);
				lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				
				// Anchoring the text left of the close image keeps long text from running
				// underneath it.
				lp.addRule(RelativeLayout.LEFT_OF, closeView.getId());
				lp.leftMargin = DisplayConfig.padding;
				layout.addView(scroll, lp);
				
				return layout;
			}
		});
	}
	
	/**
	 * A null text keeps the current text; before the first non-null call, that text is empty.
	 */
	public final void show(View parent, String text) {
		if (text != null && textView != null) {
			textView.setText(text);
		}
		popup.showBelow(parent);
	}
	
	/**
	 * Unlike PopupWrapper.dismiss, this checks for a missing or hidden window first, so it is a
	 * no-op when nothing is showing.
	 */
	public final void dismiss() {
		if (popup != null) {
			if (popup.getPopupWindow() != null) {
				if (popup.getPopupWindow().isShowing()) {
					popup.getPopupWindow().dismiss();
				}
			}
		}
	}
	
	public final boolean isShowing() {
		boolean ret = false;
		if (popup != null) {
			if (popup.getPopupWindow() != null) {
				ret = popup.getPopupWindow().isShowing();
			}
		}
		
		return ret;
	}
	
	final TextView createTextView() {
		TextView txt = new TextView(context);
		txt.setTextColor(Color.rgb(0x60, 0x4a, 0x0f));
		txt.setTextSize(14.0f);
			
		return txt;
	}
	
	/**
	 * Returns the pixel height of the glyph bounds for the whole string. It returns 0 for null or
	 * empty text, which also makes closeSize 0.
	 */
	private int measureTextHeight(String text) {
		int height = 0;
		TextPaint tp = createTextView().getPaint();
		if (tp == null || text == null) {
			return height;
		}
		
		Rect bounds = new Rect();
		height = text.length();
		tp.getTextBounds(text, 0, height, bounds);
		height = bounds.height();
		
		return height;
	}
}
