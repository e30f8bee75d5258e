package com.drateto.variable.object;

import java.io.Serializable;

/** The filter and paging of a warrant list request: underlying, category, the five filter choices, first row and page size. */
public class WarrantParameter implements Serializable {
	private String name, code, category;
	private int type, side, day, leverage, ratio, startIndex, pageSize, pageIndex, typeIndex;

	public WarrantParameter() {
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

	public int getTypeIndex() {
		return typeIndex;
	}

	public void setTypeIndex(int typeIndex) {
		this.typeIndex = typeIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	/** The filter and paging as request fields. */
	public String toQuery() {
		return "CODE=" + (code == null ? "" : code) + ";CAT=" + (category == null ? "" : category) + ";TYPE=" + type + ";SIDE=" + side
				+ ";DAY=" + day + ";LEVERAGE=" + leverage + ";RATIO=" + ratio + ";START=" + startIndex + ";COUNT=" + pageSize;
	}
}
