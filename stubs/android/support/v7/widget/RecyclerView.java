// Stand-in for the Android Support Library's RecyclerView. Nothing is recycled: every row is
// created, bound and added at once inside a scroll view, as a list or a grid of spanCount columns,
// once the list is attached to a window, and notifyDataSetChanged builds them all again.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends FrameLayout {
    private Adapter mAdapter;
    private LayoutManager mLayout;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerView = null;
        }
        mAdapter = adapter;
        if (adapter != null) {
            // Each adapter tracks one list, so notifyDataSetChanged rebuilds only the last list
            // the adapter was set on, whereas the real adapter notifies every RecyclerView
            // observing it.
            adapter.mRecyclerView = this;
        }
        buildRows();
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        buildRows();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        buildRows();
    }

    private void buildRows() {
        removeAllViews();
        // Like the real one, rows are bound only while the list is on screen.
        if (mAdapter == null || mLayout == null || !isAttachedToWindow()) {
            return;
        }
        // Unlike the real RecyclerView, which accepts any LayoutManager, this stub handles only
        // LinearLayoutManager and its subclasses, so any other manager throws ClassCastException
        // here.
        LinearLayoutManager layout = (LinearLayoutManager) mLayout;
        boolean vertical = layout.mOrientation == LinearLayoutManager.VERTICAL;
        int span = layout instanceof GridLayoutManager ? ((GridLayoutManager) layout).mSpanCount : 1;
        FrameLayout scroller = vertical ? new ScrollView(getContext()) : new HorizontalScrollView(getContext());
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(layout.mOrientation);
        scroller.addView(list);
        addView(scroller);
        LinearLayout row = null;
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            View itemView = mAdapter.createAndBind(this, i).itemView;
            if (span == 1) {
                list.addView(itemView);
                continue;
            }
            if (i % span == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(span);
                list.addView(row);
            }
            row.addView(itemView, new LinearLayout.LayoutParams(0, itemView.getLayoutParams().height, 1));
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.buildRows();
            }
        }

        VH createAndBind(ViewGroup parent, int position) {
            int viewType = getItemViewType(position);
            VH holder = onCreateViewHolder(parent, viewType);
            holder.mItemViewType = viewType;
            onBindViewHolder(holder, position);
            return holder;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mItemViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }
    }

    public abstract static class LayoutManager {
    }
}
