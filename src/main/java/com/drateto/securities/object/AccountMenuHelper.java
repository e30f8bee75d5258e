package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** The account query menu the trade server sends: items grouped by menu type, each with its command. */
public class AccountMenuHelper implements Parcelable {
	/** Market of a menu: SO stock, FO futures and options, GO overseas securities, EO overseas futures. */
	public enum StockType {
		SO, FO, GO, EO
	}

	public static class MenuItem {
		public String menuType;
		public StockType menuStockType;
		public String itemName;
		public String itemCommandCode;
		public String itemCommand;

		public MenuItem(String menuType, StockType menuStockType, String itemName, String itemCommandCode, String itemCommand) {
			this.menuType = menuType;
			this.menuStockType = menuStockType;
			this.itemName = itemName;
			this.itemCommandCode = itemCommandCode;
			this.itemCommand = itemCommand;
		}
	}

	private final List<MenuItem> items = new ArrayList<>();

	public AccountMenuHelper() {
	}

	/** The items of the trade server's menu rows: menu type, market, name, command code, command. */
	public AccountMenuHelper(String[][] menu) {
		for (String[] row : menu)
			items.add(new MenuItem(row[0], StockType.valueOf(row[1]), row[2], row[3], row[4]));
	}

	protected AccountMenuHelper(Parcel in) {
		int n = in.readInt();
		for (int i = 0; i < n; i++)
			items.add(new MenuItem(in.readString(), StockType.valueOf(in.readString()), in.readString(), in.readString(), in.readString()));
	}

	/** The first item whose name contains the given name, or null. */
	public MenuItem findMenuItem(String name) {
		for (MenuItem item : items)
			if (item.itemName.contains(name))
				return item;
		return null;
	}

	public List<MenuItem> getMenuItems(String menuType) {
		List<MenuItem> list = new ArrayList<>();
		for (MenuItem item : items)
			if (item.menuType.equals(menuType))
				list.add(item);
		return list;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(items.size());
		for (MenuItem item : items) {
			dest.writeString(item.menuType);
			dest.writeString(item.menuStockType.name());
			dest.writeString(item.itemName);
			dest.writeString(item.itemCommandCode);
			dest.writeString(item.itemCommand);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<AccountMenuHelper> CREATOR = new Creator<AccountMenuHelper>() {
		@Override
		public AccountMenuHelper createFromParcel(Parcel in) {
			return new AccountMenuHelper(in);
		}

		@Override
		public AccountMenuHelper[] newArray(int size) {
			return new AccountMenuHelper[size];
		}
	};
}
