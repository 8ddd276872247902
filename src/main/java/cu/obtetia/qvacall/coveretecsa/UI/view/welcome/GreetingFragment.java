/*
 * First welcome page; its start button moves the shared pager to page index 1.
 */
package cu.obtetia.qvacall.coveretecsa.UI.view.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaTextView;

public class GreetingFragment extends WelcomePageFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_greeting, container, false);
        QvaTextView startButton = view.findViewById(R.id.welcome_start);
        startButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_start:
                // This uses the static pager on WelcomePageFragment, so it works only after
                // WelcomeActivity has called setPager.
                pager.setCurrentItem(1);
                break;
        }
    }
}
