/*
 * Runs a login screen where the user types a username and a five-character PIN into a square pin
 * field, while five circle views show how many PIN characters are entered. Login starts when the
 * PIN field reports completion or Enter is pressed. The request is built from both fields and
 * queued through ApiService and LoginRequestHelper, which answer through handleLoginResponse or
 * handleLoginError. On success the username and token are saved, a Firebase messaging token is
 * requested, and the app opens WebAppActivity or PermissionActivity depending on camera and
 * storage permission. An actionUrl read from the launching or newest intent is passed along to
 * whichever screen opens next.
 */
package com.melvadex.mijngbs.login.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.common.core.ui.base.BaseActivity;

import com.melvadex.mijngbs.R;
import com.melvadex.mijngbs.login.models.LoginRequest;
import com.melvadex.mijngbs.login.models.LoginResponse;
import com.melvadex.mijngbs.permission.PermissionActivity;
import com.melvadex.mijngbs.webapp.ui.WebAppActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.poovam.pinedittextfield.PinField;
import com.poovam.pinedittextfield.SquarePinField;

import app.net.ApiService;
import app.net.LoginRequestHelper;
import app.net.ServiceFactory;
import app.common.core.util.AppLogger;
import app.common.core.util.NotificationBuilder;
import app.common.core.util.ProgressHelper;
import app.main.shared.util.SessionPrefs;
import app.main.shared.util.ToastUtil;

import retrofit2.Call;

/**
 * Acts as its own login callback, its pin-completion listener and its text watcher, so every PIN
 * edit and login result comes back to this one instance.
 */
public class LoginActivity extends BaseActivity implements LoginRequestHelper.LoginListener, PinField.OnTextCompleteListener, TextWatcher {

    public static final String TAG = LoginActivity.class.getSimpleName();
    public SquarePinField pinField;
    public TextView loginMsgView;
    public EditText usernameField;
    /**
     * Five PIN indicators, painted blue up to the current PIN length by updatePinCircles and dark
     * gray otherwise.
     */
    public View circle1, circle2, circle3, circle4, circle5;
    public TextView blockMsgView;
    /**
     * Set by readIntentUrl and may be null; when it is not null, it is forwarded as the
     * "action_url" extra after a successful login.
     */
    public String actionUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {

            AppLogger.log("Testing", "Creating Login Activity" + getIntent().getStringExtra("action_url"));
        }

        setContentView(R.layout.activity_login);

        // Reads the intent before any view work, so actionUrl is ready even if login succeeds
        // quickly.
        readIntentUrl(getIntent());

