/*
 * Shows one class, taken as a ClassesItem from the "item2" argument. Its image is loaded from the
 * classes image address plus the image name and ".jpg", with the media change stamp as the cache
 * signature. A single text view combines the day, a short start hour, duration, place, teacher and
 * bookings against capacity. When the class offers a waiting list, one more line is added, read
 * from the arguments.
 */
package com.belvidex.BodyMind.onlinereservations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvidex.BodyMind.R;
import com.belvidex.BodyMind.library.Constants;
import com.belvidex.BodyMind.onlinereservations.VirtualGymListClassesActivity.ClassesItem;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import static com.belvidex.BodyMind.library.LayoutUtilities.loadImageWithGlide;

/**
 * The details of one class: its photo, name, day, hour, place, teacher and places taken.
 */
public class VirtualGroupClassesDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_details, container, false);
        // The arguments must hold a parcelled ClassesItem under "item2"; it is rebuilt through
        // ClassesItem.CREATOR.
        ClassesItem item = getArguments().getParcelable("item2");

        loadImageWithGlide(getActivity(), R.drawable.no_image_conteudos, Constants.AMAZON_USER_IMAGES_URL_GROUP_CLASSES + item.nome_imagem + ".jpg",
                view.findViewById(R.id.imageViewDetailsClass), new RequestOptions().centerCrop().signature(new ObjectKey(item.ultimaAlteracaoMedia)));
        ((TextView) view.findViewById(R.id.textViewDetailsName)).setText(item.nomeAtividade);

        StringBuilder info = new StringBuilder();
        // The hour is cut to its first five characters, so "18:30:00" becomes "18:30"; a shorter
        // value is kept as it is.
        info.append(item.data_atividade).append("  ").append(item.hora.length() >= 5 ? item.hora.substring(0, 5) : item.hora)
                .append(" | ").append(item.duracao).append(" min.\n")
                .append(item.localAtividade).append('\n')
                .append(item.professorResponsavel).append('\n')
                .append(getString(R.string.counter_total)).append(": ").append(item.totalReservas).append(" / ").append(item.lotacaoTotal);
        if (item.showWaitingListButton)
            info.append('\n').append(getArguments().getString(item.idPreReservasListaEspera == 0 ? "enterWaitingList" : "leaveWaitingList"));
        ((TextView) view.findViewById(R.id.textViewDetailsInfo)).setText(info);
        return view;
    }
}
