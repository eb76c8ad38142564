/*
 * Fetches an account's recorded calls over HTTP, shows them in a RecyclerView, and starts the
 * audio player for a tapped row. The view starts with an empty list. getData replaces both the
 * list and the adapter when the reply arrives. requestAudioPlay, called back by the adapter, reads
 * the current list by position.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.calls;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccLlamadaGrabada;
import com.renvatro.android.smartpanicsNG.features.common.audioplayer.AudioPlayerActivity;
import com.renvatro.android.smartpanicsNG.networking.http.HttpGetRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.utils.NetworkUtilities;
import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the recorded calls of the account given in ID_CUENTA; a tapped row is downloaded and played
 * by AudioPlayerActivity.
 */
public class LlamadasCuentaFragment extends Fragment implements LlamadaGrabadaInterface {

    /**
     * Argument key for the account id. getData reads it from the fragment arguments, so the
     * arguments must be set before the view is created.
     */
    public static String ID_CUENTA = "ID_CUENTA";

    private List<AwccLlamadaGrabada> lista = new ArrayList<>();
    private RecyclerView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.llamadas_cuenta, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new LlamadaGrabadaCuentaAdapter(getActivity(), lista, this));
        getData();
    }

    /**
     * The account's recordings, in the form of its other lists (/Rest/Cuenta/{id}/...).
     */
    private void getData() {
        // Requests only the first page, starting at offset 0, for the account id from the
        // arguments, with a timestamp parameter appended.
        String url = NetworkUtilities.getBaseUrl()
                + "/Rest/Cuenta/" + getArguments().getString(ID_CUENTA) + "/LlamadaGrabada?page=1&start=0"
                + Util.getTimeStampParam(false);
        new HttpGetRequest(url, RenvaTroApplication.getAppConfigData().getAwccUserToken(), new HttpRequestListener() {
            @Override
            public void onRequestFinished(boolean success, String response) {
                // Once the fragment is detached there is no activity to build an adapter or a
                // toast with, so the reply is ignored.
                if (getActivity() == null) return;
                if (success) {
                    try {
                        // The reply is parsed as a bare JSON array of recordings; a parse error
                        // falls through to the error toast.
                        lista = new Gson().fromJson(response, new TypeToken<ArrayList<AwccLlamadaGrabada>>() {}.getType());
                        // lista now refers to a new list, so a new adapter is built around it, and
                        // taps index that same list.
                        list.setAdapter(new LlamadaGrabadaCuentaAdapter(getActivity(), lista, LlamadasCuentaFragment.this));
                        return;
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgressUpdated(int progress) {
            }
        }).execute();
    }

    @Override
    public void requestAudioPlay(int position) {
        // A row whose position is no longer known reports a negative index, and nothing is played.
        if (position < 0) return;
        // The name is the URL's last path segment with the text after its final dot removed:
        // .../rec_01.mp3 gives rec_01, a.b.wav gives a.b, and a segment with no dot is kept whole.
        String url = lista.get(position).getArchivoURL();
        // The player caches by name, so the file name of the recording (without extension) keeps
        // one cached copy per recording.
        String name = Uri.parse(url).getLastPathSegment().replaceFirst("\\.[^.]*$", "");
        Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
        intent.putExtra(AudioPlayerActivity.KEY_AUDIO_URL, url);
        intent.putExtra(AudioPlayerActivity.KEY_AUDIO_NAME, name);
        startActivity(intent);
    }
}
