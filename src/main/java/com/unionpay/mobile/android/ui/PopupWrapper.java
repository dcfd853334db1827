/*
 * Wraps a PopupWindow whose content comes from a ViewProvider, at full width and a height of twice
 * the padding plus the given height. It is shown as a dropdown under an anchor. Below API 14, it
 * reflectively replaces the window's scroll listener with one that forwards only while the anchor
 * is still referenced.
 */
package com.unionpay.mobile.android.ui;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.unionpay.mobile.android.global.DisplayConfig;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Popup view封装类
 */
public final class PopupWrapper {
	/**
	 * popup内容提供者接口
	 */
	public interface ViewProvider {
		/**
		 * 获取View对象
		 */
		View getView();
	}
	
	/**
	 * Stays null when the constructor gets a null provider. getPopupWindow then returns null,
	 * while showBelow and dismiss dereference it unchecked.
	 */
	private PopupWindow popupWindow = null;
	
	/**
	 * getView is called exactly once, here. With a padding of 10 and a height of 20, the window is
	 * 60 pixels tall.
	 */
	public PopupWrapper(int height, ViewProvider popupContentViewProvider) {
		if (popupContentViewProvider == null) {
			return;
		}
		
		// 创建PopupWindow，设置默认的宽、高
		popupWindow = new PopupWindow(popupContentViewProvider.getView(),
				ViewGroup.LayoutParams.FILL_PARENT, 2 *(DisplayConfig.padding + height));
		
		// 关闭时输出日志
		PopupWindow.OnDismissListener cb = new PopupWindow.OnDismissListener() {
			public final void onDismiss() {
				Log.e("uppay", "what a fuck herer!!!");
			}
		};
		popupWindow.setOnDismissListener(cb);
		
		// 设置动画
		popupWindow.setAnimationStyle(17432580);
		
		// 做一些api兼容的edge case处理
		patchScrollListener(popupWindow);
	}
	
	/**
	 * 在parent控件下面展示popup
	 */
	public final void showBelow(View parent) {
		// Zero offsets put the popup's top-left corner at the anchor's bottom-left corner.
		popupWindow.showAsDropDown(parent, 0, 0);
	}
	
	/**
	 * 获取PopupWindow对象
	 */
	public final PopupWindow getPopupWindow() {
		return popupWindow;
	}
	
	public final void dismiss() {
		popupWindow.dismiss();
	}
	
	/**
	 * 处理一些与版本相关的兼容问题
	 * @param window 要处理的PopupWindow
	 */
	private void patchScrollListener(final PopupWindow window) {
		// API 14 以下：包装滚动监听，anchor 弱引用为空时不再调用原监听
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// If either private field is missing or inaccessible, the exception is printed and the
			// window keeps its own listener.
			try {
				final Field anchorField = PopupWindow.class.getDeclaredField("mAnchor");
				anchorField.setAccessible(true);
				
				final Field onScrollChangedListenerField = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
				onScrollChangedListenerField.setAccessible(true);
				
				final ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) onScrollChangedListenerField.get(window);
				onScrollChangedListenerField.set(window, new ViewTreeObserver.OnScrollChangedListener() {
					public final void onScrollChanged() {
						// anchor 弱引用不存在或已被回收时直接返回，否则调用原监听
						try {
							// The anchor is read on each scroll event rather than captured, so a
							// later showAsDropDown with another anchor is honoured.
							WeakReference<View> anchorReference = (WeakReference) anchorField.get(window);
							if (anchorReference == null || anchorReference.get() == null) {
								return;
							}
							
							originalListener.onScrollChanged();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}	
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
