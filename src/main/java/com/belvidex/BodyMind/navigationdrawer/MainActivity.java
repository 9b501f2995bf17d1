package com.belvidex.BodyMind.navigationdrawer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.belvidex.BodyMind.R;
import com.belvidex.BodyMind.login.VirtualGymMainLoginActivity;
import com.belvidex.BodyMind.onlinereservations.VirtualGymListClassesActivity;

/**
 * The main screen: shows one fragment at a time, the class list first.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Back does not undo setTitle, so returning to the first screen restores its title here.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                setTitle(R.string.classes_title);
        });
        // On recreation the fragment manager restores the fragment shown, and adding one again
        // would put a second on top.
        if (savedInstanceState == null)
            changeFragment(getString(R.string.classes_title), true, new VirtualGymListClassesActivity());
    }

    /**
     * Shows fragment under title. A root fragment replaces what is shown; any other goes on the
     * back stack, so Back returns to the screen before it.
     */
    public void changeFragment(String title, boolean root, Fragment fragment) {
        // Set before addToBackStack, which reads it back as the entry name.
        setTitle(title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment);
        if (!root)
            transaction.addToBackStack(getTitle().toString());
        transaction.commit();
    }

    /**
     * Gives an empty string instead of throwing for an id that is not a string resource.
     */
    public String getSafeString(int id) {
        try {
            return getString(id);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Clears the session and goes back to the login screen.
     */
    public void logout() {
        // Removes every key in the file, including the tokens and the gym id.
        getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).edit().clear().apply();
        startActivity(new Intent(this, VirtualGymMainLoginActivity.class));
        finish();
    }
}
