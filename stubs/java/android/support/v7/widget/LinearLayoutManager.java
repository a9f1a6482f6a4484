package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's linear layout manager: the RecyclerView stand-in always
 * lays its rows out in one vertical column.
 */
public class LinearLayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
