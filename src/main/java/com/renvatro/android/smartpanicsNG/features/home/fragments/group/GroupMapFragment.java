package com.renvatro.android.smartpanicsNG.features.home.fragments.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.CuentaModel;
import com.renvatro.android.smartpanicsNG.domain.SmartPanicSeguimiento;
import com.renvatro.android.smartpanicsNG.domain.SmartPanicSeguimientoResult;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GroupUseCase;
import com.renvatro.android.smartpanicsNG.features.tgroup.ConfigureGroupActivity;
import com.renvatro.android.smartpanicsNG.features.tvehicles.model.MovilesEntity;
import com.renvatro.android.smartpanicsNG.features.view.SmartPanicDrawable;
import com.renvatro.android.smartpanicsNG.features.view.SmartPanicInfoWindow;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.UnsafeHttpClient;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.Util;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

/**
 * Vista mapa de grupo
 */
public class GroupMapFragment extends Fragment {

    /**
     * Tag de identificación de la vista en los logs
     */
    private static final String TAG = GroupMapFragment.class.getSimpleName();
    /**
     * Cantidad de solicitudes de imágenes que se hacen por lote
     */
    private static final int MAX_PIC_REQ_SIMUL = 5;
    /**
     * Contador de imágenes solicitadas hasta el momento
     */
    private int mPicRequestCounter = 0;
    /**
     * Lista de targets de carga de imágenes de los marcadores
     */
    private ArrayList<Target> mListTarget;
    /**
     * Índice inicial del siguiente lote de imágenes a solicitar
     */
    private int mPicRequestIterator;
    /**
     * Cargador de las imágenes de los marcadores, uno para el fragmento; se libera en onDestroy
     */
    private Picasso mPicasso;


    /**
     * Controlador del mapa desde el cual podemos traer toda la funcionalidad
     */
    private IMapController mMapController;
    /**
     * Vista del mapa
     */
    private MapView mMapView;
    /**
     * Campo que contiene el control de superposición del mapa
     */
    private FolderOverlay mFolderOverlay;
    /**
     * Lista de puntos a utilizar según el tipo de dispositivo existente
     */
    private List<CuentaModel> mListPoints;

    /**
     * Campo de bounding box del mapa
     */
    private BoundingBox mBoundingBox;

    /**
     * Solicitud get para la lista de puntos que se mostrará
     */
    private HttpGetRequest mGetListPointRequest;

    /**
     * Contenedor principal de la vista
     */
    private RelativeLayout mMainLay;

    /**
     * Botón que volver a iniciar la acción
     */
    private AppCompatButton mBtnRetry;

    /**
     * Contenedor cuando se produce un error
     */
    private RelativeLayout mRetryLay;

    /**
     * Contenedor de carga de información
     */
    private RelativeLayout mLoadingLay;

    /**
     * Botón que lleva a la configuración del grupo
     */
    private AppCompatButton mBtnConfigureMember;

    private GroupUseCase groupUseCase;

    /**
     * Mantener el estado de actividad
     */
    private boolean mIsViewActive = true;

    /**
     * Método que crea la vista
     *
     * @param savedInstanceState Información de estado anterior
     * @return Devuelve la vista creada
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        groupUseCase = new GroupUseCase(Schedulers.io(), AndroidSchedulers.mainThread());

        //Inflar la vista
        View view = inflater.inflate(R.layout.fragment_group_map, container, false);

        //Inicializar variables que se necesiten
        findAndInitViews(view);

        //Devolver la vista creada
        return view;

    }

    /**
     * Inicializalizar variables que se necesiten
     *
     * @param view Vista inflada o creada
     */
    public void findAndInitViews(View view) {
        mMapView = view.findViewById(R.id.fra_group_map_mapview);

        mMainLay = view.findViewById(R.id.fra_group_map_lay_main);
        mRetryLay = view.findViewById(R.id.view_retry);
        mBtnRetry = view.findViewById(R.id.btn_retry);
        mLoadingLay = view.findViewById(R.id.view_loading);

        mBtnConfigureMember = view.findViewById(R.id.fra_group_map_btn_config_member);

        //Ocultar mapa al inicio
        mMapView.setVisibility(View.INVISIBLE);
    }

