/*
 * Builds UserDetailInfo records from comma-joined lines and files them into a UserInfo. It checks
 * that stock and futures accounts are kept apart, that a hidden account is left out of the visible
 * list, and the order of getAllDetails. A second test checks that an account survives a Parcel
 * round trip.
 */
package com.drateto.securities.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserInfoTest {
	/**
	 * Joins 14 fields split on commas: type at 0, code at 1, branch at 3, account at 4, hidden
	 * flag at 13, with every other field empty.
	 */
	private static UserDetailInfo account(String type, String code, String branch, String account, String hidden) {
		return new UserDetailInfo(String.join(",", type, code, "", branch, account, "", "", "", "", "", "", "", "", hidden), ",");
	}

	@Test
	public void accountsAreFiledByTypeAndHiddenOnesLeftOutOfTheVisibleList() {
		UserInfo user = new UserInfo();
		user.addDetail(account("F", "F02", "9A00", "777", "N"));
		user.addDetail(account("S", "S09", "9120", "555", "Y"));
		user.addDetail(account("S", "S01", "9130", "666", "N"));

		// Both S accounts count as stock details even though S09 is flagged hidden.
		assertEquals(2, user.getStkDetails().size());
		// getVisibleDetails(0) drops S09, flagged Y, which leaves only account 666.
		assertEquals(1, user.getVisibleDetails(0).size());
		assertEquals("666", user.getVisibleDetails(0).get(0).getAccount());
		assertEquals("9A00", user.getFutDetail().getBranch());

		// The accounts were added as F02, S09, S01 but come back as F02, S01, S09, so this order
		// differs from the order of insertion.
		List<UserDetailInfo> all = user.getAllDetails();
		assertEquals("F02", all.get(0).getAccountCode());
		assertEquals("S01", all.get(1).getAccountCode());
		assertEquals("S09", all.get(2).getAccountCode());
	}

	@Test
	public void accountsSurviveTheParcel() {
		UserInfo user = new UserInfo();
		user.addDetail(account("S", "S01", "9130", "666", "N"));
		Parcel parcel = Parcel.obtain();
		user.writeToParcel(parcel, 0);
		// Rewinds to the start; otherwise the constructor would read from the end of the written
		// data.
		parcel.setDataPosition(0);
		UserInfo copy = new UserInfo(parcel);
		UserDetailInfo detail = copy.getStkDetails().get(0);
		// For this account getDisplayText("") joins branch and account with a hyphen: 9130 and 666
		// give 9130-666.
		assertEquals("9130-666", detail.getDisplayText(""));
		assertTrue(!detail.isHidden());
	}
}
