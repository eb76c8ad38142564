/*
 * Loads and lists the commands already sent for one account. onCreate builds the adapter and a
 * GetComandosEnviados use case from the ID_CUENTA argument. onViewCreated starts the first load,
 * and pull-to-refresh and the retry button start later ones. Results replace the adapter's list
 * and show it, while errors hide the list and show the retry view. The use case is disposed when
 * the fragment is destroyed.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands.comandosenviados;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.remotecommands.comandosenviados.model.ComandoEnviado;
import com.renvatro.android.smartpanicsNG.features.remotecommands.comandosenviados.usecase.GetComandosEnviados;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ComandosEnviadosFragment extends Fragment {

    private static final String TAG = ComandosEnviadosFragment.class.getSimpleName();

    RecyclerView list;
    ComandosEnviadosAdapter adapter;

    SwipeRefreshLayout swipe;

    RelativeLayout layProgress;
    RelativeLayout layRetry;

    AppCompatButton btnRetry;


    /**
     * Created once in onCreate and reused by every load, whether it comes from the first display,
     * a swipe or a retry.
     */
    GetComandosEnviados getComandosEnviados;

    public static ComandosEnviadosFragment newInstance() {

        return new ComandosEnviadosFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // The fragment must receive arguments holding ID_CUENTA before onCreate; if getArguments()
        // returns null, this line throws.
        String accountId = getArguments().getString("ID_CUENTA");
        // Built in onCreate rather than onCreateView, so it outlives view recreation and keeps its
        // data when the view is rebuilt.
        adapter = new ComandosEnviadosAdapter(getActivity());
        // Work runs on the io scheduler and results arrive on the main thread, which lets the
        // observer touch views directly.
        getComandosEnviados = new GetComandosEnviados(Schedulers.io(), AndroidSchedulers.mainThread(),
                accountId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_comandos, container, false);
        list = rootView.findViewById(R.id.list_comandos);
        swipe = rootView.findViewById(R.id.swipe_refresh);
        layProgress = rootView.findViewById(R.id.view_loading);
        layRetry = rootView.findViewById(R.id.view_retry);
        btnRetry = rootView.findViewById(R.id.btn_retry);
        setUpUIEvents();
        list.setAdapter(adapter);
        return rootView;
    }

    public void setUpUIEvents() {
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                executeGetComandosEnviados(true);
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                executeGetComandosEnviados(false);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts only here, after onCreateView has assigned swipe, layRetry and
        // layProgress, because the observer's callbacks use all three.
        executeGetComandosEnviados(false);
    }



    /**
     * isFromSwipe chooses the busy indicator: a swipe already shows the SwipeRefreshLayout
     * spinner, so the full-screen progress view appears only for the first load and for retries.
     */
    public void executeGetComandosEnviados(final boolean isFromSwipe) {
        if (!isFromSwipe)
            setLoadingIndicator(true);
        showRetry(false);
        getComandosEnviados.execute(new DisposableObserver<List<ComandoEnviado>>() {
            @Override
            public void onNext(List<ComandoEnviado> comandoEnviados) {

                // The list becomes visible again here, which undoes an earlier onError that hid
                // it.
                adapter.replaceData(comandoEnviados);
                showListLayout(true);
                // Hides the same indicator that was shown for this call: the swipe spinner for a
                // refresh, the progress view otherwise.
                if (isFromSwipe)
                    swipe.setRefreshing(false);
                else setLoadingIndicator(false);

            }

            @Override
            public void onError(Throwable e) {
                // Clears both indicators, because the error path does not track which one was
                // shown.
                swipe.setRefreshing(false);
                setLoadingIndicator(false);
                showListLayout(false);
                showRetry(true);

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void showListLayout(boolean show) {
        if (show) swipe.setVisibility(View.VISIBLE);
        else
            swipe.setVisibility(View.GONE);
    }

    public void showRetry(boolean show) {
        if (show)
            layRetry.setVisibility(View.VISIBLE);
        else layRetry.setVisibility(View.GONE);
    }

    public void setLoadingIndicator(boolean active) {
        if (active) layProgress.setVisibility(View.VISIBLE);
        else
            layProgress.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the creation in onCreate, so the use case lives as long as the fragment.
        getComandosEnviados.dispose();
    }


    /**
     * Binds each ComandoEnviado to a row showing its date-time, its observations text and a
     * localised label for its numeric state.
     */
    public static class ComandosEnviadosAdapter extends RecyclerView.Adapter<ComandosEnviadosAdapter.Holder> {

        private List<ComandoEnviado> list = Collections.emptyList();
        HashMap<String, String> estados;

        public ComandosEnviadosAdapter(Context ctx) {
            // Maps the state codes "1" to "6" to localised labels; a code outside this set gives
            // null from get, and TextView.setText(null) shows an empty label.
            estados = new HashMap<>();
            estados.put("1", ctx.getString(R.string.pending_command));
            estados.put("2", ctx.getString(R.string.in_process_command));
            estados.put("3", ctx.getString(R.string.processed_command));
            estados.put("4", ctx.getString(R.string.cancelled_command_android));
            estados.put("5", ctx.getString(R.string.error_command));
            estados.put("6", ctx.getString(R.string.expired_command));
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comandos_enviados, parent, false);
            return new Holder(view);
        }

        public void replaceData(List<ComandoEnviado> enviados) {
            // Keeps the caller's list by reference rather than copying it, and redraws every row;
            // a null list is allowed because getItemCount treats it as empty.
            this.list = enviados;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            ComandoEnviado comandoEnviado = list.get(position);

            holder.datetime.setText(comandoEnviado.getFechaHora());
            holder.cmd.setText(comandoEnviado.getCmdCObservaciones());
            // Looks up the label by code; for example, getCmdNEstado() of "3" shows the
            // processed_command string.
            holder.estado.setText(estados.get(comandoEnviado.getCmdNEstado()));
        }

        @Override
        public int getItemCount() {
            // Returns zero for a null list, so replaceData(null) just empties the view.
            return list != null ? list.size() : 0;
        }

        public class Holder extends RecyclerView.ViewHolder {

            private TextView datetime;
            private TextView cmd;
            private TextView estado;

            public Holder(View itemView) {
                super(itemView);

                this.datetime = itemView.findViewById(R.id.txt_datetime);
                this.cmd = itemView.findViewById(R.id.txt_cmd);
                this.estado = itemView.findViewById(R.id.txt_estado);

            }
        }
    }
}
