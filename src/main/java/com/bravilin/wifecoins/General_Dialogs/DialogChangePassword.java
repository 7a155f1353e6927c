/*
 * Asks for a new password in an alert dialog and passes any non-empty text to the attached
 * activity through OnCompleteListener. It reuses the e-mail dialog's layout and field id, and only
 * switches the field to masked password input. Attaching casts the host and stores it in
 * mListener, which the confirm handler depends on. An empty field shows a toast instead, and the
 * dialog closes either way.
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
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravilin.wifecoins.R;

/**
 * Asks for the new password and hands it to the host activity, which must implement
 * OnCompleteListener.
 */
public class DialogChangePassword extends DialogFragment {
    /**
     * Set by whichever onAttach overload runs; the confirm handler relies on it, so the dialog
     * must be attached before confirm.
     */
    private OnCompleteListener mListener;

    // Passes the new password back to the hosting activity
    public interface OnCompleteListener {
        void onCompleteChangePassword(String password);
    }

    /**
     * Required public no-argument constructor, so the framework can re-create the fragment.
     */
    public DialogChangePassword() {}

    /**
     * Legacy overload; on API 23 and later the super call in onAttach(Context) also ends up here
     * with the same host.
     */
    @Override
    @TargetApi(22)
    public void onAttach(Activity activity) {
        // Deprecated in API 23
        super.onAttach(activity);
        try {
            mListener = (OnCompleteListener) activity;
        } catch (final ClassCastException e) {
            // Keeps a non-implementing host from failing later with a bare cast error at confirm
            // time.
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
        // Built from getActivity(), so this runs only while attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // The shared e-mail layout is reused; its field is switched to hidden password input.
        final View nView = inflater.inflate(R.layout.dialogs_email_edittext, null);
        ((EditText) nView.findViewById(R.id.dialogs_email_edittext))
                .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        builder.setTitle(R.string.dialog_change_password_title)
                .setMessage(R.string.dialog_change_password_message)
                .setView(nView)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    // The button's DialogInterface is the shown dialog, so findViewById on it
                    // reaches the inflated field.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Dialog dialogObj = (Dialog) dialogInterface;
                        // The id is the e-mail one because the layout is shared; renaming it in
                        // the layout breaks both dialogs.
                        EditText passwordEditText = dialogObj.findViewById(R.id.dialogs_email_edittext);
                        String password = passwordEditText.getText().toString();

                        // No length rule is applied here: a single character is passed on as the
                        // new password.
                        if (TextUtils.isEmpty(password)) { // Empty field!
                            // The toast reuses the login screen's no-password text; the dialog is
                            // dismissed after the click, so nothing is kept for a retry.
                            Toast.makeText(dialogObj.getContext(), getResources().getString(R.string.toast_activity_login_nopassword), Toast.LENGTH_SHORT).show();
                        } else {
                            // Called at most once per confirm; whether the change succeeds is
                            // decided by the host.
                            mListener.onCompleteChangePassword(password);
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
