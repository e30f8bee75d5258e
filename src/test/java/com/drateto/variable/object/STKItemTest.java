/*
 * Round-trips one quote item through a Parcel and through the class's own text form, and checks
 * that a list parsed from malformed text comes back empty. Name, market type, ticks, the extra
 * Bundle and the delay flag must all survive.
 */
package com.drateto.variable.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class STKItemTest {

	/**
	 * Fills one field of each kind (a plain string, a list of string arrays, a nested Bundle and a
	 * boolean), so each write and read path is exercised.
	 */
	private static STKItem item() {
		STKItem item = new STKItem("2330");
		item.name = "Alpha";
		item.marketType = "09";
		item.ticks = new ArrayList<>();
		item.ticks.add(new String[] {"090000", "600", "1", "599"});
		item.extraData = new Bundle();
		item.extraData.putString("I_E3", "32");
		item.delayShown = true;
		return item;
	}

	@Test
	public void quoteItemCrossesScreensInABundle() {
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(item(), 0);
		// The read must start where the write started; without rewinding it would begin at the end
		// of the written data.
		parcel.setDataPosition(0);
		STKItem copy = parcel.readParcelable(STKItem.class.getClassLoader());
		assertEquals("Alpha", copy.name);
		assertEquals("599", copy.ticks.get(0)[3]);
		assertEquals("32", copy.extraData.getString("I_E3"));
		assertTrue(copy.delayShown);
		assertTrue(STKItem.isHongKong(copy));
	}

	@Test
	public void savedStateTextKeepsTheItemsTexts() {
		ArrayList<STKItem> items = new ArrayList<>();
		items.add(item());
		items.add(new STKItem("2317"));
		ArrayList<STKItem> back = STKItem.parseList(STKItem.serialize(items));
		assertEquals(2, back.size());
		assertEquals("09", back.get(0).marketType);
		// The second item sets only its code, so its name must come back as null, not as empty or
		// literal text.
		assertNull(back.get(1).name);
		assertEquals("2330", STKItem.parse(item().serialize()).code);
		assertTrue(STKItem.parseList("not a list").isEmpty());
	}
}
