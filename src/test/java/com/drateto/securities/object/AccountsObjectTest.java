/*
 * Copies an AccountsObject through toBundle and readFromBundle, and checks that its two-column
 * list, the link function of A01 and its caption come back unchanged.
 */
package com.drateto.securities.object;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountsObjectTest {

	@Test
	public void anAccountMenuSurvivesItsBundle() {
		AccountsObject menu = new AccountsObject();
		// Each row is a code followed by its label; only A01 gets a link function, so only that
		// key is checked on the copy.
		menu.setList(new String[][] {{"A01", "\u5eab\u5b58"}, {"A02", "\u59d4\u8a17"}});
		menu.putLinkFunc("A01", "Stock");
		menu.setCap("\u5e33\u52d9");
		AccountsObject copy = new AccountsObject();
		copy.readFromBundle(menu.toBundle());
		// assertArrayEquals compares the nested rows element by element, so the copy must keep
		// both rows in the same order.
		assertArrayEquals(menu.getList(), copy.getList());
		assertEquals("Stock", copy.getLinkFunc().get("A01"));
		assertEquals("\u5e33\u52d9", copy.getCap());
	}
}
