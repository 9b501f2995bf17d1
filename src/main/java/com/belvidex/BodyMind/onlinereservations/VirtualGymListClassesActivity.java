/*
 * Fragment that keeps every day's classes in classesByDay, keyed by tab index as a string ("0",
 * "1", ...), while days holds each tab's date at the same index; filters holds the three filter
 * groups. A CustomRecyclerViewAdapter shows the current tab through the filters. Every server call
 * goes through post, which asks AccessTokenUtilities for a new token and repeats the request when
 * the answer's status reports an error. getAllClasses and the favourite calls reload every day,
 * while changeDay sends the tab's current order and replaces only that tab from the answer. These
 * fields outlive the fragment's view, so onCreateView reuses the adapter and filters and loads
 * data only on first creation.
 */
package com.belvidex.BodyMind.onlinereservations;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvidex.BodyMind.R;
import com.belvidex.BodyMind.filters.Filter;
import com.belvidex.BodyMind.filters.FilterItem;
import com.belvidex.BodyMind.library.Constants;
import com.belvidex.BodyMind.library.ConstantsNew;
import com.belvidex.BodyMind.library.LayoutUtilities.CustomDialog;
import com.belvidex.BodyMind.library.LayoutUtilities.CustomProgressDialog;
import com.belvidex.BodyMind.library.RestClient;
import com.belvidex.BodyMind.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.BodyMind.library.tokenObserver.TokenObserver;
import com.belvidex.BodyMind.login.VirtualGymMainLoginActivity;
import com.belvidex.BodyMind.navigationdrawer.MainActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * The group classes screen: one tab a day, the list of that day's classes and the filters. It
 * sends the member's requests about a class to the gym's server.
 */
public class VirtualGymListClassesActivity extends Fragment implements TokenObserver {
    /**
     * The server's current time from the latest classes answer; it is static, so code outside this
     * fragment can read it.
     */
    public static String currDateTime = "";
    public MainActivity mainActivity;
    /**
     * Set from the answer's hasLiveClasses on every parse.
     */
    public boolean hasLiveClasses = false;

    String idGinasio;
    /**
     * LinkedHashMap keeps insertion order, so days iterate in the order the server sent them. Key
     * "i" holds the classes of days.get(i).
     */
    LinkedHashMap<String, ArrayList<ClassesItem>> classesByDay = new LinkedHashMap<String, ArrayList<ClassesItem>>();
    ArrayList<String> days = new ArrayList<String>();
    public ArrayList<Filter> filters = new ArrayList<Filter>();
    CustomRecyclerViewAdapter adapter;
    /**
     * Index into days of the tab shown; a full reload clamps it into range.
     */
    int currentTab = 0;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    LinearLayout linearLayoutTabs;
    CustomProgressDialog customProgres = CustomProgressDialog.getInstance();
    /**
     * The request to send again once a new access token arrives. post sets it and onTokenChange
     * takes and clears it.
     */
    private Runnable requestToReload;

    /**
     * Handles a successful answer body. It may throw, and post then sends the exception down the
     * failure path.
     */
    private interface Answer {
        void onAnswer(JSONObject answer) throws Exception;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_classes, container, false);
        // The cast requires the fragment to be hosted by MainActivity, whose logout, getSafeString
        // and preferences are used below.
        mainActivity = (MainActivity) getActivity();
        idGinasio = mainActivity.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("idGinasio", "");

        linearLayoutTabs = view.findViewById(R.id.linearLayoutTabs);
        recyclerView = view.findViewById(R.id.recyclerViewClasses);
        linearLayoutManager = new LinearLayoutManager(mainActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        // An adapter is already present when the view is rebuilt, for example on returning from
        // the back stack; the list and tabs are shown again from the kept data without a request.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
            showTabs();
        }
        view.findViewById(R.id.buttonFilters).setOnClickListener(v -> showFilters());

