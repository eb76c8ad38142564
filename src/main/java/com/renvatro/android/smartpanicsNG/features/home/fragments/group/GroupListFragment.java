/*
 * Loads the group's member accounts from the server, adds pets, and shows both in a list whose
 * rows open a member detail screen. getData sends a GET request and parses each returned row. It
 * stores the row count and this device's member limit in shared preferences, then orders the
 * members with groupEnabled 1 first, each part sorted by name without regard to case. getPets then
 * shows that list at once when the stored user token equals the OAuth token, or otherwise fetches
 * pets through GroupUseCase and appends them. The configure button opens the configuration screen
 * for a result, and a successful return reloads everything.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.group;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.CuentaModel;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GroupUseCase;
import com.renvatro.android.smartpanicsNG.features.tgroup.ConfigureGroupActivity;
import com.renvatro.android.smartpanicsNG.features.tgroup.GroupMemberActivity;
import com.renvatro.android.smartpanicsNG.features.tvehicles.model.MovilesEntity;
import com.renvatro.android.smartpanicsNG.networking.TokenType;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListFragment extends Fragment {

	/**
	 * Request code for the configuration screen, matched again in onActivityResult.
	 */
	public static final int ADD_MEMBER_REQUEST = 2000;

	private static final String TAG = GroupListFragment.class.getSimpleName();

	/**
	 * Shared by both loading steps and the click handler; getData replaces it, and getPets appends
	 * pets and hands this same list to the adapter, so row positions match its indices.
	 */
	private ArrayList<CuentaModel> lista;
	private ListView listDispositivos;
	private RelativeLayout reintentarLayout;
	private RelativeLayout loading;
	private AppCompatButton reintentarButton;
	private GroupListAdapter adapter;
	private GroupUseCase groupUseCase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pet lookups run on the I/O scheduler and report back on the main thread, where the views
		// are touched.
		groupUseCase = new GroupUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
		Log.d(TAG, "@_ onCreate Group List Fragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_group_list, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		loading = view.findViewById(R.id.loading);
		// Hidden until a load starts; getData and the pet request show it.
		loading.setVisibility(View.GONE);

		reintentarLayout = view.findViewById(R.id.view_retry);
		reintentarButton = view.findViewById(R.id.btn_retry);
		reintentarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry repeats the whole load, members and pets alike.
				getData();
			}
		});

		listDispositivos = view.findViewById(R.id.listDispositivos);
		listDispositivos.setDividerHeight(0);
		listDispositivos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				CuentaModel item = lista.get(position);

				Intent intent = new Intent(getActivity(), GroupMemberActivity.class);
				intent.putExtra(GroupMemberActivity.TYPE_OBJECT, item.getType());
				// Members without an IMEI open nothing, which matches the disabled rows in the
				// adapter; pets are passed on as a Parcelable.
				if (item.getType() == 2) {
					if (item.getCuenta().getImei().equals("")) {
						return;
					}
					intent.putExtra(GroupMemberActivity.DEVICE_OBJECT, item.getCuenta());
				} else {
					intent.putExtra(GroupMemberActivity.DEVICE_OBJECT, (Parcelable) item.getPet());
				}
				startActivity(intent);
			}
		});

		AppCompatButton buttonConfig = view.findViewById(R.id.fra_grupo_map_btn_config_member);
		buttonConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(getActivity(), ConfigureGroupActivity.class), ADD_MEMBER_REQUEST);
			}
		});

		getData();
	}

	/**
	 * Shows the loading view, builds the query URL from the server address and the config ids, and
	 * sends it with a HYBRID token; the response handler goes on to getPets.
	 */
	public void getData() {
		reintentarLayout.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);

		String port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
		String ip = RenvaTroApplication.getAppServerData().getIp() + ":" + port;

		// With group id 5 and account id 9, the filter before encoding is
		// [{"property":"GrupoId","value":5},{"property":"CuentaId","value":9}], and the query asks
		// for up to 1000 rows.
		String URL_GET_GRUPO = ip + "/rest/search/smartpaniccuenta" +
				"?limit=1000" +
				"&filter=" + Uri.encode("[{\"property\":\"GrupoId\",\"value\":" + RenvaTroApplication.getAppConfigData().getGrupoId() + "},{\"property\":\"CuentaId\",\"value\":" + RenvaTroApplication.getAppConfigData().getAccountId() + "}]");

		// Util's timestamp parameter is appended last, after the filter.
		URL_GET_GRUPO += Util.getTimeStampParam(false);

		RenvaTroApplication.getAppConfigData().getAwccUserToken();

		Log.i("GRUPO", URL_GET_GRUPO);

		HttpGetRequest request = new HttpGetRequest(
				URL_GET_GRUPO,
				new HttpRequestListener() {
					@Override
					public void onRequestFinished(boolean success, String result) {

						// The response can arrive after the fragment has left its activity; in
						// that case nothing is touched.
						if (getActivity() == null) {
							return;
						}

						// Each response starts a fresh list, so a reload never keeps rows from an
						// earlier one.
						lista = new ArrayList<>();
						JSONArray jRows;
						if (success) {
							try {
								JSONObject jobj = new JSONObject(result);
								jRows = jobj.getJSONArray("rows");
								// The stored total is the raw row count, taken before any row is
								// parsed.
								GroupConfigSharedPreferenceRepository.setConfigureGroupTotal(jRows.length());
								for (int i = 0; i < jRows.length(); i++) {
									JSONObject jele = jRows.getJSONObject(i);
									SmartPanic tmp = new SmartPanic();
									boolean parsed = tmp.parseJson(jele);

									// The first row that fails to parse stops the whole response:
									// retry is shown and getPets is not reached.
									if (!parsed) {
										reintentarLayout.setVisibility(View.VISIBLE);
										return;
									} else {
										lista.add(new CuentaModel(tmp));
									}
									// This device's own row holds the group's member limit.
									if (tmp.getImei().equals(RenvaTroApplication.getAppGlobalData().getImei())) {
										// The limit is taken from the row whose IMEI equals this
										// device's.
										GroupConfigSharedPreferenceRepository.setConfigureGroupLimit(tmp.getGroupMax());
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								reintentarLayout.setVisibility(View.VISIBLE);
							}
						} else {
							// A failed request also falls through, with an empty list, so pets can
							// still load.
							reintentarLayout.setVisibility(View.VISIBLE);
						}

						if (listDispositivos != null) {
							ArrayList<CuentaModel> list1 = new ArrayList();
							ArrayList<CuentaModel> list2 = new ArrayList();
							// Members with groupEnabled 1 go first and each part is sorted by name
							// without regard to case; with bea, Ana and Carl, where only Carl has
							// the value 1, the order is Carl, Ana, bea.
							for (CuentaModel item : lista) {
								if (item.getCuenta().getGroupEnabled() == 1) {
									list1.add(item);
								} else {
									list2.add(item);
								}
							}

							Collections.sort(list1, new Comparator<CuentaModel>() {
								@Override
								public int compare(CuentaModel o1, CuentaModel o2) {
									return o1.getCuenta().getNombre().compareToIgnoreCase(o2.getCuenta().getNombre());
								}
							});

							Collections.sort(list2, new Comparator<CuentaModel>() {
								@Override
								public int compare(CuentaModel o1, CuentaModel o2) {
									return o1.getCuenta().getNombre().compareToIgnoreCase(o2.getCuenta().getNombre());
								}
							});

							// The same list object is refilled rather than replaced.
							lista.clear();
							lista.addAll(list1);
							lista.addAll(list2);

							getPets();
						}
					}

					@Override
					public void onProgressUpdated(int percent) {

					}
				},
				TokenType.HYBRID
		);
		request.execute();
	}

	/**
	 * Finishes the load: it shows the members alone or fetches pets and appends them, then gives
	 * the list to the adapter, creating the adapter on first use.
	 */
	private void getPets() {
		// With the OAuth token no pet request is made, and the members are shown as they are.
		if (RenvaTroApplication.getAppConfigData().getAwccUserToken().equals(AppParams.OAUTH_TOKEN)) {
			if (loading != null) {
				loading.setVisibility(View.GONE);
			}
			// An empty list leaves the adapter as it was, so earlier rows stay on screen.
			if (lista.size() > 0) {
				if (adapter != null) {
					adapter.setList(lista);
					adapter.notifyDataSetChanged();
				} else {
					adapter = new GroupListAdapter(getActivity(), lista);
					listDispositivos.setAdapter(adapter);
				}
			}
		} else {
			reintentarLayout.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);

			HashMap<String, String> params = new HashMap<>();
			// The pet request filters on tip_nTipo set to 3.
			params.put("tip_nTipo", "3");

			groupUseCase.setFilters(params);
			groupUseCase.execute(new DisposableObserver<MovilesEntity>() {
				@Override
				public void onNext(MovilesEntity response) {

					if (response.isSuccess()) {
						// Pets are appended after the sorted members and are not sorted
						// themselves.
						for (Movil item : response.getRows()) {
							lista.add(new CuentaModel(item));
						}

						if (lista.size() > 0) {
							if (adapter != null) {
								adapter.setList(lista);
								adapter.notifyDataSetChanged();
							} else {
								adapter = new GroupListAdapter(getActivity(), lista);
								listDispositivos.setAdapter(adapter);
							}
						}
					} else {
						// An unsuccessful response shows retry without updating the list view.
						reintentarLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onError(Throwable e) {
					if (reintentarLayout != null) {
						reintentarLayout.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onComplete() {
					// The loading view is hidden once the pet request completes.
					if (loading != null) {
						loading.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After members are configured the whole list is loaded again.
		if (requestCode == ADD_MEMBER_REQUEST && resultCode == Activity.RESULT_OK) {
			this.getData();
		}
	}
}
