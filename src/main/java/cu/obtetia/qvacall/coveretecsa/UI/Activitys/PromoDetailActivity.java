/*
 * Displays one promotion received as Gson JSON in the "gson_promo" extra. The screen has a
 * collapsible full description, a phone-number dialog for calling and a rating dialog that sends
 * the rating by SMS. onCreate parses the promo and initViews wires the views; if parsing left
 * promo null, the activity finishes. Expand and collapse rely on the animating and expanded flags,
 * which change only when an animation ends, so taps during a fade are ignored. After sending, the
 * rating is stored in Preferences per promo id, and a stored non-zero rating makes the dialog
 * read-only and blocks a second send.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.Promo;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallMode;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.PhoneQrAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ItemMoreListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class PromoDetailActivity extends AppCompatActivity implements View.OnClickListener{
	
	private HtmlTextView descriptionText;
	private HtmlTextView shortDescriptionText;
	
	private LinearLayout descriptionLayout;
	private LinearLayout clickableLayout;

	private TextView nameText;
	private TextView addressText;
    private TextView numberText;
	private TextView subDescriptionText;
	private ImageView expandCollapseIcon;
	private ImageView mapsIcon;
    private ImageView icon;

    TextView ratingText;

	/**
	 * True from a toggle tap until its fade ends; the click handler ignores taps while it is set.
	 */
	private boolean animating;
	/**
	 * Fade-in length in milliseconds; collapsing uses its own fixed 1000 ms.
	 */
	private int animationDuration = 400;
	/**
	 * Changed only in the animation end callbacks, so it reflects the finished state, not the
	 * requested one.
	 */
	private boolean expanded;
	
	private AlphaAnimation	showAnimation;
	private AlphaAnimation	hideAnimation;

	private Promo promo;

    private Toolbar toolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is added, so it precedes super.onCreate
		// and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promo_detail);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ratingText = (TextView) findViewById(R.id.txt_ratting);

        setSupportActionBar(toolbar);
        toolbar.setTitle("Detalles");
        toolbar.setBackgroundColor(getResources().getColor(Preferences.getStyleColor()));
        setTitle("Detalles");

		// A missing or malformed extra is only logged and leaves promo null; initViews then closes
		// the screen.
		try{
            String gspn_promo = getIntent().getExtras().getString("gson_promo");
            promo = new Gson().fromJson(gspn_promo,Promo.class);
        }catch (Exception ex){ex.printStackTrace();}

		initViews();
	}
	
	private void initViews() {		
		descriptionText = (HtmlTextView) findViewById(R.id.appDecription);
		nameText = (TextView) findViewById(R.id.txtNombre);
        numberText = (TextView) findViewById(R.id.txtNumber);
		addressText = (TextView) findViewById(R.id.txtAddress);
		shortDescriptionText = (HtmlTextView) findViewById(R.id.txtShortDescription);
		subDescriptionText = (TextView) findViewById(R.id.newCardSub);
		clickableLayout = (LinearLayout) findViewById(R.id.clickeableLayout);
		descriptionLayout = (LinearLayout) findViewById(R.id.descriptionLayout);
		expandCollapseIcon = (ImageView) findViewById(R.id.expandCollapse);
		mapsIcon = (ImageView) findViewById(R.id.img_maps);
        icon = (ImageView) findViewById(R.id.img_icon);

		
		// hiding the description layout
		descriptionLayout.setVisibility(View.GONE);
	
		// The toggle is wired before the null check, so it is set up even when the activity is
		// about to finish.
		setupExpandToggle();

        // Stops here when there is no promo, because the code below reads its fields.
        if(promo==null) {
            finish();
            return;
        }
		if(promo != null && promo.getGpsx()==null){
			mapsIcon.setVisibility(View.GONE);
		}else {
			mapsIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {}
			});
		}

        // The icon is always the bundled default image; if loading fails, the error is only logged
        // and the icon keeps its layout image.
        try {
            InputStream inputStream = getAssets().open("where_img/default_img.png");
            Drawable bitmap = BitmapDrawable.createFromStream(inputStream,"default.png");
            icon.setImageDrawable(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
		
		if(promo != null && promo!=null) {
			nameText.setText(promo.getName());
			addressText.setText(promo.getAddress());
			// The same description feeds both the short and the full text; the appended "<br/>"
			// adds a trailing line break.
			shortDescriptionText.setHtml(promo.getDescription() + "<br/>");
		}
		descriptionText.setHtml(promo.getDescription() + "<br/>");

        // The numbers link is made visible only for two or more numbers; with zero or one it keeps
        // its layout visibility.
        if(promo!=null && promo.getNumbers() != null && promo.getNumbers().size() > 1)
            numberText.setVisibility(View.VISIBLE);

        numberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ArrayList<String> numbers = promo.getNumbers();
                PhoneQrAdapter adapter = new PhoneQrAdapter(PromoDetailActivity.this, numbers);
                DialogManager.getInstance().showPhonesDialog(PromoDetailActivity.this, adapter, new ItemMoreListener() {
                    @Override
                    public void onItemSelect(int i, DialogPlus dialogHolder) {
                        // Position i from the dialog maps to numbers[i - 1], so position 1 calls
                        // the first number. A non-numeric entry is ignored.
                        String number = numbers.get(i - 1);
                        if (PhoneNumbers.isNumeric(number))
                            DialManager.doCall(PromoDetailActivity.this, number, CallMode.NORMAL);
                    }

                    @Override
                    public void onMoreClick(DialogPlus dialogHolder, Object[] objects) {

                    }
                });
            }
        });

        ratingText.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                // Each animation is passed as -1 when animations are turned off in Preferences,
                // and as the enter or exit resource otherwise.
                final DialogPlus dialog = DialogPlus.newDialog(PromoDetailActivity.this)
                        .setGravity(Gravity.CENTER)
                        .setInAnimation(!Preferences.usingAnimations(PromoDetailActivity.this) ? -1 : R.anim.enter)
                        .setOutAnimation(Preferences.usingAnimations(PromoDetailActivity.this) ? R.anim.exit : -1)
                        .setHeader(R.layout.dialog_header)
                        .setContentHolder(new ViewHolder(R.layout.dialog_valora))
                        .setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogPlus dialog) {

                            }
                        })
                        .setExpanded(false).create();
                View dialogView = dialog.getHolderView();

                LinearLayout btnOk = (LinearLayout) dialogView.findViewById(R.id.btn_acept);
                btnOk.setBackgroundDrawable(getResources().getDrawable(Preferences.getDrawableStyleColor()));
                TextView title = (TextView) dialogView.findViewById(R.id.tvmodelcolor);
                title.setTextColor(getResources().getColor(Preferences.getStyleColor()));

                final EditText etComment = (EditText) dialogView.findViewById(R.id.etinput);
                final RatingBar ratingBar = (RatingBar) dialogView.findViewById(R.id.ratingBar);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    ratingBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(Preferences.getDarkStyleColor())));
                }

                // The rating is captured once when the dialog opens, and 0 means not yet rated. A
                // non-zero value shows the saved stars and comment and disables the comment field.
                final float rating = Preferences.getRating(PromoDetailActivity.this, promo.getId());
                if(rating!=0.0f) {
                    etComment.setEnabled(false);
                    ratingBar.setRating(rating);
                    String comment = Preferences.getRatingComment(PromoDetailActivity.this, promo.getId());
                    if(comment!=null)
                        etComment.setText(comment);
                }else
                    ratingBar.setRating(0.0f);

                View header = dialog.getHeaderView();
                header.setBackgroundColor(getResources().getColor(Preferences.getStyleColor()));
                TextView tvHeader = (TextView) header.findViewById(R.id.dialog_header_title);
                tvHeader.setText("¿Cuántos puntos le das?");
                tvHeader.setTypeface(Utils.getTypaface(PromoDetailActivity.this, "RobotoLight.ttf"));

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order: already rated, no stars chosen, empty comment. The
                        // first that fails shows a toast and stops the send.
                        if(rating!=0.0f){
                            Utils.shownToast(PromoDetailActivity.this,"Sólo puede valorar una vez.");
                            return;
                        }
                        if(ratingBar.getRating()==0.0f){
                            Utils.shownToast(PromoDetailActivity.this,"Debe establecer una puntación antes de enviar.");
                            return;
                        }
                        final String comment = etComment.getText().toString();
                        if(comment.length()==0){
                            Utils.shownToast(PromoDetailActivity.this,"Debe escribir un comentario.");
                            return;
                        }

                        // %.2f prints the rating with two decimals, so 3.5 shows as 3.50; the
                        // decimal separator follows the default locale.
                        DialogManager.getInstance().showConfirmDialog(PromoDetailActivity.this,
                                String.format("Desea enviar la valoración de %.2f. El envío de esa información a través de SMS" +
                                        " tendrá un costo asociado en dependencia de la cantidad de información que escriba en el comentario.",ratingBar.getRating())
                                , new ClickDismissListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // Any result other than the OK id just dismisses the
                                        // dialog without sending or saving.
                                        if (which == R.integer.btn_ok) {
                                            Gson gson = new Gson();
                                            RatingRequest request = new RatingRequest();
                                            request.setRating(ratingBar.getRating());
                                            request.setComment(comment);
                                            request.setPromoId(promo.getId());
                                            // The message is the prefix followed by the request as
                                            // JSON, for example {"b":4.0,"c":"good","d":7}.
                                            String toSend = "Valora qvacal " + gson.toJson(request);
                                            DialManager.sendDirectSMS(PromoDetailActivity.this, "55500000", toSend);
                                            // The rating and comment are saved right after the
                                            // send call, so reopening the dialog for this promo
                                            // shows it locked.
                                            Preferences.setRating(PromoDetailActivity.this, promo.getId(), ratingBar.getRating());
                                            Preferences.setRatingComment(PromoDetailActivity.this, promo.getId(), comment);
                                            Utils.hideKeyboard(PromoDetailActivity.this,etComment.getWindowToken());
                                            dialog.dismiss();
                                        } else
                                            dialog.dismiss();
                                    }

                                    @Override
                                    public void onDissmis() {

                                    }
                                });
                    }
                });

                dialog.show();

            }
        });
	}

	private void setupExpandToggle() {
		clickableLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Ignores taps while a fade is running, so expand and collapse cannot overlap.
				if (animating == true)
					return;
								
				if (expanded == false) {
					expandCollapseIcon.setImageResource(R.drawable.ic_action_colapse);
					
					// expand					
					expandDetails();
					shortDescriptionText.setVisibility(View.GONE);
					subDescriptionText.setText(getResources().getString(R.string.detail_sub_description_close));
					// Only animating is set here; expanded flips later in the animation end
					// callback.
					animating = true;
				} else if (expanded == true) {
					expandCollapseIcon.setImageResource(R.drawable.ic_action_expand);
					// collapse
					collapseDetails();
					shortDescriptionText.setVisibility(View.VISIBLE);
					subDescriptionText.setText(getResources().getString(R.string.detail_sub_description));
					animating = true;
				}
			}
		});
	}
	
	/**
	 * Fades the description in from 0 to 1 over animationDuration. The layout is made visible
	 * first so the fade can be seen.
	 */
	private void expandDetails() {
		showAnimation = new AlphaAnimation(0, 1);
		showAnimation.setDuration(animationDuration);
		
		showAnimation.setAnimationListener(new AnimationListener() {
			
			@Override public void onAnimationStart(Animation animation) {	}
			@Override public void onAnimationRepeat(Animation animation) {	}
			@Override public void onAnimationEnd(Animation animation) {
				animating = false;
				expanded = true;
			}
		});
		
		descriptionLayout.setVisibility(View.VISIBLE);
		descriptionLayout.startAnimation(showAnimation);
	}
	
	/**
	 * Fades the description out from 1 to 0 over 1000 ms; the end callback clears animating and
	 * marks the section collapsed.
	 */
	private void collapseDetails() {
		hideAnimation = new AlphaAnimation(1, 0);
		hideAnimation.setDuration(1000);
		hideAnimation.setAnimationListener(new AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {		}
			@Override public void onAnimationRepeat(Animation animation) {	}
			@Override public void onAnimationEnd(Animation animation) {
				animating = false;
				expanded = false;
			}
		});
		
		descriptionLayout.startAnimation(hideAnimation);
		descriptionLayout.setVisibility(View.GONE);
	}

	/**
	 * Only btn_cancel is handled, and it closes the screen; any other id falls through with no
	 * action.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btn_cancel:
			finish();
			break;		
		}
	}

    // serialized to JSON by Gson for the rating SMS
    class RatingRequest{
        /**
         * The JSON keys are b, c and d, not the field names.
         */
        @SerializedName("b")
        private float rating;
        @SerializedName("c")
        private String comment;
        @SerializedName("d")
        private int promoId;

        public void setRating(float rating){
            this.rating = rating;
        }
        public void setComment(String comment){
            this.comment = comment;
        }
        public void setPromoId(int id){
            this.promoId = id;
        }
    }
}
