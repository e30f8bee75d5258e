/*
 * Opens a ProfitDatabase with one table and inserts three rows out of order. It then queries with
 * calculate_type and product_id as the last two arguments and expects that ordering, and finally
 * deletes one row by product id.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfitDatabaseTest {

	@Test
	public void holdingsComeBackOrderedByTypeThenProduct() {
		Application app = RuntimeEnvironment.getApplication();
		// The callback that takes the SQLite handle and two version numbers has an empty body
		// here.
		ProfitDatabase db = new ProfitDatabase(app, (sqlite, from, to) -> { });
		assertTrue(db.open("test.financedb", new String[] {"TB_STOCK_PROFIT"}, new String[] {
				"CREATE TABLE IF NOT EXISTS TB_STOCK_PROFIT (_id integer primary key autoincrement,"
						+ "calculate_type text not null,product_id text not null)"}));
		// Inserted as 2330, 2317, 1101, the rows differ from the expected order 1101 2317 2330.
		// Type 0 comes before type 1, and 1101 before 2317 within type 0, so an unsorted result
		// fails the check.
		for (String[] row : new String[][] {{"1", "2330"}, {"0", "2317"}, {"0", "1101"}}) {
			ContentValues values = new ContentValues();
			values.put("calculate_type", row[0]);
			values.put("product_id", row[1]);
			db.insert("TB_STOCK_PROFIT", null, values);
		}
		try (Cursor c = db.query("TB_STOCK_PROFIT", null, null, null, "calculate_type", "product_id")) {
			StringBuilder order = new StringBuilder();
			while (c.moveToNext()) {
				order.append(c.getString(c.getColumnIndexOrThrow("product_id"))).append(' ');
			}
			assertEquals("1101 2317 2330 ", order.toString());
		}
		// delete returns the number of rows removed, and exactly one row has product 2330.
		assertEquals(1, db.delete("TB_STOCK_PROFIT", "product_id = ?", new String[] {"2330"}));
	}
}
