package cu.obtetia.qvacall.coveretecsa.UI.quick.adapters;

import android.content.Context;
import android.view.View;

import cu.obtetia.qvacall.coveretecsa.UI.Fragments.BlockCallListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockCallModel;

import java.util.List;

/**
 * Rows of the call blocking list: the rule's name and number, dimmed while the rule is off. A tap
 * hands the rule and its position to the listener.
 */
public class BlockCallAdapter extends BlockRowsAdapter<BlockCallModel> {

    private final BlockCallListFragment.OnBlockCallInteractionListener listener;

    public BlockCallAdapter(Context context, List<BlockCallModel> blocks,
                            BlockCallListFragment.OnBlockCallInteractionListener listener) {
        super(context, blocks);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BlockCallModel block = rows.get(position);
        holder.nameText.setText(block.getName());
        holder.numberText.setText(block.getNumber());
        holder.itemView.setAlpha(block.isActive() ? 1f : 0.5f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBlockCallSelected(block, holder.getAdapterPosition());
            }
        });
    }
}
