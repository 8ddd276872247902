/*
 * Shows a list of function entries as cards in a RecyclerView, passing taps and long presses on a
 * card to a selection listener. onCreateViewHolder inflates a card, and FunctionHolder looks up
 * its views once. onBindViewHolder then fills the card from the list entry at that position: its
 * text, its icon and a translucent tint of the current theme color. The adapter keeps the caller's
 * list reference as given, so a change to that list shows only after the adapter is notified.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.personalizados.NotificationPersonalizaActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Functions.FunctionEnum;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.ColorUtils;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaImageView;

import java.util.List;

public class FunctionAdapter extends RecyclerView.Adapter
{
    NotificationPersonalizaActivity.FunctionSelectListener actionListener;
    private List<FunctionEnum> functions;
    Activity activity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
       // The cast holds because inflateHolder creates every holder here, whatever the view type.
       bindHolder( (FunctionHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {

      return inflateHolder(parent,viewType);
    }

    public FunctionAdapter(Activity activity,List<FunctionEnum> items,NotificationPersonalizaActivity.FunctionSelectListener listener)
    {
        this.functions=items;
        this.actionListener=listener;
        this.activity=activity;
    }

    public FunctionHolder inflateHolder(final ViewGroup parent, int viewType)
    {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_functions,parent,false);
        return new FunctionHolder(view);
    }

    public void bindHolder(final FunctionHolder holder, int position)
    {

        // Storing the entry on the holder lets the click listeners below read the entry bound now,
        // since a recycled holder later shows other positions.
        holder.function=this.functions.get(position);
        holder.nameText.setText(holder.function.getText());
        holder.icon.setImageDrawable(holder.function.getDrawable(this.activity));

        // setBackgroundTintList exists on views only from API 21, so older versions instead get a
        // color filter on the background drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The tint is rebuilt on every bind, so a theme color change shows as cards are
            // rebound.
            holder.card.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.withAlpha(ThemeManager.getThemeColor(), 150)));
        }
        else
        {
            Drawable bg = holder.card.getBackground();
            if(bg!=null)
            {
                // mutate keeps the filter on this card's drawable instead of on drawable state
                // shared with other cards from the same resource.
                bg.mutate().setColorFilter(ColorUtils.withAlpha(ThemeManager.getThemeColor(),150),PorterDuff.Mode.SRC_ATOP);
            }

        }


        // Setting new listeners on each bind replaces those from this holder's previous position.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(actionListener!=null){
                    actionListener.onClick(holder.function);
                }
            }
        });

        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view)
            {
                if(actionListener!=null)
                {
                    actionListener.onHelpRequested(holder.function);
                    // Returning true consumes the long press; with no listener, false lets the
                    // event go on to other handlers.
                    return true;
                }
                return false;
            }
        });

    }


    @Override
    public int getItemCount() {
        return functions.size();
    }

    public class FunctionHolder extends RecyclerView.ViewHolder
    {
        public  TextView nameText;
        public QvaImageView icon;
        public final View root;
        public FunctionEnum function;
        LinearLayout card;
        public FunctionHolder(View view) {
            super(view);
            this.root=view;
            this.nameText=(TextView) view.findViewById(R.id.txtNombre);
            this.icon = (QvaImageView) view.findViewById(R.id.img_icon);
            this.card=(LinearLayout) view.findViewById(R.id.lCard);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameText.getText() + "'";
        }


    }

}
