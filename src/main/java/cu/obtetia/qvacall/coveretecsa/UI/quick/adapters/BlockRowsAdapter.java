package cu.obtetia.qvacall.coveretecsa.UI.quick.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cu.obtetia.qvacall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows the call blocking screens share: a list of entries, each shown as a name and a number.
 * A subclass binds its own entry type to a row.
 */
abstract class BlockRowsAdapter<T> extends RecyclerView.Adapter<BlockRowsAdapter.ViewHolder> {

    private final Context context;
    final List<T> rows;

    BlockRowsAdapter(Context context, List<T> rows) {
        this.context = context;
        this.rows = new ArrayList<>(rows);
    }

    public void add(T row) {
        rows.add(row);
        notifyItemInserted(rows.size() - 1);
    }

    /**
     * Shows the given entries in place of the current ones; callers pass the whole stored list
     * after a change.
     */
    public void add(List<T> newRows) {
        rows.clear();
        rows.addAll(newRows);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.calls_item_block, parent, false));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView numberText;

        ViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.calls_block_name);
            numberText = (TextView) v.findViewById(R.id.calls_block_number);
        }
    }
}
