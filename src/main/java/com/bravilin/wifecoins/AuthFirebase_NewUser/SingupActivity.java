/*
 * Lets a new user register with an e-mail and password through Firebase Authentication and, on
 * success, records an e-mail-to-UID mapping in the Realtime Database before moving on to role
 * selection. The sign-up click handler checks the three input fields in a fixed order, then calls
 * createUserWithEmailAndPassword. Its asynchronous completion callback either turns a failure into
 * a field error or a toast, or writes the mapping and starts ChooseRoleActivity. The sign-in
 * button and the back key both open another entry screen and finish this one, so it is not left on
 * the back stack.
 */
package com.bravilin.wifecoins.AuthFirebase_NewUser;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.bravilin.wifecoins.PortraitAppCompatActivity;
import com.bravilin.wifecoins.R;

public class SingupActivity extends PortraitAppCompatActivity {
    public String TAG = SingupActivity.class.getSimpleName();

    private Button btnSignIn, btnSignUp;
    private EditText inputEmail, inputPassword, inputPasswordAgain;

    /**
     * Firebase handles set in onCreate; myRefFirebase points at the database root, so the child
     * path written after sign-up starts from the top of the tree.
     */
    private FirebaseAuth auth;
    private FirebaseDatabase fireDatabase;
    private DatabaseReference myRefFirebase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singup);

        //Get Firebase auth instance
        auth = FirebaseAuth.getInstance();
        fireDatabase = FirebaseDatabase.getInstance();
        myRefFirebase = fireDatabase.getReference();

        btnSignIn = findViewById(R.id.button_sign_in);
        btnSignUp = findViewById(R.id.button_sing_up);

        inputEmail = findViewById(R.id.email);
        inputPassword = findViewById(R.id.password);
        inputPasswordAgain = findViewById(R.id.repeat_password);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SingupActivity.this, LoginActivity.class));
                finish();
            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the e-mail is trimmed; passwords are taken exactly as typed, so leading or
                // trailing spaces count toward the length and the match check.
                String email = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString();
                String passwordRepeat = inputPasswordAgain.getText().toString();

                // Checks run in order and stop at the first failure, so only one error shows at a
                // time: with an empty e-mail and a 3-character password, only the e-mail error
                // appears. The 6-character minimum matches Firebase's own password rule.
                if (TextUtils.isEmpty(email)) //If the user didn't put a mail
                    inputEmail.setError(getResources().getString(R.string.toast_activity_login_noemail));
                else if (TextUtils.isEmpty(password)) //If the user didn't put a password
                    inputPassword.setError(getResources().getString(R.string.toast_activity_login_nopassword));
                else if (TextUtils.isEmpty(passwordRepeat))
                    inputPasswordAgain.setError(getResources().getString(R.string.toast_activity_login_nopassword));
                else if (password.length() < 6) //If the password is shorter than 6 characters
                    inputPassword.setError(getResources().getString(R.string.activity_login_toshortpassword));
                else if(!password.equals(passwordRepeat)) //If password is different from passwordRepeat
                    inputPasswordAgain.setError(getResources().getString(R.string.singup_activity_passwordsdontmatch));
                else {
                    // Runs asynchronously; the listener is scoped to this activity, so the Tasks
                    // API removes it if the activity stops before the task completes.
                    auth.createUserWithEmailAndPassword(email, password)
                            .addOnCompleteListener(SingupActivity.this, new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    if (!task.isSuccessful()) {
                                        // there was an error
                                        try {
                                            // Rethrowing lets the catch clauses pick a message by
                                            // exception type. Any other failure, such as no
                                            // network, shows a general one.
                                            throw task.getException();
                                        } catch (FirebaseAuthUserCollisionException existEmail) {
                                            inputEmail.setError(getResources().getString(R.string.activity_singup_emailexitsindatabase));
                                        } catch (FirebaseAuthInvalidCredentialsException ex) {
                                            inputEmail.setError(getResources().getString(R.string.singup_activity_wrongemail));
                                        } catch (Exception e) {
                                            Toast.makeText(SingupActivity.this, getResources().getString(R.string.singup_activity_fail), Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        // After a successful createUserWithEmailAndPassword
                                        // Firebase has already signed the new account in, so the
                                        // current user is the one just created.
                                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                        myRefFirebase.child("emailToUID").child(user.getEmail().replace(".", ","))
                                                .setValue(user.getUid());

                                        // Calls the no-argument overload below, which opens
                                        // ChooseRoleActivity.
                                        startActivity();
                                        finish();
                                    }
                                }
                            });
                }
            }
        });
    }//Oncreate

    /**
     * Back opens the login/registration choice screen instead of popping the stack, and finishing
     * keeps this screen from being returned to.
     */
    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(SingupActivity.this, ChoiceBetweenLoginRegistration.class);
        startActivity(myIntent);
        finish();
    }

    /**
     * Shares only the name with Activity.startActivity; it takes no intent, always opens role
     * selection, then finishes this activity.
     */
    public void startActivity(){
        Intent myIntent = new Intent(SingupActivity.this, ChooseRoleActivity.class);
        startActivity(myIntent);
        finish();
    }

}
