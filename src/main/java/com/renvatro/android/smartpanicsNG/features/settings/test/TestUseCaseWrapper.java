/*
 * Runs the connection test as a chain of server calls, each started from the previous step's
 * success callback: login, then an optional button-alarm-path lookup, then geofences, then
 * modules. A successful login is stored in the application, which then starts the image download
 * and checks the geolocation report service and SOS-on-power-button before the chain goes on. The
 * listener passed to execute is kept in a field; it gets onSuccess after modules succeed and
 * onError if login, geofences or modules fail. The alarm-path step goes on to geofences whether it
 * succeeds or fails. Each use case is kept in a field so that dispose can stop those already
 * started.
 */
package com.renvatro.android.smartpanicsNG.features.settings.test;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.GetBtnAlarmsPathUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls.UrlBtnHomeAlarm;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetGeofencesUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetModulesUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.NetworkResponseListener;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.utils.ImageDownloadAsyncTaskListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class TestUseCaseWrapper {
    /**
     * Set by execute and shared by every step's callbacks; calling execute again replaces it.
     */
    private TestUseCaseWrapperListener mListener;
    private LoginUseCase mLoginUseCase;
    private GetModulesUseCase mGetModulesUseCase;
    private GetGeofencesUseCase mGetGeofencesUseCase;
    private GetBtnAlarmsPathUseCase mGetBtnAlarmsPathUseCase;

    public interface TestUseCaseWrapperListener {
        void onSuccess();
        void onError();
    }

    public void execute(final TestUseCaseWrapperListener listener, LoginBody loginBody) {
        mListener = listener;

        // Login runs on the io scheduler and delivers its results on the Android main thread.
        mLoginUseCase = new LoginUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        mLoginUseCase.setLoginBody(loginBody);
        mLoginUseCase.execute(new DisposableObserver<LoginResponse>() {
            @Override
            public void onNext(LoginResponse loginResponse) {
                RenvaTroApplication.getAppContext().setLoginResponse(loginResponse, false);
                // The listener is empty, so the chain goes on without waiting for the images.
                RenvaTroApplication.getAppContext().downloadAppImages(new ImageDownloadAsyncTaskListener() {
                    @Override
                    public void onDownloadImageFinished() { }
                });
                RenvaTroApplication.getAppContext().checkStartGeoLocationReportService();
                RenvaTroApplication.getAppContext().checkSosOnPowerButton();
                String cueCLine = RenvaTroApplication.getAppConfigData().getCueCLine();
                // A non-empty cue line is passed as the dealer to the alarm-path lookup; null or
                // "" skips straight to geofences.
                if (cueCLine != null && !cueCLine.equals("")) {
                    getBtnAlarmsPath(cueCLine);
                } else {
                    getGeofences();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The failure is written to the app log before the listener is told.
                new ReadWriteLog().writeOnLog("Test step login: error");
                mListener.onError();
            }

            @Override
            public void onComplete() { }
        });
    }

    private void getBtnAlarmsPath(String dealer) {
        mGetBtnAlarmsPathUseCase = new GetBtnAlarmsPathUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        mGetBtnAlarmsPathUseCase.setDealer(dealer);
        // Both outcomes continue to geofences, so a failed path lookup never fails the test.
        mGetBtnAlarmsPathUseCase.execute(new DisposableObserver<UrlBtnHomeAlarm>() {
            @Override
            public void onNext(UrlBtnHomeAlarm urlBtnHomeAlarm) {
                getGeofences();
            }

            @Override
            public void onError(Throwable e) {
                getGeofences();
            }

            @Override
            public void onComplete() { }
        });
    }

    private void getGeofences() {
        mGetGeofencesUseCase = new GetGeofencesUseCase();
        mGetGeofencesUseCase.getGeofences(new NetworkResponseListener() {
            @Override
            public void onSuccess(int serviceId) {
                getModules();
            }

            @Override
            public void onError() {
                new ReadWriteLog().writeOnLog("Test step geofences: error");
                mListener.onError();
            }
        });
    }

    private void getModules() {
        mGetModulesUseCase = new GetModulesUseCase();
        mGetModulesUseCase.execute(new NetworkResponseListener() {
            @Override
            public void onSuccess(int serviceId) {
                // The only place the listener's onSuccess is reached.
                mListener.onSuccess();
            }

            @Override
            public void onError() {
                new ReadWriteLog().writeOnLog("Test step modules: error");
                mListener.onError();
            }
        });
    }

    /**
     * Rx-based steps are disposed and callback-based ones cancelled; the null checks cover steps
     * the chain has not reached yet.
     */
    public void dispose() {
        if (mLoginUseCase != null)
            mLoginUseCase.dispose();
        if (mGetGeofencesUseCase != null)
            mGetGeofencesUseCase.cancel();
        if (mGetBtnAlarmsPathUseCase != null)
            mGetBtnAlarmsPathUseCase.dispose();
        if (mGetModulesUseCase != null)
            mGetModulesUseCase.cancel();
    }
}
