/*
 * Lists the commands that can be sent to one account and sends the one the user confirms. The
 * fragment is the passive view for EnviarComandosRemotosPresenter, which gets one use case for
 * reading the commands and one for posting a command, both built from the ID_CUENTA argument. A
 * row tap goes through the adapter's listener to a confirmation dialog, and only its positive
 * button asks the presenter to send. The presenter is attached and initialised in onViewCreated
 * and detached in onDestroy. Between those calls it drives this view through the contract methods.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos.usecase.GetComandosRemotos;
import com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos.usecase.PostEnviarComandosUseCase;
import com.renvatro.android.smartpanicsNG.features.remotecommands.model.Comando;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

public class EnviarComandosRemotosFragment extends Fragment implements EnviarComandosRemotosViewContract {

    private static final String TAG = EnviarComandosRemotosFragment.class.getSimpleName();


    private EnviarComandosRemotosAdapter adapter;

    private RecyclerView list;
    private SwipeRefreshLayout swipe;
    private RelativeLayout layProgress;
    private RelativeLayout layRetry;
    private AppCompatButton btnRetry;

    /**
     * Created in onCreate, attached to this view in onViewCreated and detached in onDestroy.
     */
    private EnviarComandosRemotosPresenter presenter;



    public static EnviarComandosRemotosFragment newInstance() {

        return new EnviarComandosRemotosFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Arguments with ID_CUENTA are required. The id is also given to Integer.parseInt below,
        // so a null or non-numeric value throws NumberFormatException while the fragment is
        // created.
        String accountId = getArguments().getString("ID_CUENTA");
        presenter = new EnviarComandosRemotosPresenter(
                new GetComandosRemotos(Schedulers.io(), AndroidSchedulers.mainThread(), accountId),
                new PostEnviarComandosUseCase(Schedulers.io(), AndroidSchedulers.mainThread(), Integer.parseInt(accountId))
        );
        // listener is a field initialised at its declaration, so it is already assigned when
        // onCreate runs.
        adapter = new EnviarComandosRemotosAdapter(listener);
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

    /**
     * Both handlers call the same presenter method and differ only in the flag: true for a
     * pull-to-refresh, false for the retry button.
     */
    public void setUpUIEvents() {
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.getComandos(true);
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.getComandos(false);
            }
        });
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is attached before initialize, so any view methods the presenter calls during
        // initialize have a target.
        presenter.takeView(this);
        presenter.initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the view when the fragment is destroyed, matching the takeView in
        // onViewCreated.
        presenter.dropView();
    }


    @Override
    public void showComandos(List<Comando> comandos) {
        // Only swaps the adapter data; list, retry and progress visibility are changed through
        // their own contract methods.
        adapter.replaceData(comandos);
    }


    @Override
    public void showListLayout(boolean show) {
        if (show) swipe.setVisibility(View.VISIBLE);
        else
            swipe.setVisibility(View.GONE);
    }

    @Override
    public void setRefreshing(boolean active) {
        // Passes the flag straight through to the SwipeRefreshLayout spinner.
        if (active) swipe.setRefreshing(true);
        else
            swipe.setRefreshing(false);
    }

    @Override
    public void showRetry(boolean show) {
        if (show)
            layRetry.setVisibility(View.VISIBLE);
        else layRetry.setVisibility(View.GONE);
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        if (active) layProgress.setVisibility(View.VISIBLE);
        else
            layProgress.setVisibility(View.GONE);
    }

    @Override
    public void showToastSuccess() {

        Toast.makeText(getActivity(), getString(R.string.send_success_command), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showErrorDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(getString(R.string.send_error_command));
        builder.setCancelable(true);
        builder.setNeutralButton(
                getString(R.string.accept),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // AlertDialog creates its buttons only when shown, so getButton would return null before
        // show(); the colour has to be set after this call.
        AlertDialog alert = builder.create();
        alert.show();

        //Botones
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
        nbutton.setTextColor(getResources().getColor(R.color.darkGrayRenvaTro));
    }

    /**
     * Asks before sending: only the positive button reaches presenter.enviarComando, while Cancel,
     * a back press or a touch outside (the dialog is cancelable) send nothing.
     */
    public void showAlertDialog(final Comando clickedComando) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        // The command's name fills the format argument of the alert_send_command_android string.
        builder.setMessage(getString(R.string.alert_send_command_android, clickedComando.getName()));
        builder.setCancelable(true);
        builder.setPositiveButton(
                getString(R.string.send),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        presenter.enviarComando(clickedComando);
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

        //Botones
        Button nbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        nbutton.setTextColor(getResources().getColor(R.color.darkGrayRenvaTro));

        Button bbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        bbutton.setTextColor(getResources().getColor(R.color.darkGrayRenvaTro));
    }



    /**
     * Connects row clicks in the adapter to the confirmation dialog, so the static adapter needs
     * no reference to the fragment.
     */
    private EnviarComandosRemotosAdapter.EnviarComandoListener listener = new EnviarComandosRemotosAdapter.EnviarComandoListener() {
        @Override
        public void onEnviarComandoClick(Comando cmd) {
            showAlertDialog(cmd);

        }
    };

    /**
     * Shows one row per Comando with its name and reports row taps to the EnviarComandoListener
     * given at construction.
     */
    public static class EnviarComandosRemotosAdapter extends RecyclerView.Adapter<EnviarComandosRemotosAdapter.Holder> {

        private List<Comando> list = Collections.emptyList();
        private EnviarComandoListener listener;

        public EnviarComandosRemotosAdapter(EnviarComandoListener listener) {
            this.listener = listener;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comandos_enviar, parent, false);

            return new Holder(view);
        }

        public void replaceData(List<Comando> items) {
            // Stores the given list by reference and redraws all rows; null is treated as empty by
            // getItemCount.
            this.list = items;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {

            // Final so the click listener captures this row's command; the listener is set again
            // on every bind, so a recycled holder always reports its current item.
            final Comando item = list.get(position);
            holder.comando.setText(item.getName());


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEnviarComandoClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns zero for a null list.
            return list != null ? list.size() : 0;
        }

        public class Holder extends RecyclerView.ViewHolder {

            private TextView comando;

            public Holder(View itemView) {
                super(itemView);
                this.comando = itemView.findViewById(R.id.txt_cmd);

            }
        }

        /**
         * Implemented in the fragment; the clicked Comando is passed on unchanged.
         */
        public interface EnviarComandoListener {
            void onEnviarComandoClick(Comando clickedItem);
        }
    }




}
