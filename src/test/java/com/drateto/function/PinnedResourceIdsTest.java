/*
 * Checks, by reflection over four holder classes, that each public static int field holds the id
 * of a resource whose entry name equals the field's name, so a renumbered build fails this test.
 */
package com.drateto.function;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import app.net.ResourceIds;
import com.drateto.widget.UrlLinkoutIds;
import com.drateto.widget.WidgetResourceIds;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The holders that carry resource ids as numbers name the resources the build gives those numbers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinnedResourceIdsTest {
    @Test
    public void numericHoldersResolveToTheirNamedResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Class<?> holder : new Class<?>[] {DimenIds2.class, ResourceIds.class, WidgetResourceIds.class, UrlLinkoutIds.class}) {
            // getFields returns public fields only, including inherited ones, and the filter below
            // keeps static ints.
            for (Field f : holder.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
                    // getResourceEntryName throws Resources.NotFoundException for a number that is
                    // no resource, which fails the test as well.
                    assertEquals(holder.getSimpleName() + "." + f.getName(), f.getName(), res.getResourceEntryName(f.getInt(null)));
                }
            }
        }
    }
}
