package android.support.v7.app;

import android.app.ActionBar;

/**
 * Stand-in for the support library's action bar, handed out by e.e(): a wrapper on the
 * framework ActionBar.
 */
public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }
}
