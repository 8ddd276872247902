package cu.obtetia.qvacall.coveretecsa.UI.quick.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.quick.listeners.OnNewOptionSelected;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;

import java.util.List;

/**
 * Lists quick functions, each with its icon on its background and its label. A tap reports the
 * function for the slot selectIndex through OnEditEndItemSelected; a long press asks for its help
 * through OnEditModeLongPress.
 */
public class QuickItemRecyclerViewAdapter extends RecyclerView.Adapter<QuickItemRecyclerViewAdapter.QuickHolder> {

    protected final int selectIndex;
    protected final List<QuickModel> models;
    protected final OnNewOptionSelected listener;

    public QuickItemRecyclerViewAdapter(Activity activity, int selectIndex, List<QuickModel> models, OnNewOptionSelected listener) {
        this.selectIndex = selectIndex;
        this.models = models;
        this.listener = listener;
    }

    @Override
    public QuickHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quick_ui_item, parent, false);
        return new QuickHolder(view);
    }

    @Override
    public void onBindViewHolder(final QuickHolder holder, int position) {
        holder.model = models.get(position);
        // As in the grid dashboards, an empty slot (null) keeps its row but shows and does nothing.
        if (holder.model == null) {
            holder.icon.setBackgroundResource(0);
            holder.icon.setImageDrawable(null);
            holder.text.setText("");
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            return;
        }
        holder.icon.setBackgroundResource(holder.model.getBackground());
        holder.icon.setImageResource(holder.model.getIcon());
        holder.text.setText(holder.model.getText());
        // Listeners read the holder, so a recycled row always reports the function bound to it now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(holder);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null)
                    listener.OnEditModeLongPress(holder.model);
                return true;
            }
        });
    }

    protected void onItemClick(QuickHolder holder) {
        if (listener != null)
            listener.OnEditEndItemSelected(selectIndex, holder.model);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public static class QuickHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView text;
        QuickModel model;

        public QuickHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.quick_ui_item_icon);
            text = (TextView) view.findViewById(R.id.quick_ui_item_text);
        }
    }
}
