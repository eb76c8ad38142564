/*
 * Fetches the historical events of one account from a REST search endpoint and plots each event
 * that has coordinates as a pin on an osmdroid map, zoomed to fit them all. onViewCreated wires
 * the views and restores saved state, then either calls getData or redraws straight from the saved
 * JSON. getData builds the query from the filter fields and, on success, parseResponse replaces
 * lista and dibujarPuntos rebuilds the marker overlay and the bounding box. New filter values
 * arrive through onActivityResult, which clears the map and fetches again. onSaveInstanceState
 * stores the drawn list and the filters, and setMenuVisibility re-zooms to the stored bounding box
 * the first time the fragment is shown after points exist.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Evento;
import com.renvatro.android.smartpanicsNG.domain.awcc.EventosResult;
import com.renvatro.android.smartpanicsNG.features.view.EventoInfoWindow;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.EsriTileSource;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.osmdroid.api.IMapController;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

public class MapaEventosCuentaFragment extends Fragment {

    private static final String TAG = MapaEventosCuentaFragment.class.getSimpleName();
    /**
     * Argument key for the account id; onViewCreated reads it, and getData puts that id into the
     * Cuentas query parameter.
     */
    public static String ID_CUENTA = "ID_CUENTA";
    private MapView oMapView;
    /**
     * Events currently plotted. It is replaced as a whole, never edited in place, by the restore
     * path, parseResponse and reloadEvents.
     */
    private ArrayList<Evento> lista = new ArrayList<Evento>();
    /**
     * Raw JSON of the last successful response. An empty string means nothing was fetched yet, and
     * onViewCreated relies on that to decide whether to request data.
     */
    private String restResponse = "";

    /**
     * Default number of rows requested when no filter limit is set.
     */
    int pageSize = 100;
    boolean loadingItems = false;
    private IMapController mapController;
    /**
     * Zoom applied when the view is created. The onZoom listener keeps it in step with the map, so
     * a view recreated on the same fragment instance starts at the last zoom.
     */
    double zoom = 15;

    private TextView labelNoLocations;
    /**
     * True shows the satellite tiles. The icon always shows the mode a tap would switch to.
     */
    private boolean vistaMapaSatelite = false;
    ImageView iconMap;

    // /////////////////////////////////////////
    // Filter
    // /////////////////////////////////////////
    private static final String FILTER_TYPE = "FILTER_TYPE";
    /**
     * Bundle keys used only by onSaveInstanceState and the restore block. The filter activity's
     * result extras use their own names, such as FILTER_DATE_FROM.
     */
    private static final String FILTER_LIMIT = "FILTER_LIMIT";
    private static final String DATE_FROM = "DATE_FROM";
    private static final String DATE_TO = "DATE_TO";
    private static final String FILTER_ALERT = "FILTER_ALERT";
    private static final String FILTER_NAME = "FILTER_NAME";

    /**
     * A value of -1 or an empty string means the filter is off, and getData then leaves that query
     * parameter out.
     */
    int filter_limit = -1;
    String filter_type = "";
    int filter_alert = -1;
    long dateFrom = -1;
    long dateTo = -1;
    String filterName = "";
    View filterLayout;
    TextView filterText;

    /**
     * Request code that lets onActivityResult recognise results coming from
     * FiltroEventosCuentaActivity.
     */
    private static final int FILTER_REQUEST = 1; // The request code
    // /////////////////////////////////////////
    // Filter
    // /////////////////////////////////////////

    private static final String REST_RESPONSE = "REST_RESPONSE";
    /**
     * Allows setMenuVisibility to zoom to the bounding box only once.
     */
    boolean firstTime = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mapa_eventos_cuenta, container, false);
    }

    RelativeLayout reintentarLayout;
    AppCompatButton reintentarButton;

    String id_cuenta;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are optional. Without the key, id_cuenta stays null.
        if (getArguments() != null) {
            if (getArguments().containsKey(ID_CUENTA)) {
                id_cuenta = getArguments().getString(ID_CUENTA);
            }
        }

        /** Filter */
        filterLayout = view.findViewById(R.id.fra_mov_lay_bar_filter);
        // Opens the filter screen; its result is handled in onActivityResult.
        filterLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FiltroEventosCuentaActivity.class);
                startActivityForResult(intent, FILTER_REQUEST);

            }
        });

        filterText = view.findViewById(R.id.frag_ubi_txt_filter);
        /** Filter */

        reintentarLayout = view.findViewById(R.id.layoutReintentarEventos);
        reintentarButton = view.findViewById(R.id.buttonReintentarEventos);
        // Runs the same request again with the current filters.
        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        labelNoLocations = view.findViewById(R.id.labelNoLocations);
        iconMap = view.findViewById(R.id.iconMap);

        oMapView = view.findViewById(R.id.fra_mov_mapview);
        // Rounds zoom to whole levels and limits it to the range 2 through 22.
        oMapView.setZoomRounding(true);
        oMapView.setMultiTouchControls(true);

        oMapView.setMaxZoomLevel(22d);
        oMapView.setMinZoomLevel(2d);
        // Sets the tile source from the saved mode and shows the icon of the other mode.
        if (vistaMapaSatelite) {
            oMapView.setTileSource(new EsriTileSource());
            iconMap.setImageResource(R.drawable.btn_map_calle);
        }
        else
        {
            oMapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
            iconMap.setImageResource(R.drawable.btn_map_satelite);
        }

        mapController = oMapView.getController();
        mapController.setZoom(zoom);

        // While a drag is in progress, the map asks its parent not to intercept touches, so a
        // scrolling container cannot steal map gestures. Up and cancel release that request again.
        // Every event is then forwarded to the map itself.
        oMapView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // allow Scrollview to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                return oMapView.onTouchEvent(event);
            }
        });

        oMapView.addMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent event) {
                return false;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                // Records the new level so the map can be recreated at the same zoom.
                zoom = event.getZoomLevel();
                return false;
            }
        });

        iconMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current zoom is read before the tile source changes and set again
                // afterwards, so switching modes keeps the view at the same zoom.
                int zoomLevel = oMapView.getZoomLevel();
                if (!vistaMapaSatelite) {
                    vistaMapaSatelite = true;
                    oMapView.setTileSource(new EsriTileSource());
                    oMapView.getController().setZoom(zoomLevel);
                    iconMap.setImageResource(R.drawable.btn_map_calle);
                }                else
                {
                    vistaMapaSatelite = false;

                    oMapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                    oMapView.getController().setZoom(zoomLevel);
                    iconMap.setImageResource(R.drawable.btn_map_satelite);
                }
            }
        });

        // Each key is checked on its own, so any key that is missing keeps its field default.
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey(REST_RESPONSE)) {
                restResponse = savedInstanceState.getString(REST_RESPONSE);
            }
            /** Filter */
            if (savedInstanceState.containsKey(FILTER_LIMIT)) {
                filter_limit = savedInstanceState.getInt(FILTER_LIMIT);
            }
            if (savedInstanceState.containsKey(FILTER_NAME)) {
                filterName = savedInstanceState.getString(FILTER_NAME);
            }
            if (savedInstanceState.containsKey(FILTER_TYPE)) {
                filter_type = savedInstanceState.getString(FILTER_TYPE);
            }
            if (savedInstanceState.containsKey(FILTER_ALERT)) {
                filter_alert = savedInstanceState.getInt(FILTER_ALERT);
            }
            if (savedInstanceState.containsKey(DATE_FROM)) {
                dateFrom = savedInstanceState.getLong(DATE_FROM);
            }
            if (savedInstanceState.containsKey(DATE_TO)) {
                dateTo = savedInstanceState.getLong(DATE_TO);
            }

            /** Filter */
        }

        /** Filter */
        if (filterName.equals("")) {
            filterName = getString(R.string.filters);
        }
        filterText.setText(filterName);
        /** Filter */

        loading = view.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);

        // With no response yet, the data is fetched. Otherwise the list is rebuilt from JSON only
        // when a bundle exists; a view recreated on the same instance reuses the lista it already
        // holds.
        if (restResponse.equals("")) {
            getData();
        } else {
            if (savedInstanceState != null) {
                Gson gson = new Gson();
                EventosResult result = gson.fromJson(restResponse, EventosResult.class);
                this.lista = new ArrayList<Evento>(result.getRows());
            }
            dibujarPuntos(true);
        }

    }

    BoundingBox boundingBox;

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Returns without clearing firstTime when no bounding box exists yet, so a later call can
        // still zoom once points have been drawn.
        if (menuVisible) {
            try {
                if (!firstTime)
                    return;


                if (boundingBox == null || oMapView == null)
                    return;

                // The zoom runs 500 ms later on the map's own queue. Any exception is printed and
                // swallowed.
                oMapView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (oMapView != null)
                            oMapView.zoomToBoundingBox(boundingBox, false);
                    }
                }, 500);

                firstTime = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than OK, such as a cancel, leaves the filters and the map unchanged. An
        // OK result is expected to carry all six extras.
        if (requestCode == FILTER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                filter_limit = data.getExtras().getInt("FILTER_LIMIT");
                filter_type = data.getExtras().getString("FILTER_TYPE");
                filter_alert = data.getExtras().getInt("FILTER_ALERT");
                dateFrom = data.getExtras().getLong("FILTER_DATE_FROM");
                dateTo = data.getExtras().getLong("FILTER_DATE_TO");
                filterName = data.getExtras().getString("FILTER_NAME");

                filterText.setText(filterName);

                reloadEvents();
            }
        }
    }

    /**
     * Empties the list and redraws before fetching, so stale markers disappear at once. With an
     * empty list, dibujarPuntos hides the map, and getData then hides the no-locations label and
     * shows the loader.
     */
    private void reloadEvents() {

        lista = new ArrayList<Evento>();
        dibujarPuntos(true);
        getData();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Saves the drawn list, not the raw response. Wrapping it in EventosResult matches the
        // shape that onViewCreated parses back.
        EventosResult result = new EventosResult();
        result.setRows(lista);
        Gson gson = new Gson();
        String json = gson.toJson(result);

        savedInstanceState.putString(REST_RESPONSE, json);
        /** Filter */
        savedInstanceState.putInt(FILTER_LIMIT, filter_limit);
        savedInstanceState.putString(FILTER_NAME, filterName);
        savedInstanceState.putString(FILTER_TYPE, filter_type);
        savedInstanceState.putInt(FILTER_ALERT, filter_alert);
        savedInstanceState.putLong(DATE_FROM, dateFrom);
        savedInstanceState.putLong(DATE_TO, dateTo);
        /** Filter */
        super.onSaveInstanceState(savedInstanceState);
    }

    private RelativeLayout loading;

    /**
     * Builds the query from the filters. With no limit filter it asks for limit=100; with
     * filter_limit set to 50 it asks for limit=50. Dates are sent only when both are set. The
     * start date is formatted as MM-dd-yyyy, and the end date includes the time and is URL-encoded
     * because it contains a space and colons.
     */
    public void getData() {
        loadingItems = true;
        labelNoLocations.setVisibility(View.GONE);
        reintentarLayout.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ip = RenvaTroApplication.getAppServerData().getIp();

        String paginado = "&page=1&start=0&limit=" + pageSize;

        if (filter_limit != -1) {
            paginado = "&page=1&start=0&limit=" + filter_limit;
        }

        /** Filter */
        String sTo = "";

        String param_dates = "";
        if (dateFrom != -1 && dateTo != -1) {
            SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
            sTo = Uri.encode(format.format(dateTo));

            format = new SimpleDateFormat("MM-dd-yyyy", Locale.US);

            param_dates = "&FechaDesde=" + format.format(dateFrom) + "&FechaHasta=" + sTo;
        }

        String alert = "";
        if (filter_alert != -1) {
            alert = "&Alertas=" + filter_alert;
        }

        String type = "";
        if (!filter_type.equals("")) {
            type = "&Tipos=" + filter_type;
        }

        // No scheme is added here. The sort parameter is encoded JSON asking for rec_tfechahora in
        // descending order, sent next to OrdenarFecha=ASC.
        String url = ip + ":" + port + "/Rest/Search/ReporteHistorico?Origenes=&Cuentas=" + id_cuenta + param_dates + alert + type + "&OrdenarFecha=ASC" + paginado + "&sort=" + Uri.encode("[{\"property\":\"rec_tfechahora\",\"direction\":\"DESC\"}]");

        String urlWithTimeStamp = url + Util.getTimeStampParam(false);
        String user_token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        HttpGetRequest httpRequest = new HttpGetRequest(urlWithTimeStamp, user_token, new HttpRequestListener() {

            @Override
            public void onRequestFinished(boolean executedCorrectly, String result) {
                // Returns early once the fragment is detached, because the views and the Toast
                // need the activity.
                if (getActivity() == null) {
                    return;
                }

                if (loading != null)
                    loading.setVisibility(View.GONE);

                if (executedCorrectly) {
                    // restResponse is stored before parsing. If parsing fails, it still stays
                    // non-empty, so onViewCreated will not fetch again.
                    restResponse = result;
                    parseResponse(result);
                } else {
                    Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                }

                loadingItems = false;
            }

            @Override
            public void onProgressUpdated(int progress) {

            }

        });

        httpRequest.execute();
    }

    /**
     * Replaces lista and redraws with centering. Any failure, such as malformed JSON or null rows,
     * is printed and leaves the previous list and markers in place.
     */
    void parseResponse(String result) {
        try {
            Gson gson = new Gson();
            EventosResult resp = gson.fromJson(result, EventosResult.class);
            this.lista = new ArrayList<Evento>(resp.getRows());
            dibujarPuntos(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one marker for each plotted event and is rebuilt on every draw.
     */
    FolderOverlay clusterer;

    private void dibujarPuntos(boolean center) {

        // Closes the info windows of the old markers before their overlay is discarded.
        if (center) {
            if (clusterer != null) {
                for (Overlay overlay : clusterer.getItems()) {
                    Marker marker = (Marker) overlay;
                    marker.closeInfoWindow();
                }
            }
        }

        // Removes every overlay and resets the visibility state before rebuilding.
        oMapView.getOverlays().clear();
        labelNoLocations.setVisibility(View.GONE);
        oMapView.setVisibility(View.VISIBLE);
        iconMap.setVisibility(View.VISIBLE);

        // Bounds start inverted, so the first point inside them replaces each one. A single point
        // at latitude 10 gives minLat and maxLat both equal to 10.
        double minLat = 85;
        double maxLat = -85;
        double minLon = 175;
        double maxLon = -175;

        boolean somethingDrawn = false;

        clusterer = new FolderOverlay(getActivity());
        for (Evento evento : lista) {
            // Events with empty or unparseable coordinates are skipped and do not affect the
            // bounds.
            if (!evento.getLatitud().equals("") && !evento.getLongitud().equals("")) {
                double lat;
                double lon;

                try {
                    lat = Double.parseDouble(evento.getLatitud());
                    lon = Double.parseDouble(evento.getLongitud());
                } catch (NumberFormatException e) {
                    continue;
                }

                GeoPoint geoPoint = null;
                try {
                    geoPoint = new GeoPoint(lat, lon);
                } catch (NumberFormatException e) {
                    continue;
                }

                Marker m = new Marker(oMapView);

                m.setPosition(geoPoint);
                m.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.map_pin));
                // Anchors the pin at its bottom centre, so the pin's tip sits on the coordinate.
                m.setAnchor(0.5f, 1.0f);

                m.setEnabled(true);
                m.setRelatedObject(evento);

                m.setInfoWindow(new EventoInfoWindow(R.layout.bonuspack_bubble_constr, oMapView, evento));

                // A tap toggles the bubble. Returning true consumes the tap.
                m.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker, MapView mapView) {
                        if (marker.isInfoWindowShown())
                            marker.closeInfoWindow();
                        else
                            marker.showInfoWindow();
                        return true;
                    }
                });

                clusterer.add(m);

                //boundingBox
                if (geoPoint.getLatitude() < minLat) {
                    minLat = geoPoint.getLatitude();
                }

                if (geoPoint.getLatitude() > maxLat) {
                    maxLat = geoPoint.getLatitude();
                }

                if (geoPoint.getLongitude() < minLon) {
                    minLon = geoPoint.getLongitude();
                }

                if (geoPoint.getLongitude() > maxLon) {
                    maxLon = geoPoint.getLongitude();
                }

                somethingDrawn = true;
            }

        }


        // The overlay is added only when at least one point is valid.
        if (somethingDrawn) {
            oMapView.getOverlays().add(clusterer);

            if (center) {
                // The arguments are north, east, south and west. Points at (10, 20) and (12, 25)
                // give north 12, east 25, south 10 and west 20. The box is kept for
                // setMenuVisibility.
                boundingBox = new BoundingBox(
                        maxLat,
                        maxLon,
                        minLat,
                        minLon);

                oMapView.zoomToBoundingBox(boundingBox, false);
            }
        } else {
            // With no drawable points, the map and the toggle icon are hidden and the no-locations
            // label is shown.
            labelNoLocations.setVisibility(View.VISIBLE);
            oMapView.setVisibility(View.GONE);
            iconMap.setVisibility(View.GONE);
        }
    }

}
