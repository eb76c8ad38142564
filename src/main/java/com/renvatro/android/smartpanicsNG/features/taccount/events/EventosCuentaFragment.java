/*
 * Fetches an account's historic report one page at a time from the REST server. getData builds the
 * URL from the paging and filter fields, and its callback passes the JSON to parseResponse.
 * parseResponse drops rows whose getWebCliente is not 1 and adds one day header per new day. The
 * adapter shares lista, and onSaveInstanceState stores lista so that onViewCreated can rebuild it
 * without a request. Scrolling to the end, the filter screen, swipe-to-refresh and the retry
 * button all end in getData, each after setting currentPage or the filters.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Evento;
import com.renvatro.android.smartpanicsNG.domain.awcc.EventosResult;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;

/**
 * Fragmento que muestra los eventos de una cuenta
 *
 * Lists the events of one account from the historic report service, with optional filters,
 * paging on scroll, and day headers placed between events.
 */
public class EventosCuentaFragment extends Fragment {

    /**
     * Request code for FiltroEventosCuentaActivity, matched again in onActivityResult.
     */
    private static final int FILTER_REQUEST = 1;
    private static final String CURRENT_PAGE = "CURRENT_PAGE";
    private static final String TOTAL_ITEMS = "TOTAL_ITEMS";
    private static final String DOWNLOADED_ITEMS = "DOWNLOADED_ITEMS";
    private static final String REST_RESPONSE = "REST_RESPONSE";

    private static final String FILTER_LIMIT = "FILTER_LIMIT";
    private static final String FILTER_NAME = "FILTER_NAME";
    private static final String FILTER_TYPE = "FILTER_TYPE";
    private static final String FILTER_ALERT = "FILTER_ALERT";
    private static final String DATE_FROM = "DATE_FROM";
    private static final String DATE_TO = "DATE_TO";

    private static final String TAG = EventosCuentaFragment.class.getSimpleName();

    public static String ID_CUENTA = "ID_CUENTA";
    public static String REPORTE_HISTORICO = "REPORTE_HISTORICO";

    String id_cuenta;

    private TextView labelNoEvents;

    // VIEWS
    private ListView listEventos;
    View filterLayout;
    private SwipeRefreshLayout swipeContainer;
    TextView filterText;
    private RelativeLayout loading;
    private RelativeLayout reintentarLayout;
    private AppCompatButton reintentarButton;

    /**
     * Backing list of the current EventoCuentaAdapter. It is replaced, together with a new
     * adapter, on reload and on every first page.
     */
    private ArrayList<Evento> lista = new ArrayList<>();
    /**
     * An empty value means nothing has been loaded or restored, and onViewCreated then makes a
     * request.
     */
    private String restResponse = "";

    // DATOS PARA PAGINACION DE REST
    int currentPage = 1;       // pagina actual (REST)
    /**
     * Total reported by the server. Paging stops once downloadedItems reaches it.
     */
    long totalItems = 0;     // total de items (REST)
    /**
     * Counts raw rows received, before filtering and before day headers are added, so it can be
     * compared with the server total.
     */
    long downloadedItems = 0;
    int pageSize = 30;         // limite por cada consulta (REST)

    /**
     * True while a request is running, so repeated scroll callbacks at the bottom do not start a
     * second request.
     */
    boolean loadingItems = false;

    /**
     * -1 means paging by pageSize. Any other value asks for page 1 with that many rows, and
     * disables loading more on scroll.
     */
    int filter_limit = -1;
    String filter_type = "";
    int filter_alert = -1;
    /**
     * -1 means no date filter. The range is used only when both ends are set.
     */
    long dateFrom = -1;
    long dateTo = -1;
    String filterName = "";

    boolean isReporteHistorico = false;

