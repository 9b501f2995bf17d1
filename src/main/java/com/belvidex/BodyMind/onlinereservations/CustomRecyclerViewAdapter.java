/*
 * Shows one tab's group classes as cards in a RecyclerView and handles the booking actions each
 * card offers. The constructor and setItems keep a map from tab key (the position as a string) to
 * full class lists. filter picks one of those lists, applies favourite, type and time-state
 * filters, sets section headers and rebuilds items, which onBindViewHolder and getItemCount read.
 * onBindViewHolder fills texts, images, counters, the colour strip and the visible booking
 * controls, then setListeners wires those controls to the owning activity or to local calls that
 * post JSON to the server. When a reply's body status is outside 200..299, the adapter registers
 * as a token observer and stores the pending request in the ...ToReload fields, and onTokenChange
 * replays it.
 */
package com.belvidex.BodyMind.onlinereservations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belvidex.BodyMind.R;
import com.belvidex.BodyMind.filters.Filter;
import com.belvidex.BodyMind.filters.FilterItem;
import com.belvidex.BodyMind.library.Constants;
import com.belvidex.BodyMind.library.ConstantsNew;
import com.belvidex.BodyMind.library.LayoutUtilities.CustomDialog;
import com.belvidex.BodyMind.library.LayoutUtilities.CustomProgressDialog;
import com.belvidex.BodyMind.library.RestClient;
import com.belvidex.BodyMind.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.BodyMind.library.tokenObserver.Subject;
import com.belvidex.BodyMind.library.tokenObserver.TokenObserver;
import com.belvidex.BodyMind.login.VirtualGymMainLoginActivity;
import com.belvidex.BodyMind.navigationdrawer.MainActivity;
import com.belvidex.BodyMind.onlinereservations.VirtualGymListClassesActivity.ClassesItem;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import static com.belvidex.BodyMind.library.LayoutUtilities.dp2px;
import static com.belvidex.BodyMind.library.LayoutUtilities.loadImageWithGlide;
import static com.belvidex.BodyMind.library.LayoutUtilities.setDynamicPaddingWidthFixedWidth;
import static com.belvidex.BodyMind.library.LayoutUtilities.setLeftDrawable;

public class CustomRecyclerViewAdapter extends RecyclerView.Adapter<CustomRecyclerViewAdapter.ViewHolder> implements TokenObserver {
    /**
     * Activity given to the constructor. The row-tap, token-refresh and logout paths cast it to
     * MainActivity, so it must be one at runtime.
     */
    Context context;
    /**
     * Full, unfiltered class lists keyed by tab position as a string ("0", "1", ...), and filter
     * reads the current tab's list from here. The map object belongs to the adapter, but the lists
     * and ClassesItem objects inside it are the ones the caller passed. Edits made to an item
     * here, such as its header, favourite flag or a cancelled reservation, are therefore seen
     * through the caller's map too.
     */
    public LinkedHashMap<String,ArrayList<VirtualGymListClassesActivity.ClassesItem>> classesByDay;
    /**
     * Rows actually shown, in display order. Each filter run replaces it with a new list, and
     * getItemCount and onBindViewHolder read from it.
     */
    public ArrayList<VirtualGymListClassesActivity.ClassesItem> items = new ArrayList<VirtualGymListClassesActivity.ClassesItem>();
    LayoutInflater inflater;
    SimpleDateFormat dateFormat;
    /**
     * Progress dialog shown before each server call and hidden in that call's callbacks; it is
     * also handed to the token refresh.
     */
    CustomProgressDialog customProgres;
    /**
     * Formats a reservation's registration time for the info dialog as day/month/year, a dash,
     * then hours and minutes.
     */
    SimpleDateFormat DATE_FORMAT_final_reserva;
    /**
     * Parses dataRegistoReserva, which must have the form "yyyy-MM-dd HH:mm:ss", before
     * DATE_FORMAT_final_reserva reformats it.
     */
    SimpleDateFormat DATE_FORMAT_completo;
    /**
     * Parses a class start time such as "18:30:00" from item.hora; DATE_FORMAT_HOUR_MINUTS then
     * prints it as "18:30".
     */
    SimpleDateFormat DATE_FORMAT_HOUR_MINUTS_completo;
    SimpleDateFormat DATE_FORMAT_HOUR_MINUTS;

    /**
     * Gym id sent with a reservation cancel and passed to the activity's getAllClasses and
     * parseGetAllClasses reloads.
     */
    String idGinasio;
    /**
     * Passed to setDynamicPaddingWidthFixedWidth as the width for the waiting-list button text.
     */
    int buttonDp = 170;//fixed dynamic width for buttons
    /**
     * Tab key of the list currently shown. Lookups use ""+position, filter updates it, and the
     * cancel request and its parseGetAllClasses reload use it to name the day.
     */
    int position;

    /**
     * Button texts for joining and leaving the waiting list. onBindViewHolder picks one by
     * idPreReservasListaEspera, where 0 means not on the list, and both texts are forwarded to the
     * details fragment.
     */
    private String enterWaitingList,leaveWaitingList;
    private String waitingListIn,waitingListOut;
    /**
     * Filters from the last filter call, null until the first one. A cancel whose reply carries no
     * class list re-runs filter with them.
     */
    ArrayList<Filter> lastFilterArrayList = null;
    /**
     * Token refresh subject. The adapter registers itself as an observer whenever a reply reports
     * an expired token, and onTokenChange then receives the outcome.
     */
    private Subject mAccessTokenUtilities;

    /**
     * Header texts for the first started, not yet started and finished class in a tab; the
     * constructor arguments overwrite these defaults.
     */
    String labelStarted = "Iniciadas";
    String labelNotStarted = "Por Iniciar";
    String labelFinished = "Terminadas";

    /**
     * Arguments of a cancel that is waiting for a token refresh. desmarcarPreReserva sets these
     * three together with itemToReload.
     */
    private String data_atividadeToReload = null;
    private String numSocioToReload = null;
    private String idfuncionariosAtividadesGrupoToReload = null;
    /**
     * Item of a pending cancel or of a pending live reservation. reserv stores only this field,
     * which is how onTokenChange tells the two apart.
     */
    private ClassesItem itemToReload = null;
    /**
     * Item of a pending auto-subscribe or unsubscribe, set by subrescribeClasse. On replay its
     * showAutoReserveButton chooses the mode again.
     */
    private ClassesItem subscribeToReload = null;

    /**
     * Owning screen. It supplies mainActivity for dialogs and images, the hasLiveClasses flag, the
     * favourite, waiting-list and pre-reserve actions, the reloads, the order data sent with a
     * cancel, and checkIfFilterActive.
     */
    VirtualGymListClassesActivity virtualGymListClassesActivity;

    LinearLayoutManager linearLayoutManager;

    /**
     * Copies the tab's list (key is position as a string) into items and keeps its own copy of the
     * map. The classesByDay argument is checked for null above but then passed to putAll, which
     * throws on null.
     */
    public CustomRecyclerViewAdapter(final LinearLayoutManager linearLayoutManager, Activity context, LinkedHashMap<String,ArrayList<VirtualGymListClassesActivity.ClassesItem>> classesByDay, String idGinasio, VirtualGymListClassesActivity virtualGymListClassesActivity,
                                     String enterWaitingList,String leaveWaitingList,
                                     String waitingListIn,String waitingListOut,
                                     String labelStarted,String labelNotStarted,String labelFinished,
                                     int position) {
        this.position = position;

        this.linearLayoutManager = linearLayoutManager;

        customProgres = CustomProgressDialog.getInstance();

        // items is a new list holding the same ClassesItem objects as the map's list. Dropping
        // rows from it never touches the map, but edits to an item show in both.
        items = new ArrayList<VirtualGymListClassesActivity.ClassesItem>();
        if(classesByDay!=null && classesByDay.get(""+position)!=null) {
            items.addAll(classesByDay.get(""+position));
        }

        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = context;
        this.idGinasio = idGinasio;

        this.virtualGymListClassesActivity = virtualGymListClassesActivity;

        this.enterWaitingList = enterWaitingList;
        this.leaveWaitingList = leaveWaitingList;

        this.waitingListIn = waitingListIn;
        this.waitingListOut = waitingListOut;

        this.labelStarted = labelStarted;
        this.labelNotStarted = labelNotStarted;
        this.labelFinished = labelFinished;

        // A fresh map keeps setItems' clear() from emptying the caller's map; only the map is new,
        // and the lists inside it are still the caller's.
        this.classesByDay = new LinkedHashMap<String,ArrayList<VirtualGymListClassesActivity.ClassesItem>>();
        this.classesByDay.putAll(classesByDay);
        // Every format uses the locale from VirtualGymMainLoginActivity.getMyLocale, so parsing
        // and printing follow that locale rather than the device default.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", VirtualGymMainLoginActivity.getMyLocale());

        DATE_FORMAT_final_reserva = new SimpleDateFormat("dd/MM/yyyy '-' HH:mm", VirtualGymMainLoginActivity.getMyLocale());
        DATE_FORMAT_completo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",VirtualGymMainLoginActivity.getMyLocale());
        DATE_FORMAT_HOUR_MINUTS_completo = new SimpleDateFormat("HH:mm:ss",VirtualGymMainLoginActivity.getMyLocale());
        DATE_FORMAT_HOUR_MINUTS = new SimpleDateFormat("HH:mm",VirtualGymMainLoginActivity.getMyLocale());
    }

