/*
 * Sends the app's own event broadcast twice and reads the "ginsight" preferences after each one.
 * An event whose action extra is anything else must leave no stored id, while the id-generated
 * action must store its giuid extra.
 */
package com.ralrotro.gexianglibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GInsightEventReceiverTest {

    @Test
    public void generatedIdIsKeptAndOtherEventsAreIgnored() {
        Application app = RuntimeEnvironment.getApplication();
        // Limiting the intent to this app's package means only receivers inside the app get it.
        Intent event = new Intent("com.valvovo.flashlight.action.GINSIGHT_EVENT").setPackage(app.getPackageName());
        app.sendBroadcast(new Intent(event).putExtra("action", "com.getui.gis.action.OTHER").putExtra("giuid", "x"));
        // Broadcasts are delivered on the main looper, so it must run before the preference is
        // read, or the check would see the old value.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getSharedPreferences("ginsight", Context.MODE_PRIVATE).getString("giuid", null));

        app.sendBroadcast(new Intent(event).putExtra("action", "com.getui.gis.action.GIUID_GENERATED").putExtra("giuid", "g-42"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("g-42", app.getSharedPreferences("ginsight", Context.MODE_PRIVATE).getString("giuid", null));
    }
}
