package items;

/** A stock in a custom group, as a row of the group-stock table: the group's id and the stock's code and name. */
public class GroupStockItem {
	public long gid;
	public String code;
	public String name;
}
