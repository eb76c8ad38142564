/*
 * Shows the agreement text and lets the user accept or decline it during first configuration.
 * onCreate inflates the layout, wires the views and click handlers, builds the login use case on
 * the io and main-thread schedulers, then calls getTerms. getTerms posts the server name and phone
 * through that use case and fills the text from the config in the response, or shows a retry view
 * on error. Accepting records the first-config flags and the license version, then opens either
 * the PIN login or the home screen. Declining clears the app data and goes back to the splash
 * screen.
 */
package com.renvatro.android.smartpanicsNG.features.flowinit;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.MyBaseActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.pin.LoginActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class TermsActivity extends MyBaseActivity {

    static final String TAG = TermsActivity.class.getSimpleName();
    private AppCompatButton mBtnNext;

    private RelativeLayout mLayRetry;
    private AppCompatButton mBtnDecline;
    private AppCompatButton mBtnRetry;
    private ScrollView mLayTerms;
    private LinearLayout mLayBtns;

    private LoginUseCase mLoginUseCase;

    private TextView mTxtTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        setContentView(R.layout.activity_terms);
        setBackgroundImage();

        findAndInitViews();
        attachEvents();

        mLoginUseCase = new LoginUseCase(Schedulers.io(), AndroidSchedulers.mainThread());

        getTerms();

    }

    protected void findAndInitViews() {
        mTxtTerms = findViewById(R.id.terms);
        mBtnNext = findViewById(R.id.act_terms_btn_accept);
        mBtnDecline = findViewById(R.id.act_terms_btn_decline);
        mBtnNext = findViewById(R.id.act_terms_btn_accept);
        mBtnRetry = findViewById(R.id.btn_retry);
        mLayRetry = findViewById(R.id.view_retry);
        mLayTerms = findViewById(R.id.act_terms_view_terms);
        mLayBtns = findViewById(R.id.act_terms_lay_btns);

        // The accept and decline buttons are shown only while the terms flag is still unset; once
        // terms were accepted, this screen just displays the text.
        if (FirstConfigSharedPreferenceRepository.isTermsAppNotSetted()) {
            mBtnNext.setVisibility(View.VISIBLE);
            mBtnDecline.setVisibility(View.VISIBLE);
        }
        else {
            mBtnNext.setVisibility(View.GONE);
            mBtnDecline.setVisibility(View.GONE);
        }

    }

    private void attachEvents() {
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marks terms, first configuration and language as done, so later startups can
                // check these flags.
                FirstConfigSharedPreferenceRepository.setTermsAppNotSetted(false);
                FirstConfigSharedPreferenceRepository.setFirstConfigAppFinished(true);
                FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);

                // An empty license version from config leaves any previously accepted version
                // stored unchanged.
                if(!RenvaTroApplication.getAppConfigData().getLicenseVersion().isEmpty())
                    FirstConfigSharedPreferenceRepository.setLicenseVersionAccepted(RenvaTroApplication.getAppConfigData().getLicenseVersion());

                ReadWriteLog mReadWriteLog = new ReadWriteLog();
                mReadWriteLog.writeOnLog("AGREEMENT ACCEPTED");

                // Goes to the PIN login only when a non-empty PIN exists and
                // getPinApplicationStarts() returns exactly 1; for example, PIN "1234" with a
                // value of 1 opens LoginActivity, while an empty PIN opens HomeActivity.
                if (RenvaTroApplication.getAppGlobalData().getPin() != null
                        && !RenvaTroApplication.getAppGlobalData().getPin().equals("")
                        && RenvaTroApplication.getAppContext().getPinApplicationStarts() == 1) {

                    Intent intent = new Intent(TermsActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                } else {
                    Intent intent = new Intent(TermsActivity.this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

                // These calls still run after finish(), because finish only schedules the
                // activity's teardown and does not end this click handler.
                RenvaTroApplication.getAppContext().checkStartGeoLocationReportService();
                RenvaTroApplication.getAppContext().checkSosOnPowerButton();
                RenvaTroApplication.getAppContext().setLasttimeTermsChecked(System.currentTimeMillis());
            }
        });


        mBtnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ReadWriteLog mReadWriteLog = new ReadWriteLog();
                mReadWriteLog.writeOnLog("AGREEMENT DECLINED");

                // App data is cleared before the splash screen is started, so the flow starts
                // again from a reset state.
                RenvaTroApplication.getAppContext().clearData();
                Intent intent = new Intent(TermsActivity.this, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-running getTerms hides the retry view again and shows loading.
                TermsActivity.this.getTerms();
            }
        });
    }


    /**
     * The scroll view with the text and the button row are shown and hidden together.
     */
    private void showTerms(boolean b) {
        if (b) {
            mLayTerms.setVisibility(View.VISIBLE);
            mLayBtns.setVisibility(View.VISIBLE);
        } else {
            mLayTerms.setVisibility(View.GONE);
            mLayBtns.setVisibility(View.GONE);
        }
    }

    private void showRetry(boolean b) {
        if (b) {
            mLayRetry.setVisibility(View.VISIBLE);
        } else {
            mLayRetry.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the server IP is null: no loading, no retry view and no request, so the
     * screen keeps its initial layout.
     */
    protected void getTerms() {

        if (RenvaTroApplication.getAppServerData().getIp() != null) {

            // Hides retry before showing loading, so the two indicators never appear at the same
            // time.
            showRetry(false);
            showLoading();

            DisposableObserver<LoginResponse> disposableObserver = new DisposableObserver<LoginResponse>() {
                @Override
                public void onNext(LoginResponse loginResponse) {

                    hideLoading();

                    // With no account in the response, the text stays hidden and the retry view
                    // stays hidden; only a toast and a log entry report it.
                    if (loginResponse.getSmartPanic() == null) {
                        ReadWriteLog mReadWriteLog = new ReadWriteLog();
                        mReadWriteLog.writeOnLog(getResources().getString(R.string.no_account));
                        Toast.makeText(TermsActivity.this,
                                getResources().getString(R.string.no_account), Toast.LENGTH_LONG).show();
                    } else {

                        mTxtTerms.setText(loginResponse.getConfig().getAGREEMENT());
                        showTerms(true);

                    }
                }

                @Override
                public void onError(Throwable e) {


                    // On failure the retry view is shown, and its button calls getTerms again.
                    hideLoading();

                    showRetry(true);

                    Toast.makeText(TermsActivity.this,
                            getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onComplete() {
                }
            };

            // The body is rebuilt from the current server data on every call, so a retry sends the
            // latest name and phone.
            mLoginUseCase.setLoginBody(new LoginBody(RenvaTroApplication.getAppServerData().getName(),
                    RenvaTroApplication.getAppServerData().getPhone()));
            mLoginUseCase.execute(disposableObserver);
        }
    }

    @Override
    protected void onDestroy() {

        // Disposes the use case created in onCreate before the base class teardown.
        mLoginUseCase.dispose();
        super.onDestroy();
    }


}
