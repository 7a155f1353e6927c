/*
 * Shows an alert dialog with one text field and passes its non-empty text to the activity the
 * fragment is attached to; an empty field only shows a toast. Either onAttach overload casts the
 * host to OnCompleteListener and keeps it in mListener. The confirm handler built in
 * onCreateDialog later calls that listener, so the host must implement the interface before the
 * dialog is shown. Cancel does nothing.
 */
package com.bravilin.wifecoins.General_Dialogs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravilin.wifecoins.R;

/**
 * Asks for the new e-mail address and hands it, as typed, to the host activity, which must
 * implement OnCompleteListener.
 */
public class DialogChangeEmail extends DialogFragment {
    /**
     * Host activity as cast in onAttach; the confirm handler calls it once per non-empty confirm.
     */
    private OnCompleteListener mListener;

    // Passes the new e-mail back to the hosting activity
    public interface OnCompleteListener {
        void onCompleteChangeEmail(String email);
    }

    /**
     * A DialogFragment needs a public no-argument constructor so the framework can recreate it,
     * for example after a rotation.
     */
    public DialogChangeEmail() {}

    /**
     * On API 23 and later the framework calls onAttach(Context), whose super call reaches this
     * overload with the same host, so the cast can run twice with the same result.
     */
    @Override
    @TargetApi(22)
    public void onAttach(Activity activity) {
        // Deprecated in API 23
        super.onAttach(activity);
        try {
            mListener = (OnCompleteListener) activity;
        } catch (final ClassCastException e) {
            // Rethrown with a message naming the host, so a host that lacks the interface fails as
            // soon as the dialog attaches rather than at confirm time.
            throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
        }
    }

    @Override
    @RequiresApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnCompleteListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnCompleteListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses getActivity(), so the dialog can only be built while the fragment is attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with a null root because AlertDialog's setView supplies the parent.
        final View nView = inflater.inflate(R.layout.dialogs_email_edittext, null);

        builder.setTitle(R.string.dialog_change_email_title)
                .setMessage(R.string.dialog_change_email_message)
                .setView(nView)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The DialogInterface handed to a button listener is the dialog itself, so
                        // the field is looked up through it.
                        Dialog dialogObj = (Dialog) dialogInterface;
                        EditText emailEditText = dialogObj.findViewById(R.id.dialogs_email_edittext);
                        String email = emailEditText.getText().toString();

                        // TextUtils.isEmpty is true only for null or zero length; text made only
                        // of spaces passes and is sent untrimmed.
                        if (TextUtils.isEmpty(email)) { // Empty field!
                            // AlertDialog buttons dismiss the dialog after the click, so the user
                            // has to open it again to retry.
                            Toast.makeText(dialogObj.getContext(), getResources().getString(R.string.toast_activity_login_noemail), Toast.LENGTH_SHORT).show();
                        } else {
                            mListener.onCompleteChangeEmail(email);
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Do nothing
                    }
                });
        return builder.create();
    }
}
