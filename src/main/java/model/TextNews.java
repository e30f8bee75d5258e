package model;

/** A text news article as the news server sends it (root.item[0] of its reply): the stocks it is about. */
public class TextNews {
	public Stock[] stocks;

	public static class Stock {
		public String name;
		public String code;
	}
}
