/*
 * Loads and lists the zones of one account. On view creation it either fetches them or, after
 * recreation, rebuilds them from JSON saved in the instance state. getData shows the swipe spinner
 * and sends a GET with a sort and an account filter, and its listener hands the body to
 * parseResponse, which replaces lista and sets a fresh adapter. Pull-to-refresh empties the list
 * before fetching again, while the retry button fetches directly. onSaveInstanceState writes the
 * current lista so the next onViewCreated can skip the network call.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.zones;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccZona;
import com.renvatro.android.smartpanicsNG.domain.awcc.ZonaResult;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ZonaCuentaFragment extends Fragment {

	private static final String TAG = ZonaCuentaFragment.class.getSimpleName();

	/**
	 * Backs the adapter and is replaced rather than changed in place, so each replacement needs a
	 * new ZonaCuentaAdapter to show it.
	 */
	private List<AwccZona> lista = new ArrayList<>();

	private ListView listView;
	private SwipeRefreshLayout swipeContainer;
	private RelativeLayout reintentarLayout;
	private RelativeLayout loading;
	private AppCompatButton reintentarButton;

	public static String ID_CUENTA = "ID_CUENTA";
	String id_cuenta;

	private static final String REST_RESPONSE="REST_RESPONSE";
	/**
	 * Empty means nothing has been loaded yet. After a restore it holds the JSON array written by
	 * onSaveInstanceState; after a fetch it holds the raw response body.
	 */
	private String restResponse = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.zona_cuenta, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The account id is optional here; if it is absent, id_cuenta stays null and string
		// concatenation puts the text "null" into the request filter.
		if (getArguments() != null) {
			if (getArguments().containsKey(ID_CUENTA))
				id_cuenta = getArguments().getString(ID_CUENTA);
		}

		swipeContainer = view.findViewById(R.id.swipeContainer);

		reintentarLayout = view.findViewById(R.id.layoutReintentar);
		reintentarButton = view.findViewById(R.id.buttonReintentar);
		reintentarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});

		listView = view.findViewById(R.id.list);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
									int pos, long arg3) {
			}
		});

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(REST_RESPONSE)) {
				restResponse = savedInstanceState.getString(REST_RESPONSE);
			}
		}

		loading = view.findViewById(R.id.loading);
		// Progress is shown through the swipe spinner, so this separate loading view starts
		// hidden.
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

		if (restResponse.equals("")) {
			getData();
		} else {
			// With saved state, restResponse is the JSON array of zones, read through a TypeToken
			// because the element type of a generic list is otherwise lost. Without saved state
			// the same fragment instance is rebuilding its view, so lista is still in memory.
			if (savedInstanceState != null) {
				Type listType = new TypeToken<ArrayList<AwccZona>>() {
				}.getType();
				lista = new Gson().fromJson(restResponse, listType);
				listView.setAdapter(new ZonaCuentaAdapter(getActivity(), lista));
			} else
				listView.setAdapter(new ZonaCuentaAdapter(getActivity(), lista));
		}
	}

	/**
	 * Shows an empty list first so stale rows disappear while the new request runs.
	 */
	private void reloadList() {
		lista = new ArrayList<>();
		listView.setAdapter(new ZonaCuentaAdapter(getActivity(), lista));
		getData();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// Saves lista rather than the raw body, which matches the list type read back in
		// onViewCreated.
		savedInstanceState.putString(REST_RESPONSE, new Gson().toJson(lista));

		super.onSaveInstanceState(savedInstanceState);
	}

	boolean loadingItems = false;

	public void getData() {
		loadingItems = true;

		reintentarLayout.setVisibility(View.GONE);

		// Posted to the view's queue so the spinner is switched on after the current pass,
		// including when getData is called from onViewCreated.
		swipeContainer.post(new Runnable() {
			@Override
			public void run() {
				swipeContainer.setRefreshing(true);
			}
		});

		String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
		// Requests page 1, sorted by orderCodigo ascending, with at most 200 rows. The JSON sort
		// and filter are URL-encoded, and id_cuenta goes into the filter unquoted as a JSON value.
		String url = RenvaTroApplication.getAppServerData().getIp()+":"+port+"/Rest/Zona/?page=1&start=0&sort="+Uri.encode("[{\"property\":\"orderCodigo\",\"direction\":\"ASC\"}]") +
				"&filter="+Uri.encode("[{\"property\":\"zon_ccodigo:LIKENOT\",\"value\":\"PAR\"},{\"property\":\"zon_ccodigo:NOT\",\"value\":\"0\"},{\"property\":\"zon_ccodigo:ISNOTNULLOREMPTYTRIM\",\"value\":\"\"},{\"property\":\"zon_iidcuenta\",\"value\":"+id_cuenta+"}]")+"&limit=200";

		url += Util.getTimeStampParam(false);

		String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

		HttpGetRequest getRequest = new HttpGetRequest(url, token,
				new HttpRequestListener() {

					@Override
					public void onRequestFinished(boolean result, String response) {
						// The fragment may have been detached while the request ran; without this
						// check the toast and view calls below would run without an activity.
						if (getActivity() == null) return;
						if (loading != null) {
							loading.setVisibility(View.GONE);
						}

						if (result) {
							restResponse = response;
							parseResponse(response);
						} else {
							Toast.makeText(getActivity(),
									R.string.connection_error_android,
									Toast.LENGTH_LONG).show();
							swipeContainer.setRefreshing(false);
						}

						loadingItems = false;
					}

					@Override
					public void onProgressUpdated(int progress) {
					}
				});

		getRequest.execute();

	}

	/**
	 * Any exception while reading the body, including a null result or null rows, stops the
	 * spinner and shows the retry layout instead of a list.
	 */
	void parseResponse(String response) {
		try {
			ZonaResult zonaResult = new Gson().fromJson(response, ZonaResult.class);

			lista = zonaResult.getRows();

			listView.setAdapter(new ZonaCuentaAdapter(getActivity(), lista));
			swipeContainer.setRefreshing(false);
		} catch (Exception e) {
			e.printStackTrace();
			swipeContainer.setRefreshing(false);
			reintentarLayout.setVisibility(View.VISIBLE);
		}
	}
}
