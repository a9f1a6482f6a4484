package android.support.v7.app;

/**
 * Stand-in for the support library's action bar, handed out by
 * AppCompatActivity.getSupportActionBar(): a wrapper on the framework ActionBar.
 */
public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setTitle(CharSequence title) {
        actionBar.setTitle(title);
    }
}
