/*
 * Stand-in for the Android device: under Robolectric it does the host's part only. It launches the
 * manifest's launcher activity, starts each activity that the app starts, prints each screen it reaches
 * (the activity and its texts, a dialog's title, message and buttons, a toast) and stops at the first
 * screen that waits for the user. Given a username and PIN, it types them on the login screen once;
 * given a view's id name, it clicks that view once it is on a screen.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.melvadex.mijngbs.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class AppHost {

    /** How long, in real time, a screen stays quiet before it counts as waiting for the user */
    public static final long QUIET_MILLIS = 3000;

    public final List<String> printed = new ArrayList<>();
    public Activity current;
    private int dialogsSeen, toastsSeen;
    private String username, pin, click;

    public AppHost typing(String username, String pin) {
        this.username = username;
        this.pin = pin;
        return this;
    }

    public AppHost clicking(String idName) {
        this.click = idName;
        return this;
    }

    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String screen = null;
        while (intent != null) {
            current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            print(screen = screen());
            intent = nextActivity();
        }
        // the screen as it waits for the user, when its texts have changed since it opened
        String waiting = screen();
        if (!waiting.equals(screen)) {
            print(waiting);
        }
        return current;
    }

    private String screen() {
        return "screen " + current.getClass().getSimpleName() + texts(current.getWindow().getDecorView());
    }

    private Intent nextActivity() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < QUIET_MILLIS) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            printDialogsAndToasts();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                print("opens " + next.getData());
            } else if (next != null) {
                return next;
            }
            if (username != null && current.findViewById(R.id.square_field) instanceof EditText) {
                print("types username " + username + " and PIN " + pin);
                ((EditText) current.findViewById(R.id.et_login_username)).setText(username);
                ((EditText) current.findViewById(R.id.square_field)).setText(pin);
                username = null;
                quietSince = System.currentTimeMillis();
            }
            View view = click == null ? null : current.findViewById(current.getResources().getIdentifier(click, "id", current.getPackageName()));
            if (view != null) {
                print("clicks " + click);
                view.performClick();
                click = null;
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void printDialogsAndToasts() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            // the app shows only AlertDialogs; its ProgressDialog is one too
            AlertDialog dialog = (AlertDialog) dialogs.get(dialogsSeen);
            StringBuilder line = new StringBuilder("dialog \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage());
            for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                View view = dialog.getButton(button);
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    line.append(" [").append(((TextView) view).getText()).append("]");
                }
            }
            print(line.toString());
        }
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
            print("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof WebView) {
            return " | page " + ((WebView) view).getUrl();
        }
        if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
            return ((EditText) view).getHint() == null ? " | [ ]" : " | [" + ((EditText) view).getHint() + "]";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return view instanceof EditText ? " | [" + text + "]" : text.length() == 0 ? "" : " | " + text;
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private void print(String line) {
        printed.add(line);
        System.out.println(line);
    }
}
