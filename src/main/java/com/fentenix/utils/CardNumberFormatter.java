/*
 * Keeps an EditText showing a card number in groups of four characters with one space between
 * groups while the user types, deletes or pastes. The constructor attaches a TextWatcher, and its
 * onTextChanged picks a handler by the shape of each edit. Each handler fills the 64-slot digits
 * array with one character or space per slot, writes the result back with setText and moves the
 * cursor. state records which handler ran last and is reset to 0 in afterTextChanged. selfChanging
 * is set by a deletion and checked by the next single-character addition.
 */
package com.fentenix.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class CardNumberFormatter {
	private final String tag;
	private final class FormatWatcher implements TextWatcher {

		private EditText editText;

		public FormatWatcher(EditText editText) {
			this.editText = editText;
		}

		public final void beforeTextChanged(CharSequence charsequence, int i, int j,
				int k) {
		}

		public final void onTextChanged(CharSequence newText, int start,
				int oldLength, int newLength) {
			// No characters were inserted, so the edit removed text.
			if (newLength == 0) {
				handleDeletion(CardNumberFormatter.this, editText, start, newLength,
						newText.toString());
			}
			else if (newText.length() == start + 1) {
				// The edit ended exactly one character past start, which means the character was
				// typed at the end of the text.
				handleCharAdded(CardNumberFormatter.this, editText, start, newText
						.toString());
			}
			else if (newLength == 1) {
				handleCharReplaced(CardNumberFormatter.this, editText, start, newText
						.toString());
			}
			else if (start == 0 && newLength > 1) {
				// Handlers set state to a non-zero value before calling setText, so the nested
				// onTextChanged that their own setText raises skips this branch and does not
				// format a second time.
				if (CardNumberFormatter.this.state == 0) {
					handleFirstBulkInsert(CardNumberFormatter.this, editText,
							newText.toString());
				}
			}
			else if (newLength > 1) {
				handleBulkInsert(CardNumberFormatter.this, editText, newText.toString());
			}
		}

		public final void afterTextChanged(Editable editable) {
			resetState(CardNumberFormatter.this);
		}

	}

	private int state;
	private boolean selfChanging;
	private boolean trailingSpaceRemoved;
	private String[] digits;

	public CardNumberFormatter(EditText editText) {
		tag = CardNumberFormatter.class.getSimpleName();
		state = 0;
		selfChanging = false;
		trailingSpaceRemoved = false;
		digits = new String[64];
		editText.addTextChangedListener(new FormatWatcher(editText));
	}

	public static String getCleanText(EditText editText) {
		return editText.getText().toString().replaceAll(" ", "");
	}

	/**
	 * Joins the slots up to the first null. With trimTrailingSpace, a space in the last filled
	 * slot is dropped and trailingSpaceRemoved is set; otherwise the flag is cleared. For example,
	 * slots 1,2,3,4,space give "1234 " or, when trimmed, "1234".
	 */
	private String buildFormatted(boolean trimTrailingSpace) {
		StringBuffer formatted = new StringBuffer();
		int i = 0;
		do {
			if (i >= digits.length)
				break;
			if (digits[i] != null) {
				formatted.append(digits[i]);
				i++;
				continue;
			}
			if (trimTrailingSpace && digits[i - 1].equals(" ")) {
				trailingSpaceRemoved = true;
				formatted.deleteCharAt(i - 1);
			}
			else {
				trailingSpaceRemoved = false;
			}
			break;
		}
		while (true);
		return formatted.toString();
	}

	/**
	 * Removes every space, then fills the slots from index 0 and adds a space slot after every
	 * fourth character. For example, "12 345" becomes 1,2,3,4,space,5, which is "1234 5".
	 */
	private String format(String input, boolean trimTrailingSpace) {
		clearDigits();
		int currentSpaceCount = 0;
		int currentIdx = 0;
		String unformatted = input.replaceAll(" ", "");
		for (int i = 0; i < unformatted.length(); i++) {
			digits[currentIdx++] = (new StringBuilder()).append(unformatted.charAt(i)).toString();
			currentSpaceCount++;
			if (currentSpaceCount % 4 == 0) {
				currentSpaceCount = 0;
				digits[currentIdx++] = " ";
			}
		}

		return buildFormatted(trimTrailingSpace);
	}

	private void clearDigits() {
		for (int i = 0; i < digits.length; i++)
			digits[i] = null;
	}

	/**
	 * A negative position is clamped to 0. Any exception from setSelection, such as a position
	 * past the end of the text, is printed and otherwise ignored.
	 */
	private static void setSafeSelection(EditText editText, int newSelection) {
		try {
			if (newSelection < 0) {
				editText.setSelection(0);
				return;
			}
			editText.setSelection(newSelection);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	static int resetState(CardNumberFormatter instance) {
		instance.state = 0;
		return 0;
	}

	static void handleDeletion(CardNumberFormatter instance, EditText editText, int start,
			int newLength, String newText) {
		instance.selfChanging = true;
		// The field is now empty, so all slots are cleared and the cursor goes to 0.
		if (newLength == 0 && newText.length() == 0) {
			instance.clearDigits();
			setSafeSelection(editText, 0);
			instance.selfChanging = false;
		}
		else if (newLength == 0) {
			instance.state = 4;
			String formatted = instance.format(newText, true);
			// Deleting the space at the end of a group, for example going from "1234 5678 " to
			// "1234 5678" (9+1 is a multiple of 5), also removes the digit before it. The result
			// is "1234 567" with the cursor at its end.
			if (instance.trailingSpaceRemoved && (newText.length() + 1) % 5 == 0) {
				editText.setText(formatted.subSequence(0, formatted.length() - 1));
				setSafeSelection(editText, formatted.length() - 1);
			}
			else if ((formatted.length() + 1) % 5 == 0 && start > formatted.length()) {
				editText.setText(formatted);
				setSafeSelection(editText, formatted.length());
			}
			else {
				editText.setText(formatted);
				setSafeSelection(editText, start);
			}
		}
	}

	static void handleCharAdded(CardNumberFormatter instance, EditText editText,
			int newSelection, String newText) {
		instance.state = 1;
		// After a deletion, a character that makes the length a multiple of five triggers a full
		// reformat instead of filling a single slot.
		if (instance.selfChanging && newText.length() % 5 == 0) {
			instance.selfChanging = false;
			String formatted = instance.format(newText.toString(), false);
			editText.setText(formatted);
			setSafeSelection(editText, formatted.length());
			return;
		}
		// When the fourth character of a group is typed, for example when the text reaches "1234"
		// (4+1 is divisible by 5), that character and a following space slot are stored. The field
		// becomes "1234 " with the cursor after the space.
		if ((newText.length() + 1) % 5 == 0) {
			instance.digits[newSelection] = (new StringBuilder())
					.append(newText.charAt(newSelection)).toString();
			instance.digits[newSelection + 1] = " ";
			String newFormatted = instance.buildFormatted(false);
			editText.setText(newFormatted);
			setSafeSelection(editText, newFormatted.length());
			return;
		}

		// In every other case the typed character is only recorded in its slot, because the field
		// already shows it and needs no setText.
		instance.digits[newSelection] = (new StringBuilder())
				.append(newText.charAt(newSelection)).toString();
	}

	static void handleCharReplaced(CardNumberFormatter instance, EditText editText,
			int start, String newText) {
		instance.state = 2;
		String formatted = instance.format(newText.toString(), false);
		editText.setText(formatted);
		// A replacement at a separator index (4, 9, 14 and so on) lands after that separator once
		// the text is reformatted. For example, replacing the space in "1234 5678" with 9 gives
		// "1234 9567 8", so the cursor moves two places to sit after the 9.
		if ((start - 4) % 5 == 0) {
			setSafeSelection(editText, start + 2);
		}
		else {
			setSafeSelection(editText, start + 1);
		}
	}

	static void handleFirstBulkInsert(CardNumberFormatter instance, EditText editText,
			String newText) {
		// Text pasted at the start is reformatted in full, and the cursor goes to the end.
		instance.state = 3;
		String formatted = instance.format(newText.toString(), false);
		editText.setText(formatted);
		setSafeSelection(editText, formatted.length());
	}

	static void handleBulkInsert(CardNumberFormatter instance, EditText editText,
			String newText) {
		// A multi-character insert anywhere else is also reformatted in full, with the cursor at
		// the end.
		instance.state = 3;
		String formatted = instance.format(newText.toString(), false);
		editText.setText(formatted);
		setSafeSelection(editText, formatted.length());
	}

}
