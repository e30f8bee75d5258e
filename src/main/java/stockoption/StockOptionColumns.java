package stockoption;

/** Column titles of the warrant list, after the name column. */
public class StockOptionColumns {
	public static final String[] TITLES = {"\u985e\u578b", "\u6210\u4ea4", "\u6f32\u8dcc", "\u6f32\u8dcc\u5e45",
			"\u6210\u4ea4\u91cf", "\u8cb7\u50f9", "\u6a19\u7684", "\u6a19\u7684\u50f9", "\u6a19\u7684\u6f32\u8dcc",
			"\u5c65\u7d04\u50f9", "\u884c\u4f7f\u6bd4\u4f8b", "\u50f9\u5167\u5916", "\u5269\u9918\u5929\u6578",
			"\u96b1\u542b\u6ce2\u52d5", "\u5be6\u8cea\u69d3\u687f", "\u5230\u671f\u65e5", "\u767c\u884c\u5546"};
}
