/*
 * Tests the actions on a class row of the list screen against a local server: the favourite star,
 * reserve and remove, the waiting list, live links, class subscription, opening details, the info
 * icons, token refresh and the no-connection dialog. Each test logs in through AppTestBase, moves
 * to the tab at index 1, clicks a view inside a row, then polls with waitFor until the adapter
 * holds a new ClassesItem or no ProgressDialog is showing. It then reads the outcome from the
 * latest alert dialog, toast, started intent or row views. Some tests edit server.seed or the
 * stored access token between clicks, so the next request meets different data.
 */
package com.belvidex.BodyMind;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.belvidex.BodyMind.login.VirtualGymMainLoginActivity;
import com.belvidex.BodyMind.navigationdrawer.MainActivity;
import com.belvidex.BodyMind.onlinereservations.VirtualGroupClassesDetailsFragment;
import com.belvidex.BodyMind.onlinereservations.VirtualGymListClassesActivity;
import com.belvidex.BodyMind.onlinereservations.VirtualGymListClassesActivity.ClassesItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest extends AppTestBase {

    /**
     * Looks the class up through ClassListTest.find with "1" as the second argument; the favourite
     * test also queries the same class with "4".
     */
    static ClassesItem item(MainActivity main, String name) {
        return ClassListTest.find(adapter(main), "1", name);
    }

    /**
     * Reads the newest alert dialog of the whole test, so it can return the text of an older
     * dialog; getLatestAlertDialog gives null when none has been shown, and this line then throws.
     */
    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Clicks the button whose text equals label exactly, in the newest alert dialog.
     */
    static void tapInDialog(String label) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches case-insensitive substrings and any kind of view, so the loop
        // below keeps only a Button with exactly this text; labels such as "Remover " must keep
        // their trailing space.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found)
            if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
                view.performClick();
                return;
            }
        throw new AssertionError("no button " + label);
    }

    /**
     * True while any ProgressDialog shown so far in the test is still on screen, which marks a
     * request still in flight.
     */
    static boolean progressShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog && dialog.isShowing())
                return true;
        return false;
    }

    private MainActivity listOnTomorrow() throws Exception {
        MainActivity main = openList();
        openTab(main, 1);
        return main;
    }

    /**
     * Returns once no ProgressDialog is showing, so callers read the row only after the reserve
     * request has finished.
     */
    private void reserve(MainActivity main, String name) throws Exception {
        row(main, name).findViewById(R.id.relativeLayoutButtonReserve).performClick();
        waitFor(() -> !progressShown());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call yields the next one
     * or null; the result is "action data", e.g. the view action followed by the link.
     */
    private static String startedView(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void favouriteStarStaysAfterTheListReloads() throws Exception {
        MainActivity main = listOnTomorrow();
        ClassesItem before = item(main, "Yoga");
        row(main, "Yoga").findViewById(R.id.imageViewFavs).performClick();
        // A finished request swaps in a new ClassesItem, so a changed reference, not a changed
        // field, signals that the adapter was refilled.
        waitFor(() -> item(main, "Yoga") != before);
        ClassesItem reloaded = item(main, "Yoga");
        // Reloads the list from the server so the star must come from server data, not from the
        // changed row.
        list(main).getAllClasses("7", false);
        waitFor(() -> item(main, "Yoga") != reloaded);
        assertEquals("1", item(main, "Yoga").favoritos);
        assertEquals("1", ClassListTest.find(adapter(main), "4", "Yoga").favoritos);

        // Clicking the star again clears it, and the item is expected back at "0".
        row(main, "Yoga").findViewById(R.id.imageViewFavs).performClick();
        ClassesItem starred = item(main, "Yoga");
        waitFor(() -> item(main, "Yoga") != starred);
        assertEquals("0", item(main, "Yoga").favoritos);
    }

    @Test
    public void reserveBooksTheSeatAndAFullClassGivesTheServersMessage() throws Exception {
        MainActivity main = listOnTomorrow();
        reserve(main, "Yoga");
        View yoga = row(main, "Yoga");
        // An unbooked class carries the literal string "null" here, not a Java null, so the check
        // compares text.
        assertFalse(item(main, "Yoga").dataRegistoReserva.equals("null"));
        // The online count in the row reads 5 after booking; the remove test expects 4 once the
        // seat is freed.
        assertEquals("5", text(yoga, R.id.textViewOnline1));
        assertTrue(shown(yoga, R.id.linearLayoutRemoveReserve));
        assertEquals(main.getColor(R.color.gp_blue), barColour(yoga));
        assertTrue(yoga.findViewById(R.id.relativeLayoutButtonReserve).isEnabled());

        // Setting ocupados on the seed's class at index 4 before the Pilates click makes the
        // server answer with the full-class message.
        server.seed.getJSONArray("classes").getJSONObject(4).put("ocupados", 12);
        reserve(main, "Pilates");
        assertEquals("A aula está lotada.", message());
        assertTrue(row(main, "Pilates").findViewById(R.id.relativeLayoutButtonReserve).isEnabled());
    }

    @Test
    public void removeAsksThenFreesTheSeatAndReloadsTheDayInItsOrder() throws Exception {
        MainActivity main = listOnTomorrow();
        reserve(main, "Yoga");
        row(main, "Yoga").findViewById(R.id.relativeLayoutRemoveReserve).performClick();
        // Cancelling must close the dialog without sending anything, so no ProgressDialog may
        // appear.
        tapInDialog("Cancelar");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(progressShown());

        row(main, "Yoga").findViewById(R.id.relativeLayoutRemoveReserve).performClick();
        assertEquals("Quer remover a reserva da aula Yoga das 08:00?", message());
        ClassesItem booked = item(main, "Yoga");
        tapInDialog("Remover ");
        // Waits both for the refilled item and for the progress dialog to close, since the row is
        // rebuilt when the day reloads.
        waitFor(() -> item(main, "Yoga") != booked && !progressShown());
        assertEquals("null", item(main, "Yoga").dataRegistoReserva);
        assertEquals("4", text(row(main, "Yoga"), R.id.textViewOnline1));
        // After the reload the day keeps the same class order it had before the removal.
        assertEquals("[Yoga, Hidroginástica, Spinning, Zumba, Pilates, Body Pump]", ClassListTest.names(adapter(main)));
    }

    @Test
    public void waitingListButtonAsksJoinsAndLeaves() throws Exception {
        MainActivity main = listOnTomorrow();
        View button = row(main, "Spinning").findViewById(R.id.relativeLayoutWaitingList);
        button.performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // A second click while the dialog is open must not create another dialog; the same
        // instance stays latest.
        button.performClick();
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
        tapInDialog("Cancelar");
        button.performClick();
        // Once the dialog is cancelled, a click builds a new one.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Quer entrar na lista de espera desta aula?", message());
        tapInDialog("Entrar");
        // A nonzero idPreReservasListaEspera marks the member as on the waiting list; leaving sets
        // it back to 0.
        waitFor(() -> item(main, "Spinning").idPreReservasListaEspera != 0 && !progressShown());
        View spinning = row(main, "Spinning");
        assertEquals(main.getString(R.string.leave_wait_list_label), text(spinning, R.id.textViewWaitingList));
        // The state bar turns this orange while on the waiting list.
        assertEquals(android.graphics.Color.parseColor("#FA7800"), barColour(spinning));

        spinning.findViewById(R.id.relativeLayoutWaitingList).performClick();
        tapInDialog("Sair");
        waitFor(() -> item(main, "Spinning").idPreReservasListaEspera == 0 && !progressShown());
        assertEquals(main.getString(R.string.enter_wait_list_label), text(row(main, "Spinning"), R.id.textViewWaitingList));
    }

    @Test
    public void liveButtonBooksAndOpensTheLink() throws Exception {
        MainActivity main = listOnTomorrow();
        row(main, "Zumba").findViewById(R.id.relativeLayoutLiveReserves).performClick();
        // peekNextStartedActivity leaves the intent in place so startedView can take it next.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW + " https://video.example.com/zumba", startedView(main));

        // With online set to 0 on the seed's class at index 5, the live booking is refused with a
        // message and opens nothing.
        server.seed.getJSONArray("classes").getJSONObject(5).put("online", 0);
        row(main, "Body Pump").findViewById(R.id.relativeLayoutLiveReserves).performClick();
        waitFor(() -> !progressShown());
        assertEquals("Não há lugares live nesta aula.", message());

        // With seats again the server gives more than one link, so a chooser list appears; entry 1
        // opens the stream link.
        server.seed.getJSONArray("classes").getJSONObject(5).put("online", 5);
        row(main, "Body Pump").findViewById(R.id.relativeLayoutLiveReserves).performClick();
        waitFor(() -> !progressShown());
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("YouTube", chooser.getListView().getItemAtPosition(1).toString());
        shadowOf(chooser.getListView()).performItemClick(1);
        assertEquals(Intent.ACTION_VIEW + " https://stream.example.com/pump", startedView(main));

        // checkActivities(true) makes startActivity throw when no activity can handle the intent,
        // so the app falls back to a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(main, "Zumba").findViewById(R.id.relativeLayoutLiveReserves).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Não foi possível abrir a ligação.", ShadowToast.getTextOfLatestToast());

    }

    @Test
    public void subscribeLinkChangesTheSubscriptionAndShowsTheMessage() throws Exception {
        MainActivity main = listOnTomorrow();
        row(main, "Pilates").findViewById(R.id.relativeLayoutAutoReserve).performClick();
        waitFor(() -> item(main, "Pilates").showAutoReserveButton == 2);
        assertEquals("Inscrição na turma feita.", message());
        assertEquals("Sair desta turma", text(row(main, "Pilates"), R.id.textViewAutoReserve));
        row(main, "Pilates").findViewById(R.id.relativeLayoutAutoReserve).performClick();
        waitFor(() -> item(main, "Pilates").showAutoReserveButton == 1);
    }

    @Test
    public void rowTapOpensTheDetailsAndBackReturns() throws Exception {
        MainActivity main = listOnTomorrow();
        // The fragment swap is posted, so the main looper is idled before the content frame is
        // checked.
        row(main, "Zumba").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof VirtualGroupClassesDetailsFragment);
        assertEquals("Detalhes da aula", main.getTitle().toString());
        assertEquals("Zumba", ((android.widget.TextView) main.findViewById(R.id.textViewDetailsName)).getText().toString());
        assertTrue(((android.widget.TextView) main.findViewById(R.id.textViewDetailsInfo)).getText().toString().contains("Marta Sousa"));
        // Back must pop the details and restore the list fragment and its title.
        main.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof VirtualGymListClassesActivity);
        assertEquals("Aulas de grupo", main.getTitle().toString());
    }

    @Test
    public void infoIconsTellTheBookingWindowTheReasonAndTheBlockDate() throws Exception {
        MainActivity main = listOnTomorrow();
        ClassesItem yoga = item(main, "Yoga");
        // Set locally and rebound with notifyDataSetChanged, so no request is made; yyyy-MM-dd
        // HH:mm:ss is expected back as dd/MM/yyyy - HH:mm.
        yoga.dataRegistoReserva = "2026-01-05 10:00:00";
        adapter(main).notifyDataSetChanged();
        row(main, "Yoga").findViewById(R.id.imageViewReserveMessage).performClick();
        assertEquals("Registada em 05/01/2026 - 10:00.\nA reserva é confirmada entre 24 e 1 horas antes da aula.", message());

        // The class in the tab at index 6 is expected to be not yet bookable, so its icon explains
        // when booking opens.
        openTab(main, 6);
        row(main, "Zumba").findViewById(R.id.imageViewSeeMessage).performClick();
        assertTrue(message().startsWith("As reservas abrem a "));

        // Member 1002 is expected to be blocked: the pre-reserve block is hidden, and the icon
        // names the block end date.
        MainActivity blocked = openList("1002", "abcd");
        openTab(blocked, 1);
        assertFalse(shown(row(blocked, "Yoga"), R.id.linearLayoutPreReserves));
        row(blocked, "Yoga").findViewById(R.id.imageViewSeeMessage).performClick();
        // Rebuilds the expected date by parsing ClassListTest.day(3) as yyyy-MM-dd and formatting
        // it as dd-MM-yyyy.
        String date = new SimpleDateFormat("dd-MM-yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(ClassListTest.day(3)));
        assertEquals("As suas reservas estão bloqueadas até " + date + ".", message());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestSentAgainOnce() throws Exception {
        MainActivity main = listOnTomorrow();
        reserve(main, "Yoga");
        // Writing an invalid token forces the next request to fail auth; the remove must still
        // finish after one refresh and resend.
        main.getSharedPreferences("com.virtualgym", 0).edit().putString("accessToken", "vencido").commit();
        row(main, "Yoga").findViewById(R.id.relativeLayoutRemoveReserve).performClick();
        tapInDialog("Remover ");
        waitFor(() -> item(main, "Yoga").dataRegistoReserva.equals("null") && !progressShown());

        // The same refresh path is checked for the live link, which must still open.
        main.getSharedPreferences("com.virtualgym", 0).edit().putString("accessToken", "vencido").commit();
        row(main, "Zumba").findViewById(R.id.relativeLayoutLiveReserves).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW + " https://video.example.com/zumba", startedView(main));

        // a refreshed subscribe is sent again as a subscribe, and opens no live link
        main.getSharedPreferences("com.virtualgym", 0).edit().putString("accessToken", "vencido").commit();
        row(main, "Pilates").findViewById(R.id.relativeLayoutAutoReserve).performClick();
        waitFor(() -> item(main, "Pilates").showAutoReserveButton == 2);
        assertNull(startedView(main));
    }

    @Test
    public void refusedRefreshLogsOut() throws Exception {
        MainActivity main = listOnTomorrow();
        // With the server's refresh tokens emptied the refresh is refused, and the app is expected
        // to log out.
        server.refreshTokens.clear();
        main.getSharedPreferences("com.virtualgym", 0).edit().putString("accessToken", "vencido").commit();
        row(main, "Zumba").findViewById(R.id.relativeLayoutLiveReserves).performClick();
        waitFor(main::isFinishing);
        assertEquals(VirtualGymMainLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logout clears every stored preference, not just the token.
        assertTrue(main.getSharedPreferences("com.virtualgym", 0).getAll().isEmpty());
    }

    @Test
    public void serverOutOfReachGivesTheNoCommunicationDialog() throws Exception {
        MainActivity main = listOnTomorrow();
        // Stopping the server before the click makes the request fail to connect.
        server.stop();
        row(main, "Zumba").findViewById(R.id.relativeLayoutLiveReserves).performClick();
        waitFor(() -> !progressShown() && ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Não foi possível comunicar com o servidor. Tente novamente.", message());
    }
}
