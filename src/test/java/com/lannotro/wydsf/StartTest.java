/*
 * Checks the first screen after launch. start() must make the activity the one GMSDK reports, and
 * one system.active and one system.get_settings request must reach the server. All four login
 * buttons must be visible, and the loading view must be gone.
 */
package com.lannotro.wydsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lannotro.wydsf.sdk.GMSDK;
import com.lannotro.wydsf.sdk.ui.BaseActivity;

import org.junit.Test;

/**
 * The start (README's start command runs this test): from the launcher with no saved user, the
 * login screen shows its buttons; their texts are printed.
 */
public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsLoginScreen() throws Exception {
        final BaseActivity activity = start();
        assertEquals(activity, GMSDK.getActivity());
        awaitRequests("system.active", 1);
        awaitRequests("system.get_settings", 1);
        // The order of this array sets the order of the button texts in the printed line.
        int[] buttons = {R.id.tv_login_by_facebook, R.id.tv_login_by_google, R.id.tv_login_by_line, R.id.tv_login_by_fast};
        StringBuilder shown = new StringBuilder("First screen:");
        for (int id : buttons) {
            TextView button = activity.findViewById(id);
            assertNotNull(button);
            assertTrue(button.isShown());
            shown.append(" [").append(button.getText()).append(']');
        }
        System.out.println(shown);
        // Besides being visible, the first button must carry exactly the text "Facebook".
        assertEquals("Facebook", ((TextView) activity.findViewById(R.id.tv_login_by_facebook)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.gm_loading).getVisibility());
    }
}
