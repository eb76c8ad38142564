/*
 * Renders one vehicle's detail card. The Movil arrives through the arguments set by newInstance,
 * onCreate reads it back, and onViewCreated fills each text field with a localized label plus the
 * vehicle's value. When the vehicle has a photo name, it builds a gallery URL from the
 * application's server data and user token. Picasso then loads that URL into the image view and
 * reveals the view only when loading succeeds.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles.detail;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class VehicleDetailFragment extends Fragment {
    private static final String TAG = VehicleDetailFragment.class.getSimpleName();

    private RelativeLayout loading;
    private ScrollView detailsContainer;

    /**
     * These formats are fixed to Locale.US so digits and separators don't change with the device
     * locale. They are instance fields, so each fragment holds its own SimpleDateFormat objects.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);

    public final static String EXTRA_MOVIL = "MOVIL";
    public final static String EXTRA_TIEMPO_GPS = "TIEMPO_GPS";
    public final static String EXTRA_TIEMPO_ALARMA = "TIEMPO_ALARMA";
    protected Movil movil;
    protected int tiempoGPS;
    protected int tiempoVidaAlarma;

    /**
     * Only the vehicle goes into the arguments, so a fragment made here reads 0 for both times in
     * onCreate.
     */
    public static VehicleDetailFragment newInstance(Movil movil){
        VehicleDetailFragment fragment = new VehicleDetailFragment();

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_MOVIL, movil);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Arguments survive fragment recreation, so reading them here rebuilds movil after a
        // restore. Without arguments, movil stays null, and onViewCreated dereferences it.
        if (getArguments() != null) {
            movil = (Movil) getArguments().getSerializable(EXTRA_MOVIL);
            tiempoGPS =  getArguments().getInt(EXTRA_TIEMPO_GPS, 0);
            tiempoVidaAlarma =  getArguments().getInt(EXTRA_TIEMPO_ALARMA, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vehicle_detail, container, false);
        loading = v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        TextView textCuenta = view.findViewById(R.id.textCuenta);
        TextView textVelocidad = view.findViewById(R.id.textVelocidad);
        TextView textFecha= view.findViewById(R.id.textFecha);
        TextView textFechaUltimaAlarma= view.findViewById(R.id.textFechaUltimaAlarma);
        TextView textTipo = view.findViewById(R.id.textTipo);
        TextView textMarca = view.findViewById(R.id.textMarca);
        TextView textModelo = view.findViewById(R.id.textModelo);
        TextView textAnio = view.findViewById(R.id.textAnio);
        TextView textMatricula = view.findViewById(R.id.textMatricula);
        TextView textColor = view.findViewById(R.id.textColor);

        final ImageView photo = view.findViewById(R.id.imagePhoto);

        textCuenta.setText(getContext().getString(R.string.account) + ": " + movil.getNombre());
        textVelocidad.setText(getContext().getString(R.string.speed) + ": " + movil.getVelocidad());

        // Both dates share one try block, so an exception from the first format call also skips
        // the alarm date. The fields below are still filled either way. The dd/MM/yyyy HH:mm
        // pattern puts the day first and uses a 24-hour clock with no seconds.
        try {
            textFecha.setText(getContext().getString(R.string.date_time_position) + ": " + displayFormat.format(movil.getFechaHoraGPS()));
            textFechaUltimaAlarma.setText(getContext().getString(R.string.last_alarm) + ": " + displayFormat.format(movil.getFechaHoraUltimaAlarma()));
        } catch (Exception e){

        }

        textTipo.setText(getContext().getString(R.string.type) + ": " + movil.getVehicleType());
        textMarca.setText(getContext().getString(R.string.brand)  + ": " + movil.getVehicleBrand());
        textModelo.setText(getContext().getString(R.string.model)  + ": " + movil.getModelName());
        textAnio.setText(getContext().getString(R.string.year)  + ": " + movil.getYear());
        textMatricula.setText(getContext().getString(R.string.domain)  + ": " + movil.getPatente());
        textColor.setText(getContext().getString(R.string.color)  + ": " + movil.getColour());


        // Guardo la URL para mandarsela a Picasso
        if(movil.getPhoto() != null && !movil.getPhoto().equals("")) {
            // The URL is the server ip, then ":" and the port, then "/gallery/", the photo name,
            // and the user token as the Oauth_Token query parameter. For example, port 8080 and
            // photo car.jpg give ip + ":8080/gallery/car.jpg?Oauth_Token=" + token. No scheme is
            // added, so ip must supply one for Picasso to load it.
            String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
            String imageURL = RenvaTroApplication.getAppServerData().getIp() +
                    (":" + port) + "/gallery/" + movil.getPhoto() +
                    "?Oauth_Token=" + RenvaTroApplication.getAppContext().getAwccUserToken();
            Log.i("@-IMAGEN", "Imagen es " + movil.getPhoto());
            // Picasso loads asynchronously, so this callback runs after onViewCreated returns. The
            // photo view is made visible only in onSuccess. On error the failure is only logged,
            // and the view keeps the visibility the layout gave it.
            Picasso.with(getContext()).load(imageURL).into(photo, new Callback() {
                @Override
                public void onSuccess() {
                    photo.setVisibility(View.VISIBLE);
                    Log.i("@-IMAGEN", "Abierta sin problemas");
                }

                @Override
                public void onError() {
                    Log.i("@-IMAGEN", "ERROR");
                }
            });
        } else{
            Log.i("@-IMAGEN", "Vehiculo sin imagen");
        }

    }
}
