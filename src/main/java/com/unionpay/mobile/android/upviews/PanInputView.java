package com.unionpay.mobile.android.upviews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.unionpay.mobile.android.global.DisplayConfig;
import com.unionpay.mobile.android.languages.LanguageStrings;
import com.unionpay.mobile.android.utils.JsonUtils;
import com.unionpay.mobile.android.widgets.ButtonEditItem;
import com.unionpay.mobile.android.widgets.CardNumberItem;
import com.unionpay.mobile.android.widgets.FormItem;
import com.unionpay.mobile.android.widgets.SmsCodeButton;
import com.unionpay.mobile.android.widgets.SpinnerItem;
import com.unionpay.mobile.android.widgets.SummaryItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The card details form: one row per item of the config, chosen by the item's "name": "pan" is
 * the card number, "mobile" the phone number, "sms" the SMS code, "cert_type" the document type;
 * any other item is shown as a read-only summary.
 */
public final class PanInputView extends LinearLayout {

	/**
	 * A null listener makes the form report nothing.
	 */
	public interface PanInputListener {
		/** Called on every change with whether every row holds something. */
		void setNextEnabled(boolean enabled);

		/** Called when the typed card number becomes valid, with its entry. */
		void onCardChosen(PanCheckResult res);

		/** Called on every change with the changed row's entry. */
		void onInputChanged(String cardInfo);
	}

	/**
	 * The outcome of check(): when valid, value holds the rows' entries joined with ","; when not,
	 * the message to show.
	 */
	public static final class PanCheckResult {
		public String value;
		private final boolean valid;

		PanCheckResult(boolean valid, String value) {
			this.valid = valid;
			this.value = value;
		}

		public boolean isValid() {
			return valid;
		}
	}

	private final JSONArray config;
	private final PanInputListener listener;
	private final List<FormItem> rows = new ArrayList<FormItem>();

	public PanInputView(Context context, JSONArray config, PanInputListener listener) {
		super(context);
		this.config = config;
		this.listener = listener;
		setOrientation(VERTICAL);
	}

	/** Builds the rows from the config. */
	public void init() {
		// init may run again; clearing first keeps rows from doubling up.
		removeAllViews();
		rows.clear();
		// Rows span the screen less a margin on each side; 1080 px with a 30 px margin gives 1020.
		int width = getResources().getDisplayMetrics().widthPixels - 2 * DisplayConfig.sideMargin;
		// A null config builds an empty form. Items that are not objects are skipped, but i still
		// counts them.
		for (int i = 0; config != null && i < config.length(); i++) {
			Object item = JsonUtils.getItem(config, i);
			if (!(item instanceof JSONObject)) {
				continue;
			}
			JSONObject json = (JSONObject) item;
			String name = JsonUtils.getString(json, "name");
			FormItem row;
			if ("pan".equals(name)) {
				row = new CardNumberItem(getContext(), width, json);
			} else if ("mobile".equals(name)) {
				row = new ButtonEditItem(getContext(), width, json);
			} else if ("sms".equals(name)) {
				row = new SmsCodeButton(getContext(), width, json);
			} else if ("cert_type".equals(name)) {
				// The spinner takes the item's index in config where the other rows take a width.
				row = new SpinnerItem(getContext(), i, json);
			} else {
				row = new SummaryItem(getContext(), width, json);
			}
			// Runs after the row has built its fields, since only EditTexts already inside it get
			// hooked.
			watch(row, row);
			rows.add(row);
			addView(row);
		}
	}

	/** Hooks every text field inside view to report changes of row. */
	private void watch(View view, final FormItem row) {
		// Recurses through nested groups so a field deep inside a row still reports to that row.
		if (view instanceof EditText) {
			((EditText) view).addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					onRowChanged(row);
				}
			});
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				watch(group.getChildAt(i), row);
			}
		}
	}

	private void onRowChanged(FormItem row) {
		if (listener == null) {
			return;
		}
		// Sent on every change, valid or not, before completeness is checked.
		listener.onInputChanged(row.getJsonEntry());
		// Fires on each change while the number stays valid, not just the first time it becomes
		// valid.
		if (row instanceof CardNumberItem && row.isValid()) {
			listener.onCardChosen(new PanCheckResult(true, row.getJsonEntry()));
		}
		listener.setNextEnabled(isComplete());
	}

	/** Whether every row holds something to submit. */
	public boolean isComplete() {
		for (FormItem row : rows) {
			if (!row.isComplete()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks the rows in order; the first invalid one gives the message, naming its label.
	 */
	public PanCheckResult check() {
		// Rows with an empty entry add neither text nor comma; entries a, "" and b give "a,b".
		StringBuilder entries = new StringBuilder();
		for (FormItem row : rows) {
			if (!row.isValid()) {
				String label = row.getLabel();
				// With no label the placeholder is named instead.
				if (label == null || label.length() == 0) {
					label = row.getPlaceholder();
				}
				return new PanCheckResult(false, String.format(LanguageStrings.current.invalidInputFormat, label));
			}
			String entry = row.getJsonEntry();
			if (entry.length() > 0) {
				if (entries.length() > 0) {
					entries.append(",");
				}
				entries.append(entry);
			}
		}
		// No rows at all give a valid result with an empty value.
		return new PanCheckResult(true, entries.toString());
	}

	/** The input of the row submitted under name, or null when there is none. */
	public String getValue(String name) {
		// The first match wins; a null name matches nothing.
		for (FormItem row : rows) {
			if (name != null && name.equals(row.getKey())) {
				return row.getValue();
			}
		}
		return null;
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}
}
