package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.RNauta;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.BankListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.NautaTempListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.NotasListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.PropiaListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.RMovilListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.RNautaListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;

/**
 * PrivateActivity's show* methods first ask the licence's copy check, which refuses here (no licence
 * library), so show() does what they do after it: the list goes into content_frame as currentFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateListsTest {
    private PrivateActivity activity;
    private Fragment shown;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PrivateActivity.class).setup().get();
    }

    @Test
    public void ownCards() {
        addEditDelete(PropiaListFragment.newInstance(), values("Mi tarjeta", "123456789012", "S1"), 0, "Otra", R.id.txtNombre);
        add(PropiaListFragment.newInstance(), "Mi tarjeta", "123456789012", "S1");
        row(0).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        PropiaFullScreen screen = Robolectric.buildActivity(PropiaFullScreen.class, full).setup().get();
        assertEquals("1234 5678 9012", ((TextView) screen.findViewById(R.id.tvpropia)).getText().toString());
    }

    @Test
    public void bankCards() {
        addEditDelete(BankListFragment.newInstance(), values("Metropolitano", "1234567890123456", "Ahorro", "CUP", "1234"), 0, "BPA", R.id.txtNombre);
    }

    @Test
    public void nautaRecharges() {
        addEditDelete(RNautaListFragment.newInstance(), values("Recarga 1", "123456789012", "S1", "5", "31-12-2030"), 3, "8", R.id.txtSerie); // its name is kept on edit
    }

    @Test
    public void mobileRecharges() {
        addEditDelete(RMovilListFragment.newInstance(), values("Saldo", "1234567890123456", "20"), 0, "Saldo 2", R.id.txtNombre);
    }

    @Test
    public void temporaryAccounts() {
        addEditDelete(NautaTempListFragment.newInstance(), values("pepe@nauta.cu", "clave"), 1, "otra", R.id.txtNumero);
    }

    @Test
    public void notes() {
        addEditDelete(NotasListFragment.newInstance(), values("Wifi casa", "clave 1234"), 1, "clave 5678", R.id.txtNumero);
    }

    @Test
    public void noteIsFoundAgainAfterARestart() {
        add(NotasListFragment.newInstance(), "Wifi casa", "clave 1234");
        Hawk.init(RuntimeEnvironment.getApplication()).build(); // as AppController
        activity = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        show(NotasListFragment.newInstance());
        assertEquals("Wifi casa", rowText(0, R.id.txtNombre));
        assertEquals("clave 1234", rowText(0, R.id.txtNumero));
    }

    @Test
    public void theQrOfANautaRechargeIsMade() throws Exception {
        add(RNautaListFragment.newInstance(), "Recarga 1", "123456789012", "S1", "5", "31-12-2030");
        row(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView actions = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        actions.performItemClick(actions.getAdapter().getView(2, null, actions), 2, 2); // "Compartir por QR"
        shadowOf(Looper.getMainLooper()).idle();

        ImageView image = (ImageView) find(dialog(), ImageView.class).get(0);
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("rechargenauta:-123456789012", text);
        assertTrue(RNauta.GetAll(activity).isEmpty()); // sharing by QR hands the recharge over
    }

    // ---- a person's steps on the screen

    private static String[] values(String... values) {
        return values;
    }

    /** Adds an entry, finds it in the list, edits field `field` to `edited`, sees it in view `id`, deletes it. */
    private void addEditDelete(Fragment list, String[] values, int field, String edited, int id) {
        add(list, values);
        assertEquals(values[0], rowText(0, R.id.txtNombre));

        row(0).findViewById(R.id.img_edit).performClick();
        assertEquals(values[field], fields().get(field).getText().toString());
        fields().get(field).setText(edited);
        press("Guardar");
        assertEquals(1, list().getAdapter().getItemCount());
        assertTrue(rowText(0, id).contains(edited));

        row(0).findViewById(R.id.img_delete).performClick();
        press("Aceptar");
        assertEquals(0, list().getAdapter().getItemCount());
    }

    private void add(Fragment list, String... values) {
        show(list);
        activity.findViewById(R.id.fab).performClick();
        for (int i = 0; i < values.length; i++)
            fields().get(i).setText(values[i]);
        press("Guardar");
    }

    private void show(Fragment fragment) {
        try {
            Field current = PrivateActivity.class.getDeclaredField("currentFragment");
            current.setAccessible(true);
            current.set(activity, fragment);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shown = fragment;
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
    }

    private static List<View> find(View view, Class<?> type) {
        List<View> out = new ArrayList<>();
        if (type.isInstance(view)) out.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(find(((ViewGroup) view).getChildAt(i), type));
        return out;
    }

    private View dialog() {
        return DialogManager.getInstance().currentDialog.getHolderView();
    }

    private List<EditText> fields() {
        List<EditText> fields = new ArrayList<>();
        for (View v : find(dialog(), EditText.class)) fields.add((EditText) v);
        return fields;
    }

    private void press(String label) {
        for (View b : find(dialog(), Button.class))
            if (label.contentEquals(((Button) b).getText())) b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        RecyclerView list = (RecyclerView) shown.getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private View row(int index) {
        return list().getChildAt(index);
    }

    private String rowText(int index, int id) {
        return ((TextView) row(index).findViewById(id)).getText().toString();
    }
}
