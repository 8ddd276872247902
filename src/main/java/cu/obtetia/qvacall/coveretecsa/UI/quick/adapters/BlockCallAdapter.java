package cu.obtetia.qvacall.coveretecsa.UI.quick.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.BlockCallListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockCallModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the call blocking list: the rule's name and number, dimmed while the rule is off. A tap
 * hands the rule and its position to the listener.
 */
public class BlockCallAdapter extends RecyclerView.Adapter<BlockCallAdapter.ViewHolder> {

    private final Context context;
    private final List<BlockCallModel> blocks;
    private final BlockCallListFragment.OnBlockCallInteractionListener listener;

    public BlockCallAdapter(Context context, List<BlockCallModel> blocks,
                            BlockCallListFragment.OnBlockCallInteractionListener listener) {
        this.context = context;
        this.blocks = new ArrayList<>(blocks);
        this.listener = listener;
    }

    public void add(BlockCallModel block) {
        blocks.add(block);
        notifyItemInserted(blocks.size() - 1);
    }

    /**
     * Shows the given rules in place of the current ones; callers pass the whole stored list
     * after a change.
     */
    public void add(List<BlockCallModel> newBlocks) {
        blocks.clear();
        blocks.addAll(newBlocks);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.calls_item_block, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BlockCallModel block = blocks.get(position);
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

    @Override
    public int getItemCount() {
        return blocks.size();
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
