/*
 * Shows a scrollable list of offers loaded through the offers manager. On creation the screen
 * applies the saved theme, sets up the toolbar, attaches an empty adapter to the list and shows a
 * blocking progress dialog, then asks for a mobile data connection. Once connected, a background
 * thread fetches the offers and posts the result to the UI thread. There, an empty result closes
 * the screen and a non-empty one is handed to the adapter. A connection error also closes the
 * screen. When the options menu is prepared, toolbar and menu icons are tinted with the theme's
 * text colour, and the overflow button is located after layout and cached.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obtetia.network.enable.MobileDataEnabler;
import com.obtetia.network.type.NetworkType;
import com.obtetia.qvacall.qvacall_core.managers.MiCubacelOfertasManager;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen holding the offer list; its view fields are filled in onCreate and initToolbar and then
 * read by the fetch and menu callbacks.
 */
public class OfertasEtecsaShowActivity extends BaseActivity2 {
    private QvaTextView titleView;
    private Toolbar toolbar;
    private RecyclerView list;
    private TextView emptyView;
    private ProgressDialog progressDialog;
    /**
     * Cached overflow button; null until a pre-draw pass has found it by its content description,
     * after which tinting reuses it directly.
     */
    private ImageView overflowIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are initialised before getStyle is read, and the theme is set before
        // super.onCreate so it is in place when the layout is inflated.
        Preferences.Init(this);
        setTheme(Preferences.getStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ofertas_etecsa);
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        // Sets the toolbar background to the current theme colour whenever refresh is called for a
        // THEME change.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void refresh(String key) {
                OfertasEtecsaShowActivity.this.toolbar.setBackgroundColor(ThemeManager.getColor());
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tints the status bar with the style colour read from preferences.
        com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(getResources().getColor(Preferences.getStyleColor()));

