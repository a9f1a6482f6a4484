package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's SearchView, on the framework one: c.a gets each text
 * change, c.b each submitted query.
 */
public class SearchView extends android.widget.SearchView {

    public interface c {
        boolean a(String newText);

        boolean b(String query);
    }

    public SearchView(Context context) {
        super(context);
    }

    public void setOnQueryTextListener(final c listener) {
        super.setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.b(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.a(newText);
            }
        });
    }
}
