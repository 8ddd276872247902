/*
 * Lists plugins in a RecyclerView with fragment_item rows, showing each plugin's name and icon
 * styled by its enabled and highlighted flags. A tap reports the plugin to
 * OnPluginListener.onPluginSelected, and a long press reports it to onPluginChosen.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.PluginListFragment.OnPluginListener;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaTextView;
import cu.obtetia.qvacall.plugins.api.PluginApi;

import java.util.List;

public class PluginAdapter extends RecyclerView.Adapter<PluginAdapter.PluginViewHolder> {

    private final List<PluginApi> plugins;
    private final OnPluginListener listener;
    Context context;

    public PluginAdapter(Context mContext, List<PluginApi> items, OnPluginListener listener) {
        plugins = items;
        this.listener = listener;
        context = mContext;
    }

    @Override
    public PluginViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item, parent, false);
        return new PluginViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PluginViewHolder holder, int position) {
        PluginApi aux = plugins.get(position);
        holder.plugin = plugins.get(position);

        holder.nameView.setText(plugins.get(position).getName());
        // The QvaTextView type starts at 0, becomes 3 when the plugin is disabled and 2 when it is
        // highlighted. Highlight is checked last, so a plugin that is both disabled and
        // highlighted shows type 2.
        holder.nameView.setType(0);
        if (!aux.isEnabled()) {
            holder.nameView.setType(3);
        }
        if (aux.isHighlighted()) {
            holder.nameView.setType(2);
        }
        // A null icon skips this block and leaves the ImageView as it was.
        if (plugins.get(position).getIcon() != null) {
            holder.iconView.setImageDrawable(plugins.get(position).getIcon());
            if (!aux.isEnabled()) {
                // A disabled plugin's icon is dimmed to alpha 90 out of 255.
                holder.iconView.getDrawable().setAlpha(90);
            }
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A short tap reaches onPluginSelected only when a listener was given.
                if (listener != null) {
                    listener.onPluginSelected(holder.plugin);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onPluginChosen(holder.plugin);
                // Returning true consumes the long press, so no short click follows it.
                return true;
            }
        });


    }

    @Override
    public int getItemCount() {
        return plugins.size();
    }

    /**
     * Holds the icon and QvaTextView name of a fragment_item row, plus the plugin bound most
     * recently.
     */
    public class PluginViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final ImageView iconView;
        public final QvaTextView nameView;
        public PluginApi plugin;


        public PluginViewHolder(View view) {
            super(view);
            itemView = view;
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            nameView = (QvaTextView) view.findViewById(R.id.txtName);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }

}
