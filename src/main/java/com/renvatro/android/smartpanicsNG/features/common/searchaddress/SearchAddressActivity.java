/*
 * Lets the user type an address, shows matching predictions from a places autocomplete web
 * service, and on a tap fetches that place's details and returns its geometry. Each edit reaches
 * afterTextChanged, which either debounces through mFilterTask or searches at once.
 * getAutoCompleteData stores the parsed reply in mAutoCompleteResult, which the list's click
 * handler later indexes by position. The latest autocomplete and detail requests are held in
 * fields so that a newer search or tap can cancel the one still running.
 */
package com.renvatro.android.smartpanicsNG.features.common.searchaddress;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.MyBaseActivity;
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.AutoCompleteResult;
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.PlaceDetailResult;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

import java.net.URLEncoder;
import java.util.Formatter;
import java.util.Locale;

public class SearchAddressActivity extends MyBaseActivity
{
    /**
     * The caller reads the place geometry, serialised as JSON, from the returned Intent under this
     * extra key.
     */
    public static final String GEOMETRY = "GEOMETRY";

    private static final String TAG = SearchAddressActivity.class.getSimpleName();

    /**
     * These are the predictions behind the current adapter; list positions index into them, so
     * they are replaced together with the adapter.
     */
    private AutoCompleteResult mAutoCompleteResult;
    private AppCompatEditText mInputAddress;
    private ListView mPredictionsList;

    /**
     * This holds the text of the last search that parsed successfully, and mFilterTask compares
     * new text against it.
     */
    private String mOldSearch;
    private String mCurrentSearch;

    private HttpGetRequest mAutoCompleteRequest;
    private HttpGetRequest mPlaceDetailRequest;

    /**
     * The handler is created while the activity is constructed on the main thread, so mFilterTask
     * runs there too.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_address);

        Log.d(TAG, "onCreate");

        // It starts empty, so a field cleared before any search has succeeded sends no request.
        mOldSearch = "";

        findAndInitViews();

        setBackgroundImage();
    }

    protected void findAndInitViews()
    {

        mPredictionsList = findViewById(R.id.listPredictions);

        mInputAddress = findViewById(R.id.inputAddress);

        mPredictionsList.setDividerHeight(1);

        mPredictionsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    // The earlier detail request is cancelled so that only the latest tap can
                    // finish the activity.
                    if( mPlaceDetailRequest != null )
                        mPlaceDetailRequest.cancel();
                    // Any exception here is swallowed, so a failed lookup leaves the screen as it
                    // is.
                    getPlaceDetailData(mAutoCompleteResult.getPredictions().get(position).getPlaceId());
                }
                catch (Exception ignored)
                {
                }
            }
        });

        mInputAddress.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                mCurrentSearch = s.toString();

                // Without a space, wait for typing to pause before searching
                if (!mCurrentSearch.contains(" "))
                {
                    mHandler.removeCallbacks(mFilterTask);
                    // Each edit removes the pending task and posts it again, so typing "abc"
                    // quickly sends one search 2000 ms after the last key.
                    mHandler.postDelayed(mFilterTask, 2000);
                }
                else
                {
                    // Text with a space is searched right away on every edit, skipping the delay
                    // and the repeat check; the previous search still running is cancelled.
                    if (mAutoCompleteRequest != null)
                        mAutoCompleteRequest.cancel();
                    getAutoCompleteData(mCurrentSearch);
                }

            }
        });
    }

    /**
     * The running autocomplete is cancelled first; a new one starts only if the text differs from
     * the last successful search, so text that already returned results sends no request.
     */
    Runnable mFilterTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (mAutoCompleteRequest != null)
                mAutoCompleteRequest.cancel();

