/*
 * Hosts the inbox screen. It loads messages through GetInboxMessagesUseCase, shows them in an
 * InboxAdapter, and routes taps either to a plain message screen or, for event-linked messages, to
 * an event detail screen after fetching the event. Opening an unread message first writes status
 * "1" through UpdateMessageStateUseCase. Archiving writes status "2" once per selected message and
 * counts the responses until all have answered. The loading overlay is shown at the start of each
 * chain and hidden only at its final step or on error.
 */
package com.renvatro.android.smartpanicsNG.features.inbox;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.iamheredetail.IamHereDetailActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.model.Evento;
import com.renvatro.android.smartpanicsNG.features.inbox.entity.MessageEntity;
import com.renvatro.android.smartpanicsNG.features.inbox.usecase.GetEventoUseCase;
import com.renvatro.android.smartpanicsNG.features.inbox.usecase.GetInboxMessagesUseCase;
import com.renvatro.android.smartpanicsNG.features.inbox.usecase.UpdateMessageStateUseCase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class InboxMainFragment extends Fragment implements DeleteWarningDialogFragment.OnDeleteListener {

    private static final String TAG = InboxMainFragment.class.getSimpleName();

    private Button mBtnRetry;
    private ImageButton mBtnSelectAll, mBtnUnselectAll, mBtnArchive;
    private ListView mInboxList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout mLayLoading, mLayRetry;

    private InboxAdapter mInboxAdapter;
    /**
     * mCurrentListMessages is the same list object the adapter holds, so removing archived
     * messages from it changes the rows on the next notifyDataSetChanged. mCurrentSelectedMessages
     * is rebuilt from the selected flags each time the archive button is pressed.
     */
    private List<MessageEntity> mCurrentListMessages, mCurrentSelectedMessages;
    /**
     * Stored by getEvent and read by markMessageEventRead when the read update succeeds and the
     * event screen must open.
     */
    private Evento mCurrentEvent;

    private GetInboxMessagesUseCase mGetInboxMessagesUseCase;
    private GetEventoUseCase mGetEventoUseCase;
    private UpdateMessageStateUseCase mUpdateMessageStateUseCase;
    /**
     * Counts archive responses, successes and failures alike, for the current batch;
     * onDeletingFinished compares it with the selection size.
     */
    private int mCountDelete;
    private boolean mHasErrorDeleting;

    public InboxMainFragment() {

    }

    public static InboxMainFragment newInstance() {
        return new InboxMainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        mGetEventoUseCase = new GetEventoUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        mGetInboxMessagesUseCase = new GetInboxMessagesUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        mUpdateMessageStateUseCase = new UpdateMessageStateUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inbox_main, container, false);
    }

    void initViews(View view) {
        mLayLoading = view.findViewById(R.id.view_loading);
        mLayRetry = view.findViewById(R.id.view_retry);
        mBtnRetry = view.findViewById(R.id.btn_retry);
        mInboxList = view.findViewById(R.id.listInbox);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeContainer);
        mBtnSelectAll = view.findViewById(R.id.inbox_button_select_all);
        mBtnUnselectAll = view.findViewById(R.id.inbox_button_select_none);
        mBtnArchive = view.findViewById(R.id.inbox_button_archive);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        mInboxAdapter = new InboxAdapter(getActivity());
        mInboxList.setAdapter(mInboxAdapter);

        mInboxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes mCurrentListMessages directly, which matches the rows
                // because the adapter shows that same list.
                final MessageEntity messageEntity = mCurrentListMessages.get(position);
                // The event path is taken only when the message has an event id and RxtNspip or
                // RxtNspsms is exactly "1". A message with an event id but neither flag opens as a
                // plain message.
                if (messageEntity.getEventId() != null && ((messageEntity.getRxtNspip() != null && messageEntity.getRxtNspip().equals("1")) || (messageEntity.getRxtNspsms() != null && messageEntity.getRxtNspsms().equals("1"))))
                    getEvent(messageEntity);
                else
                    openMessage(messageEntity);
            }
        });

        mInboxList.setItemsCanFocus(true);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes true, so the full loading overlay is not shown over the
                // swipe spinner and a failure shows a toast instead of the retry layout.
                getInboxMessages(true);
            }
        });

        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInboxMessages(false);
            }
        });

        mBtnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll();
            }
        });

        mBtnUnselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
            }
        });

        mBtnArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With nothing selected the button does nothing and no dialog appears. Confirming
                // in the dialog leads to onDeleteClick.
                createSelectedMessagesList();
                if(mCurrentSelectedMessages.size() > 0)
                    showDeleteWarningDialog();
            }
        });

        getInboxMessages(false);
    }

    public void getInboxMessages(boolean isFromSwipe) {
        hideRetry();
        if(!isFromSwipe)
            showLoading();
        mGetInboxMessagesUseCase.execute(new DisposableObserver<List<MessageEntity>>() {
            @Override
            public void onNext(List<MessageEntity> messages) {
                mSwipeRefreshLayout.setRefreshing(false);
                mCurrentListMessages = messages;
                mInboxAdapter.showItems(mCurrentListMessages);

                // A pending message id from the application is opened automatically once the list
                // arrives, then cleared so it opens only once. The overlay stays visible until
                // that open finishes. If the id is not in the list it stays pending and the
                // overlay is hidden here.
                final String messageId = RenvaTroApplication.getAppContext().getPendingInboxMessage();
                if(messageId != null) {
                    boolean foundMessage = false;
                    for (MessageEntity messageEntity : messages) {
                        if (messageEntity.getId().equals(messageId)) {
                            foundMessage = true;
                            RenvaTroApplication.getAppContext().setPendingInboxMessage(null);
                            if (messageEntity.getEventId() != null && ((messageEntity.getRxtNspip() != null && messageEntity.getRxtNspip().equals("1")) || (messageEntity.getRxtNspsms() != null && messageEntity.getRxtNspsms().equals("1"))))
                                getEvent(messageEntity);
                            else
                                openMessage(messageEntity);
                            break;
                        }
                    }
                    if(!foundMessage)
                        hideLoading();
                }
                else {
                    hideLoading();
                }
            }

            @Override
            public void onError(Throwable e) {
                mSwipeRefreshLayout.setRefreshing(false);
                hideLoading();
                if(!isFromSwipe) {
                    showRetry();
                }
                else {
                    Toast.makeText(getActivity(), R.string.connection_error_android, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    void showDeleteWarningDialog() {
        DeleteWarningDialogFragment newFragment = DeleteWarningDialogFragment.newInstance();
        newFragment.show(getChildFragmentManager(), null);
    }

    /*
    Show Loading Layout
     */
    public void showLoading() {
        mLayLoading.setVisibility(View.VISIBLE);
    }

    /*
    Hide Loading Layout
     */
    public void hideLoading() {
        mLayLoading.setVisibility(View.GONE);
    }

    /**
     * Selection lives on the entities, so notifyDataSetChanged is what redraws the checkboxes.
     */
    private void selectAll() {
        if(mCurrentListMessages != null) {
            for (MessageEntity messageEntity : mCurrentListMessages)
                messageEntity.setSelected(true);
            mInboxAdapter.notifyDataSetChanged();
        }
    }

    private void clearSelection() {
        if(mCurrentListMessages != null) {
            for (MessageEntity messageEntity : mCurrentListMessages)
                messageEntity.setSelected(false);
            mInboxAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unread messages open only after the read update succeeds; read ones open straight away.
     */
    private void openMessage(final MessageEntity message) {
        if(!message.getRead())
            markMessageEventRead(message, true);
        else
            openActivityMessage(message);
    }

    private void openActivityMessage(MessageEntity message) {
        Intent i = new Intent(getActivity(), InboxMessageActivity.class);
        i.putExtra("EXTRA_MESSAGE", message);
        startActivity(i);
        hideLoading();
    }

    /**
     * The entity is changed locally before sending. isMessage chooses the screen opened on
     * success, and the event path uses mCurrentEvent stored by getEvent. On failure the status is
     * set back to "0", the overlay is hidden and nothing opens.
     */
    private void markMessageEventRead(final MessageEntity message, final boolean isMessage) {
        showLoading();
        message.setCurrentDate();
        message.setStatus("1");
        // The entity must be set on the shared use case before execute; the same instance serves
        // both read and archive updates.
        mUpdateMessageStateUseCase.setMessageEntity(message);
        mUpdateMessageStateUseCase.execute(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                mInboxAdapter.notifyDataSetChanged();

                if(isMessage)
                    openActivityMessage(message);
                else
                    openEvent(mCurrentEvent, message);
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                message.setStatus("0");
                Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Unlike the read update, the previous status is saved so a failure restores it exactly. Both
     * outcomes report to onDeletingFinished so the batch count can reach the selection size.
     */
    private void markMessageEventArchive(final MessageEntity message) {
        final String previousStatus = message.getStatus();
        message.setCurrentDate();
        message.setStatus("2");
        mUpdateMessageStateUseCase.setMessageEntity(message);
        mUpdateMessageStateUseCase.execute(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                // Success removes the message from the shown list, which the adapter also holds.
                mCurrentListMessages.remove(message);
                onDeletingFinished();
            }

            @Override
            public void onError(Throwable e) {
                message.setStatus(previousStatus);
                mHasErrorDeleting = true;

                onDeletingFinished();
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Runs once per archive response. When the count equals the selection size the batch is done:
     * the overlay is hidden, the list redrawn and one toast chosen by whether any response failed
     * and whether one or several messages were selected. For example, with 3 selected and one
     * failure, the plural error toast appears after the third response.
     */
    public void onDeletingFinished() {
        synchronized(this) {
            mCountDelete++;
        }

        if (mCountDelete == mCurrentSelectedMessages.size()){
            hideLoading();
            mInboxAdapter.notifyDataSetChanged();
            if(mHasErrorDeleting) {
                if(mCurrentSelectedMessages.size() == 1)
                    Toast.makeText(getActivity(), getString(R.string.error_deleting_message), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), getString(R.string.error_deleting_messages), Toast.LENGTH_SHORT).show();
            }
            else {
                if(mCurrentSelectedMessages.size() == 1)
                    Toast.makeText(getActivity(), getString(R.string.ok_deleting_message), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), getString(R.string.ok_deleting_messages), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the event for the message's event id and keeps it in mCurrentEvent. An unread
     * message is then marked read, which opens the event on success; a read one opens the event
     * directly.
     */
    public void getEvent(final MessageEntity messageEntity) {
        showLoading();
        mGetEventoUseCase.setEventId(messageEntity.getEventId());
        mGetEventoUseCase.execute(new DisposableObserver<Evento>() {
            @Override
            public void onNext(Evento evento) {
                mCurrentEvent = evento;
                if (!messageEntity.getRead())
                    markMessageEventRead(messageEntity, false);
                else
                    openEvent(evento, messageEntity);
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                Toast.makeText(getActivity(), getString(R.string.event_get_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Passes the message body rather than the entity, along with the event, then hides the overlay
     * left from getEvent or the read update.
     */
    public void openEvent(final Evento evento, final MessageEntity messageEntity) {
        Intent intent = new Intent(getContext(), IamHereDetailActivity.class);
        intent.putExtra("EXTRA_MESSAGE", messageEntity.getBody());
        intent.putExtra("EXTRA_EVENTO", evento);
        startActivity(intent);
        hideLoading();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mGetEventoUseCase.dispose();
        mGetInboxMessagesUseCase.dispose();
        mUpdateMessageStateUseCase.dispose();
    }

    void showRetry() {
        mLayRetry.setVisibility(View.VISIBLE);
    }

    void hideRetry() {
        mLayRetry.setVisibility(View.GONE);
    }

    public void createSelectedMessagesList() {
        // Always a new list, empty when nothing has loaded yet, so a selection from an earlier
        // press is never reused.
        mCurrentSelectedMessages = new ArrayList<>();
        if(mCurrentListMessages != null) {
            for (MessageEntity messageEntity : mCurrentListMessages) {
                if (messageEntity.isSelected())
                    mCurrentSelectedMessages.add(messageEntity);
            }
        }
    }

    @Override
    public void onDeleteClick() {
        // The counter and error flag must be reset before the updates start, because
        // onDeletingFinished counts from 0 and reports any failure in the batch.
        showLoading();
        mCountDelete = 0;
        mHasErrorDeleting = false;
        for (MessageEntity message : mCurrentSelectedMessages)
            markMessageEventArchive(message);
    }
}
