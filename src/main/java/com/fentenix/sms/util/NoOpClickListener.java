/*
 * Click handler that does nothing, so taps on the view have no effect.
 */
package com.fentenix.sms.util;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {

	@Override
	public final void onClick(View v) {
		;
	}

}
