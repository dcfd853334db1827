/*
 * Text field that lays out, inside a RelativeLayout, an optional left icon with a separator, a
 * borderless single-line EditText, and a clear button on the right. The clear button shows only
 * while the field is editable, focused and non-empty. Focus changes swap the container background
 * between two cached drawables and are passed to both the EditActionListener and a separate
 * FocusChangeListener. Tapping the clear button empties the text and reports onClear. Most public
 * methods pass through to the inner EditText after a null check, and setReadOnly stops editing.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mobile.android.global.DisplayConfig;
import com.unionpay.mobile.android.resource.DrawableCache;
import com.unionpay.mobile.android.utils.DensityUtils;
import com.unionpay.mobile.android.utils.Logger;

public final class ClearableEditView extends RelativeLayout implements
		View.OnClickListener {

	private Context context = null;

	private EditText editText = null;

	private ImageView clearButton = null;

	/**
	 * Starts true, so the constructor always installs the focus listener. Only setReadOnly clears
	 * it, and after that setEditorActionListener does nothing.
	 */
	private boolean editable = true;

	private EditActionListener listener = null;

	private DrawableCache resources = null;

	private Paint paint = null;

	private RectF rect = null;

	private int mode = -1;

	private String title = null;

	private Drawable icon = null;

	private FocusChangeListener focusListener = null;

	public ClearableEditView(Context context, String title, int mode,
			Drawable icon) {
		super(context);
		this.context = context;
		this.mode = mode;
		this.title = title;
		this.icon = icon;

		resources = DrawableCache.getInstance(this.context);

		RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, DisplayConfig.inputHeight);
		int margin = DisplayConfig.margin;
		boxParams.setMargins(margin, margin, margin, margin);
		setBackgroundColor(Color.TRANSPARENT);
		// Unfocused background; the focus listener switches back to this same drawable whenever
		// focus is lost.
		setBackgroundDrawable(resources
				.getDrawable(1013));
		setLayoutParams(boxParams);
		setFocusable(true);

		clearButton = new ImageView(this.context);
		clearButton.setBackgroundDrawable(resources
				.loadDrawable(2000,
						LayoutParams.FILL_PARENT, DisplayConfig.clearIconHeight));
		clearButton.setOnClickListener(clickListener);
		// Hidden at start; the text watcher and focus listener show it only with text present
		// while the field is editable and focused.
		clearButton.setVisibility(View.GONE);
		// The id is what the text field's LEFT_OF rule refers to, so it must be set before
		// editParams is built.
		clearButton.setId(clearButton.hashCode());
		clearButton.setAdjustViewBounds(true);

		int clearSize = DensityUtils.dpToPx(this.context, 30);
		RelativeLayout.LayoutParams clearParams = new RelativeLayout.LayoutParams(
				clearSize, clearSize);
		clearParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		clearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		clearParams.rightMargin = DensityUtils.dpToPx(this.context, 4);
		// The text field is placed left of this button and, when there is an icon, right of the
		// icon container, so its width is whatever space remains between them.
		addView(clearButton, clearParams);

		LinearLayout iconContainer = null;
		// Without an icon no container is created; the text field then gets no RIGHT_OF rule and
		// starts at the left edge.
		if (this.icon != null) {
			iconContainer = new LinearLayout(this.context);
			iconContainer.setId(iconContainer.hashCode());
			iconContainer.setGravity(Gravity.CENTER_VERTICAL);
			iconContainer.setOrientation(LinearLayout.HORIZONTAL);

			ImageView iconView = new ImageView(this.context);
			iconView.setBackgroundDrawable(icon);
			iconView.setAdjustViewBounds(true);
			int iconSize = DisplayConfig.iconSize;
			iconContainer.addView(iconView, new RelativeLayout.LayoutParams(
					iconSize, iconSize));

			ImageView imageSeparator = new ImageView(this.context);
			imageSeparator.setBackgroundDrawable(resources
					.getDrawable(1012));
			LinearLayout.LayoutParams paramSeparator = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, DisplayConfig.separatorHeight);
			paramSeparator.leftMargin = DisplayConfig.separatorMargin;
			paramSeparator.gravity = Gravity.CENTER_VERTICAL;
			iconContainer.addView(imageSeparator, paramSeparator);

			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			iconParams.addRule(RelativeLayout.CENTER_VERTICAL,
					RelativeLayout.TRUE);
			iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.TRUE);
			iconParams.leftMargin = DensityUtils.dpToPx(this.context, 4);
			addView(iconContainer, iconParams);

		}

		editText = new EditText(this.context);

		editText.setSingleLine();
		editText.setHintTextColor(0xff1d86c1);
		editText.setTextSize(16f);
		editText.setBackgroundDrawable(null);
		editText.setGravity(Gravity.CENTER_VERTICAL);
		editText.addTextChangedListener(textWatcher);
		editText.setPadding(margin / 2, 0, 0, 0);
		editText.setTextColor(0xff004989);

		if (editable) {
			editText.setOnFocusChangeListener(focusChangeListener);
		}

		RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, DisplayConfig.editTextHeight);
		editParams.addRule(RelativeLayout.LEFT_OF, clearButton.getId());
		editParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		if (iconContainer != null) {
			editParams.addRule(RelativeLayout.RIGHT_OF, iconContainer.getId());
		}
		editParams.rightMargin = DensityUtils.dpToPx(this.context, 8);
		// Copies the right margin, giving 8 dp on both sides.
		editParams.leftMargin = editParams.rightMargin;

		editParams.bottomMargin = margin;
		editParams.topMargin = margin;
		addView(editText, editParams);

		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1.0F);
		paint.setColor(0xffb7cbe4);
		rect = new RectF();
	}

	/**
	 * Also makes this view the EditText's click handler, which is the only way onInputClick gets
	 * called. A later null listener keeps the handler attached, but onClick then does nothing.
	 */
	public void setListener(EditActionListener listener) {
		this.listener = listener;
		if (editText != null) {
			editText.setOnClickListener(this);
		}
	}

	public void setFocusListener(FocusChangeListener listener) {
		this.focusListener = listener;
	}

	public void setHint(String s) {
		if(editText != null && s != null) {
			editText.setHint(s);
		}
	}

	public void addTextWatcher(TextWatcher tw) {
		if (editText != null && tw != null) {
			editText.addTextChangedListener(tw);
		}
	}

	/**
	 * Nothing in this class sets editable back to true. With typing and focus blocked, neither the
	 * watcher nor the focus listener will show the clear button again.
	 */
	public void setReadOnly() {
		editable = false;
		if (editText != null) {
			editText.setKeyListener(null);
			editText.setFocusable(false);
			if (null != clearButton && clearButton.getVisibility() == VISIBLE) {
				clearButton.setVisibility(GONE);
			}

		}
	}

	/**
	 * Null only when the inner EditText is missing, and the constructor always creates it;
	 * otherwise returns the current text, which may be empty.
	 */
	public String getText() {
		String ret = null;
		if (editText != null) {
			ret = editText.getText().toString();
		}
		return ret;
	}

	/**
	 * Returns the field's live Editable, so changes made to it show in the field and fire its
	 * watchers.
	 */
	public Editable getEditable() {
		Editable ret = null;
		if (editText != null) {
			ret = editText.getText();
		}
		return ret;
	}

	public void setInputType(int type) {
		if (editText != null) {
			editText.setInputType(type);
		}
	}

	/**
	 * Appends the new filter after the ones already set, so an earlier length limit keeps
	 * applying; adding the same kind of filter twice leaves both active.
	 */
	public void addFilter(InputFilter filter) {

		if (null == editText) {
			return;
		}

		// 将之前的过滤器取回并添加至新的过滤器数组中
		InputFilter[] oldFilters = editText.getFilters();
		if (null == oldFilters) {
			InputFilter[] newFilters = { filter };
			editText.setFilters(newFilters);
		} else {
			InputFilter[] newFilters = new InputFilter[oldFilters.length
					+ 1];
			System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
			newFilters[oldFilters.length] = filter;
			editText.setFilters(newFilters);
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {

		public void afterTextChanged(Editable editable) {

		}

		public void beforeTextChanged(CharSequence charsequence, int j, int k,
				int l) {

		}

		// Runs on every change, including text set from code, and recomputes the clear button's
		// visibility from scratch each time.
		public void onTextChanged(CharSequence charsequence, int i, int j,
				int k) {
			if (clearButton == null) {
				return;
			}
			// The isFocused check keeps the button hidden when text is set from code while another
			// view has focus.
			if (editText != null && getText().length() != 0 && editable
					&& editText.isFocused()) {
				clearButton.setVisibility(VISIBLE);
			} else {
				clearButton.setVisibility(GONE);
			}
		}
	};

	/**
	 * Sends touch listeners to the inner EditText, not to this container.
	 */
	public void setOnTouchListener(OnTouchListener onTouchListener) {
		if (editText != null) {
			editText.setOnTouchListener(onTouchListener);
		}
	}

	public void disableLongClick() {
		if (editText != null) {
			editText.setLongClickable(false);
		}
	}

	/**
	 * EditText throws if pos is outside the current text.
	 */
	public void setSelection(int pos) {
		if (editText != null) {
			editText.setSelection(pos);
		}
	}

	/**
	 * A null string is ignored rather than clearing the field; clearText clears it and also
	 * notifies onClear.
	 */
	public void setText(String s) {
		if (editText != null && s != null) {
			editText.setText(s);
		}
	}

	/**
	 * Ignored once the view is read-only, so it has to be called before setReadOnly.
	 */
	public void setEditorActionListener(TextView.OnEditorActionListener listener) {
		if (editText != null && editable) {
			editText.setOnEditorActionListener(listener);
		}
	}

	public void clearText() {
		if (null == editText) {
			return;
		}
		// Emptying the text fires the watcher, which hides the clear button; onClear is reported
		// only after that.
		editText.setText("");

		if (null != listener) {
			listener.onClear();
		}
	}

	public interface FocusChangeListener {
		public void onFocusChanged(boolean focus);
	}

	public interface EditActionListener extends FocusChangeListener {

		void onInputClick();

		void onClear();
	}

	private OnClickListener clickListener = new OnClickListener() {
		public void onClick(View view) {
			clearText();
		}
	};

	/**
	 * Both visibility branches need non-empty text; with an empty field the button stays hidden,
	 * as the watcher already left it.
	 */
	private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			Logger.log("uppay", "onFocusChange:" + hasFocus + "," + listener);

			if (hasFocus) {
				if (editText != null && getText().length() != 0 && editable){
					if (null != clearButton) {
						clearButton.setVisibility(VISIBLE);
					}
				}
			} else {
				if (editText != null && getText().length() != 0 && editable) {
					if (null != clearButton) {
						clearButton.setVisibility(GONE);
					}
				}
			}

			// Both listeners are told, the EditActionListener first, and either may be null.
			if (null != listener) {
				listener.onFocusChanged(hasFocus);
			}

			if (null != focusListener) {
				focusListener.onFocusChanged(hasFocus);
			}

			// One drawable while focused and the constructor's drawable otherwise; invalidate then
			// asks for a redraw.
			if (hasFocus) {
				setBackgroundDrawable(resources
						.getDrawable(1014));
			} else {
				setBackgroundDrawable(resources
						.getDrawable(1013));
			}

			invalidate();
		}
	};

	/**
	 * Click handler for the inner EditText, registered in setListener.
	 */
	@Override
	public void onClick(View v) {
		if (null != listener) {
			listener.onInputClick();
		}
	}

}
