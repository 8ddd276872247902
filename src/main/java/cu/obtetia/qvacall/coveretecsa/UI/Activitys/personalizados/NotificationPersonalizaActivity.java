/*
 * Lets the user choose which four functions appear in the permanent notification. Four slot views,
 * each a layout with a text and an image, show the stored choice. Tapping a slot marks it as
 * selected, and tapping an entry in the grid of every FunctionEnum value below puts that function
 * into the selected slot. onResume loads the store under a fixed key, resetting it unless it holds
 * exactly four entries, and fills the slots. onPause saves the store and rebuilds the
 * notification. functionStore is assigned only in onResume, so grid taps rely on onResume having
 * run first.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys.personalizados;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.BaseActivity2;
import cu.obtetia.qvacall.coveretecsa.UI.Functions.FunctionEnum;
import cu.obtetia.qvacall.coveretecsa.UI.Functions.FunctionStore;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.ColorUtils;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.FunctionAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationPersonalizaActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Holds the four chosen functions: position 0 is slot 1 and position 3 is slot 4. It is
     * replaced on every resume and written back on every pause.
     */
    FunctionStore functionStore;
    FunctionAdapter adapter;
    RecyclerView functionList;
    private LinearLayout l1;
    private LinearLayout l2;
    private LinearLayout l3;
    private LinearLayout l4;
    private LinearLayout lmain;
    private TextView t1;
    private TextView t2;
    private TextView t3;
    private TextView t4;
    private TextView perstext;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;
    /**
     * One-based number of the highlighted slot, always 1 to 4 here. It maps to store position
     * selected - 1, so slot 3 writes to position 2.
     */
    int selected = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_personaliza);
        setTitle("Notificación");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        l1 = (LinearLayout) findViewById(R.id.l1);
        // Slot 1 starts highlighted so that the highlight agrees with the initial value of
        // selected.
        l1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_card_mark_400_transparent));
        l2 = (LinearLayout) findViewById(R.id.l2);
        l3 = (LinearLayout) findViewById(R.id.l3);
        l4 = (LinearLayout) findViewById(R.id.l4);
        lmain = (LinearLayout) findViewById(R.id.lmain);

        // setBackgroundTintList exists only from Lollipop on. Older versions instead put a
        // darkened colour filter on the background drawable, and mutate keeps that filter off
        // other views sharing the same drawable state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lmain.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darken(ThemeManager.getThemeColor())));
        } else {
            Drawable background = lmain.getBackground();
            if (background != null) {
                background.mutate().setColorFilter(ColorUtils.darken(ThemeManager.getThemeColor()),
                        PorterDuff.Mode.SRC_ATOP);
            }
        }
        l1.setOnClickListener(this);
        l2.setOnClickListener(this);
        l3.setOnClickListener(this);
        l4.setOnClickListener(this);
        t1 = (TextView) findViewById(R.id.text1);
        t2 = (TextView) findViewById(R.id.text2);
        t3 = (TextView) findViewById(R.id.text3);
        t4 = (TextView) findViewById(R.id.text4);
        perstext = (TextView) findViewById(R.id.perstext);
        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
        img4 = (ImageView) findViewById(R.id.img4);

        functionList = (RecyclerView) findViewById(R.id.list);

        // A grid with four columns that lists every FunctionEnum value in declaration order.
        functionList.setLayoutManager(new GridLayoutManager(this, 4));
        List<FunctionEnum> functions = new ArrayList<>();
        for (FunctionEnum f : FunctionEnum.values()) {
            functions.add(f);
        }

        adapter = new FunctionAdapter(this, functions, new FunctionSelectListener() {
            @Override
            public void onClick(FunctionEnum function) {
                // The visible slot is updated first and then the store. With slot 2 highlighted,
                // picking a function sets t2 and img2 and calls swap(function, 1). Any value of
                // selected other than 1 to 4 would change nothing.
                switch (selected) {
                    case 1:
                        t1.setText(function.getText());
                        img1.setImageDrawable(function.getDrawable(NotificationPersonalizaActivity.this));
                        functionStore.swap(function, 0);
                        break;
                    case 2:
                        t2.setText(function.getText());
                        img2.setImageDrawable(function.getDrawable(NotificationPersonalizaActivity.this));
                        functionStore.swap(function, 1);
                        break;
                    case 3:
                        t3.setText(function.getText());
                        img3.setImageDrawable(function.getDrawable(NotificationPersonalizaActivity.this));
                        functionStore.swap(function, 2);
                        break;
                    case 4:
                        t4.setText(function.getText());
                        img4.setImageDrawable(function.getDrawable(NotificationPersonalizaActivity.this));
                        functionStore.swap(function, 3);
                        break;
                }
            }

            @Override
            public void onHelpRequested(FunctionEnum function) {
                // Shows the function's own help text in a dialog titled with the function's name.
                DialogManager.getInstance().showHelp(NotificationPersonalizaActivity.this, function.getText(), function.getHelp());
            }

        });
        functionList.setAdapter(adapter);

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Changes are saved on every pause. The permanent notification is then rebuilt so it shows
        // the new slots (the cached one is dropped so that it is built anew).
        functionStore.save(this);
        Utils.shownToast(this, "Personalización salvada.");
        NotificationHelper.cachedPermanentNotification = null;
        NotificationHelper.showPermanentNotification(this, false, false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same key string is used for both the fetch and the reset, so both act on one store.
        // Reloading on each resume means the slots show the saved state every time the screen
        // returns.
        functionStore = FunctionStore.getStoreInstance(this, "com.obtetia.com.function_storenotification_key");
        // The notification always needs exactly four slots; otherwise restore the defaults.
        if (functionStore.getFunctions().size() != 4) {
            FunctionStore.reset(this, "com.obtetia.com.function_storenotification_key");
            functionStore = FunctionStore.getStoreInstance(this, "com.obtetia.com.function_storenotification_key");
        }

        // Slot n is filled from store position n - 1. These reads need at least four entries,
        // which the size check above is there to ensure.
        t1.setText(functionStore.getFunctions().get(0).getText());
        img1.setImageDrawable(functionStore.getFunctions().get(0).getDrawable(this));
        t2.setText(functionStore.getFunctions().get(1).getText());
        img2.setImageDrawable(functionStore.getFunctions().get(1).getDrawable(this));
        t3.setText(functionStore.getFunctions().get(2).getText());
        img3.setImageDrawable(functionStore.getFunctions().get(2).getDrawable(this));
        t4.setText(functionStore.getFunctions().get(3).getText());
        img4.setImageDrawable(functionStore.getFunctions().get(3).getDrawable(this));

    }

    /**
     * Removes the highlight from all four slots, so that onClick can then mark just one.
     */
    public void clearSlotBackgrounds() {
        l1.setBackgroundDrawable(null);
        l2.setBackgroundDrawable(null);
        l3.setBackgroundDrawable(null);
        l4.setBackgroundDrawable(null);

    }

    @Override
    public void onClick(View v) {
        // Clearing every slot before highlighting the clicked one leaves exactly one slot marked.
        clearSlotBackgrounds();
        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_card_mark_400_transparent));
        switch (v.getId()) {
            case R.id.l1:
                selected = 1;
                // The slot number is passed as the format argument of the instruction text, so
                // tapping l3 shows the text with "3".
                perstext.setText(getResources().getString(R.string.personaliza_notificacion_text2, "1"));
                break;
            case R.id.l2:
                selected = 2;
                perstext.setText(getResources().getString(R.string.personaliza_notificacion_text2, "2"));
                break;
            case R.id.l3:
                selected = 3;
                perstext.setText(getResources().getString(R.string.personaliza_notificacion_text2, "3"));
                break;
            case R.id.l4:
                selected = 4;
                perstext.setText(getResources().getString(R.string.personaliza_notificacion_text2, "4"));
                break;

        }
    }

    /**
     * The callback FunctionAdapter receives: onClick assigns a function to the selected slot, and
     * onHelpRequested opens its help dialog.
     */
    public interface FunctionSelectListener {
        public void onClick(FunctionEnum function);

        public void onHelpRequested(FunctionEnum function);
    }

}
