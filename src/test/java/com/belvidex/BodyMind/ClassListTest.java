/*
 * Robolectric tests of the day-by-day class list: each starts from openList, then either checks a
 * tab's rendered rows or edits ClassesItem fields in adapter.classesByDay and rebuilds the list
 * with openTab or adapter.filter before asserting on adapter.items. Tab n is expected to show the
 * classes dated n days from today, and the same index as a string keys classesByDay. Class times
 * are set relative to the device clock through startsIn, so the finished, started and not-started
 * groups do not depend on fixed times. names, labelled and sorted turn the list into strings for
 * assertEquals.
 */
package com.belvidex.BodyMind;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.belvidex.BodyMind.navigationdrawer.MainActivity;
import com.belvidex.BodyMind.onlinereservations.CustomRecyclerViewAdapter;
import com.belvidex.BodyMind.onlinereservations.VirtualGymListClassesActivity.ClassesItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode gives bitmaps real pixel data, which the photo check in
 * rowShowsTheServersClass reads at (5, 5).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassListTest extends AppTestBase {

    /**
     * Gives the date offset days from today as yyyy-MM-dd, the form of item.data_atividade;
     * Calendar.add carries into the next month or year, so an offset past a month's end still
     * gives a real date.
     */
    static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /**
     * Returns the first class in that tab's list whose nomeAtividade equals name; tab is the tab
     * index as a string, such as "1". An absent name fails the test with the name as the message
     * instead of returning null.
     */
    static ClassesItem find(CustomRecyclerViewAdapter adapter, String tab, String name) {
        for (ClassesItem item : adapter.classesByDay.get(tab))
            if (item.nomeAtividade.equals(name))
                return item;
        throw new AssertionError(name);
    }

    // Moves a class so that it starts minutes from now.
    static void startsIn(ClassesItem item, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        // Date and time come from the same Calendar so that crossing midnight moves both: -200
        // minutes at 01:00 gives the previous day's date and 21:40:00.
        item.data_atividade = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        item.hora = new SimpleDateFormat("HH:mm:ss").format(calendar.getTime());
    }

    /**
     * Compares one row of tab 1 with the class data as the row layout renders it; the hour shows
     * start, end and duration, so a 60-minute class at 08:00 reads "08:00 - 09:00 | 60'".
     */
    @Test
    public void rowShowsTheServersClass() throws Exception {
        MainActivity main = openList();
        openTab(main, 1);
        View yoga = row(main, "Yoga");
        assertEquals("Estúdio 1", text(yoga, R.id.textViewLocal));
        assertEquals("60 min.", text(yoga, R.id.textViewDuration));
        assertEquals("08:00 - 09:00 | 60'", text(yoga, R.id.textViewHour));
        assertEquals("Ana Lopes", text(yoga, R.id.textViewProf));
        assertEquals("4", text(yoga, R.id.textViewOnline1));
        assertEquals("20", text(yoga, R.id.textViewOnline2));
        assertEquals("25", text(yoga, R.id.textViewRes2));
        assertEquals("Por Iniciar", text(yoga, R.id.textViewMainLabel));
        assertEquals("Reservar", text(yoga, R.id.textViewButtonReserve));
        assertTrue(shown(yoga, R.id.linearLayoutPreReserves));
        assertFalse(shown(yoga, R.id.linearLayoutRemoveReserve));
        // Yoga has no online capacity, so the server sends that field empty
        assertFalse(shown(yoga, R.id.textViewTipoOnline));
        assertEquals(main.getColor(R.color.gp_green), barColour(yoga));
        assertEquals(R.drawable.fav_grey, shadowOf(((ImageView) yoga.findViewById(R.id.imageViewFavs)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.intensidade1_branco, shadowOf(((ImageView) yoga.findViewById(R.id.imageViewName)).getDrawable()).getCreatedFromResId());
        // the class photo comes from the server's image store through Glide
        ImageView photo = yoga.findViewById(R.id.imageViewClass);
        // waitFor polls because Glide loads the image asynchronously; the check passes only once a
        // decoded bitmap is in place whose pixel at (5, 5) has a green channel above 170.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && Color.green(((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5)) > 170);

        View zumba = row(main, "Zumba");
        assertEquals("Pre", text(zumba, R.id.textViewTipoPres));
        assertEquals("Onl", text(zumba, R.id.textViewTipoOnline));
        assertTrue(shown(zumba, R.id.linearLayoutLiveReserves));
        View spinning = row(main, "Spinning");
        assertTrue(shown(spinning, R.id.linearLayoutWaitingList));
        assertFalse(shown(spinning, R.id.linearLayoutPreReserves));
        assertEquals(Color.parseColor("#DC5041"), barColour(spinning));
        assertTrue(shown(row(main, "Pilates"), R.id.linearLayoutAutoReserve));
    }

    @Test
    public void eachTabShowsItsDay() throws Exception {
        MainActivity main = openList();
        assertEquals(7, ((android.view.ViewGroup) main.findViewById(R.id.linearLayoutTabs)).getChildCount());
        openTab(main, 3);
        assertEquals(6, adapter(main).getItemCount());
        for (ClassesItem item : adapter(main).items)
            assertEquals(day(3), item.data_atividade);
    }

    @Test
    public void filterDialogKeepsOnlyTheTickedTypeWithoutHeaders() throws Exception {
        MainActivity main = openList();
        openTab(main, 1);
        main.findViewById(R.id.buttonFilters).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // favourites (2), the six activity types, then the three times
        assertEquals(11, dialog.getListView().getCount());
        assertEquals("Yoga", dialog.getListView().getItemAtPosition(2));
        // The shadow's item click ticks the entry as a tap would; waitFor then polls until the
        // adapter holds one row, so the assertions do not run against the list as it was before
        // the filter.
        shadowOf(dialog.getListView()).performItemClick(2);
        dialog.dismiss();
        waitFor(() -> adapter(main).getItemCount() == 1);
        assertEquals("Yoga", adapter(main).items.get(0).nomeAtividade);
        assertEquals("", adapter(main).items.get(0).mainLabel);
    }

    @Test
    public void rowStatesAndColours() throws Exception {
        MainActivity main = openList();
        CustomRecyclerViewAdapter adapter = adapter(main);
        // A non-null dataRegistoReserva marks Yoga as booked, so its row must offer "Remover
        // Reserva" and take the gp_blue bar.
        find(adapter, "1", "Yoga").dataRegistoReserva = "2026-01-05 10:00:00";
        // A nonzero idPreReservasListaEspera puts Spinning on its waiting list, so the row offers
        // to leave it and turns the bar to #FA7800.
        find(adapter, "1", "Spinning").idPreReservasListaEspera = 4;
        ClassesItem pump = find(adapter, "1", "Body Pump");
        pump.canPreReservateGroupClassNow = false;
        pump.canPreReservateGroupClassNowMessage = "As reservas desta aula já fecharam.";
        // The tab is opened only after the edits, so its rows are bound from the changed items.
        openTab(main, 1);

        View yoga = row(main, "Yoga");
        assertTrue(shown(yoga, R.id.linearLayoutRemoveReserve));
        assertFalse(shown(yoga, R.id.linearLayoutPreReserves));
        assertEquals("Remover Reserva", text(yoga, R.id.textViewRemoveReserve));
        assertEquals(main.getColor(R.color.gp_blue), barColour(yoga));
        View spinning = row(main, "Spinning");
        assertEquals(main.getString(R.string.leave_wait_list_label), text(spinning, R.id.textViewWaitingList));
        assertEquals(Color.parseColor("#FA7800"), barColour(spinning));
        View bodyPump = row(main, "Body Pump");
        assertFalse(shown(bodyPump, R.id.linearLayoutPreReserves));
        assertTrue(shown(bodyPump, R.id.imageViewSeeMessage));
        assertEquals(Color.parseColor("#d2d2d2"), barColour(bodyPump));
        // a class without places to book offers no action
        View pool = row(main, "Hidroginástica");
        assertFalse(shown(pool, R.id.linearLayoutPreReserves) || shown(pool, R.id.linearLayoutWaitingList) || shown(pool, R.id.imageViewSeeMessage));
    }

    @Test
    public void sectionHeadersGoOnTheFirstClassOfEachGroup() throws Exception {
        MainActivity main = openList();
        CustomRecyclerViewAdapter adapter = adapter(main);
        ClassesItem booked = find(adapter, "0", "Yoga");
        booked.dataRegistoReserva = "2026-01-05 10:00:00";
        // newOrder -1 is the value GymServer sends for a booked class; with it Yoga is expected to
        // lead the list and carry the Reservadas header.
        booked.newOrder = -1;
        // Hidroginástica and Spinning start 200 and 150 minutes ago, Zumba 10 minutes ago, Pilates
        // and Body Pump in one and two hours; the assertions expect these in the finished, started
        // and not-started groups.
        startsIn(find(adapter, "0", "Hidroginástica"), -200);
        startsIn(find(adapter, "0", "Spinning"), -150);
        startsIn(find(adapter, "0", "Zumba"), -10);
        startsIn(find(adapter, "0", "Pilates"), 60);
        startsIn(find(adapter, "0", "Body Pump"), 120);
        adapter.filter(0, list(main).filters);

        // whatever the clock, each group's first class in the list order has its header
        assertEquals("[Yoga]", labelled(adapter, "Reservadas"));
        // Two classes share the finished group and two the not-started group, and which of each
        // pair comes first is not asserted, so the regex accepts either name.
        assertTrue(labelled(adapter, "Terminadas").matches("\\[(Hidroginástica|Spinning)]"));
        assertEquals("[Zumba]", labelled(adapter, "Iniciadas"));
        assertTrue(labelled(adapter, "Por Iniciar").matches("\\[(Pilates|Body Pump)]"));
        assertEquals("Yoga", adapter.items.get(0).nomeAtividade);

        // with a filter active no class has a header
        list(main).filters.get(0).filterItems.get(1).selected = true;
        adapter.filter(0, list(main).filters);
        // With a null label, labelled collects every mainLabel, so six empty labels print as "[, ,
        // , , , ]".
        assertEquals("[, , , , , ]", labelled(adapter, null));
    }

    /**
     * Two modes: with a label, the names of the classes carrying that header; with null, the
     * header of every class in list order, empty strings included.
     */
    static String labelled(CustomRecyclerViewAdapter adapter, String label) {
        java.util.ArrayList<String> names = new java.util.ArrayList<String>();
        for (ClassesItem item : adapter.items)
            if (label == null || item.mainLabel.equals(label))
                names.add(label == null ? item.mainLabel : item.nomeAtividade);
        return names.toString();
    }

    /**
     * Before filtering, Yoga becomes a favourite and the times are set so that Yoga and Zumba have
     * finished, Spinning has started and the other three have not; filters 0, 1 and 2 are the
     * favourites, type and time groups.
     */
    @Test
    public void filterRules() throws Exception {
        MainActivity main = openList();
        CustomRecyclerViewAdapter adapter = adapter(main);
        java.util.ArrayList<com.belvidex.BodyMind.filters.Filter> filters = list(main).filters;
        find(adapter, "0", "Yoga").favoritos = "1";
        startsIn(find(adapter, "0", "Yoga"), -120);
        startsIn(find(adapter, "0", "Spinning"), -10);
        startsIn(find(adapter, "0", "Zumba"), -200);
        for (String name : new String[]{"Hidroginástica", "Pilates", "Body Pump"})
            startsIn(find(adapter, "0", name), 90);
        adapter.filter(0, filters);
        assertEquals(6, adapter.getItemCount());
        // favourites: "yes" alone keeps the favourites; both ticked is the same as none
        filters.get(0).filterItems.get(0).selected = true;
        adapter.filter(0, filters);
        assertEquals("[Yoga]", names(adapter));
        filters.get(0).filterItems.get(1).selected = true;
        adapter.filter(0, filters);
        assertEquals(6, adapter.getItemCount());
        // time: finished only, then finished of one type
        filters.get(2).filterItems.get(2).selected = true;
        adapter.filter(0, filters);
        assertEquals("[Yoga, Zumba]", sorted(names(adapter)));
        // A type entry and a time entry together keep only classes meeting both: of the finished
        // pair only Zumba has type 3.
        filters.get(1).filterItems.get(3).selected = true;
        adapter.filter(0, filters);
        assertEquals("[Zumba]", names(adapter));
        // started and not started
        filters.get(1).filterItems.get(3).selected = false;
        filters.get(2).filterItems.get(2).selected = false;
        filters.get(2).filterItems.get(0).selected = true;
        adapter.filter(0, filters);
        assertEquals("[Spinning]", names(adapter));
        filters.get(2).filterItems.get(0).selected = false;
        filters.get(2).filterItems.get(1).selected = true;
        adapter.filter(0, filters);
        assertEquals("[Body Pump, Hidroginástica, Pilates]", sorted(names(adapter)));
    }

    static String names(CustomRecyclerViewAdapter adapter) {
        java.util.ArrayList<String> names = new java.util.ArrayList<String>();
        for (ClassesItem item : adapter.items)
            names.add(item.nomeAtividade);
        return names.toString();
    }

    /**
     * Strips the brackets, splits on ", ", sorts and rejoins, so "[Zumba, Yoga]" becomes "[Yoga,
     * Zumba]"; "[]" splits to one empty string and comes back as "[]".
     */
    static String sorted(String list) {
        String[] parts = list.substring(1, list.length() - 1).split(", ");
        java.util.Arrays.sort(parts);
        return java.util.Arrays.toString(parts);
    }
}
