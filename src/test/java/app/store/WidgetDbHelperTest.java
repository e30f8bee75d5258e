package app.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import records.WidgetRecord;

/** Home-screen widget records: stored by id, discarded ones left out of the count and the id list, deleted for good. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetDbHelperTest {

    @Test
    public void discardedWidgetsAreLeftOutAndDeletedOnesGone() {
        WidgetDbHelper db = new WidgetDbHelper(RuntimeEnvironment.getApplication());
        for (int id = 1; id <= 3; id++) {
            assertTrue(db.updateRecord(id, new WidgetRecord()));
        }
        db.discardRecord(2);

        assertEquals(2, db.countRecords());
        assertArrayEquals(new int[]{1, 3}, db.loadIds(10));
        assertArrayEquals(new int[]{1}, db.loadIds(1));
        assertNull(db.loadRecord(2));
        assertNotNull(db.loadRecord(3));

        // storing a discarded widget again puts it back in use
        db.updateRecord(2, new WidgetRecord());
        assertEquals(3, db.countRecords());
        assertTrue(db.deleteRecord(3));
        assertFalse(db.deleteRecord(3));
        assertArrayEquals(new int[]{1, 2}, db.loadIds(10));
    }
}
