package com.renvatro.android.smartpanicsNG.features.common.login;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls.UrlBtnHomeAlarm;
import com.renvatro.android.smartpanicsNG.features.common.usecase.UseCase;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Fetches the dealer's home alarm button image urls and keeps them in the app config, where the
 * alarm buttons read them.
 */
public class GetBtnAlarmsPathUseCase extends UseCase<UrlBtnHomeAlarm> {

    private String dealer;

    public GetBtnAlarmsPathUseCase(Scheduler subscribeOn, Scheduler observeOn) {
        super(subscribeOn, observeOn);
    }

    public void setDealer(String dealer) {
        this.dealer = dealer;
    }

    @Override
    protected Observable<UrlBtnHomeAlarm> buildUseCaseObservable() {
        return ServiceGenerator.getUserService().getBtnAlarmsPath(dealer)
                .doOnNext(urls -> RenvaTroApplication.getAppConfigData().setUrlBtnHomeAlarm(urls));
    }
}
