/*
 * Builds a card-number entry row from a named layout and fills its title, hint and optional tip
 * from a PaySession. Text changes reach the caller through a TextWatcher, either passed in
 * directly or built around a CollectAction that runs after each edit. Focus changes on the input
 * switch the row's background between a focused and a normal drawable, and a clear icon empties
 * the field. Callers use getters to reach the input, the icon and the session, and other public
 * methods to set filters, spacing and the icon's drawable.
 */
package com.fentenix.fastpay.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.fastpay.state.PaySession;
import com.fentenix.ui.resource.ResourceUtils;
import com.fentenix.utils.CardNumberFormatter;

/**
 * 绑卡页面
 */
public class CollectView extends LinearLayout {

	private static final String TAG = CollectView.class.getSimpleName();

	private PaySession collectEntity = null;
	private LinearLayout cardNoArea;
	private EditText cardNumberInput;
	private TextView masterTitle;
	private TextView tipValue;
	private LinearLayout tipLayout;
	private ImageView clearImage;
	private Context context = null;
	public static final int IMAGE_STATE_HELP = 0;
	public static final int IMAGE_STATE_CLEAR = 1;
	/**
	 * Holds the last value passed to changeImageState, which need not be one of the two constants.
	 */
	private int imageState = IMAGE_STATE_HELP;

	/** Run on every change of the input. */
	public interface CollectAction {
		void action();
	}

	/**
	 * Inflates nothing and binds no views, so every view field stays null.
	 */
	public CollectView(Context context) {
		super(context);
	}

	/**
	 * Wraps action in a watcher that ignores the before-change and on-change callbacks and calls
	 * action once per edit, after the text has changed.
	 */
	public CollectView(Context context, PaySession collectEntity,
			final CollectAction action) {
		this(context, collectEntity, new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				action.action();
			}
		});
	}

	/**
	 * collectEntity must be non-null because its title, hint and tip are read here; each view is
	 * found by resource name through ResourceUtils after the layout is inflated into this view.
	 */
	public CollectView(Context context, PaySession collectEntity,
			TextWatcher textWaltcher) {
		super(context);
		this.context = context;
		this.collectEntity = collectEntity;
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);
		LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
		mLayoutInflater
				.inflate(
						ResourceUtils.getLayoutId(context,
								"oneclick_common_bank_info_collect_layout"),
						this);

		cardNoArea = (LinearLayout) this.findViewById(ResourceUtils.getId(
				this.context, "card_no_area"));
		cardNumberInput = (EditText) this.findViewById(ResourceUtils.getId(
				this.context, "cardNumberEditText"));
		masterTitle = (TextView) this.findViewById(ResourceUtils.getId(
				this.context, "tv_master_title"));
		masterTitle.setText(collectEntity.getTitle());
		cardNumberInput.setHint(collectEntity.getHint());
		clearImage = (ImageView) this.findViewById(ResourceUtils.getId(
				this.context, "clear"));

		// 清除按钮默认为不可见
		clearImage.setVisibility(View.INVISIBLE);
		// 初始化 提示消息区域
		tipLayout = (LinearLayout) this.findViewById(ResourceUtils.getId(
				this.context, "tip_layout"));
		// 判断是否有提示消息
		if (collectEntity.hasTip()) {
			// 显示提示消息布局
			tipLayout.setVisibility(View.VISIBLE);
			// 若显示提示消息区域 则填充提示内容
			tipValue = (TextView) this.findViewById(ResourceUtils.getId(
					this.context, "tv_tip_value"));
			// tipValue is only looked up when hasTip() is true, so otherwise it stays null.
			tipValue.setHint(collectEntity.getTip());
		} else {
			// 不显示 提示消息布局
			tipLayout.setVisibility(View.GONE);
		}
		// 设置点击清除按钮相应事件
		clearImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text still counts as a change, so the watcher added below is
				// notified.
				cardNumberInput.setText("");
				clearImage.setVisibility(View.INVISIBLE);
			}
		});
		// Sets the starting background from the current focus, because the focus listener only
		// reacts to later changes.
		updateInputBackground(cardNumberInput.isFocused());
		cardNumberInput.addTextChangedListener(textWaltcher);
		FocusListener fListener = new FocusListener();
		cardNumberInput.setOnFocusChangeListener(fListener);
	}

	/**
	 * Nothing in this view makes the icon visible, so callers that want it shown use this
	 * reference.
	 */
	public ImageView getImageViewClear() {
		return clearImage;
	}

	/**
	 * CLEAR shows the clear selector; any other value, HELP or not, shows the doubt drawable.
	 */
	public void changeImageState(int state) {
		if (state == IMAGE_STATE_CLEAR) {
			this.clearImage
					.setImageResource(ResourceUtils
							.getDrawableId(this.context,
									"fentenix_oneclickpay_bg_clear_selector"));
		} else {
			this.clearImage.setImageResource(ResourceUtils.getDrawableId(this.context,
					"fentenix_oneclick_doubt_bg"));
		}
		this.imageState = state;
	}

	public int getImageState() {
		return this.imageState;
	}

	/**
	 * 返回卡号输入框
	 */
	public EditText getEditTextInput() {
		return cardNumberInput;
	}

	/**
	 * 返回 绑卡信息对象
	 */
	public PaySession getCollectEntity() {
		return collectEntity;
	}

	/**
	 * 设置输入卡号的空格
	 */
	public void SplitString(boolean value) {
		// A false value does nothing; each true call builds a new CardNumberFormatter on the input
		// and keeps no reference to it.
		if (value) {
			new CardNumberFormatter(cardNumberInput);
		}
	}

	public void setInputFilter(InputFilter[] filters) {
		cardNumberInput.setFilters(filters);
	}

	public void setEditTextLayoutBg() {
	}

	/**
	 * 当输入框获取焦点和失去焦点时处理
	 */
	final class FocusListener implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			int id = v.getId();
			// Compares against the input's id looked up by name, so only the card number field
			// changes the background.
			if (id == ResourceUtils.getId(context, "cardNumberEditText")) {
				updateInputBackground(hasFocus);
			}
		}
	}

	/**
	 * 依照输入框是否获取焦点给layout设置背景
	 * 
	 * @param hasFocus
	 *            ：当前是否获取焦点
	 */
	private void updateInputBackground(boolean hasFocus) {
		if (hasFocus) {
			cardNoArea.setBackgroundResource(ResourceUtils.getDrawableId(context,
					"fentenix_oneclick_input_forced_bg"));
		} else {
			cardNoArea.setBackgroundResource(ResourceUtils.getDrawableId(context,
					"fentenix_oneclick_input_normal_bg"));
		}
	}

}
