/*
 * Reads, through reflection, every public field of three resource-id classes and checks that each
 * value names a drawable resource whose entry name equals the field name and that loads under
 * Robolectric.
 */
package app.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;

import app.resource.misc.MiscResourceIds;
import material.resource.MaterialResourceIds;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyConstantResolvesToTheDrawableOfItsName() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> ids : new Class<?>[]{ResourceIds.class, MiscResourceIds.class, MaterialResourceIds.class}) {
            // getFields returns public fields, inherited ones included, and getInt(null) throws
            // unless each one is a static int.
            for (Field field : ids.getFields()) {
                int id = field.getInt(null);
                assertEquals(field.getName(), resources.getResourceEntryName(id));
                assertEquals("drawable", resources.getResourceTypeName(id));
                assertNotNull(field.getName(), resources.getDrawable(id, null));
                checked++;
            }
        }
        // Pins the total number of constants, so adding or removing one in any of the three
        // classes fails here until this sum changes.
        assertEquals(108 + 13 + 138, checked);
    }
}
