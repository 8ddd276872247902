package cu.obtetia.qvacall.coveretecsa.UI.quick.adapters;

import android.content.Context;
import android.view.View;

import cu.obtetia.qvacall.coveretecsa.UI.Activitys.BlockExceptionsActivity;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockExceptsModel;

import java.util.List;

/**
 * Rows of one block rule's exceptions (or prefixes): name and number. A tap hands the entry and
 * its position to the listener.
 */
public class BlockExceptionsCallAdapter extends BlockRowsAdapter<BlockExceptsModel> {

    private final BlockExceptionsActivity.ExceptionActionListener listener;

    public BlockExceptionsCallAdapter(Context context, List<BlockExceptsModel> exceptions,
                                      BlockExceptionsActivity.ExceptionActionListener listener) {
        super(context, exceptions);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BlockExceptsModel exception = rows.get(position);
        holder.nameText.setText(exception.getName());
        holder.numberText.setText(exception.getNumber());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExceptionSelected(exception, holder.getAdapterPosition());
            }
        });
    }
}
