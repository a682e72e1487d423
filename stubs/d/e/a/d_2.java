// Stand-in for the sticky list headers library's header touch listener.
package d.e.a;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

/** Reports taps on the headers that a c_2 decoration draws. */
public class d_2 implements RecyclerView.OnItemTouchListener {
    public interface a {
        void a(View header, int position, long headerId);
    }

    private final GestureDetector detector;
    private a listener;

    public d_2(final RecyclerView recyclerView, final c_2 decoration) {
        detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (Map.Entry<Integer, Rect> entry : decoration.drawn.entrySet()) {
                    if (listener != null && entry.getValue().contains((int) e.getX(), (int) e.getY())) {
                        int position = entry.getKey();
                        listener.a(decoration.header(recyclerView, position), position, decoration.adapter.c(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void h(a listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return detector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
