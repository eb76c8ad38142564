/*
 * Shows the home screen's alarm buttons as a grid and passes each completed press to the host
 * activity. Once the container has been laid out, getListButtons reads button states from the
 * login response (or from the app configuration when there is none) and rebuilds the shared list,
 * and setupUI then arranges that list in one or two columns. The adapter reports touch, release
 * and click through listener. A click sets blocksoundbuttons, which mutes the following release
 * sound and hint until the release clears it again. sendEvent chooses between a button's custom
 * action and the default alarm start.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.alarms;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.AppConfigData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls.UrlBtnHomeAlarm;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.ShowWebViewActivity;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import java.util.ArrayList;
import java.util.List;

// this fragment control the UI of the buttons, once the buttons are pressed is the activity who manages it.
public class AlarmasFragment extends Fragment {

    private static final String TAG = AlarmasFragment.class.getSimpleName();
    /**
     * Alarm ids that are stored in each AlarmaModel and matched in the click switch, so a button's
     * id decides which handler runs.
     */
    public final static int ID_PANICO = 1;
    public final static int ID_FUEGO = 2;
    public final static int ID_ASISTENCIA = 3;
    public final static int ID_EN_CAMINO = 4;
    public final static int ID_ESTOY_AQUI = 5;

    RecyclerView viewAlarmas;
    AlarmasAdapter adapter;
    List<AlarmaModel> list;
    int height;
    RelativeLayout relativeLayout;
    OnAlarmasInteractionListener startAlarmListener;
    Context context;

    /**
     * Button states stay -1 until getListButtons fills them in; 0 hides a button, and any other
     * value shows it and is passed into its model.
     */
    int estadoPanicoBtn = -1;
    int estadoAsistenciaBtn = -1;
    int estadoFuegoBtn = -1;
    int estadoEnCaminoBtn = -1;
    int estadoIamHereBtn = -1;

    /**
     * Sound ids stay 0 until onCreate loads the press and release clips into the pool.
     */
    private SoundPool sp;
    private int soundPress = 0;
    private int soundRelease = 0;
    private boolean blocksoundbuttons = false;

    private LoginResponse loginResponse;

    // Recieve callback from button's press
    public AlarmasAdapter.DispararAlarmaListener listener = new AlarmasAdapter.DispararAlarmaListener() {

        @Override
        public void onDispararAlarmaClick(AlarmaModel clickedAlarm) {
            // Set before dispatching so that onReleaseAlarm, which fires after the click, skips
            // its release sound and the keep-pressed hint for this press.
            blocksoundbuttons = true;
            switch (clickedAlarm.getId()) {
                case ID_PANICO:
                    vibrate();
                    // Panic is logged under the fixed SOS label together with the configured SOS
                    // code.
                    new ReadWriteLog().logClickAlarm(Constants.SOS, RenvaTroApplication.getAppConfigData().getSosAlarmCode(), "");
                    if (startAlarmListener != null) {
                        if (sendEvent(clickedAlarm))
                            startAlarmListener.startSosAlarm();
                        break;
                    }
                    // without a listener the panic click continues into the fire handling
                case ID_FUEGO:
                    vibrate();
                    // A non-empty configured fire name is used as the log label; otherwise the
                    // FIRE constant is used, with the same fire code in both cases.
                    if (!RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")) {
                        new ReadWriteLog().logClickAlarm(RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre(), RenvaTroApplication.getAppConfigData().getFireAlarmCode(), "");
                    } else {
                        new ReadWriteLog().logClickAlarm(Constants.FIRE, RenvaTroApplication.getAppConfigData().getFireAlarmCode(), "");
                    }
                    if (startAlarmListener != null) {
                        // The default fire alarm starts only when sendEvent returns true, that is,
                        // when the button has no custom type handled by the activity.
                        if (sendEvent(clickedAlarm))
                            startAlarmListener.startFireAlarm();
                    }
                    break;
                case ID_ASISTENCIA:
                    vibrate();
                    // Same naming rule as fire: a custom assistance name wins over the ASSISTANCE
                    // constant in the log.
                    if (!RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")) {
                        new ReadWriteLog().logClickAlarm(RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre(), RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode(), "");
                    } else {
                        new ReadWriteLog().logClickAlarm(Constants.ASSISTANCE, RenvaTroApplication.getAppConfigData().getAssistanceAlarmCode(), "");
                    }

                    if (startAlarmListener != null) {
                        if (sendEvent(clickedAlarm))
                            startAlarmListener.startEmergencyAlarm();
                    }
                    break;
                case ID_EN_CAMINO:
                    vibrate();
                    // On-my-way is logged with the SOS code under the timer label and skips
                    // sendEvent, so any type on this button is not checked here.
                    new ReadWriteLog().logClickAlarm(Constants.SOS_TIMER, RenvaTroApplication.getAppConfigData().getSosAlarmCode(), "");
                    if (startAlarmListener != null)
                        startAlarmListener.startOnMyWayAlarm();
                    break;
                case ID_ESTOY_AQUI:
                    vibrate();
                    // Here-I-am bypasses the listener and opens the compose screen directly with
                    // its localized name, a fixed alert code and a flag that marks this flow.
                    Intent i = new Intent(getActivity(), AlertaComposeActivity.class);
                    i.putExtra("EXTRA_NAME", getString(R.string.here_i_am));
                    i.putExtra("EXTRA_ALERT_CODE", "SPEA");
                    i.putExtra("EXTRA_IS_ESTOY_AQUI", true);
                    startActivity(i);
                    break;
            }
        }

        @Override
        public void onTouchAlarm(AlarmaModel clickedAlarm) {
            if (!blocksoundbuttons) { //Prevents the  sound press to be played when goes from activities.
                if (RenvaTroApplication.getAppGlobalData().getSound() == 1) {
                    // Plays the press clip at half volume on both channels with priority 0, no
                    // loop and normal rate, only when the global sound setting equals 1.
                    sp.play(soundPress, 0.5f, 0.5f, 0, 0, 1);
                }
            }
        }

        @Override
        public void onReleaseAlarm(AlarmaModel clickedAlarm) {
            if (!blocksoundbuttons) {
                if (RenvaTroApplication.getAppGlobalData().getSound() == 1) {
                    sp.play(soundRelease, 0.5f, 0.5f, 0, 0, 1);
                }
            }

            // The hint to keep the button pressed shows on a release that did not complete a click
            // (a completed click sets blocksoundbuttons), and stays for 1500 ms.
            if (!blocksoundbuttons) {
                snackWithCustomTiming(getView(), getString(R.string.alert_keep_btn_press), 1500
                );
            }
            // Reset on every release so the next touch plays its sounds again.
            blocksoundbuttons = false;
        }
    };


    /**
     * Callbacks the host activity must implement; onAttach casts the context to this type, so
     * alarm starts, calls, web views and activity switches are all carried out by the activity.
     */
    public interface OnAlarmasInteractionListener {
        void startFireAlarm();

        void startSosAlarm();

        void startEmergencyAlarm();

        void startOnMyWayAlarm();

        void startOneTimeAlarm(AlarmaModel alarmaModel);

        void startCall(AlarmaModel nextAlert);

        void startWebView(AlarmaModel nextAlert);

        void switchToActivity(int actividadInt);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // The list is created once and reused: getListButtons clears and refills it, and setupUI
        // hands it to the adapter.
        list = new ArrayList<>();
        this.context = getContext();
        if (context != null) {
            // The adapter and the sound pool are created only when a context is available at this
            // point.
            adapter = new AlarmasAdapter(context, listener);

            // A pool of at most two simultaneous streams on the music stream; load returns the ids
            // that play later uses.
            sp = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);  // This is deprecated in API 21
            soundPress = sp.load(context, R.raw.onpress, 1);
            soundRelease = sp.load(context, R.raw.onrelease, 1);
        }
    }

    /**
     * Releases the pool's native resources and nulls the field, so a second call does nothing.
     */
    public void cleanup() {
        if (sp != null) {
            sp.release();
            sp = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.alarm_fragment, container, false);

        viewAlarmas = view.findViewById(R.id.list_alarm_frag);
        relativeLayout = view.findViewById(R.id.lay_alarm);

        // The height is not known until the first layout pass, so building the buttons and the
        // grid waits for it; the listener removes itself and therefore runs once.
        relativeLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The measured container height is passed to the adapter in setupUI.
                        height = relativeLayout.getHeight();
                        if (getContext() != null) {
                            getListButtons();
                        }
                        setupUI();
                        relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        // The adapter is attached straight away with no items; the layout listener fills it after
        // measurement.
        viewAlarmas.setAdapter(adapter);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Clears a flag that a click may have left set when another screen opened before the
        // release arrived, which would otherwise mute the next touches.
        blocksoundbuttons = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        blocksoundbuttons = false;
    }

    // update the list buttons UI from the current login response or, without one, from the app configuration
    public void refreshUI() {
        // Rebuilding needs a context because getListButtons reads string resources.
        if (getContext() != null) {
            getListButtons();
            setupUI();
        }
    }

    /**
     * Chooses two columns for more than three buttons and sizes rows by span: with four buttons
     * the spans are 2,2,1,1, giving rows [0],[1],[2,3]; with five they are 2,1,1,1,1, giving
     * [0],[1,2],[3,4]. With three or fewer, one column and span 1 give each button a full row.
     */
    public void setupUI() {
        GridLayoutManager gridLayoutManager;

        if (list.size() > 3)
            gridLayoutManager = new GridLayoutManager(context, 2);
        else
            gridLayoutManager = new GridLayoutManager(context, 1);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (list.size()) {
                    case 4:
                        return position < 2 ? 2 : 1;
                    case 5:
                        return position == 0 ? 2 : 1;
                    default:
                        return 1;
                }
            }
        });
        viewAlarmas.setLayoutManager(gridLayoutManager);
        // The height must be set before replaceData so the items are sized from the measured
        // container.
        adapter.setHeight(height);
        adapter.replaceData(list);
    }

    public void getListButtons() {
        AppConfigData appConfigDataGlobal = RenvaTroApplication.getAppConfigData();

        loginResponse = RenvaTroApplication.getmAppLoginResponse();

        // A login response takes priority for visibility states; without one, the configuration's
        // visible flags are used.
        if (loginResponse != null) {
            estadoIamHereBtn = loginResponse.getBtnEstoyAqui();
            estadoPanicoBtn = loginResponse.getBtnHomePanico();
            estadoAsistenciaBtn = loginResponse.getBtnHomeAsistencia();
            estadoFuegoBtn = loginResponse.getBtnHomeFuego();
            estadoEnCaminoBtn = loginResponse.getBtnHomeEnCamino();
        } else {
            estadoIamHereBtn = appConfigDataGlobal.getBtnHomeEstoyAquiVisible();
            estadoPanicoBtn = appConfigDataGlobal.getBtnHomePanicoVisible();
            estadoAsistenciaBtn = appConfigDataGlobal.getBtnHomeAsistenciaVisible();
            estadoFuegoBtn = appConfigDataGlobal.getBtnHomeFuegoVisible();
            estadoEnCaminoBtn = appConfigDataGlobal.getBtnHomeEnCaminoVisible();
        }

        UrlBtnHomeAlarm urlBtnHomeAlarm = appConfigDataGlobal.getUrlBtnHomeAlarm();

        // Cleared before refilling so repeated refreshes do not duplicate buttons.
        list.clear();


        if (estadoPanicoBtn != 0) { // Validación para quitar o añadir el botón de pánico.

            String alertName = appConfigDataGlobal.getBtnHomePanicoNombre();
            int drawableResource;

            // An empty configured name falls back to the localized default in upper case with its
            // own icon; a custom name uses the shared edited-name icon.
            if (alertName.equals("")) {
                alertName = getString(R.string.panic).toUpperCase();
                drawableResource = R.drawable.alarm_panico;
            } else {
                drawableResource = R.drawable.alarm_name_edited;
            }

            // Type, phone, URL, code and activity come from the login response; without one they
            // are 0 and empty strings, and type 0 reaches sendEvent's default, so the standard SOS
            // alarm runs.
            AlarmaModel itemPanico = new AlarmaModel(ID_PANICO,
                    alertName,
                    drawableResource,
                    appConfigDataGlobal.getBtnHomePanicoColor(),
                    estadoPanicoBtn,
                    urlBtnHomeAlarm.getUrlImgBtnHomeSos(),
                    loginResponse == null ? 0 : loginResponse.getBtnHomePanicoTipo(),
                    loginResponse == null ? "" : loginResponse.getBtnHomePanicoTelefono(),
                    loginResponse == null ? "" : loginResponse.getBtnHomePanicoUrl(),
                    loginResponse == null ? "" : loginResponse.getCIDESOS(),
                    loginResponse == null ? "" : loginResponse.getBtnHomePanicoActividad());

            list.add(itemPanico);
        }


        if (estadoFuegoBtn != 0) { // Validación para quitar o añadir el botón de fuego.

            String alertNameFuego = appConfigDataGlobal.getBtnHomeFuegoNombre();
            int drawableResourceFuego;

            if (alertNameFuego.equals("")) {
                alertNameFuego = getString(R.string.fire).toUpperCase();
                drawableResourceFuego = R.drawable.alarm_incendio;
            } else {
                drawableResourceFuego = R.drawable.alarm_name_edited;
            }

            AlarmaModel itemFuego = new AlarmaModel(ID_FUEGO,
                    alertNameFuego,
                    drawableResourceFuego,
                    appConfigDataGlobal.getBtnHomeFuegoColor(),
                    estadoFuegoBtn,
                    urlBtnHomeAlarm.getUrlImgBtnHomeFire(),
                    loginResponse == null ? 0 : loginResponse.getBtnHomeFuegoTipo(),
                    loginResponse == null ? "" : loginResponse.getBtnHomeFuegoTelefono(),
                    loginResponse == null ? "" : loginResponse.getBtnHomeFuegoUrl(),
                    loginResponse == null ? "" : loginResponse.getCIDEFIRE(),
                    loginResponse == null ? "" : loginResponse.getBtnHomeFuegoActividad());
            list.add(itemFuego);
        }

        if (estadoAsistenciaBtn != 0) { // Validación para quitar o añadir el botón de asistencia.
            String alertNameAsistencia = appConfigDataGlobal.getBtnHomeAsistenciaNombre();
            int drawableResourceAsistencia;

            if (alertNameAsistencia.equals("")) {
                alertNameAsistencia = getString(R.string.assistance).toUpperCase();
                drawableResourceAsistencia = R.drawable.alarm_asistencia;
            } else {
                drawableResourceAsistencia = R.drawable.alarm_name_edited;
            }

            AlarmaModel itemAsistencia = new AlarmaModel(ID_ASISTENCIA,
                    alertNameAsistencia,
                    drawableResourceAsistencia,
                    appConfigDataGlobal.getBtnHomeAsistenciaColor(),
                    estadoAsistenciaBtn,
                    urlBtnHomeAlarm.getUrlImgBtnHomeAssistance(),
                    loginResponse == null ? 0 : loginResponse.getBtnHomeAsistenciaTipo(),
                    loginResponse == null ? "" : loginResponse.getBtnHomeAsistenciaTelefono(),
                    loginResponse == null ? "" : loginResponse.getBtnHomeAsistenciaUrl(),
                    loginResponse == null ? "" : loginResponse.getCIDEASSIST(),
                    loginResponse == null ? "" : loginResponse.getBtnHomeAsistenciaActividad());
            list.add(itemAsistencia);
        }

        if (estadoEnCaminoBtn != 0) { // Validación para quitar o añadir el botón de en camino.
            String alertNameEnCamino = appConfigDataGlobal.getBtnHomeEnCaminoNombre();
            int drawableResourceEnCamino;

            if (alertNameEnCamino.equals("")) {
                alertNameEnCamino = getString(R.string.on_the_go).toUpperCase();
                drawableResourceEnCamino = R.drawable.alarm_en_camino;
            } else {
                drawableResourceEnCamino = R.drawable.alarm_name_edited;
            }

            // On-my-way and here-I-am use the shorter constructor without the type, phone, URL and
            // activity fields.
            AlarmaModel itemEnCamino = new AlarmaModel(ID_EN_CAMINO,
                    alertNameEnCamino,
                    drawableResourceEnCamino,
                    appConfigDataGlobal.getBtnHomeEnCaminoColor(),
                    estadoEnCaminoBtn,
                    urlBtnHomeAlarm.getUrlImgBtnHomeOnMyWay());
            list.add(itemEnCamino);
        }

        if (estadoIamHereBtn != 0) { // Validación para quitar o añadir el botón estoy aquí.
            String alertNameEstoyAqui = appConfigDataGlobal.getBtnHomeEstoyAquiNombre();
            AlarmaModel itemEstoyAqui;

            if (alertNameEstoyAqui.equals("")) {
                itemEstoyAqui = new AlarmaModel(ID_ESTOY_AQUI,
                        getString(R.string.here_i_am).toUpperCase(),
                        R.drawable.alarm_estoy_aqui,
                        appConfigDataGlobal.getBtnHomeEstoyAquiColor(),
                        estadoIamHereBtn,
                        urlBtnHomeAlarm.getUrlImgBtnHereIam());
            } else {
                itemEstoyAqui = new AlarmaModel(ID_ESTOY_AQUI,
                        alertNameEstoyAqui,
                        R.drawable.alarm_name_edited,
                        appConfigDataGlobal.getBtnHomeEstoyAquiColor(),
                        estadoIamHereBtn,
                        urlBtnHomeAlarm.getUrlImgBtnHereIam());
            }
            list.add(itemEstoyAqui);
        }


    }

    // Decide which method is used based on the alarm's type; true means the default alarm flow goes on
    private boolean sendEvent(AlarmaModel nextAlert) {
        // Types 1 to 4 hand the press to the activity as a call, a web view, a one-time alarm or
        // an activity switch, and return false so the caller skips the default alarm. For example,
        // a fire button of type 2 opens the web view and never calls startFireAlarm.
        switch (nextAlert.getType()) {
            case 1:
                startAlarmListener.startCall(nextAlert);
                return false;
            case 2:
                startAlarmListener.startWebView(nextAlert);
                return false;
            case 3:
                startAlarmListener.startOneTimeAlarm(nextAlert);
                return false;

            case 4:
                startAlarmListener.switchToActivity(nextAlert.getActividadInt());
                return false;
            default:
                return true;
        }

    }

    public void vibrate() {
        // Vibrates for 500 ms on every alarm click.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement the interface; a failed cast is thrown again with a
            // message naming the required interface.
            startAlarmListener = (OnAlarmasInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnAlarmasInteractionListener");
        }
    }

    private void openWebInternally(String url) {
        Intent i = new Intent(getActivity(), ShowWebViewActivity.class);
        // Tells the web view screen which screen opened it, which it uses for its back navigation.
        i.putExtra("from_activity", "act_my_alerts"); //Analiza de donde viene el llamado de la web para el botón de back
        i.putExtra("EXTRA_URL", url);
        startActivity(i);
    }

    /**
     * Opens the compose screen for a single alert, passing its name, icon and code as extras.
     */
    private void openOneTimeAlert(String name, String icon, String alert_code) {
        Intent i = new Intent(getActivity(), AlertaComposeActivity.class);
        i.putExtra("EXTRA_NAME", name);
        i.putExtra("EXTRA_ICON", icon);
        i.putExtra("EXTRA_ALERT_CODE", alert_code);
        startActivity(i);
    }

    public void snackWithCustomTiming(View view, String message, int duration) {
        // Shown as indefinite and dismissed by a delayed task, which allows a custom duration such
        // as the 1500 ms used for the keep-pressed hint.
        final Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.show();

        // The no-argument Handler posts to the calling thread's looper, so the dismiss runs on
        // that same thread after duration milliseconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                snackbar.dismiss();
            }
        }, duration);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the sound pool when the fragment is destroyed.
        cleanup();
    }
}
