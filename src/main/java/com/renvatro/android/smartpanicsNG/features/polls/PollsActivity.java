/*
 * Shows the device's pending polls and opens a chosen one in a web view. Every load goes through
 * getPolls, triggered by onResume, the retry button, swipe-to-refresh and the
 * "NOTIFICATION_FILTER" broadcast; it filters by the device IMEI and state "0" and runs
 * GetPollsUseCase, built with the io and main-thread schedulers. isFromSwipe decides which
 * progress indicator is shown and later cleared: the swipe spinner or the loading layout. A
 * non-empty result is stored in the app's global data and rendered from there, and a tap opens a
 * URL built from the poll id, IMEI and session token.
 */
package com.renvatro.android.smartpanicsNG.features.polls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.utils.RecyclerviewMargin;
import com.renvatro.android.smartpanicsNG.features.polls.entity.PollEntity;
import com.renvatro.android.smartpanicsNG.features.polls.entity.PollsEntity;
import com.renvatro.android.smartpanicsNG.features.polls.usecase.GetPollsUseCase;
import com.renvatro.android.smartpanicsNG.features.talerts.ShowWebViewActivity;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class PollsActivity extends RenvaTroActivity{
    private static final String TAG = PollsActivity.class.getSimpleName();
    /**
     * Created once in onCreate and reused; setFilters runs before each execute.
     */
    private GetPollsUseCase getPollsUseCase;
    private View mLayLoading;
    private View mLayRetry;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Replaced by a new adapter on every non-empty load.
     */
    private PollsAdapter mAdapter;
    private AppCompatButton btnRetry;
    private RecyclerView mPollsList;
    private TextView tvNoPollsAlert;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Crea el caso de uso
        getPollsUseCase = new GetPollsUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        // findAndInitViews calls setContentView, so the views exist before onResume's first
        // getPolls touches them.
        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from a poll's web view.
        getPolls(false);
        // The receiver is registered on every resume and unregistered on every pause.
        registerReceiver(newPollReceiver, new IntentFilter("NOTIFICATION_FILTER"));
    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(newPollReceiver);
    }

    @Override
    protected void findAndInitViews() {
        setContentView(R.layout.activity_polls);
        mLayLoading = findViewById(R.id.layout_loading);
        mLayRetry = findViewById(R.id.layout_retry);
        btnRetry = findViewById(R.id.btn_retry);
        mPollsList = findViewById(R.id.listPolls);
        tvNoPollsAlert = findViewById(R.id.tvNoPolls);
        mSwipeRefreshLayout = findViewById(R.id.swipeContainer);
        mPollsList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        // Converts 8 dp to pixels; at density 1.5 that is 12, and the cast drops any fraction.
        int margin = (int)(8 * RenvaTroApplication.getAppContext().getDisplayDensity());
        RecyclerviewMargin recyclerviewMargin = new RecyclerviewMargin(margin, 1);
        mPollsList.addItemDecoration(recyclerviewMargin);
        mPollsList.setLayoutManager(layoutManager);
        // Both panels start hidden; getPolls shows whichever one a load needs.
        mLayRetry.setVisibility(View.GONE);
        mLayLoading.setVisibility(View.GONE);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPolls(false);
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // true keeps the loading layout hidden, since the swipe spinner already shows
                // progress.
                getPolls(true);
            }
        });
    }


    private void getPolls(final boolean isFromSwipe){
        // Clears a retry panel left by an earlier failed or empty load.
        hideRetry();
        if(!isFromSwipe){
            showLoading();
        }
        HashMap<String, String> filters = new HashMap<>();
        filters.put("enr_eprcuser", RenvaTroApplication.getAppGlobalData().getImei());
        filters.put("enr_estado", "0");
        getPollsUseCase.setFilters(filters);
        getPollsUseCase.execute(new DisposableObserver<PollsEntity>() {
            @Override
            public void onNext(final PollsEntity pollsEntity) {
                // An empty result shows the empty message and the retry panel, while the progress
                // indicator is left for onComplete to clear.
                if(pollsEntity.getTotal() < 1){
                    tvNoPollsAlert.setVisibility(View.VISIBLE);
                    mPollsList.setVisibility(View.GONE);
                    showRetry();
                } else{
                    // Stored globally, then read back, so the list is drawn from the global copy.
                    RenvaTroApplication.getAppGlobalData().setPollsEntity(pollsEntity);
                    populateList(RenvaTroApplication.getAppGlobalData().getPollsEntity());
                }
            }

            @Override
            public void onError(Throwable e) {
                // In RxJava an error ends the stream without onComplete, so each branch here
                // clears its own progress indicator; the swipe branch shows no retry panel, since
                // swiping again retries.
                if(!isFromSwipe) {
                    hideLoading();
                    tvNoPollsAlert.setVisibility(View.VISIBLE);
                    mPollsList.setVisibility(View.GONE);
                    showRetry();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    tvNoPollsAlert.setVisibility(View.VISIBLE);
                    mPollsList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onComplete() {
                // Clears only the indicator that this load showed, chosen by isFromSwipe.
                if(isFromSwipe) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    hideLoading();
                }
            }
        });
    }

    private void populateList(final PollsEntity pollsEntity){
        mAdapter = new PollsAdapter(pollsEntity.getPolls());
        mAdapter.setOnPollsSelected(new OnPollsSelected() {
            @Override
            public void onSelect(int position, View view) {
                // position indexes the same polls list the adapter was built from, so both stay in
                // step.
                PollEntity pollEntity = pollsEntity.getPolls().get(position);
                // The three %s placeholders are filled in order with the poll id, IMEI and user
                // token and appended to the base URL.
                String url = NetworkUtilities.getBaseUrl() +
                        String.format("/handler/EncuestaHTML?Id=%s&imei=%s&oauth_token=%s",
                                pollEntity.getEnrEncIdKey(),
                                RenvaTroApplication.getAppGlobalData().getImei(),
                                RenvaTroApplication.getAppConfigData().getAwccUserToken());
                // La url lleva el token de sesión, no se escribe en el log
                Log.d(TAG, "poll id: " + pollEntity.getEnrEncIdKey());
                Intent intent = new Intent(PollsActivity.this, ShowWebViewActivity.class);
                // Marks the caller as "act_polls" for ShowWebViewActivity.
                intent.putExtra("from_activity", "act_polls");
                intent.putExtra("EXTRA_URL", url);
                startActivity(intent);
            }
        });

        mPollsList.setAdapter(mAdapter);
        mPollsList.setVisibility(View.VISIBLE);
    }


    /**
     * One instance per activity, so onPause unregisters the same object that onResume registered;
     * each broadcast triggers a full reload with the loading layout.
     */
    private BroadcastReceiver newPollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getPolls(false);
        }
    };


    void hideRetry() {
        mLayRetry.setVisibility(View.GONE);
    }

    void showRetry() {
        mLayRetry.setVisibility(View.VISIBLE);
    }

    public void showLoading(){
        mLayLoading.setVisibility(View.VISIBLE);
        // Hiding the empty message here clears an earlier "no polls" notice on full loads; swipe
        // loads never call this method.
        tvNoPollsAlert.setVisibility(View.GONE);
    }

    public void hideLoading(){
        mLayLoading.setVisibility(View.GONE);
    }

}
