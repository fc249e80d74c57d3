/*
 * Only stores orientation; the real one lays out children.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the support library's LinearLayoutManager: it only keeps the orientation that
 * RecyclerView lays its items out in.
 */
public class LinearLayoutManager {

    public static final int VERTICAL = LinearLayout.VERTICAL;

    private int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    int getOrientation() {
        return orientation;
    }
}
