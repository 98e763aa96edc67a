/*
 * Checks that PermissionsService runs its callback at once when the permissions are held. When
 * they are not, it must request all three without calling back. Storage is cleared and nothing is
 * granted before launch, so the first check has to ask.
 */
package com.talterel.android.facecameraapp.globalresources;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.talterel.android.facecameraapp.Host;
import com.talterel.android.facecameraapp.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PermissionsServiceTest {
    @Test
    public void grantedCallsBackAtOnceAndDeniedAsksWithoutCallingBack() {
        Host.clearStorage();
        MainActivity activity = Host.launch().get();
        AtomicInteger granted = new AtomicInteger();
        PermissionsService service = MainActivity.globalResources.permissionsService;

        // With nothing granted, the callback must not run and the latest request must hold three
        // permissions.
        service.checkAndRequestPermissions(granted::incrementAndGet);
        assertEquals(0, granted.get());
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        // After the grant, the same call runs the callback synchronously, so the counter reads 1
        // straight away.
        Host.grantPermissions();
        service.checkAndRequestPermissions(granted::incrementAndGet);
        assertEquals(1, granted.get());
    }
}
