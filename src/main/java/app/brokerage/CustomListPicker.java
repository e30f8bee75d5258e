package app.brokerage;

/** The stock page base that the profit and loss list extends under this name. */
public class CustomListPicker extends BaseStockFragment {
}
