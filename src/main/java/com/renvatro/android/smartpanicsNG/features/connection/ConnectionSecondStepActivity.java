/*
 * Collects a name and a phone, prefilled from the server data held by the application, and uses
 * them as login credentials. On accept, fields that are empty after trimming only show a toast.
 * Otherwise the values are written to the shared server data, and then the login use case runs on
 * the io scheduler and reports back on the main thread. A reply without an account and a failed
 * request each show a toast and leave the user here to edit and retry. A successful login stores
 * the response and goes on through launchNext, which starts the next screen with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes this one.
 */
package com.renvatro.android.smartpanicsNG.features.connection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.flowinit.TermsActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.pin.LoginActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Second set-up step: the user's name and phone. They are stored as server data and checked with
 * a login; an account goes on to the terms (first time) or home, no account stays here.
 */
public class ConnectionSecondStepActivity extends RenvaTroActivity {

    private AppCompatEditText inputName;
    private AppCompatEditText inputPhone;
    private LoginUseCase mLoginUseCase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_second_step);
        // Created here and disposed in onDestroy, so its lifetime matches this activity's.
        mLoginUseCase = new LoginUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        inputName = findViewById(R.id.inputName);
        inputPhone = findViewById(R.id.inputPhone);
        // Values already stored (for example from a scanned code) are offered for confirmation.
        if (RenvaTroApplication.getAppServerData().getName() != null) {
            inputName.setText(RenvaTroApplication.getAppServerData().getName());
        }
        if (RenvaTroApplication.getAppServerData().getPhone() != null) {
            inputPhone.setText(RenvaTroApplication.getAppServerData().getPhone());
        }
        findViewById(R.id.buttonAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = inputName.getText().toString().trim();
                String phone = inputPhone.getText().toString().trim();
                // The trimmed values are checked, so input made only of spaces counts as empty and
                // never reaches the login.
                if (name.isEmpty() || phone.isEmpty()) {
                    Toast.makeText(ConnectionSecondStepActivity.this, R.string.check_fields, Toast.LENGTH_LONG).show();
                } else {
                    login(name, phone);
                }
            }
        });
    }

    private void login(String name, String phone) {
        // Stored before the request, so the server data keeps these values even when the login
        // fails or finds no account, and they prefill the fields if this screen is opened again.
        RenvaTroApplication.getAppServerData().setName(name);
        RenvaTroApplication.getAppServerData().setPhone(phone);
        // onComplete does nothing, so onNext and onError each call hideLoading themselves.
        showLoading();

        mLoginUseCase.setLoginBody(new LoginBody(name, phone));
        mLoginUseCase.execute(new DisposableObserver<LoginResponse>() {
            @Override
            public void onNext(LoginResponse loginResponse) {
                hideLoading();
                // A reply without a SmartPanic part is not stored; the toast is shown and the user
                // stays on this screen.
                if (loginResponse.getSmartPanic() == null) {
                    Toast.makeText(ConnectionSecondStepActivity.this, R.string.no_account, Toast.LENGTH_LONG).show();
                    return;
                }
                RenvaTroApplication.getAppContext().setLoginResponse(loginResponse, !RenvaTroApplication.getAppGlobalData().isSignature());
                launchNext();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                // Any error from the use case shows the same message; the fields keep their text,
                // so the user can press accept again.
                Toast.makeText(ConnectionSecondStepActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Terms while they have not been accepted; otherwise home, behind the PIN screen when the PIN
     * is asked at start (as SplashActivity routes).
     */
    private void launchNext() {
        Intent intent;
        // Checked first, so while the terms are not accepted they come before both the PIN screen
        // and home.
        if (FirstConfigSharedPreferenceRepository.isTermsAppNotSetted()) {
            intent = new Intent(this, TermsActivity.class);
            intent.putExtra("config", true);
        } else if (RenvaTroApplication.getAppGlobalData().getPin() != null
                && !RenvaTroApplication.getAppGlobalData().getPin().equals("")
                && RenvaTroApplication.getAppContext().getPinApplicationStarts() == 1) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }
        // CLEAR_TOP removes any activities above the target if it is already on the stack; finish
        // then drops this screen, so back does not return to the form.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy, which releases the login subscription whether or not
        // the login has finished.
        mLoginUseCase.dispose();
        super.onDestroy();
    }
}
