package com.drateto.variable.object;

import java.io.Serializable;

/** The filter and paging of a warrant list request: issuer (name), underlying, category, the five filter choices, first row and page size. */
public class WarrantParameter implements Serializable {
	private String name, code, category;
	private int type, side, day, leverage, ratio, startIndex, pageSize;

	/** No filter, the first page of 100 rows, as the screens that fill in the rest ask. */
	public WarrantParameter() {
		this("", "", "", 0, 0, 0, 0, 0, 0, 100);
	}

	public WarrantParameter(String name, String code, String category, int type, int side, int day, int leverage, int ratio,
			int startIndex, int pageSize) {
		this.name = name;
		this.code = code;
		this.category = category;
		this.type = type;
		this.side = side;
		this.day = day;
		this.leverage = leverage;
		this.ratio = ratio;
		this.startIndex = startIndex;
		this.pageSize = pageSize;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** The type under its other name: the index of the chosen warrant type. */
	public int getTypeIndex() {
		return type;
	}

	public void setTypeIndex(int typeIndex) {
		this.type = typeIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	/** The page that startIndex opens, counted in pages of pageSize. */
	public int getPageIndex() {
		return pageSize == 0 ? 0 : startIndex / pageSize;
	}

	public void setPageIndex(int pageIndex) {
		this.startIndex = pageIndex * pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	/** The filter and paging as request fields. */
	public String toQuery() {
		return "CODE=" + (code == null ? "" : code) + ";ISSUER=" + (name == null ? "" : name) + ";CAT=" + (category == null ? "" : category) + ";TYPE=" + type + ";SIDE=" + side
				+ ";DAY=" + day + ";LEVERAGE=" + leverage + ";RATIO=" + ratio + ";START=" + startIndex + ";COUNT=" + pageSize;
	}
}
