package d.b;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Ignores further clicks until the main looper has run the reset
 */
public abstract class b implements View.OnClickListener {
    public static final Runnable j = () -> b.l = true;
    public static final Handler k = new Handler(Looper.getMainLooper());
    public static boolean l = true;

    @Override
    public final void onClick(View v) {
        if (l) {
            l = false;
            // Schedule the auto-reset
            k.post(j);
            // Finally call the on-click
            a(v);
        }
    }

    public abstract void a(View v);
}
