/*
 * Checks both outcomes of the login screen: a seed member reaches the class list with the member
 * number and gym id saved in the com.virtualgym preferences and six classes in the adapter, while
 * a wrong password keeps the login screen, shows the server's message and starts no activity.
 */
package com.belvidex.BodyMind;

import android.widget.TextView;

import com.belvidex.BodyMind.login.VirtualGymMainLoginActivity;
import com.belvidex.BodyMind.navigationdrawer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void memberOfTheSeedReachesTheClassList() throws Exception {
        MainActivity main = openList();
        assertEquals("1001", main.getSharedPreferences("com.virtualgym", 0).getString("numSocio", ""));
        assertEquals("7", main.getSharedPreferences("com.virtualgym", 0).getString("idGinasio", ""));
        assertEquals(6, adapter(main).getItemCount());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageOnTheLoginScreen() throws Exception {
        VirtualGymMainLoginActivity login = typeLogin("1001", "errada");
        TextView message = login.findViewById(R.id.textViewLoginMessage);
        // waitFor polls until the message view holds text, so the comparison below does not run
        // against the still-empty view.
        waitFor(() -> message.getText().length() > 0);
        assertEquals("Número de sócio ou palavra-passe errados.", message.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
