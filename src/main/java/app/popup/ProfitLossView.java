package app.popup;

/** Profit and loss list of the popup. */
public class ProfitLossView {
}
