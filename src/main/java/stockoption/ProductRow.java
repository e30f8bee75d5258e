package stockoption;

/** One warrant row of the warrant list: its cell texts and colours and what was touched on it. */
public class ProductRow {
	public String code, name, displayName, warrantType, underlyingName, underlyingCode;
	public String column2, column3, column4, column5, column6, column8, column9, column10, column11, column12,
			column13, column14, column15, column16, column17;
	/** The name and the 17 column texts. */
	public String[] values = new String[18];
	public int[] colors = new int[18];
	public boolean titleClicked, highlighted, dataClicked;
	public float touchX;
}
