/*
 * Builds a yes/no alert. Yes calls onDeleteClick on the parent fragment, and no has a null
 * listener, so it only dismisses the dialog.
 */
package com.renvatro.android.smartpanicsNG.features.inbox;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renvatro.android.smartpanicsNG.R;

/**
 * Asks to confirm deleting the selected messages. It is shown with the child fragment manager,
 * so the confirmation goes to the parent fragment.
 */
public class DeleteWarningDialogFragment extends DialogFragment {

    public interface OnDeleteListener {
        void onDeleteClick();
    }

    /**
     * The dialog takes no arguments, so the factory only creates the instance.
     */
    public static DeleteWarningDialogFragment newInstance() {
        return new DeleteWarningDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.inbox_archive_question)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    // Precondition: the dialog was shown from a parent fragment that implements
                    // OnDeleteListener. Otherwise getParentFragment is null or of another type,
                    // and the cast fails when yes is pressed.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OnDeleteListener) getParentFragment()).onDeleteClick();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .create();
    }
}
