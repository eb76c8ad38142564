package com.renvatro.android.smartpanicsNG.features.talerts;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.MyBaseActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.helper.CurrentLocationHelper;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.ToolBox;
import com.renvatro.android.smartpanicsNG.utils.Util;

public class ShowWebViewActivity extends MyBaseActivity {

	private final static String TAG = ShowWebViewActivity.class.getSimpleName();
	private Button mBtnCloseWebView;
	private RelativeLayout mLayWeb;
	private WebView mWebView;
	private String mURL;
	private String fromAct;
	/**
	 * Set only when the user leaves for the location settings, so that the next onResume launches
	 * the URL again.
	 */
	private Boolean onResumeUrl = false;

	/**
	 * Relies on launchUrl having already stored its filled-in URL in mURL, so only the coordinates
	 * remain to replace here.
	 */
	CurrentLocationHelper.MyLocationCallback callbackTime = new CurrentLocationHelper.MyLocationCallback() {
		@Override
		public void onLocationResult(Location location) {
			new ReadWriteLog().writeOnLog("TrackingService triggered by time");
			// For example "...?lat={latitud}&lon={longitud}" with a fix at 40.5, -3.7 becomes
			// "...?lat=40.5&lon=-3.7", using String.valueOf on each double.
			String realUrl = mURL.replace("{latitud}", String.valueOf(location.getLatitude()))
					.replace("{longitud}", String.valueOf(location.getLongitude()));

			// The URL is logged as given, before the user's token and ids are filled in.
			new ReadWriteLog().writeOnLog("OPEN URL: "+getIntent().getStringExtra("EXTRA_URL"));
			Log.i(TAG, "Opern URL: "+getIntent().getStringExtra("EXTRA_URL"));

			mWebView.loadUrl(realUrl);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_web_view);
		Log.d(TAG, "onCreate");

		// Default used when no from_activity extra is given.
		fromAct = "act_my_alerts";

		// mURL stays null without extras, and findAndInitViews calls contains on it, so EXTRA_URL
		// is required.
		if (getIntent().getExtras() != null) {
			mURL = getIntent().getExtras().getString("EXTRA_URL");
		}

		findAndInitViews();

		setBackgroundImage();
	}

	@Override
	protected void onResume() {
		// When the user returns from the settings screen, mURL still holds the location
		// placeholders, so launchUrl goes through the GPS check again. Another timestamp parameter
		// is appended each time.
		if (onResumeUrl) {

			String url = mURL;
			launchUrl(url + Util.getTimeStampParam(!url.contains("?")));
			onResumeUrl = false;
		}

		super.onResume();
	}