        // Must come after setContentView so findViewById can find the views, and before
        // restoreSavedUsername, which uses usernameField, loginMsgView and pinField without null
        // checks.
        bindViews();
        restoreSavedUsername();
        setupPinField();

    }

    @Override
    public void onResume() {
        super.onResume();

        // A disabled username field means showBlockedMessage has run, so the keyboard is kept
        // hidden; otherwise focus moves to the first empty field.
        if (!usernameField.isEnabled()) {
            Window window = getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }else{
            focusEmptyField();
        }

        AppLogger.log(TAG,"Login on Resume");

        // Clears the PIN and grays all circles on every resume, so returning to this screen always
        // needs the PIN typed again.
        resetPinField();


    }


    public final void bindViews() {
        pinField = findViewById(R.id.square_field);

        circle1 = findViewById(R.id.circle1);
        circle2 = findViewById(R.id.circle2);
        circle3 = findViewById(R.id.circle3);
        circle4 = findViewById(R.id.circle4);
        circle5 = findViewById(R.id.circle5);

        loginMsgView = findViewById(R.id.tv_login_msg);
        usernameField = findViewById(R.id.et_login_username);
        blockMsgView = findViewById(R.id.login_block_msg_tv);
    }

    public final void setupPinField() {
        if (pinField != null) {
            // The text watcher keeps the circles in step with the PIN, and the completion listener
            // starts login once the field is full.
            pinField.addTextChangedListener(this);
            pinField.setOnTextCompleteListener(this);
        }
    }

    /**
     * Looks the drawable up in this activity's resources; used for the circle backgrounds.
     */
    public final Drawable loadDrawable(int resId) {
        return getResources().getDrawable(resId);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Enter is checked in order: an empty username shows a toast, a PIN shorter than 5
        // characters shows a different toast, and anything else logs in. Each of these three cases
        // returns true, which consumes the key; other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                if (usernameField.getEditableText().toString().isEmpty()) {
                    ToastUtil.show(getApplicationContext(), getString(R.string.enter_username));
                } else if (pinField.getText().length() < 5) {
                    ToastUtil.show(getApplicationContext(), getString(R.string.enter_password));
                } else {
                    login();
                }
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Builds the request from whatever the fields hold right now; a null field leaves its setter
     * uncalled. The progress indicator shown here is hidden again in both result callbacks.
     */
    public final void login() {
        LoginRequest loginRequest = new LoginRequest();
        if (usernameField != null) {
            loginRequest.setUsername(usernameField.getEditableText().toString());
        }
        if (pinField != null) {
            loginRequest.setPassword(pinField.getText().toString());
        }

        ProgressHelper.show(this);

        ApiService apiInterface = ServiceFactory.createService(ApiService.class);
        Call<LoginResponse> call = apiInterface.signIn(loginRequest);
        // Asynchronous: the result arrives later through handleLoginResponse or handleLoginError
        // on this activity.
        LoginRequestHelper.enqueueLogin(call, this);
    }

    @Override
    public void handleLoginResponse(Object response) {
        AppLogger.log("response", "" + response);
        ProgressHelper.hide(this);
        LoginResponse loginResponse = (LoginResponse) response;
        if (loginResponse.getIsSuccess()) {

            // Starts the token request without waiting for it; the result is stored through
            // saveToken, possibly after this activity has already finished.
            requestFirebaseToken();

            SessionPrefs prefs = new SessionPrefs(getApplicationContext());
            if (usernameField != null) {
                prefs.saveUsername(usernameField.getEditableText().toString());
            }

            prefs.saveToken(loginResponse.getToken());


            if (loginMsgView != null) {
                loginMsgView.setText(getString(R.string.login_msg));
            }

            // Both branches pass the same web_url, token and optional action_url extras and differ
            // only in the target screen. Calling finish() removes the login screen, so pressing
            // Back on the next screen does not return here.
            if (hasCameraAndStoragePermission()) {
                Intent intent = new Intent(getApplicationContext(), WebAppActivity.class);
                intent.putExtra("web_url", loginResponse.getWebUrl());
                intent.putExtra("token", loginResponse.getToken());
                if (actionUrl != null) {
                    intent.putExtra("action_url", actionUrl);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }else{
                Intent intent = new Intent(getApplicationContext(), PermissionActivity.class);
                intent.putExtra("web_url", loginResponse.getWebUrl());
                intent.putExtra("token", loginResponse.getToken());
                if (actionUrl != null) {
                    intent.putExtra("action_url", actionUrl);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

        } else {

            // A blocked account locks the form through showBlockedMessage; any other failure
            // refocuses an input and shows the server message in a dialog.
            if(loginResponse.getUserBlocked()){
                showBlockedMessage(loginResponse.getMessage());
            }else{

                // Focuses the username if it is empty, otherwise the PIN, and asks for the
                // keyboard so the user can retype at once.
                if(usernameField.getEditableText().toString().equals("")){
                    usernameField.requestFocus();
                    showKeyboard(usernameField);
                }else{
                    pinField.requestFocus();
                    showKeyboard(pinField);
                }

                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.app_name))
                        .setMessage(loginResponse.getMessage())
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // The OK button only dismisses the dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }



            //resetting circles
            if (pinField != null) {
                // Clears the typed PIN after a failed login. The explicit updatePinCircles("")
                // below grays the circles whether or not a text-change callback fires.
                pinField.setText("");
            }
            updatePinCircles("");
        }
    }

    /**
     * Returns true only if both camera and external-storage write permission are granted; if
     * either is missing, login continues to PermissionActivity.
     */
    public final boolean hasCameraAndStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
               && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void handleLoginError(Object errorData) {
        ProgressHelper.hide(this);
        //resetting circles
        updatePinCircles("");

        if(errorData instanceof LoginResponse){
            LoginResponse loginResponse = (LoginResponse) errorData;

            if(loginResponse.getUserBlocked()){
                showBlockedMessage(loginResponse.getMessage());
            }else{

                if(usernameField.getEditableText().toString().equals("")){
                    usernameField.requestFocus();
                    showKeyboard(usernameField);
                }else{
                    pinField.requestFocus();
                    showKeyboard(pinField);
                }

                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.app_name))
                        .setMessage(loginResponse.getMessage())
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }

        }else{

            if(usernameField.getEditableText().toString().equals("")){
                usernameField.requestFocus();
                showKeyboard(usernameField);
            }else{
                pinField.requestFocus();
                showKeyboard(pinField);
            }

            //show alert dialog
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(errorData.toString())
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

        }
    }

    /**
     * A saved non-empty username fills the field, shows the login message and moves focus to the
     * PIN; otherwise the username field gets focus. The keyboard is then set to always visible,
     * and onResume may switch it to hidden if the form was blocked.
     */
    public final void restoreSavedUsername() {
        SessionPrefs prefs = new SessionPrefs(getApplicationContext());
        String username = prefs.getUsername();
        if (username != null && !username.isEmpty()) {
            usernameField.setText(username);
            loginMsgView.setText(getString(R.string.login_msg));
            pinField.requestFocus();
        } else {
            usernameField.requestFocus();
        }

        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public boolean onTextComplete(String enteredText) {
        if (usernameField != null && usernameField.getEditableText().toString().isEmpty()) {
            ToastUtil.show(getApplicationContext(), getString(R.string.enter_username));
        } else {
            login();
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Every edit repaints the circles from the new length, including edits made in code such
        // as setText("") or clear().
        updatePinCircles(charSequence);

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Paints circles 1 through n blue for a length n from 1 to 5 and paints the rest dark gray. A
     * length of 0, or any length above 5, makes all five gray. For example, a length of 3 gives
     * blue, blue, blue, gray, gray. The method does nothing if any circle is null.
     */
    public final void updatePinCircles(CharSequence charSequence) {
        if (circle1 == null || circle2 == null || circle3 == null || circle4 == null || circle5 == null) {
            return;
        }

        if (charSequence.length() == 0) {
            circle1.setBackground(loadDrawable(R.drawable.circle_darkgray));
            circle2.setBackground(loadDrawable(R.drawable.circle_darkgray));
            circle3.setBackground(loadDrawable(R.drawable.circle_darkgray));
            circle4.setBackground(loadDrawable(R.drawable.circle_darkgray));
            circle5.setBackground(loadDrawable(R.drawable.circle_darkgray));

        } else if (charSequence.length() == 1) {
            circle1.setBackground(loadDrawable(R.drawable.circle_blue));
            circle2.setBackground(loadDrawable(R.drawable.circle_darkgray));
            circle3.setBackground(loadDrawable(R.drawable.circle_darkgray));
            circle4.setBackground(loadDrawable(R.drawable.circle_darkgray));
            circle5.setBackground(loadDrawable(R.drawable.circle_darkgray));

        } else if (charSequence.length() == 2) {
            circle1.setBackground(loadDrawable(R.drawable.circle_blue));
            circle2.setBackground(loadDrawable(R.drawable.circle_blue));
            circle3.setBackground(loadDrawable(R.drawable.circle_darkgray));
            circle4.setBackground(loadDrawable(R.drawable.circle_darkgray));
            circle5.setBackground(loadDrawable(R.drawable.circle_darkgray));

        } else if (charSequence.length() == 3) {
            circle1.setBackground(loadDrawable(R.drawable.circle_blue));
            circle2.setBackground(loadDrawable(R.drawable.circle_blue));
            circle3.setBackground(loadDrawable(R.drawable.circle_blue));
            circle4.setBackground(loadDrawable(R.drawable.circle_darkgray));
            circle5.setBackground(loadDrawable(R.drawable.circle_darkgray));

        } else if (charSequence.length() == 4) {
            circle1.setBackground(loadDrawable(R.drawable.circle_blue));
            circle2.setBackground(loadDrawable(R.drawable.circle_blue));
            circle3.setBackground(loadDrawable(R.drawable.circle_blue));
            circle4.setBackground(loadDrawable(R.drawable.circle_blue));
            circle5.setBackground(loadDrawable(R.drawable.circle_darkgray));

        } else if (charSequence.length() == 5) {
            circle1.setBackground(loadDrawable(R.drawable.circle_blue));
            circle2.setBackground(loadDrawable(R.drawable.circle_blue));
            circle3.setBackground(loadDrawable(R.drawable.circle_blue));
            circle4.setBackground(loadDrawable(R.drawable.circle_blue));
            circle5.setBackground(loadDrawable(R.drawable.circle_blue));

        } else {
            circle1.setBackground(loadDrawable(R.drawable.circle_darkgray));
            circle2.setBackground(loadDrawable(R.drawable.circle_darkgray));
            circle3.setBackground(loadDrawable(R.drawable.circle_darkgray));
            circle4.setBackground(loadDrawable(R.drawable.circle_darkgray));
            circle5.setBackground(loadDrawable(R.drawable.circle_darkgray));

        }

    }

    /**
     * Disables both inputs and shows the given message, but only when all three views exist. The
     * fields stay disabled for the life of this activity, and onResume relies on that to keep the
     * keyboard hidden.
     */
    public final void showBlockedMessage(String message) {
        if (pinField != null && usernameField != null && blockMsgView != null) {
            pinField.setEnabled(false);
            usernameField.setEnabled(false);
            blockMsgView.setText(message);
        }
    }


    /**
     * A failed token task is ignored without a retry or message; only a successful result reaches
     * saveToken.
     */
    public final void requestFirebaseToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }

                String response = task.getResult();
                AppLogger.log("Login", "Firebase token received");
                saveToken(response);
            }
        });
    }

    /**
     * Passes the Firebase messaging token to NotificationBuilder.
     */
    public final void saveToken(String token) {
        NotificationBuilder.setToken(token);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.log("OnNewIntent",""+intent.getStringExtra("action_url"));
        readIntentUrl(intent);
    }

    public final void readIntentUrl(Intent intent) {
        AppLogger.log("Login Receive Great Intent: ", "" + intent);
        AppLogger.log("Login type: ", "" + intent.getType());

        // The "action_url" extra takes priority; only when it is missing does the intent's data
        // URI, turned into a string, become actionUrl. With neither present, actionUrl ends up
        // null.
        actionUrl = intent.getStringExtra("action_url");
        if (actionUrl == null && intent.getData() != null) {
            actionUrl = String.valueOf(intent.getData());
        }
        AppLogger.log("Login Receive Url: ", "" + actionUrl);
    }

    /**
     * Focuses the username if it is empty, otherwise the PIN, skipping a disabled field so a
     * blocked form gets no focus.
     */
    public final void focusEmptyField() {
        if(usernameField!=null&&pinField!=null){
            if(usernameField.getEditableText().toString().equals("")){
               if(usernameField.isEnabled()){
                   usernameField.requestFocus();
               }
            }else{
                if(pinField.isEnabled()){
                    pinField.requestFocus();
                }
            }
        }
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard as a soft request, so the system may choose not to show
     * it.
     */
    public final void showKeyboard(View focusedView){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(focusedView,InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * clear() also fires the text watcher, and the explicit gray backgrounds below make sure the
     * circles reset anyway. Nothing happens unless the pin field and all five circles are bound.
     */
    public final void resetPinField() {
        if(pinField!=null&&circle1!=null&&circle2!=null&&circle3!=null&&circle4!=null&&circle5!=null){
            pinField.getText().clear();
            circle1.setBackground(getResources().getDrawable(R.drawable.circle_darkgray));
            circle2.setBackground(getResources().getDrawable(R.drawable.circle_darkgray));
            circle3.setBackground(getResources().getDrawable(R.drawable.circle_darkgray));
            circle4.setBackground(getResources().getDrawable(R.drawable.circle_darkgray));
            circle5.setBackground(getResources().getDrawable(R.drawable.circle_darkgray));
        }


    }

}
