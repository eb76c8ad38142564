/*
 * Runs an active alarm as a foreground service. The start intent supplies the alarm type, codes
 * and queue ids. A timer then asks for a location fix every 20 seconds, and each fix is sent as an
 * event packet to the event queue. The app is also asked to text the alarm's contacts until one
 * answer confirms it. For SOS alarms with automatic audio on and video off, the service records
 * microphone clips in a loop: each clip is uploaded to a separate file queue, then announced in an
 * event packet, and then the next clip starts. A cancel broadcast stops timers, recorder and
 * sound, sends a restoration packet and stops the service. The shared canceled flag keeps fix and
 * audio handlers from sending or recording after that.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Contact;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.NotificationHelper;
import com.renvatro.android.smartpanicsNG.location.CustomLocationManager;
import com.renvatro.android.smartpanicsNG.location.LocationManagerDelegate;
import com.renvatro.android.smartpanicsNG.location.MapsUtils;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendPacketServiceListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.FilePacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.JsonPostFileSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.SendPacketService;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.SmsSender;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class AlarmBackgroundService extends Service implements LocationManagerDelegate {
	
	/**
	 * Keys of the extras that onStartCommand reads from the start intent.
	 */
	public static final String CODE = "CODE";
	public static final String CANCEL_CODE = "CANCEL_CODE";
	public static final String QUEUE_ID = "QUEUE_ID";
	public static final String PACKET_ID = "PACKET_ID";
	public static final String ALARM = "ALARM";

	private static final String TAG = "@-" + AlarmBackgroundService.class.getSimpleName();
	/**
	 * Actions of the receivers that onCreate registers as not exported, so only broadcasts from
	 * this app reach them.
	 */
	public static final String CANCEL_BROADCAST = "com.renvatro.android.myalomra.service.impl.CancelAlarmBackgroundService";
	public static final String PAUSE_AUDIO_BROADCAST = "com.renvatro.android.myalomra.service.impl.PauseAudioService";
	public static final String RESTART_AUDIO_BROADCAST = "com.renvatro.android.myalomra.service.impl.RestartAudioService";
	/**
	 * Sent as an ordered broadcast by sendAlarmToContact; some other receiver in the app must
	 * answer it, since none is registered here.
	 */
	public static final String SEND_CONTACTS_SMS_BROADCAST  ="com.renvatro.android.myalomra.service.impl.SendSmsContacts";
	private boolean isFirstLocation = true;
	/**
	 * Last fix, kept as the strings the packets carry. They stay "0" and "OFF" until the first
	 * fix, so a cancel before any fix sends these defaults in the restoration packet.
	 */
	private String latitude = "0";
	private String longitude = "0";
	private String accuracy = "0";
	private String method = "OFF";
	private float bearing = 0;
	/**
	 * A null timer also means the alarm has not started: onStartCommand reads extras and starts
	 * everything only while it is null, so a repeated or redelivered start only refreshes the
	 * notification.
	 */
	private Timer timer = null;
	private boolean callMade = false;
	private boolean canceled = false;
	/**
	 * Latched true once a receiver of the contacts broadcast returns RESULT_OK; after that, fixes
	 * no longer ask for texts.
	 */
	private boolean smsToContactSent = false;
	private Timer audioTimer = null;
	private Timer repeatSoundTimer = null;
	/**
	 * Geofence flag sent in every packet; checkGeoFlag updates it before each packet is built.
	 */
	private String geoFlag = "I";

	private BroadcastReceiver cancelReceiver;
	private BroadcastReceiver pauseAudioReceiver;
	private BroadcastReceiver restartAudioReceiver;

	/**
	 * Both handlers are built in onCreate on the main thread and take no looper, so timer ticks
	 * from background threads are handled on the main thread.
	 */
	private Handler handler;
	private Handler audioHandler;
	MediaRecorder mediaRecorder;
	private String code;
	private String cancelCode;
	private int packetid;
	/**
	 * queueId takes event packets and comes from the start intent; audioQueueId takes clip uploads
	 * and is created in onCreate only when automatic audio is on.
	 */
	long queueId;
	long audioQueueId;
	private String alarm;
	private MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public AlarmBackgroundService getService() {
			// Return this instance so clients can call public methods
			return AlarmBackgroundService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Each receiver only forwards to a method of the service; none of them reads the intent.
		cancelReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Set before cancelService so a fix or audio message that is handled meanwhile
				// neither sends nor records.
				canceled = true;
				cancelService();
			}
		};
		pauseAudioReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				pauseAudioTimer();
			}
		};
		restartAudioReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				restoreAudioTimer();
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(CANCEL_BROADCAST);
		ContextCompat.registerReceiver(this, cancelReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		IntentFilter pauseAudioFilter = new IntentFilter();
		pauseAudioFilter.addAction(PAUSE_AUDIO_BROADCAST);
		ContextCompat.registerReceiver(this, pauseAudioReceiver, pauseAudioFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		IntentFilter restartAudioFilter = new IntentFilter();
		restartAudioFilter.addAction(RESTART_AUDIO_BROADCAST);
		ContextCompat.registerReceiver(this, restartAudioReceiver, restartAudioFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		handler = new LocationHandler(this);
		audioHandler = new AudioHandler(this);
		if(RenvaTroApplication.getAppConfigData().getEnvioAudioAuto()==1 && RenvaTroApplication.getAppConfigData().getEnvioVideoAuto()==0){
			// URLEncoder turns the backslash into %5C, which matches this fallback, so the path is
			// the same whether or not the encode throws.
			String urlFile = "sharedimages%5Cpostimages";
			try{
				urlFile = URLEncoder.encode("sharedimages\\postimages", "UTF-8");
			}catch (UnsupportedEncodingException ex){
			}
			String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
			// One upload queue for all clips of this alarm; cancelService later drops whatever is
			// still pending on it.
			audioQueueId = SendPacketService.getInstance().createQueue(new JsonPostFileSender("/rest/upload/new?search=renvatroMiscFile&path="+urlFile, token));
		}

	}

	/**
	 * Stops sound, audio and location work before sending the restoration, so no new alarm or clip
	 * packet follows it. The catch still sends the restoration if any step throws, and finally
	 * always stops the service.
	 */
	void cancelService(){

		try{
			FlicButtonService.ALARM_RUNNING = false;
			//Cancel audio timer
			cancelAudioTimer();
			cancelRepeatSoundTimer();
			//Cancel pending audio packets
			SendPacketService.getInstance().cancelAllPackets(audioQueueId);
			//Cancel timer
			cancelTimer();
			// MediaRecorder.stop throws when no recording is running, for example while paused;
			// the catch then still sends the restoration.
			if(mediaRecorder != null){
				mediaRecorder.stop();
				mediaRecorder.release();
			}
			//Send cancel signal
			onCancelAlarm();
		}
		catch (Exception ex){
			onCancelAlarm();
		}
		finally {
			// stopSelf leads to onDestroy, which cancels the timers again and unregisters the
			// receivers.
			stopSelf();
		}
	}
	
	/**
	 * The first tick comes after 500 ms, then one every 20000 ms, so a fix is requested about
	 * three times a minute.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 500, 20000);
	}
	
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * The period is getRepeatSound minutes in ms, for example 5 gives 5 * 60000 = 300000. The
	 * delay of 0 plays the sound at once.
	 */
	private void startRepeatSoundTimer(){
		repeatSoundTimer = new Timer();
		repeatSoundTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try{
					// An exception escaping run would end the Timer's thread; catching it keeps
					// later repeats scheduled.
					player.start();
				}catch (Exception ex){
				}
			}
		}, 0, RenvaTroApplication.getAppGlobalData().getRepeatSound() * 60000);
	}

	private void cancelRepeatSoundTimer(){
		if(player != null){
			player.stop();
		}
		if(repeatSoundTimer != null){
			repeatSoundTimer.cancel();
		}
	}

	/**
	 * One shot after 10000 ms: it ends the clip being recorded, so each clip lasts about 10
	 * seconds.
	 */
	private void startAudioTimer(){
		audioTimer = new Timer();
		Log.d("Audio Timer", "started");
		audioTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.d("Audio Timer", "expired");
				audioHandler.sendEmptyMessage(0);
			}
		}, 10000);
	}

	private void cancelAudioTimer(){
		if (audioTimer != null){
			audioTimer.cancel();
		}
	}

	/**
	 * Message 1 starts a new clip, unless the alarm was canceled by the time it is handled.
	 */
	private void restoreAudioTimer(){
		if(RenvaTroApplication.getAppConfigData().getEnvioAudioAuto()==1 && RenvaTroApplication.getAppConfigData().getEnvioVideoAuto() == 0){
			try{
				audioHandler.sendEmptyMessage(1);
			}catch (Exception ex){
			}
		}
	}

	private void pauseAudioTimer(){
		if(RenvaTroApplication.getAppConfigData().getEnvioAudioAuto()==1 && RenvaTroApplication.getAppConfigData().getEnvioVideoAuto() == 0){
			// The clip's timer goes too, so it does not end the paused clip; restoreAudioTimer starts a new one
			cancelAudioTimer();
			try{
				// Pausing while no clip is recording makes stop throw; the catch ignores that.
				mediaRecorder.stop();
				mediaRecorder.reset();
			}catch (Exception ex){
			}
		}
	}

	/**
	 * Runs after cancelService and also when the system destroys the service. Setting canceled
	 * stops pending audio messages and late fixes from doing more work.
	 */
	@Override
	public void onDestroy() {
		FlicButtonService.ALARM_RUNNING = false;
		canceled = true;
		cancelTimer();
		cancelAudioTimer();
		cancelRepeatSoundTimer();
		unregisterReceiver(cancelReceiver);
		unregisterReceiver(pauseAudioReceiver);
		unregisterReceiver(restartAudioReceiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Extras are read and the alarm starts only on the first start with extras; timer is set
		// by startTimer just below.
		if (intent != null && intent.getExtras() != null &&  timer == null) {
			if(intent.getExtras().containsKey(QUEUE_ID)){
				queueId = intent.getExtras().getLong(QUEUE_ID);
			}
			if(intent.getExtras().containsKey(PACKET_ID)){
				packetid = intent.getExtras().getInt(PACKET_ID);
			}
			if(intent.getExtras().containsKey(CODE)){
				code = (String) intent.getExtras().get(CODE);
			}
			if(intent.getExtras().containsKey(CANCEL_CODE)){
				cancelCode= (String) intent.getExtras().get(CANCEL_CODE);
			}
			if(intent.getExtras().containsKey(ALARM)){
				alarm= (String) intent.getExtras().get(ALARM);
			}
			startTimer();

			// Clips are recorded only for the two SOS alarm types. A null alarm extra would throw
			// here, so ALARM must be present in the first start intent.
			if(RenvaTroApplication.getAppConfigData().getEnvioAudioAuto()==1
					&& RenvaTroApplication.getAppConfigData().getEnvioVideoAuto() == 0
					&& (alarm.equals(Constants.SOS) || alarm.equals(Constants.SOS_TIMER))){
				// Both permissions are needed to record; without them this alarm records no clips
				// and never retries.
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
						ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
					startRecordingVoiceMessage();
				}
			}

			// Only the fire and assistance alarms have a siren; other types play no sound even
			// with sound on.
			if(RenvaTroApplication.getAppGlobalData().getSound() == 1){
				//The Alarm Uses the media player to play the sound
				if (alarm.equals(Constants.FIRE)) {
					player = MediaPlayer.create(this, R.raw.fire_truck_siren);
					player.setLooping(false);
					player.setVolume(10, 10);
					// A repeat setting of 0 plays the siren once; any other value replays it at
					// that many minutes.
					if(RenvaTroApplication.getAppGlobalData().getRepeatSound() == 0){
						player.start();
					}
					else{
						startRepeatSoundTimer();
					}
				} else if (alarm.equals(Constants.ASSISTANCE)) {
					player = MediaPlayer.create(this, R.raw.ambulance);
					player.setLooping(false);
					player.setVolume(10, 10);
					if(RenvaTroApplication.getAppGlobalData().getRepeatSound() == 0){
						player.start();
					}
					else{
						startRepeatSoundTimer();
					}
				}
			}

		}
		showNotificationAndStart();
		// A restart after the process is killed gets the alarm's intent again, not a null one
		return START_REDELIVER_INTENT;
	}

	private void showNotificationAndStart() {
		// The notification text comes from getNotificationLabel, so an alarm with no extras yet
		// gets an empty label.
		NotificationCompat.Builder builder = new NotificationHelper(getApplicationContext()).getAlarmNotificationChannel(
				getText(R.string.app_name).toString(), getNotificationLabel(this, alarm));
		builder.setContentIntent(getPendingIntent());
		PendingIntent pendingCancel;
		// When a PIN is set and PIN restoration is on, the cancel action opens the map screen
		// instead of broadcasting the cancel, so the cancel has to go through that screen.
		if(RenvaTroApplication.getAppGlobalData().getPin() != null
				&& !RenvaTroApplication.getAppGlobalData().getPin().equals("")
				&& RenvaTroApplication.getAppContext().getPinAlarmRestoration()==1
		){
			pendingCancel = getPendingIntent();
		}
		else{
			pendingCancel = PendingIntent.getBroadcast(this, 0 , new Intent(CANCEL_BROADCAST), 0);
		}
		builder.addAction(new NotificationCompat.Action(R.drawable.ic_stop_red_32dp, getString(R.string.cancel_alarm), pendingCancel));
		builder.setOngoing(true);
		// A foreground notification with a fixed id, so each repeated start updates the same
		// notification.
		startForeground(1200, builder.build());
	}

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and the newest codes and
	 * alarm replace its extras.
	 */
	private PendingIntent getPendingIntent(){
		Intent i = new Intent(this, MapAlarmsActivity.class);
		i.putExtra("code", code);
		i.putExtra("cancelCode", cancelCode);
		i.putExtra("alarm", alarm);
		i.putExtra("fromService", true);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * The alarm's shown name: the server's name for a fire or assistance button when it gives one.
	 */
	public static String getNotificationLabel(Context context, String alarm){

		// Any alarm type not listed here gets an empty label.
		if(alarm.equals(Constants.SOS)){
			return context.getString(R.string.panic);
		}else if (alarm.equals(Constants.SOS_TIMER)){
			return context.getString(R.string.on_the_go);
		}else if(alarm.equals(Constants.FIRE)){
			if(!RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")){
				return RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre();
			}
			return context.getString(R.string.fire);
		}else if(alarm.equals(Constants.ASSISTANCE)){
			if(!RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")){
				return RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre();
			}
			return context.getString(R.string.assistance);
		}
		else{
			return "";
		}

	}

	/**
	 * Receives each fix from the location manager. It stores the fix, broadcasts it within the app
	 * and then sends the alarm packet. The fields must be set first, because checkGeoFlag and
	 * later packets read them.
	 */
	@Override
	public void locationManagerFinishedWithCoords(CustomLocationManager locationManager, Double longitudeD, Double latitudeD, float accuracy2, String method2, float bearing2, float speed) {
		// A fix that arrives after the cancel sends nothing: the cancel already stopped the alarm
		// and sent its restoration
		if (canceled){
			return;
		}
		// Locale.US keeps a dot as the decimal mark; for example -34.6037 becomes "-34.6037000".
		this.latitude = String.format(Locale.US,"%.7f", latitudeD);
		this.longitude = String.format(Locale.US,"%.7f", longitudeD);
		// The fractional part is dropped: an accuracy of 12.8 is stored as "12".
		this.accuracy = String.valueOf((int) accuracy2);
		this.method = method2;
		this.bearing = bearing2;
		Intent intent = new Intent("com.renvatro.android.myalomra.POSITION_UPDATE_BROADCAST");
		intent.putExtra("POSITION_LATITUDE", latitude);
		intent.putExtra("POSITION_LONGITUDE", longitude);
		intent.putExtra("POSITION_ACCURACY", accuracy);
		intent.putExtra("POSITION_METHOD", this.method);
		intent.putExtra("POSITION_BEARING", bearing);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		if (isFirstLocation) {
			isFirstLocation = false;
		}
		sendAlarm(longitudeD, latitudeD, accuracy2, method2);
	}

	/**
	 * Builds and queues one event packet per fix when a reader address and a non-zero port are
	 * configured. Contacts are asked to be texted in either case.
	 */
	private void sendAlarm(Double longitud, Double latitud, float accuracy, String method) {
		Log.d(TAG, "Send alarm x: " + longitud + " - y: " + latitud + " - acc: " + accuracy + " - Src: " + method);

		// getReaderPort is parsed as an integer, so a non-numeric port throws here before anything
		// is sent.
		if (RenvaTroApplication.getAppConfigData().getReaderIp() != null && Integer.parseInt(RenvaTroApplication.getAppConfigData().getReaderPort()) != 0) {
			// Fire and assistance alarms are sent under the configured button name when one is
			// set; otherwise the alarm constant itself is sent.
			String packetAlarm = alarm;
			if(alarm.equals(Constants.FIRE)){
				if(!RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")){
					packetAlarm = RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre();
				}
			}
			else if(alarm.equals(Constants.ASSISTANCE)){
				if(!RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")){
					packetAlarm = RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre();
				}
			}
			// Runs after the fields hold this fix, so the geofence check uses the same position as
			// the packet.
			checkGeoFlag();
			Packet p = new EventPacket(
					new SendPacketServiceListener() {

						@Override
						public void onSendProgress(int progress) {
						}

						@Override
						public void onSendFailed(String id, long queue) {
							Intent i = new Intent("com.renvatro.android.myalomra.ALARM_SENT_ERROR_BROADCAST");
							sendBroadcast(i);
						}

						@Override
						public void onSendComplete(String id, long queue, String result) {
							Intent i = new Intent("com.renvatro.android.myalomra.ALARM_SENT_OK_BROADCAST");
							sendBroadcast(i);
						}

						@Override
						public void onSmsSend(List<String> smsTexts,String phoneNumber) {
							Log.d(TAG, "Adding sms to queue");
							// Queues the texts and reports the alarm as sent, the same as a
							// completed network send.
							RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsTexts, phoneNumber, true);
							Intent i = new Intent("com.renvatro.android.myalomra.ALARM_SENT_OK_BROADCAST");
							sendBroadcast(i);
						}
					}, new Date().getTime(), packetAlarm, packetid, RenvaTroApplication.getAppGlobalData().getPacketSeq(),
					code, ToolBox.getDeviceImei(this), String.format(Locale.US, "%.7f", latitud),
					String.format(Locale.US, "%.7f", longitud), String.valueOf(accuracy), method,
					Math.round(ToolBox.getBatteryLevel(this)), Math.round(this.bearing), getAlarmId(alarm), "", "", "", "", geoFlag);
			Log.d(TAG, p.getDataForSms());
			SendPacketService.getInstance().sendPacket(p, queueId);
		}
		// The raw Double text is passed on, for example "-34.6037", not the seven-decimal form.
		sendAlarmToContact(latitud.toString(), longitud.toString(), accuracy);
	}

	/**
	 * Sends the restoration event with cancelCode and the last stored fix. It also marks the alarm
	 * canceled, so fixes that arrive later send nothing.
	 */
	public void onCancelAlarm() {
		canceled = true;

		// This checks the server data's ip, not the reader ip and port that sendAlarm checks.
		if (RenvaTroApplication.getAppServerData().getIp() != null){
			// For example, with getBtnHomeFuegoNombre set to "Kitchen", a fire alarm sends
			// "Kitchen RESTORATION".
			String msg = alarm + " RESTORATION";
			if(alarm.equals(Constants.FIRE)){
				if(!RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")){
					msg = RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre() + " RESTORATION";
				}
			}
			else  if(alarm.equals(Constants.ASSISTANCE)){
				if(!RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")){
					msg = RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre() + " RESTORATION";
				}
			}
			checkGeoFlag();
			Packet p = new EventPacket(
					new SendPacketServiceListener() {

						@Override
						public void onSendProgress(int progress) {
						}

						@Override
						public void onSendFailed(String id, long queue) {
							Log.d(TAG, "cancel onSendFailed");
						}

						@Override
						public void onSendComplete(String id, long queue, String result) {
							Log.d(TAG, "cancel onSendComplete");
						}

						@Override
						public void onSmsSend(List<String> smsTexts,String phoneNumber) {
							Log.d(TAG, "Adding sms to queue");
							RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsTexts, phoneNumber, true);
						}
					}, new Date().getTime(), msg,
					packetid, RenvaTroApplication.getAppGlobalData().getPacketSeq(),
					cancelCode, ToolBox.getDeviceImei(this), latitude, longitude, accuracy,
					method, Math.round(ToolBox.getBatteryLevel(this)), Math.round(bearing),
					getAlarmId(alarm), "","","","", geoFlag);
			Log.d(TAG, p.getDataForSms());
			SendPacketService.getInstance().sendPacket(p, queueId);
		}
	}

	/**
	 * While the flag is "I" and the geofence has at least three points, it asks MapsUtils with the
	 * last fix. Once a call returns anything other than "I", the next call sets "V". With fewer
	 * than three points the flag becomes "V" at once.
	 */
	private void checkGeoFlag(){
		if (geoFlag.equals("I") && RenvaTroApplication.getAppGlobalData().getGeocercaDealer().getGeocercaCoords().size() > 2){
			// Before any fix this parses the "0" defaults, so the geofence check then runs on 0,0
			// with accuracy 0.
			geoFlag = MapsUtils.isValidLocation(Double.valueOf(latitude), Double.valueOf(longitude), Float.valueOf(accuracy));
		}else {
			geoFlag = "V";
		}
	}

	/**
	 * The server's alarm id for an alarm name: 1 SOS, 6 timed SOS, 2 fire, 3 anything else.
	 */
	public static String getAlarmId(String alarm){
		if(alarm.equals(Constants.SOS)){
			return "1";
		}else if(alarm.equals(Constants.SOS_TIMER)){
			return "6";
		}else if(alarm.equals(Constants.FIRE)){
			return "2";
		}else{
			return "3";
		}

	}

	/**
	 * Asks on each fix until a screen answers RESULT_OK: it texted the alarm's contacts.
	 */
	private void sendAlarmToContact(String latitud, String longitud, float accuracy){
		// The ordered broadcast starts as RESULT_CANCELED, so if no receiver answers, the flag
		// stays false and the next fix, about 20 s later, asks again.
		if (smsToContactSent) return;
		Intent intent = new Intent(SEND_CONTACTS_SMS_BROADCAST);
		intent.putExtra("latitude", latitud);
		intent.putExtra("longitude", longitud);
		intent.putExtra("accuracy", accuracy);
		intent.putExtra("alarm", alarm);
		intent.setPackage(getPackageName());
		// The final receiver runs after every other receiver and sees the code they left.
		sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent result) {
				smsToContactSent = getResultCode() == Activity.RESULT_OK;
			}
		}, null, Activity.RESULT_CANCELED, null, null);
	}

	/**
	 * Full path of the clip on storage, and the short name that the clip's event packet carries.
	 */
	String voiceMessagePath;
	String simpleVoiceMessagePath;
	/**
	 * Starts one clip under the app folder in external storage and arms the 10 s timer that ends
	 * it. If prepare or start fails, it tries again after 10 s through message 1.
	 */
	protected void startRecordingVoiceMessage(){
		//Save file in sdcard
		String path= Environment.getExternalStorageDirectory().toString()+"/SmartPanics/" ;
		File myDir = new File(path);
		if (!myDir.exists()){
			// mkdir creates only the last folder, so this needs external storage to exist.
			myDir.mkdir();
		}
		String serial = new SimpleDateFormat("yyyyMMdd_HHmmss", new Locale("en_US")).format(new Date());
		// File names take the form IMEI_yyyyMMdd_HHmmss.mp3; the event packet carries only
		// yyyyMMdd_HHmmss.mp3.
		voiceMessagePath = myDir + "/"+ ToolBox.getDeviceImei(this)+ "_" + serial + ".mp3";
		simpleVoiceMessagePath = serial+".mp3";
		Log.d("VoiceRecorder", voiceMessagePath);
		mediaRecorder = new MediaRecorder();
		mediaRecorder.reset();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		}
		mediaRecorder.setOutputFile(voiceMessagePath);
		try{
			mediaRecorder.prepare();
			mediaRecorder.start();
			// The ending timer is armed only after recording has really started.
			startAudioTimer();
			Log.d("VoiceRecorder", "Inicio grabacion");
			String messageForLog = ToolBox.getLogDateString();
			// The log stamp is split into its first 8 and its next 6 characters.
			new ReadWriteLog().writeOnLog("STARTED RECORDING AUDIO", messageForLog.substring(0,8), messageForLog.substring(8,14), "", "", "");
		}
		catch (Exception ex){
			//Execution error, restart from upload once a clip's time has passed
			audioHandler.sendEmptyMessageDelayed(1, 10000);
		}
	}

	/**
	 * Every path of the clip loop comes back here: the next clip starts unless the alarm was
	 * canceled.
	 */
	protected void restartFromFileUpload(){
		audioHandler.sendEmptyMessage(1);
	}

	/**
	 * Ends the clip and uploads it. A successful upload sends an event packet naming the clip, and
	 * that packet's completion or failure starts the next clip. A failed stop skips the upload and
	 * goes straight to the next clip.
	 */
	protected void stopRecordingVoiceMessage(){

		try{
			mediaRecorder.stop();
			mediaRecorder.reset();
			String messageForLog = ToolBox.getLogDateString();
			new ReadWriteLog().writeOnLog("STOPPED RECORDING AUDIO", messageForLog.substring(0,8), messageForLog.substring(8,14), "", "", "");
		}
		catch (Exception ex){
			String messageForLog = ToolBox.getLogDateString();
			new ReadWriteLog().writeOnLog("ERROR RECORDING AUDIO", messageForLog.substring(0,8), messageForLog.substring(8,14), "", "", "");
			restartFromFileUpload();
			return;
		}
		Log.d("VoiceRecorder", "Fin grabacion");

		//Add file to upload_audio sender
		filePacketId = null;
		checkGeoFlag();
		Packet p = new FilePacket(
				new SendPacketServiceListener() {

					@Override
					public void onSendProgress(int progress) {
					}

					@Override
					public void onSendFailed(String id, long queue) {
						restartFromFileUpload();
					}

					@Override
					public void onSendComplete(String id, long queue, String result) {
						try{
							// The upload result must parse as a JSON array. If it does not, no
							// event packet is sent and the loop restarts.
							JSONArray jsonRes = new JSONArray(result);
							Packet p = new EventPacket(
									new SendPacketServiceListener() {

										@Override
										public void onSendProgress(int progress) {
										}

										@Override
										public void onSendFailed(String id, long queue) {
											restartFromFileUpload();
										}

										@Override
										public void onSendComplete(String id, long queue, String result) {
											restartFromFileUpload();
										}

										@Override
										public void onSmsSend(List<String> smsTexts, String phoneNumber) {
											Log.d(TAG, "Adding sms to queue");
											RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsTexts, phoneNumber, true);
										}
									}, new Date().getTime(), alarm, packetid, RenvaTroApplication.getAppGlobalData().getPacketSeq(),
									code, ToolBox.getDeviceImei(AlarmBackgroundService.this), latitude, longitude, String.valueOf(accuracy), method,
									Math.round(ToolBox.getBatteryLevel(AlarmBackgroundService.this)), Math.round(bearing), getAlarmId(alarm), simpleVoiceMessagePath,"","","", geoFlag);
							filePacketId = p.getId();
							Log.d(TAG, p.getDataForSms());
							SendPacketService.getInstance().sendPacket(p, queueId);
							// Cleared after the packet is built; the next clip sets a new name.
							simpleVoiceMessagePath = null;
						}catch (JSONException ex){
							restartFromFileUpload();
						}
					}

					@Override
					public void onSmsSend(List<String> smsTexts, String phoneNumber) {
						Log.d(TAG, "Adding sms to queue");
						RenvaTroApplication.getAppContext().getSmsQueue().addSms(smsTexts, phoneNumber, true);
					}
				}, voiceMessagePath, "audio/3gpp");
		Log.d(TAG, "audio - " + p.getDataForSms());
		SendPacketService.getInstance().sendPacket(p, audioQueueId);
		Log.d("Audio", voiceMessagePath);
		voiceMessagePath = null;
	}

	/**
	 * Texts contacts one per run of its timer, in list order, then cancels itself and its timer
	 * after the last one.
	 */
	private class SendSMSTimerTask extends TimerTask{
		int index = 0;
		List<Contact> contacts;
		String latitud;
		String longitud;
		private Timer smsTimer;

		public SendSMSTimerTask(List<Contact> contacts,String latitud, String longitud, Timer smsTimer){
			this.contacts = contacts;
			this.latitud = latitud;
			this.longitud = longitud;
			this.smsTimer = smsTimer;
		}

		@Override
		public void run() {

			if(index < contacts.size()){
				try{
					String alarmName;
					// Both SOS types are texted under the SOS constant itself.
					if (alarm.equals(Constants.SOS) || alarm.equals(Constants.SOS_TIMER)){
						alarmName = Constants.SOS;
					}
					else if(alarm.equals(Constants.FIRE)){
						alarmName = getResources().getString(R.string.fire);
						if(!RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")){
							alarmName = RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre();
						}
					}
					else{
						alarmName = getResources().getString(R.string.assistance);
						if(!RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")){
							alarmName = RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre();
						}
					}
					// Cuts a coordinate to its first 9 characters: "-34.6037000" becomes
					// "-34.60370".
					if (latitud.length() > 7){
						latitud = latitud.substring(0, 9);
					}
					if(longitud.length() > 7){
						longitud = longitud.substring(0, 9);
					}
					Date d = new Date();
					// Fills the placeholders _ALARM, _APPNAME and _DATE. The date uses unpadded
					// fields in hour:minute day/month/year order, with the month moved from
					// 0-based to 1-based.
					String sms = getResources().getString(R.string.sms_alarm_active_android).replace("_ALARM", alarmName).replace("_APPNAME", getResources().getString(R.string.app_name)).replace("_DATE", d.getHours() + ":" + d.getMinutes() + " " + d.getDate() + "/" + (d.getMonth() + 1) + "/" + (d.getYear() + 1900));
					sms += latitud + "," + longitud;
					// The number is sent without its plus signs.
					String target = contacts.get(index).getNumber().replace("+", "");
					Log.d(TAG, "Sms: " + sms + " - to: " + target);
					// With no current view context, nothing is sent, but the log below still
					// records a send.
					if (RenvaTroApplication.getAppContext().getCurrentViewContext() != null){
						SmsSender.sendSMS(RenvaTroApplication.getAppContext().getCurrentViewContext(), target, sms, 1);
					}
					String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()).toString();
					String coordinates = " (Lat:" + AlarmBackgroundService.this.latitude + ", Long:" + AlarmBackgroundService.this.longitude + ", Acur:" + AlarmBackgroundService.this.accuracy + ", Met:" + AlarmBackgroundService.this.method + ")";
					new ReadWriteLog().writeOnLog("SEND SMS TO CONTACT " + contacts.get(index).getName() + " (" + target + ")", date.substring(0,8), date.substring(8,14), "", "", "");
				}
				catch (Exception ex){
					String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()).toString();
					String target = contacts.get(index).getNumber().replace("+", "");
					new ReadWriteLog().writeOnLog("ERROR SENDING SMS TO CONTACT " + contacts.get(index).getName() + " (" + target + ")", date.substring(0,8), date.substring(8,14), "", "", "");
				}
				// The index moves on after a failure too, so a contact that fails is not tried
				// again.
				index++;
			}
			else{
				cancel();
				try{
					smsTimer.cancel();
					smsTimer.purge();
				}catch (NullPointerException ex){
				}
			}

		}

	}

	private String filePacketId;
	/**
	 * Holds the service through a weak reference, so queued messages do not keep it alive. Message
	 * 0 ends and uploads the clip; message 1 starts the next clip unless the alarm was canceled.
	 */
	static class AudioHandler extends Handler {
		WeakReference<AlarmBackgroundService> serviceReference;
		public AudioHandler(AlarmBackgroundService aService) {
			serviceReference = new WeakReference<>(aService);
		}

		@Override
		public void handleMessage(Message msg) {
			AlarmBackgroundService service = serviceReference.get();
			if (service != null) {
				if (msg.what == 0) {
					service.stopRecordingVoiceMessage();
				}else if (msg.what == 1) {
					if (!service.canceled) {
						service.filePacketId = null;
						service.startRecordingVoiceMessage();
					}
				}
			}
		}

	}

	/**
	 * Each timer tick starts one location request with the service as delegate; the result arrives
	 * in locationManagerFinishedWithCoords.
	 */
	static class LocationHandler extends Handler {
		WeakReference<AlarmBackgroundService> serviceReference;
		public LocationHandler(AlarmBackgroundService aService) {
			serviceReference = new WeakReference<>(aService);
		}

		@Override
		public void handleMessage(Message msg) {
			AlarmBackgroundService service = serviceReference.get();
			if (service != null){
				Log.d(TAG, "Start retrieving current location");
				CustomLocationManager.startRetrievingCurrentLocationWithDelegate(service, null);
			}
		}

	}
}
