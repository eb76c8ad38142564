/*
 * Adds a member to the user's group, either a person whose name and phone are handed to a QR
 * encoder screen, or a pet sent to the server through PetCreateUseCase. onCreate reads the server
 * address, wires two toggles that swap the person and pet forms, then builds both forms and asks
 * the server for the account's remaining licences. The free slot count availableInt is computed
 * from the stored group total and limit and decides whether the share button gets a click handler.
 * Text watchers copy non-empty input into the aux fields, which addPet sends.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.pet.PetCreateUseCase;
import com.renvatro.android.smartpanicsNG.features.connection.qr.QREncoderActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.ImageDownloadAsyncTaskListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ConfigureGroupActivity extends RenvaTroActivity implements ImageDownloadAsyncTaskListener {
	static final String TAG = ConfigureGroupActivity.class.getSimpleName();
	public static final String EXTRA_TOTAL_GROUP = "EXTRA_TOTAL_GROUP";

	private AppCompatEditText inputName;
	private AppCompatEditText inputTelefono;
	private AppCompatEditText inputID;
	private AppCompatEditText inputNamePet;
	private AppCompatEditText inputRaza;
	private TextView pending;
	private AppCompatButton btnShare;
	/**
	 * Captured once in onCreate and passed on unchanged as QR extras.
	 */
	String ip;
	String port;

	private AppCompatButton buttonAdd;

	private TextView textChangeMember;
	private LinearLayout btnPerson;
	private LinearLayout btnPet;
	private LinearLayout lyPet;
	private LinearLayout lyPerson;

	/**
	 * Free person slots, clamped to zero or more in findAndInitViews; the person toggle reads it
	 * to decide whether to disable sharing.
	 */
	private int availableInt = 0;

	/**
	 * Last non-empty text of each field. Clearing a field does not reset its value because the
	 * watchers skip empty text.
	 */
	private String auxName = "";
	private String auxTelefono = "";
	private String auxId = "";
	private String auxNamePet = "";
	private String auxRaza = "";
	private final String auxPhoto = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ip = RenvaTroApplication.getAppServerData().getIp();
		port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());

		setContentView(R.layout.configure_group);
		Log.d(TAG, "@_ onCreate Configure Group Activity");

		textChangeMember= findViewById(R.id.textChangeMember);
		btnPerson = findViewById(R.id.btnPerson);
		btnPet = findViewById(R.id.btnPet);
		lyPet = findViewById(R.id.lyPet);
		lyPerson = findViewById(R.id.lyPerson);

		textChangeMember.setText(R.string.add_person);
		lyPet.setVisibility(View.GONE);
		lyPerson.setVisibility(View.VISIBLE);
		btnPerson.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.add_member_circle));
		btnPet.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
		btnPerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textChangeMember.setText(R.string.add_person);
				lyPet.setVisibility(View.GONE);
				lyPerson.setVisibility(View.VISIBLE);
				btnPerson.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.add_member_circle));
				btnPet.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
				// The pet toggle enables the share button, so switching back must disable it again
				// when no slots are left.
				if(availableInt <= 0) {
					btnShare.setClickable(false);
					btnShare.setEnabled(false);
				}
			}
		});
		btnPet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textChangeMember.setText(R.string.add_pet);
				lyPet.setVisibility(View.VISIBLE);
				lyPerson.setVisibility(View.GONE);
				btnPet.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.add_member_circle));
				btnPerson.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
				btnShare.setClickable(true);
				btnShare.setEnabled(true);
			}
		});
		findAndInitViews();
		findAndInitViewsPet();
		getData();
	}

	@Override
	protected void findAndInitViews() {
		int totalMember = GroupConfigSharedPreferenceRepository.getConfigureGroupTotal();
		int totalGroup = GroupConfigSharedPreferenceRepository.getConfigureGroupLimit();
		// One more than the limit, minus the members already counted. For example, a limit of 5
		// with 3 members gives 3 free slots, and a limit of 2 with 4 members gives -1, which is
		// clamped to 0 below.
		availableInt = (totalGroup + 1) - totalMember;

		inputName = findViewById(R.id.inputName);
		inputName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only non-empty text is stored, so the aux value keeps the last typed content
				// after the field is cleared.
				if(!s.toString().equals("")){
					auxName = s.toString();
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		// Writes the stored value back into the field. On a fresh activity this is empty, and the
		// watcher ignores it.
		inputName.setText(auxName);

		inputTelefono = findViewById(R.id.inputTelefono);
		inputTelefono.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!s.toString().equals("")){
					auxTelefono = s.toString();
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		inputTelefono.setText(auxTelefono);

		pending = findViewById(R.id.txtPending);

		if(availableInt < 0){
			availableInt = 0;
		}

		String availableString = String.valueOf(availableInt);
		// Shows the local estimate first. getData may replace this text with the server's licence
		// count once its request finishes.
		pending.setText(getResources().getText(R.string.pending_associations_android) + " "+ availableString);

		btnShare=findViewById(R.id.buttonShare);
		// With no slots the button gets no click handler at all, not just a disabled state.
		if(availableInt <= 0) {
			btnShare.setClickable(false);
			btnShare.setEnabled(false);
		} else {
			btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!inputName.getText().toString().equals("") && !inputTelefono.getText().toString().equals(""))
					{
						Locale locale = Locale.US;

						// Gives 14 digits, so the first 8 are the yyyyMMdd date and the last 6 are
						// the HHmmss time, split that way for writeOnLog.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", locale);
						Date date = new Date();
						String dateTime = dateFormat.format(date);

						ReadWriteLog readWriteLog = new ReadWriteLog();
						// Each single quote is doubled, so "it's" is written as "it''s".
						String log = "GROUP MEMBER CONFIGURED. NAME: " + inputName.getText().toString().
								replace("'", "''") + ", PHONE: " + inputTelefono.getText().
								toString().replace("'", "''");
						readWriteLog.writeOnLog(log, dateTime.substring(0, 8), dateTime.substring(8, 14), "", "", "");

						// The QR screen gets the server address, the member's name and phone, and
						// the account and group ids.
						Intent intent = new Intent(ConfigureGroupActivity.this, QREncoderActivity.class);

						intent.putExtra("ip", ip);
						intent.putExtra("port", port);
						intent.putExtra("name", inputName.getText().toString());
						intent.putExtra("phone", inputTelefono.getText().toString());
						intent.putExtra("accountId", RenvaTroApplication.getAppConfigData().getAccountId());
						intent.putExtra("grupoId", RenvaTroApplication.getAppConfigData().getGrupoId());
						startActivity(intent);
					} else {
						Toast.makeText(ConfigureGroupActivity.this, getString(R.string.complete_all_fields), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	protected void findAndInitViewsPet() {
		inputID = findViewById(R.id.inputID);
		inputID.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!s.toString().equals("")){
					auxId = s.toString();
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		// As with the person fields, the watchers keep only non-empty text, and this setText
		// restores the stored values.
		inputID.setText(auxId);
		inputNamePet = findViewById(R.id.inputNamePet);
		inputNamePet.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!s.toString().equals("")){
					auxNamePet = s.toString();
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		inputNamePet.setText(auxNamePet);
		inputRaza = findViewById(R.id.inputRaza);
		inputRaza.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!s.toString().equals("")){
					auxRaza = s.toString();
				}
			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		inputRaza.setText(auxRaza);

		buttonAdd = findViewById(R.id.buttonAdd);
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// When all three fields are non-empty, their watchers have already copied the
				// current text, so the aux values that addPet sends match what is on screen.
				if(!inputID.getText().toString().equals("") && !inputNamePet.getText().toString().equals("") &&
						!inputRaza.getText().toString().equals("")) {
					addPet();
				}else{
					Toast.makeText(ConfigureGroupActivity.this, getString(R.string.complete_all_fields), Toast.LENGTH_LONG).show();

				}
			}});
	}


	private void addPet() {
		// The spinner is hidden in onError or onNext, or at once with the error message when no
		// server IP is set and nothing is sent.
		loading.show();

		// Only the IP is checked before sending; the port is not looked at here.
		if(RenvaTroApplication.getAppServerData().getIp() != null){
			DisposableObserver<JSONObject> disposable = new DisposableObserver<JSONObject>() {

				@Override
				public void onComplete() {

				}

				@Override
				public void onError(Throwable e) {
					// loading is checked for null here, although addPet itself calls show() on it
					// directly.
					if (loading != null){
						loading.hide();
					}

					Toast.makeText(ConfigureGroupActivity.this,
							getResources().getString(R.string.add_pet_error),
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onNext(JSONObject response) {
					if (loading != null){
						loading.hide();
					}

					Toast.makeText(ConfigureGroupActivity.this,
							getResources().getString(R.string.add_pet_success),
							Toast.LENGTH_LONG).show();


					// RESULT_OK with an empty intent tells the caller a pet was added; finish()
					// then closes this screen.
					Intent returnIntent = new Intent();
					setResult(Activity.RESULT_OK, returnIntent);
					finish();
				}
			};


			// The use case is given the RxJava io scheduler and the Android main-thread scheduler;
			// the observer's callbacks update views and show toasts.
			PetCreateUseCase petCreateUseCase = new PetCreateUseCase(Schedulers.io(), AndroidSchedulers.mainThread());

			// The user id comes from the application context, not from the config data used for
			// the account.
			int userid = RenvaTroApplication.getAppContext().getAwccUserId();

			// The pet belongs to the same account the QR share uses.
			int accountid = Integer.parseInt(RenvaTroApplication.getAppConfigData().getAccountId());

			// Sends the watcher-captured aux values, not a fresh read of the fields.
			petCreateUseCase.setPetCreateBody(auxId, auxNamePet, auxRaza,
					userid, accountid);

			petCreateUseCase.execute(disposable);
		} else {
			loading.hide();
			Toast.makeText(ConfigureGroupActivity.this, getResources().getString(R.string.add_pet_error), Toast.LENGTH_LONG).show();
		}
	}

	public void getData() {
		// Built as ip:port plus the search path and the account id query, with Util's timestamp
		// parameter appended.
		final String url = RenvaTroApplication.getAppServerData().getIp()
				+ ":"
				+ RenvaTroApplication.getAppServerData().getPort()
				+ "/rest/search/cuentaByDealerAwcc?cuentaId="
				+ RenvaTroApplication.getAppConfigData().getAccountId()
				+ Util.getTimeStampParam(false);

		RenvaTroApplication.getAppConfigData().getAwccUserToken();

		HttpRequestListener listenerr = new HttpRequestListener() {
			@Override
			public void onRequestFinished(boolean success, String body) {
				// A failed request or a parse exception leaves the locally computed pending text
				// untouched; parse errors are only printed.
				if (success) {
					try {
						JSONObject json = new JSONObject(body);
						long count = json.getLong("total");
						// Only the first row is used, and only when the server reports at least
						// one match.
						if (count > 0) {
							JSONObject cuenta = json.getJSONArray("rows").getJSONObject(0);
							String cuentas = cuenta.getString("cue_iLicenciasSP");
							// An empty licence field is shown as 0. This changes only the label,
							// not availableInt or the share button.
							if(cuentas.equals("")) cuentas = "0";
							pending.setText(getResources().getText(R.string.pending_associations_android) + " "+ cuentas);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onProgressUpdated(int percent) {
			}
		};

		final HttpGetRequest getRequest = new HttpGetRequest(url, listenerr,
				TokenType.HYBRID);
		getRequest.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so the background is refreshed after returning from other screens.
		setBackgroundImage();
	}

	@Override
	public void onDownloadImageFinished() {
		// Called when the background image download finishes, so the newly downloaded image is
		// applied.
		setBackgroundImage();
	}

}
