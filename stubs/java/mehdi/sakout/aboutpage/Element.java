// Stands in for mehdi.sakout.aboutpage.Element (android-about-page), whose served build needs androidx, not support 28.
package mehdi.sakout.aboutpage;

import android.content.Intent;
import android.view.View;

/** One row of an AboutPage: a title, an optional tinted icon, and a click listener or an intent to start. */
public class Element {

    String title;
    Integer iconDrawable;
    Integer iconTint;
    Integer iconNightTint;
    Integer gravity;
    View.OnClickListener onClickListener;
    Intent intent;

    public Element setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public Element setGravity(Integer gravity) {
        this.gravity = gravity;
        return this;
    }

    public Element setTitle(String title) {
        this.title = title;
        return this;
    }

    public Element setIconDrawable(Integer iconDrawable) {
        this.iconDrawable = iconDrawable;
        return this;
    }

    /** A colour resource applied to the icon in day mode. */
    public Element setIconTint(Integer color) {
        this.iconTint = color;
        return this;
    }

    /** A colour resource applied to the icon in night mode. */
    public Element setIconNightTint(Integer color) {
        this.iconNightTint = color;
        return this;
    }
}