        // The filters are empty only the first time a view is made, so the groups are built, and
        // every day loaded with a progress dialog, just once per fragment instance.
        if (filters.isEmpty()) {
            Filter favourites = new Filter(1);
            favourites.filterItems.add(new FilterItem(1, getString(R.string.filter_fav_yes)));
            favourites.filterItems.add(new FilterItem(2, getString(R.string.filter_fav_no)));
            Filter time = new Filter(4);
            time.filterItems.add(new FilterItem(1, getString(R.string.label_started)));
            time.filterItems.add(new FilterItem(2, getString(R.string.label_not_started)));
            time.filterItems.add(new FilterItem(3, getString(R.string.label_finished)));
            filters.add(favourites);
            // The activity types group starts empty; updateTypes fills it from the classes each
            // full load returns.
            filters.add(new Filter(3));
            filters.add(time);
            getAllClasses(idGinasio, true);
        }
        return view;
    }

    private String numSocio() {
        return mainActivity.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("numSocio", "");
    }

    /**
     * POSTs body to the classes API. A body status outside 200..299 gets a new access token and
     * sends the request again, once; a refused refresh logs out. after runs once the request has
     * ended either way.
     */
    private void post(final String method, final JSONObject body, final Runnable after, final Answer answer) {
        // The token is read from the preferences on every request, so a token stored by a login or
        // a refresh is used from the next request on.
        RestClient.currentToken = mainActivity.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.postJson(mainActivity, Constants.BASE_URL, "apiGroupClasses.php?method=" + method, new StringEntity(body.toString(), "UTF-8"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject finalObject = new JSONObject(new String(response, "UTF-8"));
                    // A body with no status counts as success. A status of 200 is handled
                    // normally, while 401 or 500 goes to the token refresh instead of the answer
                    // handler.
                    if (finalObject.has("status") && (finalObject.getInt("status") < 200 || finalObject.getInt("status") > 299)) {
                        // The lambda captures method, body, after and answer, so the repeat is the
                        // same call. after does not run on this path, so whatever it restores
                        // stays as it is until the repeat ends.
                        requestToReload = () -> post(method, body, after, answer);
                        AccessTokenUtilities accessTokenUtilities = AccessTokenUtilities.getInstance();
                        accessTokenUtilities.registerObserver(VirtualGymListClassesActivity.this);
                        // This shows the shared progress dialog in place of any dialog that
                        // getAllClasses or changeDay opened; the refresh handler closes it.
                        accessTokenUtilities.generateAccessToken(mainActivity, mainActivity, customProgres);
                        return;
                    }
                    // after runs before the answer is handled, so a button is re-enabled before
                    // the list changes.
                    if (after != null)
                        after.run();
                    answer.onAnswer(finalObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse and handler errors go through the same path as a network failure:
                    // after runs, the dialog closes and a message is shown.
                    onFailure(statusCode, headers, response, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                if (after != null)
                    after.run();
                customProgres.hideProgress();
                showMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
            }
        });
    }

    @Override
    public void onTokenChange(Integer result) {
        // The pending request is taken and cleared before it runs, so a repeat that fails again
        // can store itself anew.
        Runnable request = requestToReload;
        requestToReload = null;
        if (result == 1) {
            if (request != null)
                request.run();
        } else {
            // Any result other than 1 clears the saved session and returns to the login screen.
            mainActivity.logout();
        }
    }

    private void showMessage(String title, String message) {
        // One button, labelled with settings_fragment_4 through getSafeString, with no listener;
        // the dialog closes on its own when it is pressed.
        new CustomDialog(mainActivity, title, message)
                .setNegativeLabel(mainActivity.getSafeString(R.string.settings_fragment_4), null).showDialog();
    }

    /**
     * Loads every day's classes; showProgress false loads them in the background.
     */
    public void getAllClasses(final String idGinasio, boolean showProgress) {
        // The favourite calls pass false, so the list refreshes behind the screen without a
        // blocking dialog.
        if (showProgress)
            customProgres.showProgress(mainActivity, getString(R.string.wait_progress_dialog_message), false);
        JSONObject body = new JSONObject();
        try {
            body.put("fk_idGinasio", idGinasio);
            body.put("fk_numSocio", numSocio());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No after step is needed here. The answer's inner object is converted back to a string
        // because parseGetAllClasses takes JSON text, which changeDay also passes from its own
        // answer.
        post("getAllGroupClassesByClientAndProfile", body, null,
                answer -> parseGetAllClasses(idGinasio, answer.getJSONObject("getAllGroupClassesByClientAndProfile").toString(), null));
    }

    /**
     * Takes the server's classes: with tab null every day (one tab a day), else only the one
     * day sent, which replaces that tab. Ends the progress dialog.
     */
    public void parseGetAllClasses(String idGinasio, String json, String tab) {
        try {
            JSONObject answer = new JSONObject(json);
            // These three values are read on every parse, full or single day. A missing key throws
            // and ends at the catch, which shows the no-communication message.
            currDateTime = answer.getString("currDateTime");
            hasLiveClasses = answer.getBoolean("hasLiveClasses");
            ConstantsNew.modoPreReserva = answer.getInt("modoPreReserva");
            JSONArray daysJson = answer.getJSONArray("days");
            // A full load starts from empty lists; a single-day load keeps every other tab as it
            // is.
            if (tab == null) {
                classesByDay.clear();
                days.clear();
            }
            for (int i = 0; i < daysJson.length(); i++) {
                JSONArray classesJson = daysJson.getJSONObject(i).getJSONArray("classes");
                ArrayList<ClassesItem> classes = new ArrayList<ClassesItem>();
                for (int j = 0; j < classesJson.length(); j++)
                    classes.add(new ClassesItem(classesJson.getJSONObject(j)));
                if (tab == null) {
                    days.add(daysJson.getJSONObject(i).getString("date"));
                    // Key "" + i means the third day is stored under "2". getOrderJson parses that
                    // key back into an index into days.
                    classesByDay.put("" + i, classes);
                } else {
                    // Each day in a single-day answer goes under the same tab key; if the server
                    // sends more than one day, the last one is kept.
                    classesByDay.put(tab, classes);
                }
            }
            if (tab == null) {
                // The types are rebuilt only on a full load. currentTab is clamped so that tab 6
                // with 5 days becomes 4, and with no days at all it becomes 0.
                updateTypes();
                currentTab = Math.min(currentTab, Math.max(0, days.size() - 1));
            }
            if (adapter == null) {
                // The adapter receives the map and the tab once, at creation; later loads pass the
                // map through setItems.
                adapter = new CustomRecyclerViewAdapter(linearLayoutManager, mainActivity, classesByDay, idGinasio, this,
                        getString(R.string.enter_wait_list_label), getString(R.string.leave_wait_list_label),
                        getString(R.string.waiting_list_in), getString(R.string.waiting_list_out),
                        getString(R.string.label_started), getString(R.string.label_not_started), getString(R.string.label_finished),
                        currentTab);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setItems(classesByDay);
            }
            // The filters are applied again after every load, so ticked items stay in effect on
            // new data.
            adapter.filter(currentTab, filters);
            showTabs();
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
        }
        // The dialog is closed on both success and error, for full and single-day loads alike.
        customProgres.hideProgress();
    }

    // The activity types filter offers each type that the classes have, keeping what is ticked.
    private void updateTypes() {
        // Only group 3 is rebuilt; groups 1 and 4 keep their fixed items.
        for (Filter filter : filters) {
            if (filter.id != 3)
                continue;
            ArrayList<FilterItem> types = new ArrayList<FilterItem>();
            for (ArrayList<ClassesItem> classes : classesByDay.values()) {
                for (ClassesItem item : classes) {
                    boolean known = false;
                    // A linear scan keeps each activity type once, named after the first class
                    // found with it.
                    for (FilterItem type : types)
                        known |= type.id == item.id_AtividadesGrupo;
                    if (known)
                        continue;
                    FilterItem type = new FilterItem(item.id_AtividadesGrupo, item.nomeAtividade);
                    for (FilterItem old : filter.filterItems)
                        type.selected |= old.id == type.id && old.selected;
                    types.add(type);
                }
            }
            filter.filterItems = types;
        }
    }

    private void showTabs() {
        linearLayoutTabs.removeAllViews();
        // Days arrive as yyyy-MM-dd and are shown as a short weekday, day and month in pt-PT. A
        // date that does not parse is shown exactly as sent.
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", VirtualGymMainLoginActivity.getMyLocale());
        SimpleDateFormat out = new SimpleDateFormat("EEE dd/MM", VirtualGymMainLoginActivity.getMyLocale());
        for (int i = 0; i < days.size(); i++) {
            final int tab = i;
            Button button = new Button(mainActivity);
            try {
                button.setText(out.format(in.parse(days.get(i))));
            } catch (Exception e) {
                button.setText(days.get(i));
            }
            // Only the current tab is coloured; the other tabs keep the default button look.
            if (i == currentTab) {
                button.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.gp_blue));
                button.setTextColor(Color.WHITE);
            }
            button.setOnClickListener(v -> {
                // A tap filters the chosen day and rebuilds all tab buttons so the highlight moves
                // to it.
                currentTab = tab;
                adapter.filter(tab, filters);
                showTabs();
            });
            linearLayoutTabs.addView(button);
        }
    }

    private void showFilters() {
        // The groups are flattened in order, so position "which" in the dialog is the same
        // FilterItem object in "all". Ticking therefore writes straight into filters.
        final ArrayList<FilterItem> all = new ArrayList<FilterItem>();
        for (Filter filter : filters)
            all.addAll(filter.filterItems);
        String[] names = new String[all.size()];
        boolean[] checked = new boolean[all.size()];
        for (int i = 0; i < all.size(); i++) {
            names[i] = all.get(i).name;
            checked[i] = all.get(i).selected;
        }
        new AlertDialog.Builder(mainActivity)
                .setTitle(R.string.filters)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> all.get(which).selected = isChecked)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    // The adapter is null until the first load has been answered; the ticks are
                    // then applied by that load.
                    if (adapter != null)
                        adapter.filter(currentTab, filters);
                })
                .show();
    }

    /**
     * True when the user ticked any filter item.
     */
    public boolean checkIfFilterActive() {
        for (Filter filter : filters)
            for (FilterItem filterItem : filter.filterItems)
                if (filterItem.selected)
                    return true;
        return false;
    }

    /**
     * The day of a tab and its classes in the order shown, so that the server can send that day
     * back in the same order.
     */
    public JSONObject getOrderJson(String tab) throws JSONException {
        JSONObject order = new JSONObject();
        JSONArray ids = new JSONArray();
        // The tab must be a key already in classesByDay. The ids follow the order of that tab's
        // stored list.
        for (ClassesItem item : classesByDay.get(tab))
            ids.put(item.id_funcionariosAtividadesGrupo);
        // The key is parsed back to an index, which relies on parseGetAllClasses storing day i
        // under "i".
        order.put("data_atividade", days.get(Integer.parseInt(tab)));
        order.put("order", ids);
        return order;
    }

    public void add2Fav(ClassesItem item) {
        favourite("addFavoriteGroupClass", item);
    }

    public void removeFromFav(ClassesItem item) {
        favourite("removeFavoriteGroupClass", item);
    }

    // The star is a recurring class's, so every day is loaded again.
    private void favourite(String method, ClassesItem item) {
        JSONObject body = new JSONObject();
        try {
            body.put("fk_numSocio", numSocio());
            // The star is sent against the class's id_funcionariosAtividadesGrupo together with
            // the member number.
            body.put("idFuncionariosAtividadesGrupo", item.id_funcionariosAtividadesGrupo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The answer's content is not read; any answer that passes post's status check starts a
        // quiet full reload.
        post(method, body, null, answer -> getAllClasses(idGinasio, false));
    }

    public void makePreReserve(ClassesItem item, final RelativeLayout button) {
        // after re-enables the button when the request ends, on success and on failure.
        changeDay("addPreReservationOfClientToActivityGroupClasses", item, () -> button.setEnabled(true));
    }

    // The tag of a waiting-list button: true while its request is under way.
    public static void setDisableWaitingRequest(boolean disable, View view) {
        // The flag is stored as a Boolean tag and replaces any other tag on the view.
        view.setTag(disable);
    }

    public void addToWaitingList(ClassesItem item, final View view) {
        // Both waiting-list calls clear the flag when their request ends.
        changeDay("addClientToWaitingListOfActivityGroupClasses", item, () -> setDisableWaitingRequest(false, view));
    }

    public void removeFromWaitingList(ClassesItem item, final View view) {
        changeDay("removeClientFromWaitingListOfActivityGroupClasses", item, () -> setDisableWaitingRequest(false, view));
    }

    /**
     * Sends a change of the member's place in a class; the server answers with the class's day,
     * which replaces the tab shown, or with its reason.
     */
    private void changeDay(final String method, ClassesItem item, Runnable after) {
        // The dialog is closed later by parseGetAllClasses, by the refusal branch below, or by
        // post's failure path.
        customProgres.showProgress(mainActivity, getString(R.string.wait_progress_dialog_message), false);
        // The tab is captured now, so the answer replaces the tab that was shown when the request
        // was sent, even if the user has changed tab since.
        final String tab = String.valueOf(currentTab);
        JSONObject body = new JSONObject();
        try {
            body.put("data_atividade", item.data_atividade);
            body.put("idFuncionariosAtividadesGrupo", item.id_funcionariosAtividadesGrupo);
            body.put("fk_numSocio", numSocio());
            body.put("fk_idGinasio", idGinasio);
            // Sends this tab's current order so the server can return the day in that same order;
            // a JSONException here leaves the key out of the body.
            body.put("reloadItemsForTheDay", getOrderJson(tab));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(method, body, after, answer -> {
            // The result key is "success" plus the method name with its first letter capitalised:
            // "removeFavoriteGroupClass" style names become, for example,
            // "successAddClientToWaitingListOfActivityGroupClasses".
            if (answer.getInt("success" + method.substring(0, 1).toUpperCase() + method.substring(1)) == 1) {
                parseGetAllClasses(idGinasio, answer.getJSONObject("getAllGroupClassesByClientAndProfile").toString(), tab);
            } else {
                customProgres.hideProgress();
                // The title is optional and becomes empty when absent; the message is required,
                // and without it the failure path runs.
                showMessage(answer.optString("title"), answer.getString("message"));
            }
        });
    }

    /**
     * One class on one day, as the server sends it. Natural order: booked classes (newOrder -1)
     * first, then by hour and name.
     */
    public static class ClassesItem implements Parcelable, Comparable<ClassesItem> {
        /**
         * These values stay as the strings the server sends, numbers and dates included; any key
         * that is missing becomes "".
         */
        public String code, nomeAtividade, localAtividade, duracao, hora, nome_imagem, ultimaAlteracaoMedia, numFuncionario, ultimaAlteracaoFotoProf, professorResponsavel, totalPreReservas, lotacaoTotalPreReservas, totalReservas, lotacaoTotal, lotacaoTotalOnline, totalReservasOnline, favoritos, dataRegistoReserva, inicioPreReserva, inicioReserva, fimPreReserva, canPreReservateGroupClassNowMessage, dataBloqueioPreReservasMobile, data_atividade, id_funcionariosAtividadesGrupo, autoReserveButtonInLabel, autoReserveButtonOutLabel, mainLabel, fk_idPerfil;
        public ArrayList<String> liveLinks = new ArrayList<String>(), liveDescs = new ArrayList<String>();
        public int fk_idReservasAtividadeGrupo, idPreReservasListaEspera, id_AtividadesGrupo, newOrder, showAutoReserveButton;
        public boolean canPreReservateGroupClassNow, showWaitingListButton;

        /**
         * The opt readers fall back to "", 0 or false, so a class with missing keys is still
         * built.
         */
        public ClassesItem(JSONObject json) throws JSONException {
            code = json.optString("code", "");
            nomeAtividade = json.optString("nomeAtividade", "");
            localAtividade = json.optString("localAtividade", "");
            duracao = json.optString("duracao", "");
            hora = json.optString("hora", "");
            nome_imagem = json.optString("nome_imagem", "");
            ultimaAlteracaoMedia = json.optString("ultimaAlteracaoMedia", "");
            numFuncionario = json.optString("numFuncionario", "");
            ultimaAlteracaoFotoProf = json.optString("ultimaAlteracaoFotoProf", "");
            professorResponsavel = json.optString("professorResponsavel", "");
            totalPreReservas = json.optString("totalPreReservas", "");
            lotacaoTotalPreReservas = json.optString("lotacaoTotalPreReservas", "");
            totalReservas = json.optString("totalReservas", "");
            lotacaoTotal = json.optString("lotacaoTotal", "");
            lotacaoTotalOnline = json.optString("lotacaoTotalOnline", "");
            totalReservasOnline = json.optString("totalReservasOnline", "");
            favoritos = json.optString("favoritos", "");
            dataRegistoReserva = json.optString("dataRegistoReserva", "");
            inicioPreReserva = json.optString("inicioPreReserva", "");
            inicioReserva = json.optString("inicioReserva", "");
            fimPreReserva = json.optString("fimPreReserva", "");
            canPreReservateGroupClassNowMessage = json.optString("canPreReservateGroupClassNowMessage", "");
            dataBloqueioPreReservasMobile = json.optString("dataBloqueioPreReservasMobile", "");
            data_atividade = json.optString("data_atividade", "");
            id_funcionariosAtividadesGrupo = json.optString("id_funcionariosAtividadesGrupo", "");
            autoReserveButtonInLabel = json.optString("autoReserveButtonInLabel", "");
            autoReserveButtonOutLabel = json.optString("autoReserveButtonOutLabel", "");
            mainLabel = json.optString("mainLabel", "");
            fk_idPerfil = json.optString("fk_idPerfil", "");
            JSONArray liveLinksJson = json.optJSONArray("liveLinks");
            // With the null check in the loop condition, an absent array leaves the list empty.
            for (int i = 0; liveLinksJson != null && i < liveLinksJson.length(); i++)
                liveLinks.add(liveLinksJson.getString(i));
            JSONArray liveDescsJson = json.optJSONArray("liveDescs");
            for (int i = 0; liveDescsJson != null && i < liveDescsJson.length(); i++)
                liveDescs.add(liveDescsJson.getString(i));
            fk_idReservasAtividadeGrupo = json.optInt("fk_idReservasAtividadeGrupo");
            idPreReservasListaEspera = json.optInt("idPreReservasListaEspera");
            id_AtividadesGrupo = json.optInt("id_AtividadesGrupo");
            newOrder = json.optInt("newOrder");
            showAutoReserveButton = json.optInt("showAutoReserveButton");
            canPreReservateGroupClassNow = json.optBoolean("canPreReservateGroupClassNow");
            showWaitingListButton = json.optBoolean("showWaitingListButton");
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them; a new field must be
         * added at the same place in both.
         */
        protected ClassesItem(Parcel in) {
            code = in.readString();
            nomeAtividade = in.readString();
            localAtividade = in.readString();
            duracao = in.readString();
            hora = in.readString();
            nome_imagem = in.readString();
            ultimaAlteracaoMedia = in.readString();
            numFuncionario = in.readString();
            ultimaAlteracaoFotoProf = in.readString();
            professorResponsavel = in.readString();
            totalPreReservas = in.readString();
            lotacaoTotalPreReservas = in.readString();
            totalReservas = in.readString();
            lotacaoTotal = in.readString();
            lotacaoTotalOnline = in.readString();
            totalReservasOnline = in.readString();
            favoritos = in.readString();
            dataRegistoReserva = in.readString();
            inicioPreReserva = in.readString();
            inicioReserva = in.readString();
            fimPreReserva = in.readString();
            canPreReservateGroupClassNowMessage = in.readString();
            dataBloqueioPreReservasMobile = in.readString();
            data_atividade = in.readString();
            id_funcionariosAtividadesGrupo = in.readString();
            autoReserveButtonInLabel = in.readString();
            autoReserveButtonOutLabel = in.readString();
            mainLabel = in.readString();
            fk_idPerfil = in.readString();
            // readStringList fills the lists that were already created by their field
            // initialisers.
            in.readStringList(liveLinks);
            in.readStringList(liveDescs);
            fk_idReservasAtividadeGrupo = in.readInt();
            idPreReservasListaEspera = in.readInt();
            id_AtividadesGrupo = in.readInt();
            newOrder = in.readInt();
            showAutoReserveButton = in.readInt();
            // Booleans travel as ints, with 1 meaning true.
            canPreReservateGroupClassNow = in.readInt() == 1;
            showWaitingListButton = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeString(nomeAtividade);
            dest.writeString(localAtividade);
            dest.writeString(duracao);
            dest.writeString(hora);
            dest.writeString(nome_imagem);
            dest.writeString(ultimaAlteracaoMedia);
            dest.writeString(numFuncionario);
            dest.writeString(ultimaAlteracaoFotoProf);
            dest.writeString(professorResponsavel);
            dest.writeString(totalPreReservas);
            dest.writeString(lotacaoTotalPreReservas);
            dest.writeString(totalReservas);
            dest.writeString(lotacaoTotal);
            dest.writeString(lotacaoTotalOnline);
            dest.writeString(totalReservasOnline);
            dest.writeString(favoritos);
            dest.writeString(dataRegistoReserva);
            dest.writeString(inicioPreReserva);
            dest.writeString(inicioReserva);
            dest.writeString(fimPreReserva);
            dest.writeString(canPreReservateGroupClassNowMessage);
            dest.writeString(dataBloqueioPreReservasMobile);
            dest.writeString(data_atividade);
            dest.writeString(id_funcionariosAtividadesGrupo);
            dest.writeString(autoReserveButtonInLabel);
            dest.writeString(autoReserveButtonOutLabel);
            dest.writeString(mainLabel);
            dest.writeString(fk_idPerfil);
            dest.writeStringList(liveLinks);
            dest.writeStringList(liveDescs);
            dest.writeInt(fk_idReservasAtividadeGrupo);
            dest.writeInt(idPreReservasListaEspera);
            dest.writeInt(id_AtividadesGrupo);
            dest.writeInt(newOrder);
            dest.writeInt(showAutoReserveButton);
            dest.writeInt(canPreReservateGroupClassNow ? 1 : 0);
            dest.writeInt(showWaitingListButton ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * getParcelable uses CREATOR to rebuild an item, such as the details screen's "item2".
         */
        public static final Creator<ClassesItem> CREATOR = new Creator<ClassesItem>() {
            @Override
            public ClassesItem createFromParcel(Parcel in) {
                return new ClassesItem(in);
            }

            @Override
            public ClassesItem[] newArray(int size) {
                return new ClassesItem[size];
            }
        };

        public void setDataRegistoReserva(String dataRegistoReserva) {
            this.dataRegistoReserva = dataRegistoReserva;
        }

        @Override
        public int compareTo(ClassesItem other) {
            // Comparing without subtraction avoids int overflow. For example, newOrder -1 sorts
            // before 0, and hours compare as text, so "09:00" comes before "18:30" provided both
            // are zero-padded.
            if (newOrder != other.newOrder)
                return newOrder < other.newOrder ? -1 : 1;
            if (!hora.equals(other.hora))
                return hora.compareTo(other.hora);
            return nomeAtividade.compareTo(other.nomeAtividade);
        }
    }
}
