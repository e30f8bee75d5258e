package model;

import java.util.List;

/** A news article's detail as the news server sends it (JSON, read with Gson): the stocks it names. */
public class NewsDetail {
	public List<Stock> stocks;

	/** A stock that the article names. */
	public static class Stock {
		public String code;
	}
}
