// Stand-in for the sticky list headers library's header adapter interface.
package d.e.a;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface b_2<VH extends RecyclerView.ViewHolder> {
    /** Header id of the item at position; items sharing an id share a header. */
    long c(int position);

    /** Creates a header view holder. */
    VH a(ViewGroup parent);

    /** Binds the header of the item at position. */
    void b(VH holder, int position);
}
