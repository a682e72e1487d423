// Stand-in for the sticky list headers library's item decoration.
package d.e.a;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/** Draws a header above the first item of each group, and the current group's header pinned at the top. */
@SuppressWarnings({"rawtypes", "unchecked"})
public class c_2 extends RecyclerView.ItemDecoration {
    final b_2 adapter;
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();
    /** Adapter position -> where its header was last drawn. */
    final Map<Integer, Rect> drawn = new HashMap<>();

    public c_2(b_2 adapter) {
        this.adapter = adapter;
    }

    /** Forgets the cached headers, so they are created and bound again. */
    public void l() {
        headers.clear();
    }

    private boolean startsGroup(int position) {
        return position == 0 || adapter.c(position) != adapter.c(position - 1);
    }

    View header(RecyclerView parent, int position) {
        long id = adapter.c(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.a(parent);
            adapter.b(holder, position);
            View v = holder.itemView;
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            0, lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            headers.put(id, holder);
        }
        return holder.itemView;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.top = position != RecyclerView.NO_POSITION && startsGroup(position) ? header(parent, position).getHeight() : 0;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        drawn.clear();
        int nextTop = Integer.MAX_VALUE;
        // Bottom-up, so the pinned header is pushed up by the next group's header.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || (i > 0 && !startsGroup(position))) continue;
            View header = header(parent, position);
            int h = header.getHeight();
            int top = i > 0 ? child.getTop() - h : Math.min(Math.max(0, child.getTop() - h), nextTop - h);
            canvas.save();
            canvas.translate(child.getLeft(), top);
            header.draw(canvas);
            canvas.restore();
            drawn.put(position, new Rect(child.getLeft(), top, child.getLeft() + header.getWidth(), top + h));
            nextTop = top;
        }
    }
}
