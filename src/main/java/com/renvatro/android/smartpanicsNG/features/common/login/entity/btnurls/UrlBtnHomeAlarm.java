package com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.Arrays;
import java.util.List;

/**
 * Image URLs of the five home alarm buttons, as the dealer configures them.
 */
public class UrlBtnHomeAlarm {

    private String urlImgBtnHomeSos;
    private String urlImgBtnHomeFire;
    private String urlImgBtnHomeAssistance;
    private String urlImgBtnHomeOnMyWay;
    private String urlImgBtnHereIam;

    /**
     * True when the URLs held by the app config now differ from these, so a home screen built
     * with these shows outdated button images.
     */
    public boolean hasUrlBtmImageChanged() {
        return !urls().equals(RenvaTroApplication.getAppConfigData().getUrlBtnHomeAlarm().urls());
    }

    private List<String> urls() {
        return Arrays.asList(urlImgBtnHomeSos, urlImgBtnHomeFire, urlImgBtnHomeAssistance,
                urlImgBtnHomeOnMyWay, urlImgBtnHereIam);
    }

    public String getUrlImgBtnHomeSos() {
        return urlImgBtnHomeSos;
    }

    public String getUrlImgBtnHomeFire() {
        return urlImgBtnHomeFire;
    }

    public String getUrlImgBtnHomeAssistance() {
        return urlImgBtnHomeAssistance;
    }

    public String getUrlImgBtnHomeOnMyWay() {
        return urlImgBtnHomeOnMyWay;
    }

    public String getUrlImgBtnHereIam() {
        return urlImgBtnHereIam;
    }
}
