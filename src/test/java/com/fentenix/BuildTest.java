/*
 * Checks under Robolectric that the generated R.string.app_name equals the id the app's resources
 * return for the name "app_name" in the app package.
 */
package com.fentenix;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void generatedResourcesAreServedByName() {
        Application app = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 when the name is not found, which fails the assertion.
        int id = app.getResources().getIdentifier("app_name", "string", app.getPackageName());
        assertEquals(R.string.app_name, id);
    }
}
