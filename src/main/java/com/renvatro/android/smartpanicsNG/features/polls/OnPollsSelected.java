package com.renvatro.android.smartpanicsNG.features.polls;

import android.view.View;

/**
 * Row click of PollsAdapter.
 */
public interface OnPollsSelected {
    void onSelect(int position, View view);
}
