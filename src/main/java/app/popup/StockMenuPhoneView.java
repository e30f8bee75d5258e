package app.popup;

/** Menu of one stock, phone layout. */
public class StockMenuPhoneView {
}
