/*
 * Gives each test a fresh GymServer read from the stubs folder and rewrites the static Constants
 * URLs so every request and image load from the app goes to server.url(). Tests reach the list
 * screen through openList, which types credentials into the real login screen, builds MainActivity
 * from the intent the login produced and waits for the list adapter to fill. waitFor is the sync
 * point between background requests and assertions: it keeps idling the main looper so posted
 * callbacks run. The view helpers read a row of the RecyclerView after forcing layout, so they
 * work without a real screen.
 */
package com.belvidex.BodyMind;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvidex.BodyMind.library.Constants;
import com.belvidex.BodyMind.login.VirtualGymMainLoginActivity;
import com.belvidex.BodyMind.navigationdrawer.MainActivity;
import com.belvidex.BodyMind.onlinereservations.CustomRecyclerViewAdapter;
import com.belvidex.BodyMind.onlinereservations.VirtualGymListClassesActivity;

import gymserver.GymServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server on loopback, points the app at it, and logs in as a user does.
 */
public abstract class AppTestBase {
    protected GymServer server;

    @Before
    public void startServer() throws Exception {
        // The stubs path is resolved against the working directory of the test run.
        server = new GymServer(Path.of("stubs"), 0);
        // Constants fields are static, so they must be set before any activity is built, and again
        // for each test since every test gets a new server URL.
        Constants.BASE_URL = server.url();
        Constants.AMAZON_USER_IMAGES_URL_GROUP_CLASSES = server.url() + "images/classes/";
        Constants.AMAZON_USER_IMAGES_URL_PROF = server.url() + "images/prof/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 10 seconds, idling the main looper every 20 ms so callbacks posted by background
     * work run; that is about 500 rounds at most.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle and check after the loop, so a condition made true by callbacks still
        // queued at the deadline still passes.
        shadowOf(getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected static VirtualGymMainLoginActivity typeLogin(String numSocio, String password) {
        // setup() runs the activity through create, start and resume, so its views exist before
        // the fields are filled.
        VirtualGymMainLoginActivity login = Robolectric.buildActivity(VirtualGymMainLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextNumSocio)).setText(numSocio);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        return login;
    }

    protected MainActivity openList() throws InterruptedException {
        return openList("1001", "1234");
    }

    /** Logs in as a member of the seed and opens the main screen the login starts, with its list loaded. */
    protected MainActivity openList(String numSocio, String password) throws InterruptedException {
        VirtualGymMainLoginActivity login = typeLogin(numSocio, password);
        // Ends on either outcome: the login starting another activity, or finishing.
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        Intent next = shadowOf(login).peekNextStartedActivity();
        // MainActivity is built from the intent read off the login, so it receives whatever extras
        // the login put there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // adapter() stays null until the list fragment has inflated its RecyclerView, and the list
        // counts as loaded only once it has at least one item.
        waitFor(() -> adapter(main) != null && adapter(main).getItemCount() > 0);
        return main;
    }

    protected static VirtualGymListClassesActivity list(MainActivity main) {
        // Casts whatever fragment is in the content frame, so it throws ClassCastException while
        // another fragment, such as the details, is shown.
        return (VirtualGymListClassesActivity) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static RecyclerView recycler(MainActivity main) {
        return main.findViewById(R.id.recyclerViewClasses);
    }

    protected static CustomRecyclerViewAdapter adapter(MainActivity main) {
        RecyclerView recyclerView = recycler(main);
        // Null instead of failing when the RecyclerView is not in the layout yet, which lets
        // waitFor keep polling.
        return recyclerView == null ? null : (CustomRecyclerViewAdapter) recyclerView.getAdapter();
    }

    protected static void openTab(MainActivity main, int tab) {
        ((ViewGroup) main.findViewById(R.id.linearLayoutTabs)).getChildAt(tab).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static int barColour(View row) {
        // Assumes the state bar's background is a ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) row.findViewById(R.id.viewStateColor).getBackground()).getColor();
    }

    /** The row on screen of the class named name in the tab shown. */
    protected static View row(MainActivity main, String name) {
        CustomRecyclerViewAdapter adapter = adapter(main);
        for (int i = 0; i < adapter.items.size(); i++) {
            if (adapter.items.get(i).nomeAtividade.equals(name)) {
                RecyclerView recyclerView = recycler(main);
                // Under the test runner nothing lays the RecyclerView out by itself, so it is
                // measured and laid out at a fixed 1080 by 1920 after scrolling; otherwise no view
                // holder exists for position i.
                recyclerView.scrollToPosition(i);
                recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                recyclerView.layout(0, 0, 1080, 1920);
                return recyclerView.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // Reached when no item in adapter.items has this nomeAtividade.
        throw new AssertionError("no row " + name);
    }
}