        this.initToolbar();
        this.emptyView = findViewById(R.id.txtEmpy);
        this.list = findViewById(R.id.list);
        // The adapter starts with an empty list so the list can be attached before any data
        // exists; the same instance is also stored in the adapter field.
        final OfertaAdapter adapter1 = new OfertaAdapter(this, new ArrayList<>());
        this.adapter = adapter1;
        this.list.setLayoutManager(new LinearLayoutManager(this));
        this.list.setAdapter(adapter1);
        // Indeterminate dialog that stays up until the fetch completes or the connection fails.
        this.progressDialog = ProgressDialog.show(this, "Estado", "Solicitando...", true);
        // Offers are requested only after the enabler reports a connection; onError skips the
        // fetch entirely.
        MobileDataEnabler.enableConnection(this, new MobileDataEnabler.Callback() {
            @Override
            public void onConnected(NetworkType networkType) {
                // getOferts is called synchronously, so it runs on its own thread, and views are
                // only touched inside runOnUiThread.
                final Thread offersThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Untyped list from the manager; it reaches setOffers unchecked.
                        final List offers = MiCubacelOfertasManager.getOferts(OfertasEtecsaShowActivity.this);
                        OfertasEtecsaShowActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty result closes the screen with a toast instead of
                                // leaving an empty list on screen.
                                if (offers.isEmpty()) {
                                    OfertasEtecsaShowActivity.this.list.setVisibility(View.GONE);
                                    OfertasEtecsaShowActivity.this.finish();
                                    Utils.shownToast(OfertasEtecsaShowActivity.this, "No hay ofertas disponibles.");
                                    OfertasEtecsaShowActivity.this.emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    adapter1.setOffers(offers);
                                }

                                // Runs after either branch, so the dialog is hidden whether or not
                                // offers arrived.
                                OfertasEtecsaShowActivity.this.progressDialog.hide();
                            }
                        });
                    }
                });
                offersThread.start();
            }

            @Override
            public void onError(Exception e, String error) {
                // Connection failure: the dialog is hidden, the screen is closed and a toast
                // reports the error; e and error are not used.
                OfertasEtecsaShowActivity.this.progressDialog.hide();
                OfertasEtecsaShowActivity.this.finish();
                Utils.shownToast(OfertasEtecsaShowActivity.this, "Error al obtener los datos.");
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so icons pick up the current theme colour;
        // returning true keeps the menu shown.
        int textColor = ThemeManager.getTextOnColorPrimary();
        this.colorMenuIcons(menu, textColor);
        return true;
    }

    /**
     * Applies color to the navigation icon, the overflow button and each menu item that has an
     * icon.
     */
    @Override
    public void colorMenuIcons(Menu menu, int color) {
        Drawable icon = this.toolbar.getNavigationIcon();
        if (icon != null) {
            icon.setColorFilter(color, Mode.SRC_ATOP);
            this.toolbar.setNavigationIcon(icon);
        }

        this.tintOverflowIcon(color);

        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            Drawable drawable = item.getIcon();
            if (drawable != null) {
                // setTintList exists only from API 21; older versions fall back to a colour
                // filter.
                if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                    drawable.setTintList(ColorStateList.valueOf(color));
                } else {
                    drawable.setColorFilter(color, Mode.SRC_ATOP);
                }

                // Setting the icon back makes the item show the tinted drawable.
                item.setIcon(drawable);
            }
        }

    }

    /**
     * If the overflow button is cached it is tinted at once. Otherwise a one-shot pre-draw
     * listener searches the decor view for a view whose content description matches the overflow
     * description. If that view is an ImageView it is cached and this method runs again to tint
     * it.
     */
    private void tintOverflowIcon(final int color) {
        if (this.overflowIcon != null) {
            Drawable overflow = this.overflowIcon.getDrawable();
            overflow.setColorFilter(color, Mode.SRC_ATOP);
            // Clearing and then resetting the drawable makes the ImageView redraw with the new
            // filter.
            this.overflowIcon.setImageDrawable(null);
            this.overflowIcon.setImageDrawable(overflow);
        } else {
            // The overflow button is only found once the toolbar has been laid out
            final String overflowDesc = this.getString(R.string.abc_action_menu_overflow_description);
            final ViewGroup decorView = (ViewGroup) this.getWindow().getDecorView();
            final OnPreDrawListener observer = new OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the search runs on only one pre-draw pass.
                    decorView.getViewTreeObserver().removeOnPreDrawListener(this);
                    final ArrayList<View> outViews = new ArrayList<>();
                    // Below API 14 no search is made, outViews stays empty and nothing is tinted.
                    if (VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH) {
                        decorView.findViewsWithText(outViews, overflowDesc, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                    }

                    // Only the first match is used, and only if it is an ImageView; otherwise the
                    // cache stays null and the next call registers a new listener.
                    if (!outViews.isEmpty() && outViews.get(0) instanceof ImageView) {
                        OfertasEtecsaShowActivity.this.overflowIcon = (ImageView) outViews.get(0);
                        OfertasEtecsaShowActivity.this.tintOverflowIcon(color);
                    }

                    // Returning false cancels the current drawing pass.
                    return false;
                }
            };
            decorView.getViewTreeObserver().addOnPreDrawListener(observer);
        }

    }

    /**
     * Looks up the toolbar again and fails fast if the layout lacks it. It then sets the popup
     * theme, makes the toolbar the action bar, registers the theme listener and sets the title
     * text.
     */
    private void initToolbar() {
        this.toolbar = this.findViewById(R.id.toolbar);
        if (this.toolbar == null) {
            throw new RuntimeException("Toolbar not found in BaseActivity layout.");
        } else {
            this.toolbar.setPopupTheme(R.style.PopupTheme);
            this.titleView = this.toolbar.findViewById(R.id.toolbar_title);
            this.setSupportActionBar(this.toolbar);
            LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void refresh(String key) {
                    OfertasEtecsaShowActivity.this.toolbar.setBackgroundColor(ThemeManager.getColor());
                }
            });
            // The toolbar must contain the title view; if it is missing, titleView is null here
            // and this call throws.
            this.titleView.setText("Ofertas Etecsa");
        }
    }

    /**
     * Set in onCreate; the fetch callback uses its own local reference to the same adapter.
     */
    private OfertaAdapter adapter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the item with this numeric id closes the screen; every other id is passed to the
        // superclass.
        if (id != 16908332) {
            return super.onOptionsItemSelected(item);
        } else {
            this.finish();
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly rather than going through the superclass.
        this.finish();
    }

    /**
     * Binds offer holders to inflated item views; setOffers replaces the whole backing list.
     */
    public class OfertaAdapter extends RecyclerView.Adapter {
        private List<MiCubacelOfertasManager.OfertaHolder> offers;
        Context context;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder only ever returns OfertaViewHolder.
            this.bindHolder((OfertaViewHolder) holder, position);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return this.createHolder(parent, viewType);
        }

        public OfertaAdapter(Context context, List<MiCubacelOfertasManager.OfertaHolder> offers) {
            this.offers = offers;
            this.context = context;
        }

        @NonNull
        public OfertaViewHolder createHolder(@NonNull ViewGroup parent, int type) {
            // Inflated with attachToRoot false so the RecyclerView adds the view itself, while
            // layout params still come from parent.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ofertas_holder_item, parent, false);
            return new OfertaViewHolder(itemView);
        }

        /**
         * Each text field is rendered as HTML and is hidden when its value is null or empty. The
         * text fields are made visible again when they have a value. The image view's
         * visibility is set in both branches.
         */
        public void bindHolder(@NonNull OfertaViewHolder holder, int position) {
            // The bound offer is kept on the holder next to its views.
            holder.offer = this.offers.get(position);
            // Visibility is set in both branches because a recycled holder can still carry the
            // state of a previous offer.
            if (holder.offer.getTitle() != null && !holder.offer.getTitle().isEmpty()) {
                holder.titleText.setText(Html.fromHtml(holder.offer.getTitle()));
                holder.titleText.setVisibility(View.VISIBLE);
            } else holder.titleText.setVisibility(View.GONE);
            if (holder.offer.getTitle2() != null && !holder.offer.getTitle2().isEmpty()) {
                holder.subtitleText.setText(Html.fromHtml(holder.offer.getTitle2()));
                holder.subtitleText.setVisibility(View.VISIBLE);
            } else holder.subtitleText.setVisibility(View.GONE);
            if (holder.offer.getDescripcion() != null && !holder.offer.getDescripcion().isEmpty()) {
                holder.descriptionText.setText(Html.fromHtml(holder.offer.getDescripcion()));
                holder.descriptionText.setVisibility(View.VISIBLE);
            } else holder.descriptionText.setVisibility(View.GONE);
            if (holder.offer.getDetail() != null && !holder.offer.getDetail().isEmpty()) {
                holder.detailText.setText(Html.fromHtml(holder.offer.getDetail()));
                holder.detailText.setVisibility(View.VISIBLE);
            } else holder.detailText.setVisibility(View.GONE);

            if (holder.offer.getImgUrl() != null && !holder.offer.getImgUrl().isEmpty()) {
                // Picasso loads the image from the URL into the view.
                Picasso.with(this.context).load(holder.offer.getImgUrl()).into(holder.imageView);
                holder.imageView.setVisibility(View.VISIBLE);

            } else holder.imageView.setVisibility(View.GONE);

        }

        @Override
        public int getItemCount() {
            // Counts the current list; zero until setOffers supplies data.
            return this.offers.size();
        }

        public void setOffers(List<MiCubacelOfertasManager.OfertaHolder> offers) {
            // The given list is stored as is, not copied, and every row is rebound.
            this.offers = offers;
            this.notifyDataSetChanged();
        }

        /**
         * Looks up the item's views once in the constructor so that binding reuses them.
         */
        public class OfertaViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public final View root;
            public TextView titleText;
            public TextView subtitleText;
            public TextView detailText;
            public TextView descriptionText;

            public MiCubacelOfertasManager.OfertaHolder offer;


            public OfertaViewHolder(View view) {
                super(view);
                this.root = view;
                this.titleText = view.findViewById(R.id.txtTitle);
                this.subtitleText = view.findViewById(R.id.txtSubtitle);
                this.detailText = view.findViewById(R.id.txtDetail);
                this.descriptionText = view.findViewById(R.id.txtDescript);
                this.imageView = view.findViewById(R.id.icImage);

            }

            @Override
            public String toString() {
                // Adds the current title text to the default description.
                return super.toString() + " '" + this.titleText.getText() + "'";
            }
        }
    }
}
