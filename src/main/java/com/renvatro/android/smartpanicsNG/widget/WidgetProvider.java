package com.renvatro.android.smartpanicsNG.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.receiver.WidgetReceiver;

import java.util.Locale;

/**
 * Implementa el widget Smart Panics para el Home de Android.
 *
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onReceive(Context context, Intent intent) {

        // The ids come from the broadcast extra and go straight to `onUpdate`, which loops over
        // them.
        int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        String action = intent.getAction();
        // Only the update action is handled here. Every other action goes to the superclass, which
        // dispatches to the remaining `AppWidgetProvider` callbacks.
        switch (action){
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                onUpdate(context, appWidgetManager, appWidgetIds);
                break;
            default:
                super.onReceive(context, intent);
        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;

        //Carga el idioma de la aplicación
        RenvaTroApplication.getAppContext().setLanguage( RenvaTroApplication.getAppContext().getLanguage(),false);
        // Applying the configured language code to this context's resources must happen before the
        // loop. Otherwise the fallback labels from `context.getText` would resolve in the device
        // locale instead of the app's language.
        language(context, RenvaTroApplication.getAppContext().getLanguage().getCode());

        // Realiza la actualización para cada widget creado
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];

            // A new `RemoteViews` is built for every id, so each widget starts from the layout's
            // default visibilities and colors. Only the states set below change them.
            RemoteViews remoteViews= new RemoteViews(context.getPackageName(), R.layout.widget);

            // S.O.S.
            Intent i_sos= new Intent(context, WidgetReceiver.class);
            // All five intents target the same receiver with request code 0, so the action string
            // is the only thing that tells them apart. `PendingIntent` matching compares actions,
            // which keeps the five buttons from sharing one `PendingIntent`.
            i_sos.setAction("com.renvatro.android.myalomra.action.SmartPanicsSosIntent");
            // `FLAG_UPDATE_CURRENT` reuses the existing `PendingIntent` for this action when there
            // is one. This lets repeated updates refresh it rather than create duplicates.
            PendingIntent piSos= PendingIntent.getBroadcast(context.getApplicationContext(),0,i_sos,PendingIntent.FLAG_UPDATE_CURRENT);
            // Visibility 1 wires the click. Visibility 2 dims the label and swaps to the alternate
            // icon without setting a click handler, so the button shows but does nothing when
            // tapped. Visibility 0 is handled further down by hiding the whole button.
            if(RenvaTroApplication.getAppConfigData().getBtnHomePanicoVisible() == 1){
                remoteViews.setOnClickPendingIntent(R.id.widget_sos_button, piSos);
            }
            else if(RenvaTroApplication.getAppConfigData().getBtnHomePanicoVisible() == 2){
                remoteViews.setTextColor(R.id.txtWidgetSos, context.getResources().getColor(R.color.white_transparent));
                remoteViews.setViewVisibility(R.id.ivPanic, View.GONE);
                remoteViews.setViewVisibility(R.id.ivPanic2, View.VISIBLE);
            }
            // An empty configured name means "use the default". For example, with no configured
            // name the label becomes the localized `R.string.panic`. The `getBtnHome*Nombre`
            // getters are dereferenced directly, so they are expected to return non-null strings.
            if (!RenvaTroApplication.getAppConfigData().getBtnHomePanicoNombre().equals("")) {
                remoteViews.setTextViewText(R.id.txtWidgetSos, RenvaTroApplication.getAppConfigData().getBtnHomePanicoNombre());
            }
            else{
                remoteViews.setTextViewText(R.id.txtWidgetSos, context.getText(R.string.panic));
            }
            // S.O.S. Timer
            Intent i_sos_timer= new Intent(context, WidgetReceiver.class);
            i_sos_timer.setAction("com.renvatro.android.myalomra.action.SmartPanicsSosTimerIntent");
            PendingIntent piSosTimer= PendingIntent.getBroadcast(context.getApplicationContext(),0,i_sos_timer,PendingIntent.FLAG_UPDATE_CURRENT);
            // The timer button follows the same 0/1/2 rule as SOS, using its own views.
            if(RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoVisible() == 1){
                remoteViews.setOnClickPendingIntent(R.id.widget_sos_timer_button, piSosTimer);
            }
            else if(RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoVisible() == 2){
                remoteViews.setTextColor(R.id.txtWidgetSosDelay, context.getResources().getColor(R.color.white_transparent));
                remoteViews.setViewVisibility(R.id.ivEnCamino, View.GONE);
                remoteViews.setViewVisibility(R.id.ivEnCamino2, View.VISIBLE);
            }

            // A configured name overrides the `on_the_go` string resource.
            if (!RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoNombre().equals("")) {
                remoteViews.setTextViewText(R.id.txtWidgetSosDelay, RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoNombre());
            }
            else{
                remoteViews.setTextViewText(R.id.txtWidgetSosDelay, context.getText(R.string.on_the_go));
            }

            // Fire
            Intent i_fire= new Intent(context, WidgetReceiver.class);
            i_fire.setAction("com.renvatro.android.myalomra.action.SmartPanicsFireIntent");
            PendingIntent piFire= PendingIntent.getBroadcast(context.getApplicationContext(),0,i_fire,PendingIntent.FLAG_UPDATE_CURRENT);
            // The fire button uses the same three states. In state 2 the icon is swapped from
            // `icon_fire_widget` to `icon_fire_widget2`.
            if(RenvaTroApplication.getAppConfigData().getBtnHomeFuegoVisible() == 1){
                remoteViews.setOnClickPendingIntent(R.id.widget_fire_button, piFire);
            }
            else if(RenvaTroApplication.getAppConfigData().getBtnHomeFuegoVisible() == 2){
                remoteViews.setTextColor(R.id.txtWidgetFire, context.getResources().getColor(R.color.white_transparent));
                remoteViews.setViewVisibility(R.id.icon_fire_widget, View.GONE);
                remoteViews.setViewVisibility(R.id.icon_fire_widget2, View.VISIBLE);
            }
            if (!RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")) {
                remoteViews.setTextViewText(R.id.txtWidgetFire, RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre());
            } else {
                remoteViews.setTextViewText(R.id.txtWidgetFire, context.getText(R.string.fire));
            }

            // Asistencia
            Intent i_asistencia= new Intent(context, WidgetReceiver.class);
            i_asistencia.setAction("com.renvatro.android.myalomra.action.SmartPanicsAssistanceIntent");
            PendingIntent piAssistance= PendingIntent.getBroadcast(context.getApplicationContext(),0,i_asistencia, PendingIntent.FLAG_UPDATE_CURRENT);
            // The assistance button uses the same three states. Its visibility also decides the
            // semicircle drawable chosen below.
            if(RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaVisible() == 1){
                remoteViews.setOnClickPendingIntent(R.id.widget_assistance_button, piAssistance);
            }
            else if(RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaVisible() == 2){
                remoteViews.setTextColor(R.id.txtWidgetAssistance, context.getResources().getColor(R.color.white_transparent));
                remoteViews.setViewVisibility(R.id.ivAsistencia, View.GONE);
                remoteViews.setViewVisibility(R.id.ivAsistencia2, View.VISIBLE);
            }
            if (!RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")) {
                remoteViews.setTextViewText(R.id.txtWidgetAssistance, RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre());
            } else {
                remoteViews.setTextViewText(R.id.txtWidgetAssistance, context.getText(R.string.assistance));
            }
            // Estoy Aqui
            Intent i_estoy_aqui= new Intent(context, WidgetReceiver.class);
            i_estoy_aqui.setAction("com.renvatro.android.myalomra.action.SmartPanicsIamHereIntent");
            PendingIntent piIamHere= PendingIntent.getBroadcast(context.getApplicationContext(),0,i_estoy_aqui,PendingIntent.FLAG_UPDATE_CURRENT);
            if(RenvaTroApplication.getAppConfigData().getBtnHomeEstoyAquiVisible() == 1){
                remoteViews.setOnClickPendingIntent(R.id.widget_i_am_here_button, piIamHere);
            }
            else if(RenvaTroApplication.getAppConfigData().getBtnHomeEstoyAquiVisible() == 2){
                remoteViews.setTextColor(R.id.txtWidgetIamHere, context.getResources().getColor(R.color.white_transparent));
                remoteViews.setViewVisibility(R.id.ivEstoyAqui, View.GONE);
                remoteViews.setViewVisibility(R.id.ivEstoyAqui2, View.VISIBLE);
            }
            if (!RenvaTroApplication.getAppConfigData().getBtnHomeEstoyAquiNombre().equals("")) {
                remoteViews.setTextViewText(R.id.txtWidgetIamHere, RenvaTroApplication.getAppConfigData().getBtnHomeEstoyAquiNombre());
            } else {
                remoteViews.setTextViewText(R.id.txtWidgetIamHere, context.getText(R.string.here_i_am));
            }

            // Only value 0 hides a button. Values 1 and 2 both leave it visible, so the dimmed
            // state 2 stays on screen. This pass runs after the per-button blocks and sets the
            // container views, while those blocks only touched child views.
            remoteViews.setViewVisibility(R.id.widget_sos_button,RenvaTroApplication.getAppConfigData().getBtnHomePanicoVisible() == 0 ? View.GONE : View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_fire_button,RenvaTroApplication.getAppConfigData().getBtnHomeFuegoVisible() == 0 ? View.GONE : View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_assistance_button,RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaVisible() == 0 ? View.GONE : View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_sos_timer_button,RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoVisible() == 0 ? View.GONE : View.VISIBLE);
            remoteViews.setViewVisibility(R.id.widget_i_am_here_button,RenvaTroApplication.getAppConfigData().getBtnHomeEstoyAquiVisible() == 0 ? View.GONE : View.VISIBLE);

            //Dibuja el semi-circulo
            if (RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaVisible()==0) {
                remoteViews.setImageViewResource(R.id.semi_circuloEstoyAqui,R.drawable.semi_circulo_selector);
            }else{
                if (RenvaTroApplication.getAppConfigData().getBtnHomeEnCaminoVisible()==0) {
                    // When assistance is shown but the timer is hidden, the inverted semicircle is
                    // used instead.
                    remoteViews.setImageViewResource(R.id.semi_circuloEstoyAqui,R.drawable.semi_circulo_inv_selector);
                }else{
                    // When both neighbours are shown, the button uses the ordinary home-button
                    // background.
                    remoteViews.setImageViewResource(R.id.semi_circuloEstoyAqui,R.drawable.fondo_boton_home_selector);
                }
            }

            // Realiza la solicitud de actualización
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /**
     * Switches the given context's resources to a bare language code, such as "es" becoming `new
     * Locale("es")` with no country. A null or empty code leaves the resources unchanged.
     */
    public void language(Context context, String setlang) {
        if(setlang != null && !setlang.equals("")) {
            Locale myLocale = new Locale(setlang);
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // This mutates the `Configuration` object returned by the resources, then pushes it
            // back with the current display metrics. Strings read afterwards through this context
            // use the new locale.
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);
        }
    }
}
