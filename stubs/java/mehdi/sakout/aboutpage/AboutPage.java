// Stands in for mehdi.sakout.aboutpage.AboutPage (android-about-page), whose served build needs androidx, not support 28.
package mehdi.sakout.aboutpage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects an image, a description, group titles and elements, and create() lays them out as a
 * scrolling vertical list.
 */
public class AboutPage {

    private final Context context;
    private final List<Object> rows = new ArrayList<>();
    private boolean rtl;
    private int image;
    private CharSequence description;

    public AboutPage(Context context) {
        this.context = context;
    }

    public AboutPage isRTL(boolean value) {
        rtl = value;
        return this;
    }

    public AboutPage setImage(int resource) {
        image = resource;
        return this;
    }

    public AboutPage setDescription(CharSequence description) {
        this.description = description;
        return this;
    }

    public AboutPage addItem(Element element) {
        rows.add(element);
        return this;
    }

    /** A group title: a header row above the elements added after it. */
    public AboutPage addGroup(String name) {
        rows.add(name);
        return this;
    }

    public AboutPage addEmail(String email, String title) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        return addItem(linkElement(title, intent));
    }

    public AboutPage addWebsite(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) url = "http://" + url;
        return addItem(linkElement("Visite nuestro sitio web", new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }

    public AboutPage addFacebook(String id) {
        return addItem(linkElement("Síganos en Facebook",
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + id))));
    }

    public AboutPage addTwitter(String id) {
        return addItem(linkElement("Síganos en Twitter",
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + id))));
    }

    public AboutPage addPlayStore(String id) {
        return addItem(linkElement("Califíquenos en Play Store",
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id))));
    }

    private static Element linkElement(String title, Intent intent) {
        Element element = new Element().setTitle(title);
        element.intent = intent;
        return element;
    }

    public View create() {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        int pad = dp(16);

        if (image != 0) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(image);
            imageView.setAdjustViewBounds(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.topMargin = pad;
            list.addView(imageView, lp);
        }
        if (description != null) {
            TextView text = new TextView(context);
            text.setText(description);
            text.setGravity(Gravity.CENTER);
            text.setPadding(pad, pad, pad, pad);
            list.addView(text);
        }
        for (Object row : rows) {
            if (row instanceof Element) {
                list.addView(createItem((Element) row));
            } else {
                TextView group = new TextView(context);
                group.setText((String) row);
                group.setTypeface(Typeface.DEFAULT_BOLD);
                group.setPadding(pad, pad, pad, dp(4));
                list.addView(group);
            }
        }

        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        return scroll;
    }

    private View createItem(final Element element) {
        TextView item = new TextView(context);
        item.setText(element.title);
        item.setPadding(dp(16), dp(12), dp(16), dp(12));
        item.setCompoundDrawablePadding(dp(16));
        item.setGravity((element.gravity != null ? element.gravity : Gravity.START) | Gravity.CENTER_VERTICAL);

        if (element.iconDrawable != null) {
            Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(context, element.iconDrawable).mutate());
            boolean night = (context.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            Integer tint = night && element.iconNightTint != null ? element.iconNightTint : element.iconTint;
            if (tint != null) DrawableCompat.setTint(icon, ContextCompat.getColor(context, tint));
            item.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        }

        if (element.onClickListener != null || element.intent != null) {
            TypedValue ripple = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
            item.setBackgroundResource(ripple.resourceId);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (element.onClickListener != null) {
                        element.onClickListener.onClick(v);
                        return;
                    }
                    context.startActivity(element.intent);
                }
            });
        }
        return item;
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
