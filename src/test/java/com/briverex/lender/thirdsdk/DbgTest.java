package com.briverex.lender.thirdsdk;

import android.app.Activity;
import android.os.Looper;
import com.briverex.lender.thirdsdk.location.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DbgTest {
    @Test
    public void t() throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] got = new String[1];
        ALocationSDK.getInstance().startLocation(a, false, new ILocationListener() {
            public void onSuccess(LocationInfo i) { got[0] = "ok " + i.latitude; }
            public void onFailure(int c, String info, String d) { got[0] = c + " " + info + " " + d; }
        });
        System.out.println("SYNC " + got[0]);
        for (int i = 0; i < 100 && got[0] == null; i++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); Thread.sleep(150); System.out.println("T" + i + " " + got[0]);}
        System.out.println("ASYNC " + got[0]);
    }
}
