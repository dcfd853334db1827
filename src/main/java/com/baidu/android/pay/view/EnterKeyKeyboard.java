/*
 * Keyboard that records the key whose primary code is 10 (newline) while its layout XML is parsed,
 * so the controller can later relabel that key to match the focused field's IME action. The key is
 * captured during the superclass constructor. enterKey must therefore keep having no initializer,
 * or the value set during parsing would be overwritten. The context field is only assigned after
 * parsing, so createKeyFromXml must not use it.
 */
package com.baidu.android.pay.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.baidu.android.pay.resource.ResourceHelper;

public class EnterKeyKeyboard extends Keyboard {
	private Key enterKey;
	private Context context;

	public EnterKeyKeyboard(Context context, int layoutTemplateResId) {
		super(context, layoutTemplateResId);
		this.context = context;
	}

	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
		Key key = new Keyboard.Key(res, parent, x, y, parser);
		// If several keys carry code 10, the last one parsed wins.
		if (key.codes[0] == 10) {
			enterKey = key;
		}
		return key;
	}

	void updateEnterKeyIcon(Resources res, int editorInfoOptions) {
		if (enterKey == null) {
			return;
		}
		// The no-enter-action flag is kept in the mask, so a field flagged with it never matches a
		// named action and falls to the default. For example, GO combined with that flag gives a
		// value other than IME_ACTION_GO, so the return icon is shown instead of the "go" label.
		switch (editorInfoOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
		case EditorInfo.IME_ACTION_GO:
			enterKey.iconPreview = null;
			enterKey.icon = null;
			enterKey.label = res.getText(ResourceHelper.getStringId(context, "label_go_key"));
			break;
		case EditorInfo.IME_ACTION_NEXT:
			enterKey.iconPreview = null;
			enterKey.icon = null;
			enterKey.label = res.getText(ResourceHelper.getStringId(context, "label_next_key"));
			break;
		case EditorInfo.IME_ACTION_SEND:
			enterKey.iconPreview = null;
			enterKey.icon = null;
			enterKey.label = res.getText(ResourceHelper.getStringId(context, "label_send_key"));
			break;
		// Shows the return icon and clears the label. iconPreview is left as it was.
		default:
			enterKey.icon = ResourceHelper.getDrawable(context, "sym_keyboard_return");
			enterKey.label = null;
			break;
		}
	}
}
