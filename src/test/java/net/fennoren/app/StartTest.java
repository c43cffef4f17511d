/*
 * Checks that a freshly built SplashActivity shows the user and password fields, the login label
 * and the forgotten-credentials link.
 */
package net.fennoren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ServerTestBase {

    @Test
    public void appStartsOnTheSignInForm() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        TextInputLayout user = (TextInputLayout) splash.findViewById(R.id.etUser_id);
        TextInputLayout password = (TextInputLayout) splash.findViewById(R.id.etUser_password);
        assertEquals(View.VISIBLE, user.getVisibility());
        assertEquals(View.VISIBLE, password.getVisibility());
        // The label is compared with a literal string, not through a resource, so it is tied to
        // the strings the build loads.
        assertEquals("Accedi", ((TextView) splash.findViewById(R.id.tvLogin)).getText().toString());
        assertTrue(splash.findViewById(R.id.tvForgotSomething).isShown());
    }
}