    /**
     * Replaces the stored lists with the given map's entries and leaves items untouched. The rows
     * only change after a later filter call, which rebuilds items and calls notifyDataSetChanged.
     */
    public void setItems(LinkedHashMap<String,ArrayList<VirtualGymListClassesActivity.ClassesItem>> classesByDay) {
        if(this.classesByDay==null)
            this.classesByDay = new LinkedHashMap<String, ArrayList<ClassesItem>>();
        this.classesByDay.clear();
        this.classesByDay.putAll(classesByDay);
    }

    // Inflate the layout when view holder created
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, so the row uses the theme of the list it sits in.
        Context context = parent.getContext();
        LayoutInflater inflater2 = LayoutInflater.from(context);

        // Inflate the custom layout
        View view = inflater2.inflate(R.layout.item_list_class_new, parent, false);

        // Return a new holder instance
        return new ViewHolder(view);
    }

    @Override
    public  int getItemCount() {
        // Counts the filtered rows, not the classes stored in classesByDay.
        return items.size();
    }

    // Bind the data to the view object
    @Override
    public  void onBindViewHolder(final ViewHolder holder, final int position) {
        // Holders are reused, so every view state below is set both ways. A view changed in only
        // one branch would keep the state left by the item bound before.
        final ClassesItem item = items.get(position);

        // Intensity codes "I" to "IV" map to four icons; any other code, including an empty one,
        // shows the level-one icon.
        if(item.code.equals("I")) {
            holder.imageViewName.setImageResource(R.drawable.intensidade1_branco);
        } else if(item.code.equals("II")) {
            holder.imageViewName.setImageResource(R.drawable.intensidade2_branco);
        }  else if(item.code.equals("III")) {
            holder.imageViewName.setImageResource(R.drawable.intensidade3_branco);

        }  else if(item.code.equals("IV")) {
            holder.imageViewName.setImageResource(R.drawable.intensidade4_branco);

        } else {
           holder.imageViewName.setImageResource(R.drawable.intensidade1_branco);
        }

        try {
            dateFormat.parse(VirtualGymListClassesActivity.currDateTime + ":00");
        } catch (ParseException e2) {
            e2.printStackTrace();
        }

        // filter gives header text only to the first class of each group, so most rows hide the
        // header view.
        if(item.mainLabel.equals("")) {
            holder.textViewMainLabel.setVisibility(View.GONE);
        } else{
            holder.textViewMainLabel.setVisibility(View.VISIBLE);
        }
        holder.textViewMainLabel.setText(item.mainLabel);

        holder.textViewName.setText(item.nomeAtividade);
        holder.textViewLocal.setText(item.localAtividade);
        holder.textViewDuration.setText(item.duracao+" min.");

        try {
            // Builds the start and end text. For example, item.hora "18:30:00" with duracao "45"
            // gives 18:30, adding 45 minutes gives 19:15, and the text reads "18:30 - 19:15 |
            // 45'". Only the time of day is parsed, so an end past midnight wraps, and 23:30 plus
            // 60 reads "23:30 - 00:30".
            Date time1 = DATE_FORMAT_HOUR_MINUTS_completo.parse(item.hora);

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(time1);
            calendar2.add(Calendar.MINUTE, Integer.parseInt(item.duracao));
            Date time2 = calendar2.getTime();

            holder.textViewHour.setText(DATE_FORMAT_HOUR_MINUTS.format(time1)+" - "+DATE_FORMAT_HOUR_MINUTS.format(time2)+" | "+item.duracao+"'");
        } catch (ParseException e2) {
            e2.printStackTrace();
        }

        // Class image URL is the image base URL, then nome_imagem, then ".jpg". The signature is
        // part of Glide's cache key, so a new ultimaAlteracaoMedia value forces a fresh download,
        // while an unchanged one reuses the cached image.
        String url = Constants.AMAZON_USER_IMAGES_URL_GROUP_CLASSES+item.nome_imagem+".jpg";
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .signature(new ObjectKey(item.ultimaAlteracaoMedia));
        loadImageWithGlide(virtualGymListClassesActivity.mainActivity,R.drawable.no_image_conteudos,url,holder.imageViewClass,options);

        // Teacher photo, named by numFuncionario and cached against ultimaAlteracaoFotoProf in the
        // same way.
        String url2 = Constants.AMAZON_USER_IMAGES_URL_PROF + item.numFuncionario + ".jpg";
        RequestOptions options2 = new RequestOptions()
                .centerCrop()
                .signature(new ObjectKey(item.ultimaAlteracaoFotoProf));
        loadImageWithGlide(virtualGymListClassesActivity.mainActivity,R.drawable.userhome,url2,holder.imageViewProf,options2);

        holder.textViewProf.setText(item.professorResponsavel);

        int color = 0;

        // set linear layout lotação vagas
        if(item.totalPreReservas.equals("0") && item.lotacaoTotalPreReservas.equals("0") && item.totalReservas.equals("0") && item.lotacaoTotal.equals("0")) {
            holder.linearLayoutLotation.setVisibility(View.GONE);
        } else {
            holder.linearLayoutLotation.setVisibility(View.VISIBLE);
        }


        // Pre-reservation counters, shown as booked count, separator, then capacity.
        holder.linearLayoutOnline.setVisibility(View.VISIBLE);
        holder.textViewOnline1.setVisibility(View.VISIBLE);
        holder.textViewOnline2.setVisibility(View.VISIBLE);
        holder.textViewOnline.setVisibility(View.VISIBLE);
        holder.textViewOnline1.setText(item.totalPreReservas);
        holder.textViewOnline2.setText(item.lotacaoTotalPreReservas);


        // The count hides when empty, and the separator shows only when both values exist. The
        // whole row hides when both values are empty.
        holder.textViewOnline1.setVisibility(item.totalPreReservas.equals("") ? View.GONE : View.VISIBLE);
        holder.textViewOnline1Sep.setVisibility(((!item.totalPreReservas.equals("") && !item.lotacaoTotalPreReservas.equals("")) ? View.VISIBLE : View.GONE));

        if(item.totalPreReservas.equals("") && item.lotacaoTotalPreReservas.equals("")) {
            holder.linearLayoutOnline.setVisibility(View.GONE);
        }

        // With a non-zero pre-reservation capacity, the presential tag shows only on screens that
        // have live classes; in both branches the reservation counter row is shown. A non-empty
        // lotacaoTotalPreReservas must be numeric, since parseInt runs on it.
        if(!item.lotacaoTotalPreReservas.equals("") && Integer.parseInt(item.lotacaoTotalPreReservas)!=0) {
            if(!virtualGymListClassesActivity.hasLiveClasses)
                holder.textViewTipoPres.setVisibility(View.GONE);
            else
                holder.textViewTipoPres.setVisibility(View.VISIBLE);

            holder.linearLayoutRes.setVisibility(View.VISIBLE);
            holder.textViewRes1.setVisibility(View.VISIBLE);
            holder.textViewRes2.setVisibility(View.VISIBLE);
            holder.textViewRes.setVisibility(View.VISIBLE);

        } else {
            holder.textViewTipoPres.setVisibility(View.GONE);
            holder.linearLayoutRes.setVisibility(View.VISIBLE);
            holder.textViewRes1.setVisibility(View.VISIBLE);
            holder.textViewRes2.setVisibility(View.VISIBLE);
            holder.textViewRes.setVisibility(View.VISIBLE);


        }
        // Reservation counters. The count and its separator hide together when totalReservas is
        // empty, while the capacity text always shows.
        holder.textViewRes1.setText(item.totalReservas);
        holder.textViewRes2.setText(item.lotacaoTotal);
        holder.textViewRes1.setVisibility(item.totalReservas.equals("") ? View.GONE : View.VISIBLE);
        holder.textViewRes1Sep.setVisibility(item.totalReservas.equals("") ? View.GONE : View.VISIBLE);

        // An empty or non-numeric lotacaoTotalOnline counts as no online capacity, as the guarded
        // same test in setListeners does.
        if(!item.lotacaoTotalOnline.matches("-?\\d+") || Integer.parseInt(item.lotacaoTotalOnline)==0 || item.liveLinks.size()==0) {
            holder.textViewTipoOnline.setVisibility(View.GONE);
            holder.linearLayoutLive.setVisibility(View.GONE);

            holder.textViewLive1.setVisibility(View.INVISIBLE);
            holder.textViewLive2.setVisibility(View.INVISIBLE);
            holder.textViewLive.setVisibility(View.INVISIBLE);

        } else {
            // Online counters, shown only when the class has online capacity and at least one live
            // link.
            holder.textViewTipoOnline.setVisibility(View.VISIBLE);
            holder.linearLayoutLive.setVisibility(View.VISIBLE);
            holder.textViewLive1.setVisibility(View.VISIBLE);
            holder.textViewLive2.setVisibility(View.VISIBLE);
            holder.textViewLive.setVisibility(View.VISIBLE);
            holder.textViewLive1.setText(item.totalReservasOnline);
            holder.textViewLive2.setText(item.lotacaoTotalOnline);
        }

        // Both tags fit side by side only in short form: "Onl" and the first three characters of
        // the presencial string, on the "_2" backgrounds, with the separator. In every other case
        // the presential tag is hidden, so it never shows without the online tag, and the full
        // texts are restored for the recycled view.
        if(holder.textViewTipoPres.getVisibility()==View.VISIBLE && holder.textViewTipoOnline.getVisibility()==View.VISIBLE) {
            holder.textViewTipoOnline.setBackgroundResource(R.drawable.media_image_type_background_red_2);
            holder.textViewTipoPres.setBackgroundResource(R.drawable.media_video_type_background_black_2);
            holder.textViewTipoOnline.setText("Onl");
            // substring(0,3) needs the presencial string to have at least three characters.
            holder.textViewTipoPres.setText(context.getString(R.string.presencial).substring(0,3));
            holder.viewTagSeparator.setVisibility(View.VISIBLE);
        } else {
            holder.textViewTipoPres.setVisibility(View.GONE);
            holder.textViewTipoOnline.setBackgroundResource(R.drawable.media_image_type_background_red);
            holder.textViewTipoPres.setBackgroundResource(R.drawable.media_video_type_background_black);
            holder.textViewTipoOnline.setText("Online");
            holder.textViewTipoPres.setText(R.string.presencial);
            holder.viewTagSeparator.setVisibility(View.GONE);
        }

        // Only "1" counts as a favourite; any other value shows the grey icon.
        if((item.favoritos.equals("1"))) {
            holder.imageViewFavs.setImageResource(R.drawable.favorito_branco);
        } else {
            holder.imageViewFavs.setImageResource(R.drawable.fav_grey);
        }

        // The tap flips the flag and the icon at once, then asks the activity to store the change.
        // The item is the same object held in classesByDay, so the new value survives the next
        // filter call. Any value other than "1" is treated as not a favourite and becomes "1".
        holder.imageViewFavs.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if((item.favoritos.equals("1"))) {
                            holder.imageViewFavs.setImageResource(R.drawable.fav_grey);
                            item.favoritos = "0";
                            virtualGymListClassesActivity.removeFromFav(item);
                        } else {
                            holder.imageViewFavs.setImageResource(R.drawable.favorito_branco);
                            item.favoritos = "1";
                            virtualGymListClassesActivity.add2Fav(item);
                        }

                    }
                }
        );

        // Neutral strip colour as the starting state; the branches below replace it with the
        // booking-state colour.
        holder.viewStateColor.setBackgroundColor(Color.parseColor("#d2d2d2"));

        color =  ContextCompat.getColor(context, R.color.gp_green);

        // The booking controls apply when the pre-reservation capacity is empty or positive. "0"
        // or a negative value sends the class to the else branch, which hides all four controls. A
        // non-empty value must be numeric here.
        if(item.lotacaoTotalPreReservas.equals("") || (!item.lotacaoTotalPreReservas.equals("") && Integer.parseInt(item.lotacaoTotalPreReservas)>0)){


            // Every control starts hidden, and the branch that matches the item's state shows the
            // one it needs.
            holder.linearLayoutPreReserves.setVisibility(View.GONE);
            holder.linearLayoutRemoveReserve.setVisibility(View.GONE);
            holder.linearLayoutWaitingList.setVisibility(View.GONE);
            holder.imageViewSeeMessage.setVisibility(View.GONE);

            // dataRegistoReserva holds the text "null" when the client has no reservation. Any
            // other value means the class is booked, which gets the blue strip and the remove
            // button.
            if(!item.dataRegistoReserva.equals("null")) {

                holder.linearLayoutRemoveReserve.setVisibility(View.VISIBLE);

                color =  ContextCompat.getColor(context, R.color.gp_blue);
                holder.viewStateColor.setBackgroundColor(color);

                    // modoPreReserva 0 picks list_pt_reservations_9 as the booking word, and any
                    // other value picks list_pt_reservations_10. The info dialog and the remove
                    // dialog make the same choice.
                    if(ConstantsNew.modoPreReserva==0) {
                        holder.textViewRemoveReserve.setText(context.getString(R.string.remove_label)+context.getString(R.string.list_pt_reservations_9));
                    } else {
                        holder.textViewRemoveReserve.setText(context.getString(R.string.remove_label)+context.getString(R.string.list_pt_reservations_10));
                    }

                try {
                    // The registration time is parsed and reformatted for the info dialog; the
                    // listener is only attached when this parse succeeds.
                    final Date d1 = DATE_FORMAT_completo.parse(item.dataRegistoReserva);
                    final String dateFinal = DATE_FORMAT_final_reserva.format(d1);

                    // With fk_idReservasAtividadeGrupo 0, the message adds the booking window. It
                    // starts at the smaller of inicioPreReserva and inicioReserva and ends at
                    // fimPreReserva; for example, "48" and "24" pick "24". Both start values must
                    // be numeric for parseInt. A non-zero fk_idReservasAtividadeGrupo shows only
                    // the registration time.
                    final String finalMensagem = (item.fk_idReservasAtividadeGrupo==0?(
                            (Integer.parseInt(item.inicioPreReserva) >= Integer.parseInt(item.inicioReserva)
                            ?
                            (context.getString(R.string.label_registed_at)+" "+dateFinal+"."+"\n"+context.getString(R.string.label_classes_1)+" "+item.inicioReserva+" "+context.getString(R.string.label_a)+" "+item.fimPreReserva+" "+context.getString(R.string.label_classes_2))
                            :
                            (context.getString(R.string.label_registed_at)+" "+dateFinal+"."+"\n"+context.getString(R.string.label_classes_1)+" "+item.inicioPreReserva+" "+context.getString(R.string.label_a)+" "+item.fimPreReserva+" "+context.getString(R.string.label_classes_2))
                    )
                            ):(
                            (context.getString(R.string.label_registed_at)+" "+dateFinal)
                    )
                    );

                    // The dialog text is built at bind time and captured as final, so the dialog
                    // shows the item as it was when bound.
                    holder.imageViewReserveMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String typeOfReservation = (ConstantsNew.modoPreReserva==0?context.getString(R.string.list_pt_reservations_9):context.getString(R.string.list_pt_reservations_10));

                            new CustomDialog(
                                    virtualGymListClassesActivity.mainActivity,
                                    String.format(context.getString(R.string.reserv_added_label),typeOfReservation),
                                    finalMensagem
                            ).setNegativeLabel(virtualGymListClassesActivity.mainActivity.getSafeString(R.string.settings_fragment_4),null).showDialog();
                        }
                    });

                } catch (ParseException e1) {
                    e1.printStackTrace();
                }


            } else if(item.canPreReservateGroupClassNow) {

                holder.linearLayoutPreReserves.setVisibility(View.VISIBLE);

                color =  ContextCompat.getColor(context, R.color.gp_green);
                holder.viewStateColor.setBackgroundColor(color);

                if(ConstantsNew.modoPreReserva==0) {
                    holder.textViewButtonReserve.setText(context.getString(R.string.list_pt_reservations_3));
                } else {
                    holder.textViewButtonReserve.setText(context.getString(R.string.list_pt_reservations_8));
                }

            } else {
                // Not bookable: grey strip, and the info icon shows only when the server sent a
                // reason. Its dialog shows that reason under the group classes title.
                holder.imageViewSeeMessage.setVisibility(item.canPreReservateGroupClassNowMessage.equals("")?View.GONE:View.VISIBLE);


                color = Color.parseColor("#d2d2d2");
                holder.viewStateColor.setBackgroundColor(color);

                holder.imageViewSeeMessage.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new CustomDialog(
                                        virtualGymListClassesActivity.mainActivity,
                                        context.getString(R.string.group_classes_map_label),
                                        item.canPreReservateGroupClassNowMessage
                                ).setNegativeLabel(virtualGymListClassesActivity.mainActivity.getSafeString(R.string.settings_fragment_4),null).showDialog();
                            }
                        }
                );
            }

            // The waiting-list button appears only for unbooked items that have
            // showWaitingListButton set. Its strip colour replaces the one set above, with one
            // colour for joining and another for leaving.
            holder.linearLayoutWaitingList.setVisibility(View.GONE);
            if(item.dataRegistoReserva.equals("null")) {
                if(item.showWaitingListButton) {
                    holder.linearLayoutWaitingList.setVisibility(View.VISIBLE);

                    if(item.idPreReservasListaEspera==0) {
                        holder.textViewWaitingList.setText(enterWaitingList);
                        holder.textViewWaitingList.setTextColor(Color.parseColor("#000000"));//#000000

                        holder.relativeLayoutWaitingList.setBackgroundResource(R.drawable.background_cornered_classes_grey);


                        holder.viewStateColor.setBackgroundColor(Color.parseColor("#DC5041"));

                    } else {
                        holder.textViewWaitingList.setText(leaveWaitingList);
                        holder.textViewWaitingList.setTextColor(Color.parseColor("#ffffff"));

                        holder.relativeLayoutWaitingList.setBackgroundResource(R.drawable.background_cornered_classes_dark_grey2);


                        holder.viewStateColor.setBackgroundColor(Color.parseColor("#FA7800"));

                    }
                }
                // For unbooked items this replaces the icon visibility and listener set in the
                // not-bookable branch, so the reason dialog opens with an empty title.
                holder.imageViewSeeMessage.setVisibility(item.canPreReservateGroupClassNowMessage.equals("")?View.GONE:View.VISIBLE);

                holder.imageViewSeeMessage.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new CustomDialog(
                                        virtualGymListClassesActivity.mainActivity,
                                        "",
                                        item.canPreReservateGroupClassNowMessage
                                ).setNegativeLabel(virtualGymListClassesActivity.mainActivity.getSafeString(R.string.settings_fragment_4),null).showDialog();
                            }
                        }
                );

                // Keeps the waiting-list text at the fixed buttonDp width.
                setDynamicPaddingWidthFixedWidth(context,holder.textViewWaitingList,buttonDp);
            }

            // Local formats for the pre-reservation block date; this dateFormat shadows the field
            // of the same name.
            Date now = new Date();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", VirtualGymMainLoginActivity.getMyLocale());
            SimpleDateFormat formater = new SimpleDateFormat("dd-MM-yyyy", VirtualGymMainLoginActivity.getMyLocale());

            dateFormat.format(now);// new Date() is for current date

            //aqui teste o bloqueio da preReserva...
            String dtStart = item.dataBloqueioPreReservasMobile;
            // dataBloqueioPreReservasMobile in "yyyy-MM-dd" form parses to midnight at the start
            // of that day. Only unbooked items whose block date is neither "null" nor empty are
            // checked.
            if(!(dtStart.equals("null") || dtStart.equals("")) && item.dataRegistoReserva.equals("null")) {//se não estiver reservado!
                try {
                    Date date = dateFormat.parse(dtStart);
                    final String finalDateFinal = formater.format(date);

                    // Before that midnight, a showing reserve button is swapped for the info icon.
                    // The icon's dialog gives the date as "dd-MM-yyyy". From that midnight on, the
                    // button stays as set above.
                    if(now.before(date)) {
                        if(holder.linearLayoutPreReserves.getVisibility()==View.VISIBLE) {
                            //está bloqueado - mostre bloqueado
                            holder.linearLayoutPreReserves.setVisibility(View.GONE);
                            holder.imageViewSeeMessage.setVisibility(View.VISIBLE);
                            holder.imageViewSeeMessage.setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new CustomDialog(
                                                    virtualGymListClassesActivity.mainActivity,
                                                    "",
                                                    String.format(context.getString(R.string.custom_list_view_classes_adapter_8),finalDateFinal)
                                            ).setNegativeLabel(virtualGymListClassesActivity.mainActivity.getSafeString(R.string.settings_fragment_4),null).showDialog();
                                        }
                                    }
                            );
                        }
                    }
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Classes with zero or negative pre-reservation capacity show no booking controls at
            // all.
            holder.linearLayoutPreReserves.setVisibility(View.GONE);
            holder.linearLayoutRemoveReserve.setVisibility(View.GONE);
            holder.linearLayoutWaitingList.setVisibility(View.GONE);
            holder.imageViewSeeMessage.setVisibility(View.GONE);
        }

        // Listeners are rebound on every bind, so a recycled holder never acts on the item it
        // showed before.
        setListeners(holder,item,color);

        // Only the last row gets 30 pixels of bottom space, since setPadding takes pixels, not dp.
        // Every other row is reset to zero because holders move between positions.
        if(position==(items.size()-1)) {
            holder.vi.setPadding(0,0,0,30);
        } else {
            holder.vi.setPadding(0,0,0,0);
        }

        // Top padding of the button area is 15 dp when all three counter rows show and 22 dp
        // otherwise, with 8 dp sides and a 10 dp bottom.
        if(holder.linearLayoutOnline.getVisibility()==View.VISIBLE && holder.linearLayoutRes.getVisibility()==View.VISIBLE && holder.linearLayoutLive.getVisibility()==View.VISIBLE) {
            holder.linearLayoutReserveButtons.setPadding(
                    dp2px(context,8),
                    dp2px(context,15),
                    dp2px(context,8),
                    dp2px(context,10)
            );
        } else {
            holder.linearLayoutReserveButtons.setPadding(
                    dp2px(context,8),
                    dp2px(context,22),
                    dp2px(context,8),
                    dp2px(context,10)
            );
        }

    }

    /**
     * Builds fresh listeners for this item and attaches them to the holder's controls. Controls
     * that onBindViewHolder hid still get a listener, but a GONE view receives no taps.
     */
    private void setListeners(final ViewHolder holder,final ClassesItem item,int color) {

        View.OnClickListener openLiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The live button first registers an online reservation through reserv; the link
                // opens only after the server confirms it.
                reserv(item);
            }
        };

        OnClickListener reserveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled before the request so further taps are not delivered
                // while makePreReserve handles it; the button is passed along with the item.
                holder.relativeLayoutButtonReserve.setEnabled(false);
                virtualGymListClassesActivity.makePreReserve(item,holder.relativeLayoutButtonReserve);
            }
        };

        final OnClickListener waitingListListener = new OnClickListener() {
            @Override
            public void onClick(final View v) {

                // A Boolean true tag on the button makes the tap do nothing.
                // setDisableWaitingRequest(true, v) is called right after this check, and the
                // dialog's cancel button calls it with false.
                if(v.getTag() instanceof Boolean) {
                    if((boolean)v.getTag()) {
                        return;
                    }
                }

                VirtualGymListClassesActivity.setDisableWaitingRequest(true,v);

                String label = "";
                String buttonLabel = "";

                // idPreReservasListaEspera 0 means the client is not on the list, so the dialog
                // offers joining with a green button; any other value offers leaving with a red
                // one.
                if(item.idPreReservasListaEspera == 0) {
                    label = virtualGymListClassesActivity.mainActivity.getString(R.string.enter_wait_list);
                    buttonLabel = virtualGymListClassesActivity.mainActivity.getString(R.string.enter_wait_list_button);
                } else {
                    label = virtualGymListClassesActivity.mainActivity.getString(R.string.leave_wait_list);
                    buttonLabel = virtualGymListClassesActivity.mainActivity.getString(R.string.leave_wait_list_button);
                }

                // These are parallel lists: index 0 is the confirm button and index 1 is the
                // cancel button, so each list must get its entries in the same order.
                ArrayList<String> buttonLabels = new ArrayList<String>();
                ArrayList<Integer> buttonColors = new ArrayList<Integer>();
                ArrayList<OnClickListener> buttonListeners = new ArrayList<OnClickListener>();


                final CustomDialog builder = new CustomDialog(
                        virtualGymListClassesActivity.mainActivity,
                        "",
                        label);

                buttonLabels.add(
                         buttonLabel
                );
                if(item.idPreReservasListaEspera == 0) {
                    buttonColors.add(
                            R.drawable.solid_button_background_green
                    );
                } else {
                    buttonColors.add(
                            R.drawable.solid_button_background_red
                    );
                }

                buttonListeners.add(
                        new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The list state is read again when the user confirms, and v is
                                // the waiting-list button from the first tap, not the dialog
                                // button.
                                if(item.idPreReservasListaEspera == 0) {
                                    virtualGymListClassesActivity.addToWaitingList(item,v);
                                    //add request on waiting ... (in coming..)
                                } else {
                                    virtualGymListClassesActivity.removeFromWaitingList(item,v);
                                    //remove request on waiting ... (coming out..)
                                }
                                // The dialog closes as soon as the request is handed to the
                                // activity, without waiting for its result.
                                builder.hideDialog();
                            }
                        }
                );

                buttonLabels.add(
                        virtualGymListClassesActivity.getString(R.string.cancel)
                );

                buttonColors.add(
                        R.drawable.solid_button_background_black
                );

                buttonListeners.add(
                        new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                builder.hideDialog();
                                // Cancelling calls setDisableWaitingRequest with false, undoing
                                // the call made when the dialog opened.
                                VirtualGymListClassesActivity.setDisableWaitingRequest(false,v);
                            }
                        }
                );

                builder._construct(
                        virtualGymListClassesActivity.mainActivity,
                        "",
                        label,
                        null,
                        null,
                        null,
                        null,
                        0,
                        buttonLabels,
                        buttonColors,
                        buttonListeners
                );

                builder.showDialog();
            }
        };

        final OnClickListener removeReserveListener = new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The confirm button reads remove_label. The title and booking word depend on
                // modoPreReserva, as in onBindViewHolder.
                String cancel = virtualGymListClassesActivity.getString(R.string.remove_label);
                String title = (ConstantsNew.modoPreReserva==0?(context.getString(R.string.remove_label)+context.getString(R.string.list_pt_reservations_9)):(context.getString(R.string.remove_label)+context.getString(R.string.list_pt_reservations_10)));
                String typeOfReservation = (ConstantsNew.modoPreReserva==0?context.getString(R.string.list_pt_reservations_9):context.getString(R.string.list_pt_reservations_10));
                // The hour falls back to the raw item.hora when it cannot be parsed, so "09:00:00"
                // becomes "09:00". The message gets the booking word in lower case, the class name
                // and that hour.
                String hour = item.hora;
                try {
                    Date time1 = DATE_FORMAT_HOUR_MINUTS_completo.parse(item.hora);
                    hour = DATE_FORMAT_HOUR_MINUTS.format(time1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String finalMessage = String.format(context.getString(R.string.remove_reserve_label),typeOfReservation.toLowerCase(VirtualGymMainLoginActivity.getMyLocale()),item.nomeAtividade,hour);

                final CustomDialog builder = new CustomDialog(
                        virtualGymListClassesActivity.mainActivity,
                        title,
                        finalMessage);

                ArrayList<String> buttonLabels = new ArrayList<String>();
                ArrayList<Integer> buttonColors = new ArrayList<Integer>();
                ArrayList<OnClickListener> buttonListeners = new ArrayList<OnClickListener>();

                buttonLabels.add(
                        cancel
                );
                buttonColors.add(
                        R.drawable.solid_button_background_red
                );

                buttonListeners.add(
                        new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The member number comes from the "com.virtualgym" preferences
                                // and is empty if it was never stored. The dialog closes at once,
                                // and the result arrives later through desmarcarPreReserva's
                                // callbacks.
                                final SharedPreferences sharedPref = context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
                                desmarcarPreReserva(item.data_atividade,sharedPref.getString("numSocio", ""),item.id_funcionariosAtividadesGrupo,item);
                                builder.hideDialog();
                            }
                        }
                );

                buttonLabels.add(
                        virtualGymListClassesActivity.getString(R.string.cancel)
                );

                buttonColors.add(
                        R.drawable.solid_button_background_black
                );

                buttonListeners.add(
                        new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                builder.hideDialog();
                            }
                        }
                );

                builder._construct(
                        virtualGymListClassesActivity.mainActivity,
                        title,
                        finalMessage,
                        null,
                        null,
                        null,
                        null,
                        0,
                        buttonLabels,
                        buttonColors,
                        buttonListeners
                );

                builder.showDialog();
            }
        };

        ////// ligar a live
        try {
            // parseInt throws on an empty or non-numeric lotacaoTotalOnline. The catch below
            // treats that like zero capacity and hides the live button, as the guarded test in
            // onBindViewHolder does.
            if(Integer.parseInt(item.lotacaoTotalOnline)==0 || item.liveLinks.size()==0) {
                holder.linearLayoutLiveReserves.setVisibility(View.GONE);
                holder.relativeLayoutLiveReserves.setOnClickListener(null);
            } else {
                holder.linearLayoutLiveReserves.setVisibility(View.VISIBLE);
                holder.relativeLayoutLiveReserves.setOnClickListener(openLiveListener);
            }

        } catch (Exception e) {
            holder.linearLayoutLiveReserves.setVisibility(View.GONE);
            holder.relativeLayoutLiveReserves.setOnClickListener(null);
        }

        ////// lista espera
        holder.relativeLayoutWaitingList.setOnClickListener(waitingListListener);

        ////// marcar pre reserva
        holder.relativeLayoutButtonReserve.setOnClickListener(reserveListener);


        ////// remover pre reserva
        holder.relativeLayoutRemoveReserve.setOnClickListener(removeReserveListener);

        ////// classe mais detalhes
        holder.vi.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row tap opens the details screen. The item travels as a Parcelable
                        // under "item2" together with the two waiting-list labels, and
                        // MainActivity swaps in the fragment under the group_classes_details_label
                        // title.
                        Fragment mFragment = new VirtualGroupClassesDetailsFragment();

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("item2", item);

                        bundle.putString("enterWaitingList",enterWaitingList);
                        bundle.putString("leaveWaitingList",leaveWaitingList);

                        mFragment.setArguments(bundle);
                        ((MainActivity)context).changeFragment(context.getString(R.string.group_classes_details_label),false,mFragment);
                    }
                }
        );

        // showAutoReserveButton 1 offers joining, with the turma_entrar icon and the in-label; 2
        // offers leaving, with turma_sair and the out-label. Any other value hides the control and
        // removes its listener. The label is wrapped in <u> and read as HTML, so any markup
        // characters in it are interpreted.
        if(item.showAutoReserveButton == 1 || item.showAutoReserveButton == 2){

            holder.linearLayoutAutoReserve.setVisibility(View.VISIBLE);

            if(item.showAutoReserveButton == 1){
                holder.textViewAutoReserve.setText(Html.fromHtml("<u>" + item.autoReserveButtonInLabel + "</u>"));
                setLeftDrawable(context, holder.textViewAutoReserve, R.drawable.turma_entrar, dp2px(context, 15));
                }
            else if(item.showAutoReserveButton == 2){
                holder.textViewAutoReserve.setText(Html.fromHtml("<u>" + item.autoReserveButtonOutLabel + "</u>"));
                setLeftDrawable(context, holder.textViewAutoReserve, R.drawable.turma_sair, dp2px(context, 15));

            }

            holder.relativeLayoutAutoReserve.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                    // subrescribeClasse picks subscribe or unsubscribe from the same
                    // showAutoReserveButton value.
                    subrescribeClasse(item);
                }
            });



        }else{
            holder.relativeLayoutAutoReserve.setOnClickListener(null);
            holder.linearLayoutAutoReserve.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds items from the group stored under the tab key (position as a string). It applies
     * favourite, activity-type and time-state filters, and it also assigns the section header
     * labels. The early null check and the data used below both read the new position.
     */
    public void filter(int position, ArrayList<Filter> filters) {
        // Stored before the early return, so even a call for an empty tab updates the filters that
        // a later cancel reload will reuse.
        this.lastFilterArrayList = filters;
        // For a tab with no list, items, position and the shown rows stay as they were.
        if(this.classesByDay==null || this.classesByDay.get(""+position)==null) {
            return;
        }

        // Activity-type ids that pass. A filter list with no id 3 entry leaves this empty, and the
        // type test then rejects every class.
        final ArrayList<Integer> types =  new ArrayList<Integer>();

        // Counts selected type options; when none is selected, every type option is accepted.
        int typeHowMany = 0;
        for(Filter filter : filters) {
            if(filter.id == 3) {
                for(FilterItem filterItem : filter.filterItems)
                    if(filterItem.selected)
                        typeHowMany++;
            }
        }

        // Defaults when a filter group is absent: favourites and non-favourites are shown, started
        // and not-started classes are shown, and finished ones are hidden.
        boolean showInit = true;
        boolean showNotInit = true;

        boolean showFav = true;
        boolean showNotFav = true;
        boolean showFinished = false;

        // Filter ids: 1 is favourites (option 1 favourite, 2 not favourite), 3 is activity type,
        // and 4 is time state (option 1 started, 2 not started, 3 finished). Each option's
        // selected flag overrides the default above.
        for(Filter filter : filters) {
            if(filter.id == 1) {
                for(FilterItem filterItem : filter.filterItems)
                    if(filterItem.id == 1)
                        showFav = filterItem.selected;
                for(FilterItem filterItem : filter.filterItems)
                    if(filterItem.id == 2)
                        showNotFav = filterItem.selected;
            }
            if(filter.id == 3) {
                for(FilterItem filterItem : filter.filterItems) {
                    // with no type selected every type is kept
                    if(filterItem.selected || (typeHowMany == 0)) {
                        types.add(filterItem.id);
                    }
                }
            }
            if(filter.id == 4) {
                for(FilterItem filterItem : filter.filterItems)
                    if(filterItem.id == 1)
                        showInit = filterItem.selected;
                for(FilterItem filterItem : filter.filterItems)
                    if(filterItem.id == 2)
                        showNotInit = filterItem.selected;
                for(FilterItem filterItem : filter.filterItems)
                    if(filterItem.id == 3)
                        showFinished = filterItem.selected;
            }
        }

        // Deselecting every time-state option shows all three states, finished included, rather
        // than an empty list. For example, options 1, 2 and 3 all unselected set all three flags
        // true.
        boolean hasAnyFilter = showInit || showNotInit || showFinished;

        if(!hasAnyFilter) {
            showInit = true;
            showNotInit = true;
            showFinished = true;
        }

        // Deselecting both favourite options likewise shows both.
        if(!showFav && !showNotFav) {
            showFav = true;
            showNotFav = true;
        }

        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", VirtualGymMainLoginActivity.getMyLocale());


        // One timestamp serves the whole pass, so every class is compared with the same instant.
        Date actualDate = new Date();

        items = new ArrayList<ClassesItem>();

        this.position = position;

        // The tab is read again after position is updated. This is the same list object the map
        // holds, so the sort below reorders the stored list in place and later calls see that
        // order.
        ArrayList<ClassesItem> itemsToFilter = classesByDay.get(""+this.position);

        if(itemsToFilter==null)
            return;

        // The sort uses ClassesItem's own compareTo and runs only when the activity reports no
        // active filter.
        if(!virtualGymListClassesActivity.checkIfFilterActive())
            Collections.sort(itemsToFilter);

        // Each of these holds the id of the first class given a header, so each group gets only
        // one label. They are set before filtering, so if that first class is filtered out, its
        // group shows no header.
        String firstReserv = "";
        String firstInit = "";
        String firstPreInit = "";
        String firstGiveUp = "";

        for(ClassesItem item : itemsToFilter) {
            // Labels from the previous run are cleared, so a class that is no longer first in its
            // group loses its header.
            item.mainLabel = "";

            boolean hasReservation = false;
            if(!item.dataRegistoReserva.equals("null")) {
                hasReservation = true;
            }

            boolean isGiveUp =false;
            boolean isNowPreReserv =false;
            boolean isInit =false;

            try {

                // Start is data_atividade plus hora, and end is start plus duracao minutes. With
                // hora "18:00:00", duracao "60" and now at 18:30, the end 19:00 is not before now
                // and the start is not after it, so the class counts as started. At exactly the
                // start or end instant it also counts as started.
                Date classDate = dateFormat.parse(item.data_atividade + " " + item.hora);
                Calendar calendarStart = Calendar.getInstance();
                calendarStart.setTime(classDate);
                Calendar calendarEnd = Calendar.getInstance();
                calendarEnd.setTime(classDate);
                calendarEnd.add(Calendar.MINUTE, Integer.parseInt(item.duracao));

                if (calendarEnd.getTime().before(actualDate)) {
                    // Current time is after end time
                    isGiveUp = true;
                } else if (calendarStart.getTime().after(actualDate)) {
                    // Current time is before start time
                    isNowPreReserv = true;
                } else {
                    isInit = true;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                isGiveUp = true;
                isNowPreReserv = true;
            }

            // A booked class with newOrder -1 can take the reserved header. The finished, started
            // and not-started headers go only to classes whose newOrder is not -1, so an unbooked
            // class with -1 never gets one.
            if(item.newOrder==-1 && hasReservation && firstReserv.equals("")) {
                firstReserv = item.id_funcionariosAtividadesGrupo;
                item.mainLabel = virtualGymListClassesActivity.mainActivity.getSafeString(R.string.reserved_label);
            }
            else if(item.newOrder!=-1 && isGiveUp && firstGiveUp.equals("")) {
                firstGiveUp = item.id_funcionariosAtividadesGrupo;
                item.mainLabel = labelFinished;
            } else if(item.newOrder!=-1 && isInit && firstInit.equals("")) {
                firstInit = item.id_funcionariosAtividadesGrupo;
                item.mainLabel = labelStarted;
            } else if(item.newOrder!=-1 && isNowPreReserv && firstPreInit.equals("")) {
                firstPreInit = item.id_funcionariosAtividadesGrupo;
                item.mainLabel = labelNotStarted;
            } else {
                item.mainLabel = "";
            }
            // While the activity reports an active filter, every header worked out above is
            // cleared.
            if(virtualGymListClassesActivity.checkIfFilterActive())
                item.mainLabel = "";

            boolean passFavTest=false;
            boolean passBookingTest=false;

            // && binds tighter than ||, so this reads (favourite "1" and showFav) or (favourite
            // "0" and showNotFav). Any other favourite value fails.
            if((item.favoritos.equals("1")) && showFav || (item.favoritos.equals("0")) && showNotFav)
                passFavTest=true;

            // The type filter shares passFavTest: a class whose id_AtividadesGrupo is not in types
            // is dropped whatever the favourite result was.
            if(!types.contains(item.id_AtividadesGrupo)) {
                passFavTest=false;
            }

            // A class passes the time test when any of its state flags matches a shown state.
            if(isInit && showInit || isNowPreReserv && showNotInit || isGiveUp && showFinished)
                passBookingTest=true;

            if(passFavTest && passBookingTest) {
                items.add(item); // set filtered items
            }
        }

        this.position = position;

        // items is a whole new list with no per-row change record, so a single
        // notifyDataSetChanged redraws every row.
        notifyDataSetChanged();


    }

    /**
     * A single link opens directly, several links show a chooser built from liveDescs, and no
     * links does nothing. liveDescs and liveLinks must be parallel lists of the same length,
     * because the index picked in liveDescs is used to read liveLinks.
     */
    public void openLive(final ClassesItem item) {
        if(item.liveLinks.size()==1) {
            Uri uri = Uri.parse(item.liveLinks.get(0));
            // ACTION_VIEW hands the link to whatever app handles it. When no app can,
            // startActivity throws and a toast shows instead.
            try {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(myIntent);
            } catch (Exception e) {
                Toast.makeText(context,
                        context.getString(R.string.list_pt_reservations_5),Toast.LENGTH_LONG).show();
            }
        } else if(item.liveLinks.size()==0) {
            return;
        } else {
            CharSequence[] cs = new CharSequence[item.liveDescs.size()];
            for(int i = 0;i < item.liveDescs.size();i++)
                cs[i] = item.liveDescs.get(i);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // The chooser title is fixed text rather than a string resource.
            builder.setTitle("Plataformas Disponíveis");
            builder.setItems(cs, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int index) {
                    // The tapped index picks the link at the same position as its description.
                    Uri uri = Uri.parse(item.liveLinks.get(index));
                    try {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(myIntent);
                    } catch (Exception e) {
                        Toast.makeText(context,
                                context.getString(R.string.list_pt_reservations_5),Toast.LENGTH_LONG).show();
                    }
                }
            });

            builder.show();
        }
    }

    /**
     * Looks up every view of item_list_class_new once per holder, so binding does not search the
     * view tree again. Every id used here must exist in that layout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row root, used for the row tap and for the last row's bottom padding.
         */
        View vi;
        TextView textViewMainLabel;
        View viewStateColor;
        View viewTagSeparator;
        View textViewRes1Sep;
        View textViewOnline1Sep;
        TextView textViewName;
        TextView textViewLocal;
        TextView textViewDuration;
        TextView textViewHour;
        TextView textViewProf;
        TextView textViewOnline1;
        TextView textViewOnline2;
        TextView textViewOnline;
        TextView textViewRes1;
        TextView textViewRes2;
        TextView textViewRes;
        TextView textViewTipoPres;
        TextView textViewTipoOnline;
        TextView textViewLive1;
        TextView textViewLive2;
        TextView textViewLive;
        TextView textViewButtonReserve;
        TextView textViewRemoveReserve;
        TextView textViewWaitingList;
        TextView textViewWaitingLiveReserves;
        TextView textViewAutoReserve;
        ImageView imageViewClass;
        ImageView imageViewProf;
        ImageView imageViewFavs;
        ImageView imageViewReserveMessage;
        ImageView imageViewSeeMessage;
        ImageView imageViewName;
        LinearLayout linearLayoutOnline;
        LinearLayout linearLayoutRes;
        LinearLayout linearLayoutLive;
        LinearLayout linearLayoutPreReserves;
        LinearLayout linearLayoutRemoveReserve;
        LinearLayout linearLayoutWaitingList;
        LinearLayout linearLayoutLiveReserves;
        LinearLayout linearLayoutAutoReserve;
        LinearLayout linearLayoutReserveButtons;
        RelativeLayout relativeLayoutButtonReserve;
        RelativeLayout relativeLayoutRemoveReserve;
        RelativeLayout relativeLayoutWaitingList;
        RelativeLayout relativeLayoutLiveReserves;
        RelativeLayout relativeLayoutAutoReserve;
        LinearLayout linearLayoutLotation;


        public ViewHolder(View itemView) {
            super(itemView);

            vi = itemView;

            textViewMainLabel = itemView.findViewById(R.id.textViewMainLabel);

            viewStateColor = vi.findViewById(R.id.viewStateColor);
            viewTagSeparator = vi.findViewById(R.id.viewTagSeparator);

            textViewRes1Sep = vi.findViewById(R.id.textViewRes1Sep);
            textViewOnline1Sep = vi.findViewById(R.id.textViewOnline1Sep);

            textViewName = vi.findViewById(R.id.textViewName);
            textViewLocal = vi.findViewById(R.id.textViewLocal);
            textViewDuration = vi.findViewById(R.id.textViewDuration);
            textViewHour = vi.findViewById(R.id.textViewHour);
            textViewProf = vi.findViewById(R.id.textViewProf);
            textViewOnline1 = vi.findViewById(R.id.textViewOnline1);
            textViewOnline2 = vi.findViewById(R.id.textViewOnline2);
            textViewOnline = vi.findViewById(R.id.textViewOnline);
            textViewRes1 = vi.findViewById(R.id.textViewRes1);
            textViewRes2 = vi.findViewById(R.id.textViewRes2);
            textViewRes = vi.findViewById(R.id.textViewRes);
            textViewTipoPres = vi.findViewById(R.id.textViewTipoPres);
            textViewTipoOnline = vi.findViewById(R.id.textViewTipoOnline);
            textViewLive1 = vi.findViewById(R.id.textViewLive1);
            textViewLive2 = vi.findViewById(R.id.textViewLive2);
            textViewLive = vi.findViewById(R.id.textViewLive);
            textViewButtonReserve = vi.findViewById(R.id.textViewButtonReserve);
            textViewRemoveReserve = vi.findViewById(R.id.textViewRemoveReserve);

            textViewWaitingList = vi.findViewById(R.id.textViewWaitingList);
            textViewWaitingLiveReserves = vi.findViewById(R.id.textViewWaitingLiveReserves);
            textViewAutoReserve = vi.findViewById(R.id.textViewAutoReserve);
            imageViewClass = vi.findViewById(R.id.imageViewClass);
            imageViewProf = vi.findViewById(R.id.imageViewProf);
            imageViewFavs = vi.findViewById(R.id.imageViewFavs);
            imageViewReserveMessage = vi.findViewById(R.id.imageViewReserveMessage);
            imageViewSeeMessage = vi.findViewById(R.id.imageViewSeeMessage);
            imageViewName = vi.findViewById(R.id.imageViewName);

            linearLayoutOnline = vi.findViewById(R.id.linearLayoutOnline);
            linearLayoutRes = vi.findViewById(R.id.linearLayoutRes);
            linearLayoutLive = vi.findViewById(R.id.linearLayoutLive);
            linearLayoutPreReserves = vi.findViewById(R.id.linearLayoutPreReserves);
            linearLayoutRemoveReserve = vi.findViewById(R.id.linearLayoutRemoveReserve);
            linearLayoutWaitingList = vi.findViewById(R.id.linearLayoutWaitingList);
            linearLayoutLiveReserves = vi.findViewById(R.id.linearLayoutLiveReserves);
            linearLayoutAutoReserve = vi.findViewById(R.id.linearLayoutAutoReserve);
            linearLayoutReserveButtons = vi.findViewById(R.id.linearLayoutReserveButtons);


            relativeLayoutButtonReserve = vi.findViewById(R.id.relativeLayoutButtonReserve);
            relativeLayoutRemoveReserve = vi.findViewById(R.id.relativeLayoutRemoveReserve);
            relativeLayoutWaitingList = vi.findViewById(R.id.relativeLayoutWaitingList);
            relativeLayoutLiveReserves = vi.findViewById(R.id.relativeLayoutLiveReserves);
            relativeLayoutAutoReserve = vi.findViewById(R.id.relativeLayoutAutoReserve);
            linearLayoutLotation = vi.findViewById(R.id.linearLayoutLotation);

            // The card gets a transparent background and zero elevation, so it draws no card
            // colour or shadow of its own.
            CardView cardView = vi.findViewById(R.id.cardViewMain);
            cardView.setCardBackgroundColor(Color.TRANSPARENT);
            cardView.setCardElevation(0);

        }
    }

    /**
     * Subscribes or unsubscribes the client for the profile in fk_idPerfil, using 1 for subscribe
     * and 2 for unsubscribe. Any other showAutoReserveButton value returns before the progress
     * dialog shows.
     */
    private void subrescribeClasse(ClassesItem item){

        JSONObject jsonObject = new JSONObject();
        final SharedPreferences sharedPref = context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

        try {
            if (item.showAutoReserveButton == 1) {
                jsonObject.put("mode", "subscribe");
            } else if (item.showAutoReserveButton == 2) {
                jsonObject.put("mode", "unsubscribe");
            } else {
                return;
            }
            // The member number comes from preferences and is empty if it was never stored.
            jsonObject.put("fk_numSocio", sharedPref.getString("numSocio", ""));
            jsonObject.put("fk_idPerfil", item.fk_idPerfil);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String message = context.getString(R.string.wait_progress_dialog_message);
        customProgres.showProgress(context, message, true);

        StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
        // The token is read from preferences on every call, so a replay after a refresh sends the
        // new token; "accessToken" is the fallback when none is stored.
        RestClient.currentToken = context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        // Posts to apiGroupClasses.php under BASE_URL. onSuccess runs for 2xx HTTP replies, so an
        // expired token is detected from the body's status field.
        RestClient.postJson(context, Constants.BASE_URL, "apiGroupClasses.php?method=subscribeOrUnsubscribeGroupClass", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The progress dialog is hidden before the reply is read, so every path below,
                // including the token refresh, starts with it closed.
                customProgres.hideProgress();
                String result = "";
                try {
                    result = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                try {
                    final JSONObject finalObject = new JSONObject(result);
                    if(finalObject.has("status")) {
                        // A body status outside 200..299 is treated as an expired token. Only
                        // subscribeToReload is stored here, so a successful refresh re-runs this
                        // subscribe call.
                        if(finalObject.getInt("status") < 200 || finalObject.getInt("status") > 299) {
                            //access token expired
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(CustomRecyclerViewAdapter.this);
                            subscribeToReload = item;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken((MainActivity) context,context,customProgres);
                       return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // The body is parsed a second time. A body that is not JSON skips the token
                    // check above and ends in the catch below with the generic dialog.
                    final JSONObject finalObject = new JSONObject(result);

                    // A success flag of 1 reloads all classes from the server. The title and
                    // message, when both are sent, show whatever the flag was. A missing or
                    // non-numeric flag ends in the catch and shows the no-connection dialog.
                    if(Integer.parseInt(finalObject.getString("successSubscribeOrUnsubscribeGroupClass"))==1) {
                        //reload listView
                        virtualGymListClassesActivity.getAllClasses(idGinasio,false);
                    }

                    //messages

                    if(finalObject.has("message") && finalObject.has("title")) {
                        showAlertDialogMessage(finalObject.getString("title"),finalObject.getString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showAlertDialogMessage(context.getString(R.string.no_comunication),context.getString(R.string.no_comunication_message));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                customProgres.hideProgress();
                // Network errors and non-2xx HTTP replies show the generic no-connection dialog,
                // and nothing is retried.
                showAlertDialogMessage(context.getString(R.string.no_comunication),context.getString(R.string.no_comunication_message));
            }
        });
    }


    /**
     * Registers an online reservation for the class and opens its live link when the server
     * accepts it; otherwise the server's message shows with an empty title.
     */
    private void reserv(final ClassesItem item) {

            String message = context.getString(R.string.wait_progress_dialog_message);
            customProgres.showProgress(context, message, true);

            JSONObject jsonObject = new JSONObject();
            final SharedPreferences sharedPref = context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            try {
                jsonObject.put("data_atividade", item.data_atividade);
                jsonObject.put("idFuncionariosAtividadesGrupo", item.id_funcionariosAtividadesGrupo);
                jsonObject.put("numSocio", sharedPref.getString("numSocio", ""));
                jsonObject.put("desktop", 0);
                // desktop and modoReserva have fixed values in every live reservation request.
                jsonObject.put("modoReserva",2);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
            RestClient.currentToken = context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
            RestClient.postJson(context, Constants.BASE_URL, "apiGroupClasses.php?method=addReservationOfClientToActivityGroupClassesOnLive", entity, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    customProgres.hideProgress();
                    String result = "";
                    try {
                        result = new String(response, "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                    try {
                        final JSONObject finalObject = new JSONObject(result);
                        if(finalObject.has("status")) {
                            // Same expired-token check as the other calls. Only itemToReload is
                            // stored, so onTokenChange finds the cancel fields empty and replays
                            // reserv.
                            if(finalObject.getInt("status") < 200 || finalObject.getInt("status") > 299) {
                                mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                mAccessTokenUtilities.registerObserver(CustomRecyclerViewAdapter.this);
                                itemToReload = item;
                                ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken((MainActivity) context,context,customProgres);

                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        final JSONObject finalObject = new JSONObject(result);
                        // A success flag of 1 opens the live link through openLive. Any other
                        // value shows messageAddReservationOfClientToActivityGroupClassesOnLive,
                        // and a reply without these fields shows the generic dialog.
                        if(Integer.parseInt(finalObject.getString("successAddReservationOfClientToActivityGroupClassesOnLive"))==1) {
                            //abrir plataforma de ligação
                            openLive(item);
                        } else {
                            showAlertDialogMessage("",finalObject.getString("messageAddReservationOfClientToActivityGroupClassesOnLive"));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showAlertDialogMessage(context.getString(R.string.no_comunication),context.getString(R.string.no_comunication_message));


                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                    customProgres.hideProgress();
                    showAlertDialogMessage(context.getString(R.string.no_comunication),context.getString(R.string.no_comunication_message));
                }
            });
    }


    /**
     * Cancels the client's pre-reservation for one class date and then refreshes the tab. The
     * progress dialog stays up until the reply is handled.
     */
    private void desmarcarPreReserva(final String data_atividade, final String numSocio, final String idfuncionariosAtividadesGrupo, final ClassesItem item) {

        String message = context.getString(R.string.wait_progress_dialog_message);
        customProgres.showProgress(context, message, true);
        JSONObject jsonObject = new JSONObject();
        StringEntity entity = null;
        try {
            jsonObject.put("data_atividade", data_atividade);
            jsonObject.put("fk_numSocio", numSocio);
            jsonObject.put("idFuncionariosAtividadesGrupo", idfuncionariosAtividadesGrupo);
            jsonObject.put("fk_idGinasio", idGinasio);

            // Sent as reloadItemsForTheDay for the current tab. A reply carrying
            // getAllGroupClassesByClientAndProfile is then parsed for that same tab.
            jsonObject.put("reloadItemsForTheDay",virtualGymListClassesActivity.getOrderJson(String.valueOf(this.position)));

            entity = new StringEntity(jsonObject.toString(), Consts.UTF_8.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        RestClient.currentToken = context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.postJson(context, Constants.BASE_URL, "apiGroupClasses.php?method=uncheckPreReservationOfClientToActivityGroupClasses", entity, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String result = "";
                try {

                    result = new String(response, "UTF-8");

                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                try {
                    final JSONObject finalObject = new JSONObject(result);
                    if(finalObject.has("status")) {
                        // On the token path the progress dialog stays open, and customProgres is
                        // handed to generateAccessToken. All four cancel fields are stored, so
                        // onTokenChange replays this cancel.
                        if(finalObject.getInt("status") < 200 || finalObject.getInt("status") > 299) {
                            mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(CustomRecyclerViewAdapter.this);
                            data_atividadeToReload = data_atividade;
                            numSocioToReload = numSocio;
                            idfuncionariosAtividadesGrupoToReload = idfuncionariosAtividadesGrupo;
                            itemToReload = item;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken((MainActivity) context,context,customProgres);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    final JSONObject finalObject = new JSONObject(result);

                    // On success with a class list in the reply, parseGetAllClasses rebuilds the
                    // current tab from it. Otherwise the item is reset locally: no reservation,
                    // newOrder 1 so it leaves the reserved group, and bookable with no reason
                    // text. filter then reruns with the last filters, and getAllClasses refreshes
                    // from the server.
                    if(Integer.parseInt(finalObject.getString("successUncheckPreReservationOfClientToActivityGroupClasses")) == 1) {

                        //update json items in current position

                        if(finalObject.has("getAllGroupClassesByClientAndProfile")) {
                            virtualGymListClassesActivity.parseGetAllClasses(idGinasio,finalObject.getJSONObject("getAllGroupClassesByClientAndProfile").toString(),String.valueOf(CustomRecyclerViewAdapter.this.position));
                        } else {
                            //manual reload

                            item.setDataRegistoReserva("null");
                            item.newOrder = 1;
                            item.canPreReservateGroupClassNow = true;
                            item.canPreReservateGroupClassNowMessage = "";

                            filter(position,lastFilterArrayList);//position stays the same

                            virtualGymListClassesActivity.getAllClasses(idGinasio,false);//get all classes in the background!!!
                            customProgres.hideProgress();
                        }

                    } else {
                        // On a refusal the server's title and message show. A reply with a message
                        // but no title ends in the catch and shows the generic dialog.
                        customProgres.hideProgress();

                        if(finalObject.has("message")) {
                            showAlertDialogMessage(finalObject.getString("title"),finalObject.getString("message"));
                        } else {
                            showAlertDialogMessage(context.getString(R.string.no_comunication),context.getString(R.string.no_comunication_message));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    customProgres.hideProgress();
                    showAlertDialogMessage(context.getString(R.string.no_comunication),context.getString(R.string.no_comunication_message));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                customProgres.hideProgress();
                showAlertDialogMessage(context.getString(R.string.no_comunication),context.getString(R.string.no_comunication_message));
            }
        });

    }


    /**
     * Shows a dialog with one closing button. Any exception while building or showing it is
     * dropped, so nothing propagates back into the network callback that called it.
     */
    private void showAlertDialogMessage(String title, String message) {
        try {
            new CustomDialog(
                    virtualGymListClassesActivity.mainActivity,
                    title,
                    message).setNegativeLabel(virtualGymListClassesActivity.mainActivity.getSafeString(R.string.settings_fragment_4),null).showDialog();
        } catch (Exception e) {

        }
    }

    /**
     * Retry hook after a token refresh. On success a pending cancel (all four cancel fields set)
     * is replayed first; otherwise a pending item replays reserv(), and a pending auto-subscribe
     * (subscribeToReload) replays subrescribeClasse(). Any other result
     * logs the user out. Every pending field is cleared at the end either way, so each request is
     * replayed at most once per refresh.
     */
    @Override
    public void onTokenChange(Integer result) {
        // A result of 1 means the refresh worked; any other value logs the client out through
        // MainActivity.
        if (result == 1) {//success
            //launch this request again!!!!!!!
            if (data_atividadeToReload != null && numSocioToReload!= null && idfuncionariosAtividadesGrupoToReload!= null && itemToReload!= null) {
                desmarcarPreReserva(data_atividadeToReload, numSocioToReload ,idfuncionariosAtividadesGrupoToReload, itemToReload);
                data_atividadeToReload = null;
                numSocioToReload = null;
                idfuncionariosAtividadesGrupoToReload = null;
                itemToReload = null;
            }else if(itemToReload!=null){
                reserv(itemToReload);
            }else if(subscribeToReload!=null){
                subrescribeClasse(subscribeToReload);
            }

        } else {
            ((MainActivity) context).logout();

        }

        data_atividadeToReload = null;
        numSocioToReload = null;
        idfuncionariosAtividadesGrupoToReload = null;
        itemToReload = null;
        subscribeToReload = null;

    }

}
