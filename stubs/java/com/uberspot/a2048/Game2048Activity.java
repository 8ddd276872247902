// Stands in for com.uberspot.a2048.Game2048Activity, a 2048 game library that no registry here serves.
package com.uberspot.a2048;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/** A plain screen with the game's title; the game itself is not part of this build. */
public class Game2048Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("2048");
        TextView title = new TextView(this);
        title.setText("2048");
        title.setTextSize(48);
        title.setGravity(Gravity.CENTER);
        setContentView(title);
    }
}
