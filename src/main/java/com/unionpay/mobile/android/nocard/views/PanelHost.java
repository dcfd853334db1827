package com.unionpay.mobile.android.nocard.views;

import com.unionpay.mobile.android.model.PaymentModel;

/**
 * The activity that shows the pay pages, one above the other; a page finds it as its context.
 */
public interface PanelHost {
	/**
	 * The flow's shared state; pages read and write it, and closePage looks in it for a result.
	 */
	PaymentModel getModel();

	/**
	 * A reply goes to whichever page is current when it arrives, not always to the page that sent
	 * it.
	 */
	PanelRequester getRequester();

	PanelFooter getFooter();

	/** Opens a new page of the given type on top; false when there is no such page. */
	boolean showPage(int pageType);

	/**
	 * Takes page away. When the model holds a result, or no page is left, the pay screen closes
	 * and hands the result back.
	 */
	void closePage(BasePanelView page);
}
