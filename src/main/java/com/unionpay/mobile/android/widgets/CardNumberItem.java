/*
 * Card-number input that shows digits in groups of four separated by spaces and validates them
 * against per-card regex rules and the Luhn checksum. The constructor turns an optional "regex"
 * array in the JSON into RegexRule objects. isValid tries these rules in order, and the first
 * whose pattern matches decides the result, optionally Luhn-checking the number with that rule's
 * prefix put in front. When no rule matches, the number must have 13 to 19 digits and pass Luhn.
 * getValue strips the spaces the watcher inserts, so validation sees bare digits.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.unionpay.mobile.android.utils.JsonUtils;

public final class CardNumberItem extends InputItem {

	/**
	 * Raw list of RegexRule, created only when the JSON has a "regex" array; while it stays null,
	 * isValid treats it like an empty list.
	 */
	private ArrayList rules = null;

	/**
	 * One entry of the "regex" array; a missing key leaves the matching field null.
	 */
	final class RegexRule {
		private String pattern = null;

		private String prefix = null;

		private String needsCheck = null;

		public RegexRule(JSONObject jsonOBject) {
			pattern = JsonUtils.getString(jsonOBject, "pattern");
			prefix = JsonUtils.getString(jsonOBject, "prefix");
			needsCheck = JsonUtils.getString(jsonOBject, "isCheck");
		}

		public String getPattern() {
			return pattern;
		}

		public String getPrefix() {
			return prefix;
		}

		/**
		 * Checking is on by default: only an "isCheck" value equal to "false", ignoring case,
		 * turns it off, so a missing key or any other text keeps the Luhn check.
		 */
		public boolean isCheckRequired() {
			boolean ret = true;
			if (needsCheck != null) {
				if ("false".equalsIgnoreCase(needsCheck) == true) {
					ret = false;
				}
			}
			return ret;
		}
	}

	public CardNumberItem(Context context, int width, JSONObject jsonobject) {
		super(context, width, jsonobject, 1015, (byte) 0);
		editView.addTextWatcher(textWatcher);
		// 23 characters fit 19 digits plus the four spaces the watcher puts between groups
		// (4+4+4+4+3).
		editView.addFilter(new InputFilter.LengthFilter(23));
		editView.setInputType(InputType.TYPE_CLASS_NUMBER);

		JSONArray regexJson = JsonUtils.getArray(jsonobject, "regex");
		if (regexJson != null) {
			if (rules == null) {
				rules = new ArrayList();
			}
			RegexRule rule = null;
			// Entries for which JsonUtils.getItem returns null are skipped, so the list can be
			// shorter than the array.
			for (int i = 0; i < regexJson.length(); i++) {
				JSONObject jsonRegex = (JSONObject) JsonUtils.getItem(regexJson, i);
				if (jsonRegex != null) {
					rule = new RegexRule(jsonRegex);
					rules.add(rule);
				}
			}
		}
	}

	public boolean isValid() {
		if (readOnly) {
			return true;
		}
		String cardNum = getValue();
		// 检查是否匹配模板
		boolean match = false;
		if (rules != null && rules.size() > 0) {
			RegexRule rule = null;
			// The first matching rule returns at once, so an earlier, broader pattern hides later
			// ones. A rule with a null pattern leaves match at its previous value, which is false
			// here because a true match has already returned.
			for (int i = 0; i < rules.size(); i++) {
				rule = (RegexRule) rules.get(i);
				String pattern = null;
				if ((pattern = rule.getPattern()) != null) {
					match = cardNum.matches(pattern);
				}
				if (match) {
					boolean ret = true;
					if (rule.isCheckRequired()) {
						// The prefix is added only for the checksum: with prefix "4" and input
						// "111111111111111", Luhn runs on "4111111111111111".
						cardNum = rule.getPrefix() + cardNum;
						ret = isLuhnValid(cardNum);
					}
					return ret;
				}
			}
		}
		// 用loon规则来检查卡号
		if (13 <= cardNum.length() && 19 >= cardNum.length()
				&& isLuhnValid(cardNum)) {
			// Fallback used only when no rule matched: any length from 13 to 19 that passes Luhn
			// is accepted.
			return true;
		}
		return false;
	}

	@Override
	public String getValue() {
		// Removes the spaces the formatting watcher inserts, giving the bare digit string that
		// isValid tests.
		return editView.getText().replace(" ", "");
	}

	/**
	 * Walks left from the digit before the last one, doubling every other digit starting with that
	 * one, and compares the implied check digit with the last character. For "79927398713" the sum
	 * is 2+7+7+9+6+7+4+9+9+7 = 67, so the expected digit is 10 - 7 = 3, which matches the final 3.
	 */
	private static boolean isLuhnValid(final String s) {
		int count = 0;
		int position = 0;
		int len = s.length();
		for (int i = len - 2; i >= 0; i--) {
			int num = s.charAt(i) - '0';
			if (position % 2 == 0) {
				num *= 2;
				// A doubled digit is at most 18, so adding its tens and units gives the digit sum;
				// for example, 16 becomes 7.
				num = (num / 10) + (num % 10);
			}
			count += num;
			position++;
		}
		// The expected check digit is 10 minus the last digit of the sum, or 0 when the sum is a
		// multiple of 10.
		if ((count % 10 == 0 ? 0 : 10 - (count % 10)) != s.charAt(len - 1) - '0') {
			return false;
		}
		return true;
	}

	// Groups the digits in blocks of four separated by spaces
	private TextWatcher textWatcher = new TextWatcher() {
		// Cleared while the watcher rewrites the text itself, so the setText call it makes does
		// not start formatting again.
		private boolean enabled = true;

		// Caret position in the formatted text; formatWithSpaces writes it and onTextChanged reads
		// it right after.
		private int cursor;

		// Set when a single space is deleted, so onTextChanged also removes the digit before it;
		// otherwise reformatting would simply put the space back.
		private boolean deletingSpace = false;

		// Drops existing spaces and puts one before the 5th, 9th, 13th digit and so on, that is,
		// whenever (count & 3) == 1 past the start. For raw "123456" with caret 5, the result is
		// "1234 56" and cursor is 6, just before the '6', as it was in the raw text.
		private String formatWithSpaces(final CharSequence src, final int caret) {
			int len = src.length();
			char ch = 0;
			StringBuffer buf = new StringBuffer();
			for (int i = 0, count = 0; i < len; ++i) {
				ch = src.charAt(i);
				if (ch != ' ') {
					++count;
					if (i != 0 && (count & 3) == 1) {
						buf.append(' ');
					}
				}
				// caret is the position in the raw text; it is mapped to the same spot in the
				// formatted text.
				if (i == caret) {
					cursor = buf.length();
				}
				if (ch != ' ') {
					buf.append(ch);
				}
			}
			// A caret at the very end matches no loop index, so it is placed after the last
			// character here.
			if (caret == len) {
				cursor = buf.length();
			}
			return buf.toString();
		}

		@Override
		public void afterTextChanged(final Editable s) {

		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start,
				final int count, final int after) {
			// Only a one-character deletion of a space sets the flag; at this point s still holds
			// the text before the change.
			if (count == 1 && after == 0 && s.charAt(start) == ' ') {
				deletingSpace = true;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				final int before, final int count) {
			if (!enabled) {
				return;
			}
			// s now lacks the space, so cutting out index start - 1 removes the digit that came
			// before it, and start moves back one to follow.
			if (deletingSpace) {
				StringBuilder newChars = new StringBuilder(s.subSequence(0,
						start - 1));
				if (start < s.length()) {
					newChars.append(s.subSequence(start, s.length()));
				}
				s = newChars;
				start -= 1;
				deletingSpace = false;
			}
			// setText fires this watcher again, and the flag makes that nested call return at once
			// instead of reformatting in a loop.
			enabled = false;
			// start + count is where the caret sits after the edit in the unformatted text;
			// formatWithSpaces turns it into cursor.
			String formatted = formatWithSpaces(s, start + count);
			editView.setText(formatted);
			// Clamped to 23, the field's length limit.
			editView.setSelection(cursor > 23 ? 23 : cursor);
			enabled = true;
		}
	};
}
