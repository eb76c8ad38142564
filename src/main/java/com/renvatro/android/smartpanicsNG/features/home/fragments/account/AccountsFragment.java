/*
 * Shows the user's accounts in a list fetched from the server, and opens an account's detail
 * screen when a row is tapped. Each onResume calls refreshUI, which picks one of three states: a
 * module-disabled panel, a one-second wait loop while modules are still loading, or loading. In
 * the loading state it wires up the listeners and calls getData. getData builds a filtered search
 * URL, sends an HTTP GET with the user token, and in the callback sorts the rows, then either
 * fills the list or shows the retry layout. The sorted rows are kept in lista, which the item
 * click listener reads, so tapped positions match the adapter's data.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.InfoCuenta;
import com.renvatro.android.smartpanicsNG.domain.awcc.ListaCuentasResult;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.taccount.account.CuentaActivity;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.TokenUseCaseValidator;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AccountsFragment extends Fragment {

	private final static String TAG = "@_" + AccountsFragment.class.getSimpleName();

	private RelativeLayout reintentarLayout;
	private AppCompatButton reintentarButton;
	private SwipeRefreshLayout swipeContainer;
	private ListView listCuentas;
	/**
	 * Replaced on each successful response. The click listener reads it by position, so it must
	 * stay the list given to the current adapter.
	 */
	private List<InfoCuenta> lista;
	private View moduleDisabled;
	private TextView textViewTitle;
	/**
	 * Created in onCreateView with the no-argument constructor, so it posts to the looper of the
	 * thread that created the view.
	 */
	private Handler mHandler;

	public AccountsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		mHandler = new Handler();
		return inflater.inflate(R.layout.fragment_accounts, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		textViewTitle    	 = view.findViewById(R.id.textViewTitle);
		reintentarLayout 	 = view.findViewById(R.id.layoutReintentarDispositivos);
		reintentarButton 	 = view.findViewById(R.id.buttonReintentarDispositivos);
		listCuentas      	 = view.findViewById(R.id.listCuentas);
		swipeContainer   	 = view.findViewById(R.id.swipeContainer);
		moduleDisabled 		 = view.findViewById(R.id.fra_mov_lay_moduledisabled);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "OnResume");
		refreshUI();
	}

	/**
	 * Relies on the views bound in onViewCreated. Any NullPointerException inside the try is
	 * logged and leaves the views as they were.
	 */
	public void refreshUI() {

		textViewTitle.setText(getResources().getText(R.string.accounts).toString().toUpperCase());

		// Colours for Swipe Refresh Layout
		swipeContainer.setColorSchemeResources(
				R.color.darkGrayRenvaTro,
				R.color.grayRenvaTro,
				R.color.darkGrayRenvaTro,
				R.color.black
		);

		try {
			// When the USER token use case is not valid, the fragment shows only the disabled
			// panel and stops.
			if (!TokenUseCaseValidator.Companion.isValidUseCase(TokenType.USER)) {
				moduleDisabled.setVisibility(View.VISIBLE);
				swipeContainer.setVisibility(View.GONE);
				reintentarButton.setVisibility(View.GONE);
				return;
			}

			// Modules not loaded yet: retry in a second
			if (ModulesSharedPreferenceRepository.getAwccEnabled() == 0 && !RenvaTroApplication.getAppGlobalData().isModulesLoaded()) {
				swipeContainer.setVisibility(View.VISIBLE);
				moduleDisabled.setVisibility(View.GONE);
				reintentarButton.setVisibility(View.GONE);
				swipeContainer.setRefreshing(true);
				mHandler.postDelayed(refreshUIRunnable, 1000);
				return;
			}

			// Loading needs three things: a non-zero module flag, a non-zero user id and a token
			// that is neither null nor empty.
			if (ModulesSharedPreferenceRepository.getAwccEnabled() != 0 && RenvaTroApplication.getAppContext().getAwccUserId() != 0 &&
					(RenvaTroApplication.getAppContext().getAwccUserToken() != null &&
					!RenvaTroApplication.getAppContext().getAwccUserToken().equals(""))) {

				moduleDisabled.setVisibility(View.GONE);
				swipeContainer.setVisibility(View.VISIBLE);
				swipeContainer.setRefreshing(true);

				// An earlier pass may have hidden it
				reintentarButton.setVisibility(View.VISIBLE);
				// Listeners are set again on each refreshUI, which replaces the earlier ones, so
				// repeated resumes do not stack handlers.
				reintentarButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getData();
					}
				});

				listCuentas.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> a, View v, int position, long id) {

						// The whole account is passed as JSON along with its id and name, so the
						// detail screen does not have to fetch it again.
						InfoCuenta i = lista.get(position);
						Intent intent = new Intent(getActivity(),CuentaActivity.class);
						intent.putExtra("ID_CUENTA", i.getId());
						intent.putExtra("NOMBRE_CUENTA", i.getNombre());
						intent.putExtra("INFO", new Gson().toJson(i));
						startActivity(intent);

					}
				});

				swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getData();
					}
				});

				getData();

			} else {
				moduleDisabled.setVisibility(View.VISIBLE);
				swipeContainer.setVisibility(View.GONE);
				reintentarButton.setVisibility(View.GONE);
			}

			logparams();

		} catch (NullPointerException e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * The token is logged only as null or masked, never as its value.
	 */
	private void logparams() {
		String params = "";
		params += "AwccEn: " + ModulesSharedPreferenceRepository.getAwccEnabled() + " - ";
		params += "AwccUserId: " + RenvaTroApplication.getAppContext().getAwccUserId() + " - ";
		if(RenvaTroApplication.getAppContext().getAwccUserToken() == null)
			params += "AwccToken: null";
		else
			params += "AwccToken: <hidden>";
		Log.d(TAG, params);
	}

	/**
	 * Checks that the fragment is still attached before each retry, so a delayed run after
	 * detaching does nothing.
	 */
	private final Runnable refreshUIRunnable = new Runnable() {
		@Override
		public void run() {
			if (getActivity() != null)
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUI();
					}
				});
		}
	};


	public void getData() {

		// The spinner is forced on only when nothing is listed yet. It is posted to the view's
		// queue so it runs on the UI thread.
		if ((listCuentas.getAdapter() == null)
			|| (listCuentas.getAdapter() != null && listCuentas.getAdapter().getCount() == 0)) {

			swipeContainer.post(new Runnable() {
				@Override
				public void run() {
					swipeContainer.setRefreshing(true);
				}
			});
		}

		// The list and retry layout stay hidden until the callback decides which one to show.
		listCuentas.setVisibility(View.GONE);
		reintentarLayout.setVisibility(View.GONE);

		String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
		String url;
		url = RenvaTroApplication.getAppServerData().getIp() + ":" + port + "/Rest/Search/CuentaByDealerAwcc?filter=";
		// The filter is a JSON array of property/value pairs. Uri.encode turns it into a single
		// query value.
		String params = "[{\"property\":\"cue_nllaveul\",\"value\":\"1\"},{\"property\":\"_tip_nTipo:NOT\",\"value\":\"1,2,3,5\"}]";
		url += Uri.encode(params);
		url += Util.getTimeStampParam(false);

		String token = RenvaTroApplication.getAppContext().getAwccUserToken();
		HttpGetRequest httpRequest = new HttpGetRequest(url, token,
				new HttpRequestListener() {
					@Override
					public void onRequestFinished(boolean result, String responseBody) {

						Log.d(TAG, "result is: " + result + "\nresponse is: " + responseBody);

						// Drops the response if the fragment has detached, before any view is
						// touched.
						if (getActivity() == null)
							return;

						swipeContainer.setRefreshing(false);
						if (result) {
							try {
								// Any parse failure lands in the catch below and shows the retry
								// layout, including a null row list that makes the loop throw.
								ListaCuentasResult listaCuentasResult = new Gson().fromJson(responseBody, ListaCuentasResult.class);
								List<InfoCuenta> rows = listaCuentasResult.getRows();
								lista = new ArrayList<>();
								for (InfoCuenta icc : rows) {
									lista.add(icc);
								}
								// Sort by line followed by account number
								Collections.sort(lista, new Comparator<InfoCuenta>() {

									@Override
									public int compare(InfoCuenta p1, InfoCuenta p2) {
										// The line and account number are joined and compared as
										// text, character by character. For example, line "A" with
										// numbers "9" and "10" gives "A9" and "A10", and "A10"
										// sorts first because '1' comes before '9'.
										String str1 = p1.getLinea();
										str1 += p1.getNumeroCuenta();
										String str2 = p2.getLinea();
										str2 += p2.getNumeroCuenta();
										return str1.compareTo(str2);
									}
								});
								listCuentas.setAdapter(new AccountsFragmentAdapter(getActivity(),lista));
								listCuentas.setVisibility(View.VISIBLE);
							} catch (Exception e) {
								e.printStackTrace();
								reintentarLayout.setVisibility(View.VISIBLE);
							}
						} else {
							reintentarLayout.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onProgressUpdated(int progress) {
					}

				}
		);

		// The request URL is written to the log before it is sent.
		new ReadWriteLog().writeOnLog(TAG + " - Accounts " + "URL: " + url);
		httpRequest.execute();
	}

}
