package cu.obtetia.qvacall.coveretecsa.UI.quick.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.BlockExceptionsActivity;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockExceptsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one block rule's exceptions (or prefixes): name and number. A tap hands the entry and
 * its position to the listener.
 */
public class BlockExceptionsCallAdapter extends RecyclerView.Adapter<BlockExceptionsCallAdapter.ViewHolder> {

    private final Context context;
    private final List<BlockExceptsModel> exceptions;
    private final BlockExceptionsActivity.ExceptionActionListener listener;

    public BlockExceptionsCallAdapter(Context context, List<BlockExceptsModel> exceptions,
                                      BlockExceptionsActivity.ExceptionActionListener listener) {
        this.context = context;
        this.exceptions = new ArrayList<>(exceptions);
        this.listener = listener;
    }

    public void add(BlockExceptsModel exception) {
        exceptions.add(exception);
        notifyItemInserted(exceptions.size() - 1);
    }

    /**
     * Shows the given entries in place of the current ones; the caller passes the whole stored
     * list after a change.
     */
    public void add(List<BlockExceptsModel> newExceptions) {
        exceptions.clear();
        exceptions.addAll(newExceptions);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.calls_item_block, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BlockExceptsModel exception = exceptions.get(position);
        holder.nameText.setText(exception.getName());
        holder.numberText.setText(exception.getNumber());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExceptionSelected(exception, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return exceptions.size();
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
