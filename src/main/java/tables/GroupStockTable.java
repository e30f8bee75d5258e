package tables;

/** Table of the stocks in each custom group. */
public class GroupStockTable {
}