            if (!mCurrentSearch.equals(mOldSearch))
                getAutoCompleteData(mCurrentSearch);
        }
    };


    /**
     * Building the URL and the request are split so that an encoding failure returns before any
     * request exists, leaving the previous mAutoCompleteRequest in place.
     */
    private void getAutoCompleteData(String text)
    {
        StringBuilder urlString = new StringBuilder();
        try
        {
            Formatter formatter = new Formatter(urlString, Locale.US);

            // Passing the URL as the argument of "%s" keeps the percent escapes produced by
            // URLEncoder, such as %20 for a space, from being read as format specifiers.
            formatter.format("%s", AppParams.GOOGLE_MAPS_API_URL + "/maps/api/place/autocomplete/json?input=" +
                    URLEncoder.encode(text, "UTF-8") +
                    "&types=geocode&sensor=false&key=" + RenvaTroApplication.getAppConfigData().getGoogleKey() + "&language=" + RenvaTroApplication.getAppContext().getLanguage().getCode());

        }
        catch (Exception error)
        {
            return;
        }

        mAutoCompleteRequest = new HttpGetRequest(urlString.toString(), null, new HttpRequestListener()
        {
            @Override
            public void onProgressUpdated(int progress) {}

            @Override
            public void onRequestFinished(boolean success, String response)
            {
                // On failure a toast is shown and the old list stays in place; a parse error is
                // only logged.
                if (success)
                {
                    try
                    {
                        mAutoCompleteResult = new Gson().fromJson(response, AutoCompleteResult.class);
                        Log.d("JSON", mAutoCompleteResult.getPredictions().toString());
                        // This records the text captured for this request, not mCurrentSearch, so
                        // it always matches the predictions being shown.
                        mOldSearch = text;

                        PredictionsAdapter adapter = new PredictionsAdapter(
                                SearchAddressActivity.this, mAutoCompleteResult.getPredictions());

                        mPredictionsList.setAdapter(adapter);

                    }
                    catch (Exception error)
                    {
                        error.printStackTrace();
                    }
                }
                else
                {
                    Toast.makeText(SearchAddressActivity.this, R.string.connection_error_android, Toast.LENGTH_LONG).show();
                }
            }
        });

        mAutoCompleteRequest.execute();

    }

    private void getPlaceDetailData(String placeId)
    {
        // The loading indicator appears before the URL is built, so it covers the whole detail
        // fetch.
        showLoading();

        StringBuilder urlString = new StringBuilder();

        try
        {
            Formatter formatter = new Formatter(urlString, Locale.US);

            formatter.format(AppParams.GOOGLE_MAPS_API_URL + "/maps/api/place/details/json?placeid=" + placeId + "&key=" + RenvaTroApplication.getAppConfigData().getGoogleKey());
        }
        catch (Exception error)
        {
            return;
        }

        mPlaceDetailRequest= new HttpGetRequest(urlString.toString(), null, new HttpRequestListener()
        {
            @Override
            public void onProgressUpdated(int progress) {}

            @Override
            public void onRequestFinished(boolean success, String response)
            {
                // Hiding first clears the indicator on success and on failure; a failed fetch
                // shows no message and keeps the screen open.
                hideLoading();
                if (success)
                {
                    try
                    {
                        PlaceDetailResult placeDetailResult = new Gson().fromJson(response, PlaceDetailResult.class);
                        Intent returnData = new Intent();
                        // The geometry is serialised back to JSON because the Intent carries it as
                        // a string, which the caller must parse again.
                        returnData.putExtra(GEOMETRY, new Gson().toJson(placeDetailResult.getResult().getGeometry()));
                        setResult(Activity.RESULT_OK, returnData);
                        finish();
                        // The same push-down animation is used as on back, so both ways of leaving
                        // look alike.
                        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
                    }
                    catch (Exception error)
                    {
                        error.printStackTrace();
                    }
                }
            }
        });

        mPlaceDetailRequest.execute();

    }
    /**
     * No setResult is called, so the caller receives Android's default RESULT_CANCELED with no
     * GEOMETRY extra.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
