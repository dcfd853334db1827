/*
 * Drives the two select views over a PaymentModel: ExpandableSelectView lists model.cards and
 * CollapsibleSelectView lists model.options. Each view has a header as child 0 and its row list as
 * child 1. Clicking the header opens the list; clicking a row picks it, collapses the list and
 * shows its title in the header. The model is shared state: the view writes selectedCardIndex and
 * the tests read it back, and option rows added to the model appear only after refreshViews.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unionpay.mobile.android.model.CardItem;
import com.unionpay.mobile.android.model.PaymentModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectViewsTest {
	/**
	 * JUnit creates a new instance for each test method, so every test gets its own activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static String text(ViewGroup row) {
		// The last child of a row or header is the TextView that holds its title.
		return ((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString();
	}

	private static PaymentModel model(String... titles) {
		PaymentModel model = new PaymentModel();
		for (int i = 0; i < titles.length; i++) {
			// odd rows are cards paid by number, the others bound cards
			model.cards.add(new CardItem(i % 2, "id" + i, "62220000000000" + i, titles[i]));
		}
		return model;
	}

	@Test
	public void cardListSelectsAndRemovesRows() {
		PaymentModel model = model("卡一", "卡二", "<b>卡三</b>");
		final List<Integer> icons = new ArrayList<Integer>();
		ExpandableSelectView view = new ExpandableSelectView(activity, model,
				new ExpandableSelectView.PositionListener() {
					public void onPositionChanged(int position) {
						icons.add(position);
					}
				});
		ViewGroup header = (ViewGroup) view.getChildAt(0);
		ViewGroup list = (ViewGroup) view.getChildAt(1);
		// All three cards get a row, the list starts collapsed, and the header shows the first
		// card.
		assertEquals(3, list.getChildCount());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("卡一", text(header));

		header.performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		// While the list is open, the header's title is empty.
		assertEquals("", text(header));
		list.getChildAt(2).performClick();
		assertEquals(2, model.selectedCardIndex);
		assertEquals(View.GONE, list.getVisibility());
		// The third card's title carried bold tags; the header shows only its text.
		assertEquals("卡三", text(header));

		// only bound cards carry the icon, which reports its row
		ViewGroup bound = (ViewGroup) list.getChildAt(0);
		((ViewGroup) bound.getChildAt(0)).getChildAt(0).performClick();
		assertEquals("[0]", icons.toString());
		// Row 1 is odd, a card paid by number, and its first child is a plain TextView rather than
		// the icon group.
		assertTrue(((ViewGroup) list.getChildAt(1)).getChildAt(0) instanceof TextView);

		header.performClick();
		// resetSelection collapses the opened list and keeps the chosen card.
		view.resetSelection();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("卡三", text(header));

		// the selection follows its card as rows go
		view.removeItem(0);
		// Trace: the selection is at 2 (卡三), and removing row 0 shifts it to 1. Removing row 1
		// then removes the selected card itself, leaving 0. Removing the last card leaves -1 and
		// an empty list.
		assertEquals(1, model.selectedCardIndex);
		assertEquals(2, list.getChildCount());
		assertEquals("卡二", text((ViewGroup) list.getChildAt(0)));
		view.removeItem(1);
		assertEquals(0, model.selectedCardIndex);
		view.removeItem(0);
		assertEquals(-1, model.selectedCardIndex);
		assertEquals(0, model.cards.size());
	}

	@Test
	public void optionListAddsRowsAndReportsTheChosenOne() {
		PaymentModel model = new PaymentModel();
		model.options.add(new CardItem(1, null, null, "选项一"));
		model.options.add(new CardItem(1, null, null, "选项二"));
		final List<String> events = new ArrayList<String>();
		CollapsibleSelectView view = new CollapsibleSelectView(activity, model,
				new CollapsibleSelectView.DropdownListener() {
					public void onDropdownToggled(View list) {
						events.add("toggle");
					}

					public void onPositionChanged(int position) {
						events.add("pick " + position);
					}
				});
		ViewGroup header = (ViewGroup) view.getChildAt(0);
		SelectableListView list = (SelectableListView) view.getChildAt(1);
		assertEquals("选项一", text(header));
		header.performClick();
		assertEquals(View.VISIBLE, list.getVisibility());

		model.options.add(new CardItem(1, null, null, "选项三"));
		list.refreshViews();
		// The row for the option added to the model exists only after refreshViews rebuilds the
		// list.
		assertEquals(3, list.getChildCount());
		assertEquals("选项三", text((ViewGroup) list.getChildAt(2)));
		list.getChildAt(2).performClick();
		view.showSelected(2);
		// The header click reports one toggle; the row click and showSelected(2) together report
		// pick 2 only once.
		assertEquals("[toggle, pick 2]", events.toString());
		assertEquals("选项三", text(header));
	}
}