    /**
     * Método llamado cuando la vista es creada
     *
     * @param view               Vista creada en el método anterior
     * @param savedInstanceState Estado anterior de la vista
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Metodo que configura el mapa
        setUpMapView();

        mLoadingLay.setVisibility(View.GONE);

        //Acción del botón para reintentar
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Obtener la lista de dispositivos a mostrar
                getDevicesList();
            }
        });

        mBtnConfigureMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ConfigureGroupActivity.class));
            }
        });
    }

    /**
     * Método se llama cuando la vista es utilizada otra vez
     */
    @Override
    public void onResume() {
        super.onResume();

        //Obtener los dispositivos y dibujar los puntos
        getDevicesList();

        //Marcar la vista como activa
        mIsViewActive = true;

        mMapView.onResume();
    }

    /**
     * Método que se llama cuando la vista no es utilizada
     */
    @Override
    public void onPause() {
        super.onPause();

        //Marcar la vista como inactiva
        mIsViewActive = false;

        mMapView.onPause();

        //Cancelar todas las solicitudes de imagenes que se van a utilizar
        cancelAllPicassoRequests();
        mMapView.getTileProvider().clearTileCache();
        System.gc();
    }

    /**
     * Método que es utilizado cuando la vista es cerrada
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //Eliminar información ligada al elemento en el mapa
        if (mFolderOverlay != null) {
            mFolderOverlay.onDetach(mMapView);
        }

        //Vaciar información del mapa
        mMapView.onDetach();
        mMapView.getTileProvider().clearTileCache();
        System.gc();
    }

    /**
     * Libera el cargador de imágenes del fragmento
     */
    @Override
    public void onDestroy() {
        if (mPicasso != null) {
            mPicasso.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Método que configura el mapa
     */
    public void setUpMapView() {
        mMapView.setZoomRounding(true);
        mMapView.setMultiTouchControls(true);
        mMapView.setClickable(true);
        mMapView.setMinZoomLevel(2.0);
        mMapView.setMaxZoomLevel(19.0);
        mMapController = mMapView.getController();
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Control de eventos de toque en el mapa
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        //El mapa no debe ser controlado por el contenedor padre
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        //El mapa debe volver a ser controlado por el contenedor padre
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return mMapView.onTouchEvent(event);
            }
        });
    }

    /**
     * Método que dibuja los puntos en el mapa
     */
    private void dibujarPuntos() {

        //Si la vista está activa
        if (mIsViewActive) {
            //Cerrar todas las ventanas de información de ubicación
            InfoWindow.closeAllInfoWindowsOn(mMapView);

            //Limpiar superposiciones en el mapa
            mMapView.getOverlays().clear();
            //Creación de una capa plegable para la información de ubicación
            mFolderOverlay = new FolderOverlay();

            //Inicialización de la lista de targets a utilizar
            mListTarget = new ArrayList<>();
            //El valor inicial de la solicitud de imágenes será 0
            mPicRequestCounter = 0;
            mPicRequestIterator = 0;
            //Declaración de los puntos mínimo y máximo de los puntos
            double latMin = Integer.MAX_VALUE, latMax = Integer.MIN_VALUE;
            double lonMin = Integer.MAX_VALUE, lonMax = Integer.MIN_VALUE;

            GeoPoint centralPoint = null;

            //Recorrer la lista de puntos
            for (int i = 0; i < mListPoints.size(); i++) {
                String nombre;
                double lat;
                double lon;
                float accuracy;

                //Si es tipo cuenta seguimiento
                if (mListPoints.get(i).getType() == 3) {
                    SmartPanicSeguimiento c = mListPoints.get(i).getCuentasegumiento();
                    //Obtener latitud, longitud, precisión y nombre del dispositivo
                    lat = c.getLatitud();
                    lon = c.getLongitud();
                    accuracy = c.getAccuracy().longValue();
                    nombre = c.getNombre();
                } else {
                    //Obtener mascota
                    Movil p = mListPoints.get(i).getPet();
                    //Obtener latitud, longitud, precisión y nombre del dispositivo de la mascota
                    lat = p.getLatitud().isEmpty() ? 0 : Double.valueOf(p.getLatitud());
                    lon = p.getLongitud().isEmpty() ? 0 : Double.valueOf(p.getLongitud());
                    accuracy = p.getAccuracy().isEmpty() ? 0 : Float.valueOf(p.getAccuracy());
                    nombre = p.getNombre();
                }

                //Crear punto central
                centralPoint = new GeoPoint(lat, lon);
                final AccuracyCircleOverlay accuracyCircleOverlay = new AccuracyCircleOverlay(getActivity(), centralPoint, accuracy);
                mMapView.getOverlays().add(accuracyCircleOverlay);

                //Crear maracdor
                final Marker marker = new Marker(mMapView);
                //Establecer posición del marcador
                marker.setPosition(centralPoint);

                final String itemName = nombre;
                //Establecer carga de imagen
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap resource, Picasso.LoadedFrom from) {
                        //Si la vista está activa
                        if (mIsViewActive) {
                            //Si de nuevo se debe dibujar el marcador
                            if (marker.isDisplayed()) {
                                //Eliminar marcador actual
                                marker.remove(mMapView);
                            }

                            //Cambiar tamaño de la imagen recibida
                            Bitmap resizedIcon = resize(resource, 120, 120);

                            //Convertir mapa de bits a drawable
                            Drawable icon = new BitmapDrawable(getResources(), resizedIcon);

                            //Cargar mapa de borde de drawable
                            Drawable iconAlert = getResources().getDrawable(R.drawable.border_image_map);
                            //Crear elemento drawable con capas
                            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{icon, iconAlert});
                            //Establecer icono del marcador
                            marker.setIcon(layerDrawable);
                            //Agregar el marcador como una superposición
                            mFolderOverlay.add(marker);
                            mMapView.invalidate();

                            //Seguir obteniendo imágenes
                            synchronized (this) {
                                ++mPicRequestCounter;
                            }
                            if (mPicRequestCounter % MAX_PIC_REQ_SIMUL == MAX_PIC_REQ_SIMUL - 1) {
                                mPicRequestIterator += MAX_PIC_REQ_SIMUL;
                                getImages(mPicRequestIterator);
                            }
                        } else {
                            //Cancelar todas las solicitudes de imagenes que se van a utilizar
                            cancelAllPicassoRequests();
                            //El valor inicial de la solicitud de imágenes será 0
                            mPicRequestCounter = 0;
                        }

                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        //Si la vista está activa
                        if (mIsViewActive) {
                            //Establecer el icono por defecto del punto
                            marker.setIcon(new SmartPanicDrawable(itemName, getContext()));
                            marker.setAnchor(0.5f, 0.5f);
                            //Agregar el marcador como una superposición
                            mFolderOverlay.add(marker);
                            mMapView.invalidate();

                            //Seguir obteniendo imágenes
                            synchronized (this) {
                                ++mPicRequestCounter;
                            }
                            if (mPicRequestCounter % MAX_PIC_REQ_SIMUL == MAX_PIC_REQ_SIMUL - 1) {
                                mPicRequestIterator += MAX_PIC_REQ_SIMUL;
                                getImages(mPicRequestIterator);
                            }
                        } else {
                            //Cancelar todas las solicitudes de imagenes que se van a utilizar
                            cancelAllPicassoRequests();
                            //El valor inicial de la solicitud de imágenes será 0
                            mPicRequestCounter = 0;
                        }

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                //Almacenar target
                mListTarget.add(target);
                marker.setEnabled(true);
                marker.setRelatedObject(mListPoints.get(i));

                //Crear una ventana de información
                marker.setInfoWindow(new SmartPanicInfoWindow(getActivity(), R.layout.bonuspack_bubble_constr, mMapView, mListPoints.get(i)));

                //Establecer acción del marcador cuando es presionado
                marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker, MapView mapView) {
                        if (marker.isInfoWindowShown()) {
                            marker.closeInfoWindow();
                        } else {
                            marker.showInfoWindow();
                        }
                        return true;
                    }
                });

                //Establecer valores máximos y mínimos de latitud y longitud para hacer zoom adecuado
                if (centralPoint.getLatitude() < latMin) {
                    latMin = centralPoint.getLatitude();
                }
                if (centralPoint.getLatitude() > latMax) {
                    latMax = centralPoint.getLatitude();
                }
                if (centralPoint.getLongitude() < lonMin) {
                    lonMin = centralPoint.getLongitude();
                }
                if (centralPoint.getLongitude() > lonMax) {
                    lonMax = centralPoint.getLongitude();
                }

            }

            //Agregar la capa de marcadores al mapa
            mMapView.getOverlays().add(mFolderOverlay);

            //Agrupar todos los puntos
            if (mListPoints.size() != 1) {
                mBoundingBox = new BoundingBox(latMax, lonMax, latMin, lonMin);
                mMapView.zoomToBoundingBox(mBoundingBox, false);
                mMapController.setZoom(mMapView.getZoomLevelDouble() - 0.5);

            } else {
                mMapController.setZoom(15.0);
                if (centralPoint != null) {
                    mMapController.setCenter(centralPoint);
                }
            }

            //Mostrar mapa
            mMapView.setVisibility(View.VISIBLE);

            //Obtener imágenes si hay dispositivos
            if (mListPoints.size() != 0) {
                getImages(0);
            }
        } else {
            //Cancelar todas las solicitudes de imagenes que se van a utilizar
            cancelAllPicassoRequests();
        }
    }

    /**
     * Método que cambia el tamaño del mapa de bits
     *
     * @param image  Mapa de bits
     * @param width  Ancho
     * @param height Altura
     * @return Mapa de bits modificado
     */
    private Bitmap resize(Bitmap image, int width, int height) {
        if (height > 0 && width > 0) {
            float cWidth = (float) image.getWidth();
            float cHeight = (float) image.getHeight();
            float sharedFactor = cWidth / cHeight;
            float reqFactor = ((float) width / (float) height);
            if (reqFactor > 1.0f) {
                cWidth = (float) height * sharedFactor;
                cHeight = (float) height;
            } else {
                cHeight = (float) width / sharedFactor;
                cWidth = (float) width;
            }
            image = Bitmap.createScaledBitmap(image, (int) cWidth, (int) cHeight, true);
        }
        return image;
    }

    /**
     * Clase que pasa a circular la imagen recibida
     */
    public class CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());

            //Recortar la imagen al centro para producir un cuadrado
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            if (squaredBitmap != source) {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            return "circle";
        }
    }

    /**
     * Método que cancela todas las solicitudes de imagenes que se van a utilizar
     */
    public void cancelAllPicassoRequests() {
        if (mListTarget != null) {
            for (Target t : mListTarget) {
                //Cancelar la solicitud del target
                if (mPicasso != null)
                    mPicasso.cancelRequest(t);
            }
        }
    }

    /**
     * Método para obtener una lista de imágenes de los puntos
     *
     * @param iterator Índice inicial del lote
     */
    public void getImages(int iterator) {
        //Si la vista está activa
        if (mIsViewActive) {
            //Iterar desde el punto inicial
            for (int i = iterator; i < mListPoints.size(); i++) {
                //Obtener ruta de acceso a la imagen de la cuenta
                String url = getImageUrl(mListPoints.get(i));
                //Cuando no sea el último del lote
                if (i % MAX_PIC_REQ_SIMUL != MAX_PIC_REQ_SIMUL - 1) {
                    //Si es una cuentas seguimiento
                    if (mListPoints.get(i).getType() == 3) {
                        //Obtener la imagen de la cuenta
                        getImage(mListTarget.get(i), url);
                    } else {
                        //De lo contrario es una mascota, obtener la imagen de la mascota
                        getImage(mListTarget.get(i), url);
                    }
                } else {
                    //Cuando llegue al último del lote salir del método
                    if (mListPoints.get(i).getType() == 3) {
                        getImage(mListTarget.get(i), url);
                        return;
                    } else {
                        getImage(mListTarget.get(i), url);
                        return;
                    }
                }
            }
        }
    }

    private void getPets() {
        if(RenvaTroApplication.getAppConfigData().getAwccUserToken().equals(AppParams.OAUTH_TOKEN)){
            if(mLoadingLay != null) { mLoadingLay.setVisibility(View.GONE); }
            if(mListPoints.size() > 0){
                //Dibujar los puntos en el mapa
                dibujarPuntos();
            }
        }else{
            mRetryLay.setVisibility(View.GONE);
            mLoadingLay.setVisibility(View.VISIBLE);
            mMainLay.setVisibility(View.VISIBLE);

            HashMap<String, String> filters = new HashMap<>();
            filters.put("tip_nTipo", "3");

            groupUseCase.setFilters(filters);
            groupUseCase.execute(new DisposableObserver<MovilesEntity>() {
                @Override
                public void onNext(MovilesEntity deviceEntity) {
                    if (deviceEntity.isSuccess()) {
                        for (Movil movil : deviceEntity.getRows())
                            mListPoints.add(new CuentaModel(movil));
                        if (mListPoints.size() > 0) {
                            //Dibujar los puntos en el mapa
                            dibujarPuntos();
                        }
                    } else {
                        //Mostrar vista de reintentar
                        mRetryLay.setVisibility(View.VISIBLE);
                        mMainLay.setVisibility(View.GONE);
                        mLoadingLay.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    //Mostrar vista de reintentar
                    mRetryLay.setVisibility(View.VISIBLE);
                    mMainLay.setVisibility(View.GONE);
                    mLoadingLay.setVisibility(View.GONE);
                }

                @Override
                public void onComplete() {
                    mRetryLay.setVisibility(View.GONE);
                    mMainLay.setVisibility(View.VISIBLE);
                    mLoadingLay.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Método que busca las cuentas de seguimiento a graficar
     */
    public void getDevicesList() {
        //Ocultar vista reintento
        mRetryLay.setVisibility(View.GONE);
        //mostrar vista loading
        mLoadingLay.setVisibility(View.VISIBLE);
        mMainLay.setVisibility(View.VISIBLE);

        //URL que se usará para obtener la lista de dispositivos
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ipServer = RenvaTroApplication.getAppServerData().getIp();

        String baseUrl = ipServer + ":" + port;

        String jsonFilters = "[{\"property\":\"GrupoId\",\"value\":" + RenvaTroApplication.getAppConfigData().getGrupoId() + "},{\"property\":\"CuentaId\",\"value\":" + RenvaTroApplication.getAppConfigData().getAccountId() + "}]";
        baseUrl += "/rest/search/spcuentaseguimiento?filter=" + Uri.encode(jsonFilters) +
                Util.getTimeStampParam(false);

        Log.i("GRUPO", "MAPA " + baseUrl);

        //Obtener el token de autenticación.
        RenvaTroApplication.getAppConfigData().getAwccUserToken();

        //Llamado al webservice.
        mGetListPointRequest = new HttpGetRequest(baseUrl, new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String data) {
                //Si la vista no tiene actividad asociada, no se continuará haciendo el procesamiento
                if (getActivity() == null) return;
                if (success) {
                    try {
                        //Mapear respuesta
                        Gson gson = new Gson();
                        SmartPanicSeguimientoResult response = gson.fromJson(data, SmartPanicSeguimientoResult.class);

                        mListPoints = new ArrayList<>();

                        //Crear lista con las cuentas obtenidas del webservice
                        for (SmartPanicSeguimiento seguimiento : response.getRows()) {
                            seguimiento.parseConfig();
                            mListPoints.add(new CuentaModel(seguimiento));
                            setUsuId(seguimiento);
                        }

                        getPets();

                    } catch (Exception ex) {
                        ex.printStackTrace();

                        //En caso de error mostrar vista reintento
                        mRetryLay.setVisibility(View.VISIBLE);
                        mMainLay.setVisibility(View.GONE);
                        mLoadingLay.setVisibility(View.GONE);
                    }
                } else {
                    //En caso de error mostrar vista reintento
                    mRetryLay.setVisibility(View.VISIBLE);
                    mMainLay.setVisibility(View.GONE);
                    mLoadingLay.setVisibility(View.GONE);
                }
            }

            @Override
            public void onProgressUpdated(int progress) {

            }
        }, TokenType.HYBRID);
        mGetListPointRequest.execute();
    }

    /**
     * Método que guarda el usuIid si el seguimiento corresponde al imei del dispositivo
     *
     * @param seguimiento Seguimiento
     */
    private void setUsuId(SmartPanicSeguimiento seguimiento) {
        if (seguimiento.getImei().contentEquals(RenvaTroApplication.getAppGlobalData().getImei())) {
            RenvaTroApplication.usuIid = seguimiento.getUsuiId();
        }
    }

    /**
     * Método que obtiene la dirección url de la imagen
     *
     * @param c Cuenta seguimiento a obtener la imagen
     * @return URL de la imagen
     */
    public static String getImageUrl(CuentaModel c) {
        String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        String ipServer = RenvaTroApplication.getAppServerData().getIp();
        String urlPhoto;
        if (c.getType() != 1) {
            String filename = "";
            if (c.getCuentasegumiento() != null) {
                filename = c.getCuentasegumiento().getUsuiIdCuenta() + "_" + c.getCuentasegumiento().getUsuiId() + ".jpg";
            } else if (c.getCuenta() != null) {
                filename = c.getCuenta().getUsuiIdCuenta() + "_" + c.getCuenta().getUsuiId() + ".jpg";
            }
            urlPhoto = ipServer + ":" + port + "/gallery/" + filename;
        } else {
            String filename = c.getPet().getPhoto();
            urlPhoto = ipServer + ":" + port + "/gallery/" + filename;
        }

        return urlPhoto;
    }

    /**
     * Método que obtiene una imagen con base a la url
     *
     * @param t   Solicitud de la imagen
     * @param url Url de la imagen
     */
    public void getImage(Target t, String url) {

        String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        RenvaTroApplication.getAppServerData().getIp();

        Context context = getContext();
        //Un solo cargador para todas las imágenes, con el cliente compartido (valida los certificados)
        if (mPicasso == null) {
            Picasso.Builder builder = new Picasso.Builder(context);
            OkHttp3Downloader downloader = new OkHttp3Downloader(UnsafeHttpClient.getUnsafeOkHttpClient());
            //Crear nuevo picasso builder con una forma personalizada de descargar imágenes
            builder.downloader(downloader);
            mPicasso = builder.build();
        }
        mPicasso
                .load(url)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .transform(new CircleTransform())
                .into(t);
        Log.d(TAG, "loading image: " + url);
    }

    /**
     * Capa que dibuja el círculo de precisión del punto en el mapa
     */
    public class AccuracyCircleOverlay extends Overlay {
        private final GeoPoint coords;
        private final float radius;

        public AccuracyCircleOverlay(Context ctx, GeoPoint coords, float radius) {
            super(ctx);
            this.coords = coords;
            this.radius = radius;
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            Point pt = new Point();
            mapView.getProjection().toPixels(coords, pt);
            Paint innerCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
            innerCircle.setColor(Color.argb(50, 255, 50, 50));
            canvas.drawCircle(pt.x, pt.y, mMapView.getProjection().metersToPixels(radius), innerCircle);
        }
    }
}
