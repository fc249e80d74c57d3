package standin;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shared by the ad network stand-ins: a solid block of the given height (0 leaves it to the layout) with the word "Ad" and
 * the network's name. It makes no network call: a load succeeds when it was given a non-empty
 * id, and reports on the main thread, as the networks do. pause, resume and destroy only record
 * the state.
 */
public class AdPlaceholder extends TextView {

    protected String state = "created";

    public AdPlaceholder(Context context, String network, int heightDp) {
        super(context);
        setText("Ad · " + network);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFFFD54F);
        if (heightDp > 0) {
            setHeight((int) (heightDp * context.getResources().getDisplayMetrics().density));
        }
    }

    /** Shows the block and reports success when id is non-empty; hides it and reports failure otherwise. */
    protected void load(final String id) {
        setVisibility(GONE);
        later(new Runnable() {
            public void run() {
                boolean loaded = id != null && !id.isEmpty();
                state = loaded ? "loaded" : "failed";
                setVisibility(loaded ? VISIBLE : GONE);
                report(loaded);
            }
        });
    }

    /** Tells the network's listener how the load went. */
    protected void report(boolean loaded) {
    }

    /** Runs work on the main thread later, as the networks' callbacks arrive. */
    public static void later(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }
}