	private void findAndInitViews() {
		mBtnCloseWebView = findViewById(R.id.fra_alerts_btn_close_webview);
		mLayWeb = findViewById(R.id.fra_alerts_view_web);
		mWebView = findViewById(R.id.fra_alerts_webview);
		TextView mTitle = findViewById(R.id.act_event_estaqui_txt_title);

		mBtnCloseWebView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowWebViewActivity.this.onBackPressed();
			}
		});

		mWebView.setWebViewClient(new WebViewClient());

		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setAllowContentAccess(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAllowContentAccess(true);

		mWebView.setWebViewClient(new MyAppWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());

		// Hardware layer from KitKat on, software layer on older platforms.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Polls get the polls title and alarms get the alarms title. Any other source uses the
		// configured extras button name, or the alerts title if that name is null or empty.
		// Without the extra, the configured name is used directly and must be non-null.
		if (getIntent().hasExtra("from_activity")) {
			fromAct = getIntent().getStringExtra("from_activity");

			if (fromAct.equals("act_polls") || fromAct.equals("act_notification_poll")) {
				mTitle.setText(getString(R.string.encuestas).toUpperCase());
			} else if (fromAct.equals("act_my_alarms")) {
				mTitle.setText(getString(R.string.my_alarms).toUpperCase());
			} else {
				if (RenvaTroApplication.getAppConfigData().getBtnExtrasNombre() != null && !RenvaTroApplication.getAppConfigData().getBtnExtrasNombre().isEmpty())
					mTitle.setText(RenvaTroApplication.getAppConfigData().getBtnExtrasNombre());
				else
					mTitle.setText(getString(R.string.alerts).toUpperCase());
			}
		} else {
			mTitle.setText(RenvaTroApplication.getAppConfigData().getBtnExtrasNombre().toUpperCase());
		}

		String url = mURL;

		// The flag passed to getTimeStampParam is true only when the URL has no '?' yet.
		launchUrl(url + Util.getTimeStampParam(!url.contains("?")));
	}

	private void launchUrl(String url) {
		// The login-based placeholders are filled only when a stored login exists, and the phone
		// key only when it is non-empty; otherwise those placeholders stay in the URL as literal
		// text.
		LoginResponse loginResponse = ParametersSharedPreferenceRepository.getLoginResponse();

		if (url.contains("{imei}")) {
			url = url.replace("{imei}", ToolBox.getDeviceImei(this));
		}

		if (url.contains("{iduenta}") && loginResponse != null) {
			url = url.replace("{iduenta}", String.valueOf(loginResponse.getSmartPanic().getIdcuenta()));
		}

		if (url.contains("{username}") && loginResponse != null) {
			url = url.replace("{username}", loginResponse.getSmartPanic().getNombre());
		}

		if (url.contains("{token}") && loginResponse != null) {
			url = url.replace("{token}", loginResponse.getSmartPanic().getAwccusertoken());
		}

		if (url.contains("{tel_idKey}") && !ParametersSharedPreferenceRepository.getTelIdKey().isEmpty()) {
			url = url.replace("{tel_idKey}", ParametersSharedPreferenceRepository.getTelIdKey());
		}

		// Cleared when loading is deferred to the location callback or the GPS dialog.
		boolean toCurrentLocation = true;

		// URLs with location placeholders are loaded later, once the location is known
		if (url.contains("{latitud}")
				&& url.contains("{longitud}")) {
			CurrentLocationHelper currentLocationHelper = new CurrentLocationHelper(ShowWebViewActivity.this, 30_000L, false, callbackTime);
			if (currentLocationHelper.isGPSEnabled()) {
				Toast.makeText(ShowWebViewActivity.this, R.string.getting_location_android, Toast.LENGTH_LONG).show();
				currentLocationHelper.checkPermissionsAndStartLocationUpdates();
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						ShowWebViewActivity.this);
				builder.setTitle(getText(R.string.title_gps));
				builder.setMessage(getText(R.string.message_gps));

				builder.setPositiveButton(
						getText(R.string.configuration_gps_android),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Set before leaving so that onResume, which runs on return from
								// the settings screen, launches the URL again.
								onResumeUrl = true;
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
							}
						});

				builder.setNegativeButton(getText(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// By now mURL holds the URL with the other placeholders filled in,
								// so only the coordinates are blanked. For example "lat={latitud}"
								// becomes "lat=".
								String url = mURL;
								url = url.replace("{latitud}", "").replace("{longitud}",
										"");


								ShowWebViewActivity.this.mWebView.loadUrl(url);
								dialog.dismiss();
							}
						});

				builder.show();
			}
			toCurrentLocation = false;
		}

		// Stored so that the location callback, the cancel button and onResume all start from the
		// filled-in URL.
		mURL = url;

		if (toCurrentLocation) {
			new ReadWriteLog().writeOnLog("OPEN URL: " + getIntent().getStringExtra("EXTRA_URL"));
			this.mWebView.loadUrl(url);
		}
	}

	private boolean checkUrl(String webUrl) {
		if (webUrl.contains("share://")) {
			shareUrl(webUrl.replaceAll("share://", ""));
			return true;
		} else {
			return false;
		}
	}

	private void shareUrl(String url) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, url);
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
	}

	public class MyAppWebViewClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler sslHandler, SslError error) {
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ShowWebViewActivity.this);
			String message = getString(R.string.ssl_error);

			switch (error.getPrimaryError()) {
			case SslError.SSL_UNTRUSTED:
				message = getString(R.string.ssl_untrusted);
				break;
			case SslError.SSL_EXPIRED:
				message = getString(R.string.ssl_expired);
				break;
			case SslError.SSL_IDMISMATCH:
				message = getString(R.string.ssl_id_mismatch);
				break;
			case SslError.SSL_NOTYETVALID:
				message = getString(R.string.ssl_not_yet_valid);
				break;
			}
			message += getString(R.string.ssl_question);

			builder.setTitle(getString(R.string.ssl_error));
			builder.setMessage(message);

			builder.setPositiveButton(getString(R.string.continue_txt), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					sslHandler.proceed();
				}
			});

			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					sslHandler.cancel();
				}
			});

			androidx.appcompat.app.AlertDialog dialog = builder.create();
			dialog.show();

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return checkUrl(url);
		}

		/**
		 * Both overloads go through checkUrl, so share links behave the same whichever one the
		 * platform calls.
		 */
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return checkUrl(request.getUrl().toString());
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

}
