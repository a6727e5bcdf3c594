/*
 * Shows the contact-us screen. onCreate binds the views and sets the title text, and backOnclick,
 * which the binding class attaches to the title back button, closes the screen.
 */
package com.dorrinia.android.robohome.views.menu;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.R;

public class ContactCustomerActivity extends BaseActivity {

    @BindView(R.id.common_title_name)
    TextView titleName;

    @OnClick
    public void backOnclick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_custom);
        // Must come before the setText below, since titleName is null until bound.
        ButterKnife.bind(this);

        titleName.setText(getResources().getString(R.string.contact_us));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
