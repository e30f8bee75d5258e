package app.popup;

/** Menu of finance functions for one stock. */
public class FinanceMenuView {
}
