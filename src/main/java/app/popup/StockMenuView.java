package app.popup;

/** Menu of one stock. */
public class StockMenuView {
}
