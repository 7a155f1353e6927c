/*
 * Sends a Firebase password reset email to the address typed by the user and reports the outcome
 * in a toast. The Back button and a confirmed system Back both return to LoginActivity through the
 * no-argument startActivity() and finish this screen.
 */
package com.bravilin.wifecoins.AuthFirebase_NewUser;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.bravilin.wifecoins.PortraitAppCompatActivity;
import com.bravilin.wifecoins.R;

public class ForgetPassowrdActivity extends PortraitAppCompatActivity {
    private Button btnBack, btnSend;
    private EditText etEmail;
    private FirebaseAuth auth;
    private FirebaseDatabase fireDatabase;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_passoword);
        etEmail = findViewById(R.id.email_restart_passowrd);
        btnSend = findViewById(R.id.button_send_forgetpassword);
        btnBack = findViewById(R.id.button_back);
        auth = FirebaseAuth.getInstance();

        // The on-screen Back button goes to login without a confirmation dialog.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace is trimmed first, so an entry of only spaces counts as empty and is
                // never sent; the empty check runs before any Firebase call.
                String email = etEmail.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(ForgetPassowrdActivity.this, getResources()
                            .getString(R.string.activity_forgetpass_enteremail), Toast.LENGTH_SHORT).show();
                } else {
                    // The request runs asynchronously. The listener fires on completion and the
                    // screen stays open either way, so the user can send again or go back.
                    auth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Success means Firebase accepted the request; any failed task,
                            // whether from the address or the network, shows the same fail toast
                            // without detail.
                            if (task.isSuccessful()) {
                                Toast.makeText(ForgetPassowrdActivity.this, getResources()
                                        .getString(R.string.activity_forgetpass_succesful), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ForgetPassowrdActivity.this, getResources()
                                        .getString(R.string.activity_forgetpass_fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Confirming exit here leads back to login rather than closing the app, matching the Back
        // button.
        final AlertDialog.Builder confirmationDialogExit = new AlertDialog.Builder(this);
        confirmationDialogExit.
                setTitle(getResources().getString(R.string.confirmation))
                .setMessage(getResources().getString(R.string.exit))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), null);
        confirmationDialogExit.create().show();
    }

    /**
     * An overload with no parameters, separate from the framework's startActivity(Intent) that it
     * calls; finishing keeps this screen off the back stack.
     */
    public void startActivity() {
        Intent intent = new Intent(ForgetPassowrdActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
