/*
 * Gson model of the autocomplete reply; only the predictions list is mapped, so Gson skips the
 * status field.
 */
package com.renvatro.android.smartpanicsNG.features.common.searchaddress.address;

import java.util.List;

/**
 * The Places autocomplete answer: {"predictions":[...],"status":...}.
 */
public class AutoCompleteResult {

    private List<Predictions> predictions;

    public List<Predictions> getPredictions() {
        return predictions;
    }
}
