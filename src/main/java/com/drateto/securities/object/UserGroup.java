package com.drateto.securities.object;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The users logged in to the trade server, the current one, and the account data the server sent. */
public class UserGroup {
	private static UserGroup instance = new UserGroup();

	public static UserGroup getInstance() {
		return instance;
	}

	/** Forgets every user and account, e.g. at logout. */
	public static synchronized void reset() {
		instance = new UserGroup();
	}

	private final List<UserInfo> users = new ArrayList<>();
	private int currentIndex;
	private AccountsObject accountsObject = new AccountsObject();
	{
		// no account lists until a sign-in gives them
		accountsObject.setTlist(new String[0][]);
		accountsObject.setList(new String[0][]);
	}
	private final List<String> branchList = new ArrayList<>();

	/** Adds a logged-in user, who becomes the current one. */
	public synchronized void addUser(UserInfo user) {
		users.add(user);
		currentIndex = users.size() - 1;
	}

	/** The current user; with nobody logged in, a user without accounts. */
	public synchronized UserInfo getCurrentUser() {
		return users.isEmpty() ? new UserInfo() : users.get(currentIndex);
	}

	public UserInfo getUser() {
		return getCurrentUser();
	}

	/** The index-th user, or null. */
	public synchronized UserInfo getUser(int index) {
		return index >= 0 && index < users.size() ? users.get(index) : null;
	}

	/** The current user's visible accounts of a type: 0 stock, 1 futures, 2 overseas securities, 3 overseas futures. */
	public List<UserDetailInfo> getAccountsByType(Activity activity, int type) {
		return getCurrentUser().getVisibleDetails(type);
	}

	public UserDetailInfo getStockAccountAt(int index) {
		return getAccountsByType(null, 0).get(index);
	}

	public AccountsObject getAccountsObject() {
		return accountsObject;
	}

	public void setAccountsObject(AccountsObject accountsObject) {
		this.accountsObject = accountsObject;
	}

	public List<String> getBranchList() {
		return branchList;
	}
}