    // Vista por defecto
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        return inflater.inflate(R.layout.eventos_cuenta, container, false);
    }

    // Inicialización de filtros y demás
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            // Without this argument id_cuenta stays null and is still put into the Cuentas
            // parameter.
            if (getArguments().containsKey(ID_CUENTA)) {
                id_cuenta = getArguments().getString(ID_CUENTA);
            }

            if (getArguments().containsKey(REPORTE_HISTORICO)) {
                isReporteHistorico = getArguments().getBoolean(REPORTE_HISTORICO);
            }
        }

        filterLayout = view.findViewById(R.id.fra_mov_lay_bar_filter);
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result returns to this fragment's onActivityResult with FILTER_REQUEST.
                startActivityForResult(new Intent(getContext(), FiltroEventosCuentaActivity.class), FILTER_REQUEST);
            }
        });
        filterText = view.findViewById(R.id.frag_ubi_txt_filter);

        labelNoEvents = view.findViewById(R.id.labelNoEvents);

        swipeContainer = view.findViewById(R.id.swipeContainer);

        reintentarLayout = view.findViewById(R.id.layoutReintentarEventos);
        reintentarButton = view.findViewById(R.id.buttonReintentarEventos);
        reintentarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the same currentPage, which the failure callback has already
                // stepped back for later pages.
                getData();
            }
        });

        listEventos = view.findViewById(R.id.listEventos);
        listEventos.setDividerHeight(0);
        listEventos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });

        // Outside the historic report the list defaults to the latest 20 events, which also turns
        // off scroll paging.
        if (!isReporteHistorico) {
            filter_limit = 20;
            filterName = getString(R.string.last_20_events);
        }

        // recuperamos el estado de la actividad si existe
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(REST_RESPONSE)) {
                restResponse = savedInstanceState.getString(REST_RESPONSE);
            }

            if (savedInstanceState.containsKey(CURRENT_PAGE)) {
                currentPage = savedInstanceState.getInt(CURRENT_PAGE);
            }

            if (savedInstanceState.containsKey(TOTAL_ITEMS)) {
                totalItems = savedInstanceState.getLong(TOTAL_ITEMS);
            }

            if (savedInstanceState.containsKey(DOWNLOADED_ITEMS)) {
                downloadedItems = savedInstanceState.getLong(DOWNLOADED_ITEMS);
            }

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
        }

        // Covers both a historic report with no filter chosen and a saved empty name.
        if (filterName.equals("")) {
            filterName = getString(R.string.filters);
        }

        filterText.setText(filterName);

        loading = view.findViewById(R.id.loading);
        // Progress is shown with the swipe refresh indicator instead.
        loading.setVisibility(View.GONE);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.darkGrayRenvaTro,
                R.color.grayRenvaTro,
                R.color.darkGrayRenvaTro,
                R.color.black);

        // Si hay respuesta REST (del estado guardado) la usamos; sino se hace un request
        if (restResponse.equals("")) {
            getData();
        } else {
            // restResponse is set without saved state when the fragment object kept its fields
            // from an earlier view, so the current lista is only bound again.
            if (savedInstanceState != null) {
                EventosResult eventosResult = new Gson().fromJson(restResponse, EventosResult.class);
                // The saved rows already include the day header entries, because
                // onSaveInstanceState stores the processed list. The adapter shares lista, so the
                // pages added later are saved too.
                lista = new ArrayList<>(eventosResult.getRows());
                EventoCuentaAdapter adapter = new EventoCuentaAdapter(getActivity(), lista, isReporteHistorico);
                listEventos.setAdapter(adapter);

                // mostrar el cartel en caso que no haya eventos
                if (eventosResult.getTotal() == 0) {
                    labelNoEvents.setVisibility(View.VISIBLE);
                }
            } else {
                EventoCuentaAdapter adapter = new EventoCuentaAdapter(getActivity(), lista, isReporteHistorico);
                listEventos.setAdapter(adapter);
            }
        }

        listEventos.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen. For example, with 30 rows, first visible 25
                // and 5 visible, 25 + 5 == 30.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0) {
                    // For example, 30 of 75 rows downloaded with no request running and no fixed
                    // limit asks for page 2.
                    boolean loadMore = (filter_limit == -1 && !loadingItems && downloadedItems < totalItems);
                    if (loadMore) {
                        // Actualizamos los datos para realizar la siguiente consulta
                        currentPage++;
                        getData();
                    }
                }
            }
        });
    }

    // Regresada de filtros
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Filter extras use their own keys, which differ from the saved-state keys for the dates.
        if (requestCode == FILTER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                filter_limit = intent.getExtras().getInt("FILTER_LIMIT");
                filter_type = intent.getExtras().getString("FILTER_TYPE");
                filter_alert = intent.getExtras().getInt("FILTER_ALERT");
                dateFrom = intent.getExtras().getLong("FILTER_DATE_FROM");
                dateTo = intent.getExtras().getLong("FILTER_DATE_TO");
                filterName = intent.getExtras().getString("FILTER_NAME");
                filterText.setText(filterName);
                // A new filter starts again from page 1.
                reloadList();
            }
        }
    }

    /**
     * downloadedItems is not reset here. parseResponse resets it when page 1 arrives.
     */
    private void reloadList() {
        currentPage = 1;
        totalItems = 0;
        // A new list and adapter clear the old rows at once, while the request is still running.
        lista = new ArrayList<>();
        EventoCuentaAdapter adapter = new EventoCuentaAdapter(getActivity(), lista, isReporteHistorico);
        listEventos.setAdapter(adapter);
        getData();
    }

    // Guarda la lista, la paginación y los filtros
    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Stores the processed list, with its headers and without the removed rows, in the same
        // JSON shape as a server reply, so onViewCreated can parse it the same way.
        EventosResult eventosResult = new EventosResult();
        eventosResult.setRows(lista);
        eventosResult.setTotal(totalItems);
        String response = new Gson().toJson(eventosResult);

        outState.putString(REST_RESPONSE, response);
        outState.putInt(CURRENT_PAGE, currentPage);
        outState.putLong(TOTAL_ITEMS, totalItems);
        outState.putLong(DOWNLOADED_ITEMS, downloadedItems);

        outState.putInt(FILTER_LIMIT, filter_limit);
        outState.putString(FILTER_NAME, filterName);
        outState.putString(FILTER_TYPE, filter_type);
        outState.putInt(FILTER_ALERT, filter_alert);
        outState.putLong(DATE_FROM, dateFrom);
        outState.putLong(DATE_TO, dateTo);
        super.onSaveInstanceState(outState);
    }

    // Obtiene los datos para el REST en la consulta siguiente, para el siguiente grupo de eventos
    // Se calcula la página, el total de ítems y los ítems descargados
    public void getData() {
        // Starts a request for currentPage with the current filters. Its callback clears
        // loadingItems on both success and failure.
        labelNoEvents.setVisibility(View.GONE);
        loadingItems = true;

        reintentarLayout.setVisibility(View.GONE);
        // Posted so the indicator is set after the layout has been laid out.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        String puerto = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String nombre = RenvaTroApplication.getAppServerData().getIp();
        // For example, currentPage 3 gives "&page=3&start=0&limit=30".
        String paginado = "&page=" + currentPage + "&start=0&limit=" + pageSize;

        if (filter_limit != -1) {
            // With a fixed limit, for example 20, this always gives "&page=1&start=0&limit=20",
            // whatever currentPage is.
            paginado = "&page=1&start=0&limit=" + filter_limit;
        }

        String dates = "";
        if (dateFrom != -1 && dateTo != -1) {
            // The end date carries a time, whose space and colons are URL-encoded. The start date
            // is formatted as a date only, with no encoding.
            SimpleDateFormat format1 = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
            String to = format1.format(dateTo);
            to = Uri.encode(to);

            format1 = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
            String from = format1.format(dateFrom);

            dates = "&FechaDesde=" + from + "&FechaHasta=" + to;
        }

        String alert = "";
        if (filter_alert != -1) {
            alert = "&Alertas=" + filter_alert;
        }

        String type = "";
        if (!filter_type.equals("")) {
            type = "&Tipos=" + filter_type;
        }

        // The sort value is a JSON array and is URL-encoded so its brackets and quotes survive in
        // the query.
        String url = nombre + ":" + puerto + "/Rest/Search/ReporteHistorico?Origenes=&Cuentas=" + id_cuenta + dates + alert + type + "&OrdenarFecha=ASC" + paginado + "&sort=" + Uri.encode("[{\"property\":\"rec_tfechahora\",\"direction\":\"DESC\"}]");
        String mUrlString = url + Util.getTimeStampParam(false);
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

        new HttpGetRequest(mUrlString, token, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                // If the fragment is no longer attached, the reply is ignored and returns before
                // loadingItems is cleared.
                if (getActivity() == null)
                    return;
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
                if (success) {
                    // Only the non-empty state of this field is used later. Saved state stores
                    // lista instead.
                    restResponse = response;
                    parseResponse(response);
                } else {
                    Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
                    swipeContainer.setRefreshing(false);
                    // A failed next page is asked for again on the next scroll.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                }
                // Cleared after success or failure, so the next scroll to the bottom can request
                // again.
                loadingItems = false;
            }

            @Override
            public void onProgressUpdated(int progress) {

            }
        }).execute();
    }

    void parseResponse(String response) {
        try {
            // Any parse or processing exception is caught below and steps currentPage back.
            EventosResult eventosResult = new Gson().fromJson(response, EventosResult.class);

            // For a page after the first, the rows are added through the adapter, which shares
            // this list.
            totalItems = eventosResult.getTotal();

            // Si es la primer consulta, ponemos por defecto el adaptador
            if (currentPage == 1) {
                lista = new ArrayList<>(eventosResult.getRows());
                // Set before rows are removed or headers are inserted, so it matches the server's
                // row count.
                downloadedItems = lista.size();

                // procesar y agregar los días
                // preparamos un set con los días existentes
                Set<String> dates = new HashSet<>();
                for (Evento evento : lista) {
                    dates.add(evento.getDay());
                }

                ListIterator<Evento> it = lista.listIterator();
                while (it.hasNext()) {
                    Evento evento = it.next();
                    // Only rows with getWebCliente 1 are kept. A day whose rows are all removed
                    // gets no header.
                    if (evento.getWebCliente() == 1) {
                        // insertamos el encabezado del día una sola vez
                        if (dates.contains(evento.getDay())) {
                            // Steps back so that add inserts the header before the event. The next
                            // call to next returns the same event again, and because its day is no
                            // longer in the set it is skipped. For example, A(d1), B(d1), C(d2)
                            // becomes H(d1), A, B, H(d2), C.
                            it.previous();
                            it.add(new Evento(evento.getFechaHora().getTime(), true));
                            dates.remove(evento.getDay());
                        }
                    } else {
                        it.remove();
                    }
                }

                // A new adapter is needed because lista is a new object.
                EventoCuentaAdapter adapter = new EventoCuentaAdapter(getActivity(), lista, isReporteHistorico);
                listEventos.setAdapter(adapter);

                // mostrar el cartel en caso que no haya eventos
                if (eventosResult.getTotal() == 0) {
                    labelNoEvents.setVisibility(View.VISIBLE);
                }
            } else {
                // Later pages extend the adapter already set by the first page.
                EventoCuentaAdapter adapter = (EventoCuentaAdapter) listEventos.getAdapter();

                // Days already in the list keep their existing header, and a new page adds no
                // second header for them.
                Set<String> originalDates = new HashSet<>();
                for (Evento evento : lista) {
                    originalDates.add(evento.getDay());
                }

                List<Evento> newLista = new ArrayList<>(eventosResult.getRows());
                // Raw count again, before removal and headers.
                downloadedItems += newLista.size();

                // días nuevos que aún no tienen encabezado
                Set<String> dates = new HashSet<>();
                for (Evento evento : newLista) {
                    if (!originalDates.contains(evento.getDay())) {
                        dates.add(evento.getDay());
                    }
                }

                // Same header insertion and row removal as for the first page, but only for days
                // new to the list.
                ListIterator<Evento> it = newLista.listIterator();
                Evento nuevoEvento;
                while (it.hasNext()) {
                    nuevoEvento = it.next();
                    if (nuevoEvento.getWebCliente() == 1) {
                        if (dates.contains(nuevoEvento.getDay())) {
                            it.previous();
                            it.add(new Evento(nuevoEvento.getFechaHora().getTime(), true));
                            dates.remove(nuevoEvento.getDay());
                        }
                    } else {
                        it.remove();
                    }
                }

                // Items are added to the adapter, whose list is lista, so saved state holds every
                // page.
                for (Evento evento : newLista) {
                    adapter.add(evento);
                    adapter.notifyDataSetChanged();
                }
            }
            // Reached only when parsing succeeds. On an exception the indicator is left as it is.
            swipeContainer.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
            // Steps back so the next scroll asks for the same page again.
            currentPage--;
        }
    }
}
