package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Stand-in for the support library's RecyclerView: a scrolling column holding one created and
 * bound row view per adapter item, rebuilt whenever the adapter reports a change. Nothing is
 * recycled.
 */
public class RecyclerView extends ScrollView {
    private final LinearLayout rows;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
    }

    public void setAdapter(a<?> adapter) {
        adapter.view = this;
        show(adapter);
    }

    private <VH extends w> void show(a<VH> adapter) {
        rows.removeAllViews();
        for (int position = 0; position < adapter.a(); position++) {
            VH holder = adapter.b(rows, 0);
            holder.position = position;
            adapter.a(holder, position);
            rows.addView(holder.itemView);
        }
    }

    /** The adapter: a() counts the items, b() creates a row, a(holder, position) binds it. */
    public abstract static class a<VH extends w> {
        RecyclerView view;

        public abstract int a();

        public abstract void a(VH holder, int position);

        public abstract VH b(ViewGroup parent, int viewType);

        /** The data changed: the rows are shown again. */
        public final void e() {
            if (view != null)
                view.show(this);
        }
    }

    /** A row's holder; e() is the position of its row. */
    public abstract static class w {
        final View itemView;
        int position;

        public w(View itemView) {
            this.itemView = itemView;
        }

        public final int e() {
            return position;
        }
    }
}
