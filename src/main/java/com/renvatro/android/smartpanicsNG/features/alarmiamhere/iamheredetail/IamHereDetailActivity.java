/*
 * Shows the detail screen for one event: it reads the event and an optional message from the
 * launching intent, builds a presenter around a multimedia request for that event's id, binds the
 * views and then hands itself to the presenter. The presenter drives everything visible through
 * the view-contract methods: the loading, retry and main layouts, the user text, the accuracy and
 * address lines, the three media buttons and the map. The views must be found before takeView and
 * initialize, because initialize calls back into the view at once. Each media button opens a
 * single-item viewer when exactly one URL exists, and a list screen otherwise. The map shows a pin
 * with a translucent circle whose radius is the reported accuracy in meters.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.iamheredetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.model.Evento;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.AudioActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.ImageViewActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.MultimediaListActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.VideoPlayerActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.usecase.GetMultimediaEvento;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.location.MapViewScroll;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;

public class IamHereDetailActivity extends RenvaTroActivity implements IamHereDetailViewContract {
    /**
     * Intent keys shared with the launching screen and the multimedia screens; EXTRA_MULTI_URL
     * carries either one String or a whole ArrayList of URLs, depending on the target activity.
     */
    public static final String EXTRA_EVENTO = "EXTRA_EVENTO";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    public static final String EXTRA_MULTI_URL = "EXTRA_MULTI_URL";
    public static final String EXTRA_MULTI_TYPE = "EXTRA_MULTI_TYPE";
    private static final String TAG = IamHereDetailActivity.class.getSimpleName();

    /**
     * Created in onCreate before any view callback can fire; the click listeners read its URL
     * lists lazily.
     */
    IamHereDetailPresenter presenter;

    /**
     * Kept so the overlays last added to the map stay referenced; both are replaced on every
     * dibujarMapa call.
     */
    Overlay circleOverlay;
    Overlay pinOverlay;

    RelativeLayout layProgress;
    RelativeLayout layRetry;
    RelativeLayout layMain;
    LinearLayout layTexto;

    TextView txtTexto;
    TextView txtAccuracy;
    TextView txtAddress;

    ImageButton btnAudio;
    ImageButton btnVideo;
    ImageButton btnImg;

    AppCompatButton btnRetry;

    TextView txtTitle;
    TextView txtSubtitle;
    TextView txtMsg;
    MapViewScroll mapView;

    /**
     * Any non-null message, even an empty one, switches the header into message mode.
     */
    String message;
    boolean hasMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventos_estoy_aqui_detalle);
        Log.d(TAG, "onCreate");

        // The intent must carry EXTRA_EVENTO, because its id is read immediately below.
        Evento evento = getIntent().getParcelableExtra(EXTRA_EVENTO);

        message = getIntent().getStringExtra(EXTRA_MESSAGE);
        // Set before findAndInitViews, which reads it to decide the header layout.
        hasMessage = message != null;

        presenter = new IamHereDetailPresenter(new GetMultimediaEvento(Schedulers.io(), AndroidSchedulers.mainThread(), evento.getId()), evento);

        findAndInitViews();

        setBackgroundImage();

        presenter.takeView(this);
        presenter.initialize();
    }

    @Override
    protected void onDestroy() {
        // Stops the multimedia request and any pending reverse geocoding before the activity is
        // torn down.
        presenter.dropView();
        super.onDestroy();
    }

    @Override
    protected void findAndInitViews() {
        layProgress = findViewById(R.id.view_loading);
        layRetry = findViewById(R.id.view_retry);
        btnRetry = findViewById(R.id.btn_retry);
        layMain = findViewById(R.id.lay_main);
        layTexto = findViewById(R.id.lay_text);

        txtTexto = findViewById(R.id.txt_textouser);
        txtAccuracy = findViewById(R.id.txt_accuracy);
        txtAddress = findViewById(R.id.txt_address);

        btnAudio = findViewById(R.id.btn_audio);
        btnVideo = findViewById(R.id.btn_video);
        btnImg = findViewById(R.id.btn_img);

        mapView = findViewById(R.id.fra_mov_mapview);

        txtTitle = findViewById(R.id.act_event_estaqui_txt_title);
        txtSubtitle = findViewById(R.id.act_event_estaqui_txt_subtitle);
        txtMsg = findViewById(R.id.act_event_estaqui_web_msg);

        // Lets a long user text scroll inside its own TextView instead of growing the layout.
        txtTexto.setMovementMethod(new ScrollingMovementMethod());

        // In message mode the title is hidden, the subtitle becomes a fixed label and the message
        // view is shown in its place.
        if (hasMessage) {
            txtTitle.setVisibility(View.GONE);
            txtSubtitle.setText(R.string.message_android);
            txtMsg.setVisibility(View.VISIBLE);
            setupMessage();
        }

        setUpUIEvents();
    }

    public void setupMessage() {
        txtMsg.setText(message);
    }

    public void setUpUIEvents() {
        // MAPA
        mapView.setClickable(true);
        mapView.setFocusable(true);
        mapView.setDuplicateParentStateEnabled(false);
        // Hiding the retry layout first matters because getMultimediaEvento only turns the loading
        // indicator on and never hides retry itself.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRetry(false);
                presenter.getMultimediaEvento();
            }
        });

        btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly one URL goes straight to the player as a single String; otherwise the
                // full list goes to the list screen, tagged with the media type. The presenter
                // enables this button only when at least one audio URL was found.
                if (presenter.getUrlAudio().size() == 1) {
                    Intent intent = new Intent(IamHereDetailActivity.this, AudioActivity.class);
                    intent.putExtra(EXTRA_MULTI_URL, presenter.getUrlAudio().get(0));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(IamHereDetailActivity.this, MultimediaListActivity.class);
                    intent.putExtra(EXTRA_MULTI_URL, presenter.getUrlAudio());
                    intent.putExtra(EXTRA_MULTI_TYPE, getString(R.string.multi_audio));
                    startActivity(intent);
                }
            }
        });

        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same single-versus-list choice as for audio, using the video URLs and the video
                // player.
                if (presenter.getUrlVideos().size() == 1) {
                    Intent intent = new Intent(IamHereDetailActivity.this, VideoPlayerActivity.class);
                    intent.putExtra(EXTRA_MULTI_URL, presenter.getUrlVideos().get(0));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(IamHereDetailActivity.this, MultimediaListActivity.class);
                    intent.putExtra(EXTRA_MULTI_URL, presenter.getUrlVideos());
                    intent.putExtra(EXTRA_MULTI_TYPE, getString(R.string.multi_video));
                    startActivity(intent);
                }
            }
        });

        btnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same single-versus-list choice, using the image URLs and the image viewer.
                if (presenter.getUrlImg().size() == 1) {
                    Intent intent = new Intent(IamHereDetailActivity.this, ImageViewActivity.class);
                    intent.putExtra(EXTRA_MULTI_URL, presenter.getUrlImg().get(0));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(IamHereDetailActivity.this, MultimediaListActivity.class);
                    intent.putExtra(EXTRA_MULTI_URL, presenter.getUrlImg());
                    intent.putExtra(EXTRA_MULTI_TYPE, getString(R.string.multi_img));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void showRetry(boolean show) {
        if (show) {
            layRetry.setVisibility(View.VISIBLE);
        } else {
            layRetry.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        if (active) {
            layProgress.setVisibility(View.VISIBLE);
        } else {
            layProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMainView(boolean show) {
        if (show) {
            layMain.setVisibility(View.VISIBLE);
        } else {
            layMain.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLayTexto(boolean show) {
        if (show) {
            layTexto.setVisibility(View.VISIBLE);
        } else {
            layTexto.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTexto(String s) {
        txtTexto.setText(s);
    }

    @Override
    public void setTextAddress(String s) {
        txtAddress.setText(s);
    }

    @Override
    public void setTextAccuracy(String s) {
        txtAccuracy.setText(s);
    }

    @Override
    public void enableBtnVideo(boolean enable) {
        btnVideo.setEnabled(enable);
        setBtnColor(btnVideo, enable);
    }

    @Override
    public void enableBtnAudio(boolean enable) {
        btnAudio.setEnabled(enable);
        setBtnColor(btnAudio, enable);
    }

    @Override
    public void enableBtnImg(boolean enable) {
        btnImg.setEnabled(enable);
        setBtnColor(btnImg, enable);
    }

    /**
     * A null point means the event had no usable coordinates. The map, address and accuracy are
     * then made INVISIBLE, which keeps their space in the layout.
     */
    @Override
    public void dibujarMapa(GeoPoint geoPointEvento, long accuracy) {
        if (geoPointEvento != null) {
            IMapController mapController = mapView.getController();
            mapController.setCenter(geoPointEvento);

            // Zoom
            mapView.setMaxZoomLevel(19.0);

            // Accuracy is in meters, and a tighter fix gets a closer zoom: 30 gives zoom 18, while
            // 51 or 120 gives zoom 16.
            if (accuracy < 51) {
                mapController.setZoom(18);
            } else {
                mapController.setZoom(16);
            }

            // Set the zoom controls on the map
            mapView.setZoomRounding(true);
            mapView.setMultiTouchControls(true);
            mapView.getOverlays().clear();

            List<OverlayItem> items = new ArrayList<>();
            // The item has an empty title and no snippet, so only its marker drawable matters.
            OverlayItem item = new OverlayItem("", null, geoPointEvento);
            item.setMarker(ContextCompat.getDrawable(this, R.drawable.map_pin));
            items.add(item);

            // No gesture listener is passed, and focus-on-tap is off, so tapping the pin does
            // nothing.
            ItemizedOverlayWithFocus<OverlayItem> pinOverlay = new ItemizedOverlayWithFocus<>(this, items, null);
            pinOverlay.setFocusItemsOnTap(false);
            this.pinOverlay = pinOverlay;

            // dibujando el circulo
            this.circleOverlay = new AccuracyCircleOverlay(this, geoPointEvento, accuracy);

            // dibujando los dos overlay
            List<Overlay> overlays = mapView.getOverlays();
            // The circle is added before the pin so that the pin is drawn on top of it.
            overlays.clear();
            overlays.add(this.circleOverlay);
            overlays.add(this.pinOverlay);

            // Forces a redraw so the new center, zoom and overlays appear immediately.
            mapView.invalidate();

        } else {
            mapView.setVisibility(View.INVISIBLE);
            txtAddress.setVisibility(View.INVISIBLE);
            txtAccuracy.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * MULTIPLY with white leaves the icon's colors unchanged, while the gray filter darkens it to
     * mark the button as disabled.
     */
    public void setBtnColor(ImageButton btn, boolean enable){
        if (enable){
            btn.getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        } else {
            btn.getDrawable().setColorFilter(getResources().getColor(R.color.grayDisable), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Draws a translucent red circle centered on the event point. Its radius, in meters, is
     * converted to pixels with the activity map's projection on every draw, so the circle keeps
     * its real-world size as the zoom changes.
     */
    public class AccuracyCircleOverlay extends Overlay {
        private GeoPoint coords;
        private float radius;

        public AccuracyCircleOverlay(Context context, GeoPoint coords, float radius) {
            super(context);
            this.coords = coords;
            this.radius = radius;
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            Point screenCoords = new Point();
            // Projects the stored geographic point to screen pixels for the current viewport.
            mapView.getProjection().toPixels(coords, screenCoords);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // An alpha of 50 out of 255 makes the circle about 20% opaque, so the map stays
            // readable underneath it.
            paint.setColor(Color.argb(50, 255, 50, 50));

            // Dibujar el circulo con el centro en el pin
            canvas.drawCircle(screenCoords.x, screenCoords.y,
                    IamHereDetailActivity.this.mapView.getProjection().metersToPixels(radius), paint);
        }
    }
}
