/*
 * Shows either the user terms or the privacy policy as HTML text under a matching title, chosen by
 * the int extra user_term_activity_type, and closes when the back image is tapped. The views are
 * bound with ButterKnife in onCreate, after setContentView. UserTermActivity_ViewBinding wires the
 * back image to backOnclick.
 */
package com.dorrinia.android.robohome.views.register;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.R;

public class UserTermActivity extends BaseActivity {
    @BindView(R.id.common_title_back)
    ImageView common_title_back;
    @BindView(R.id.common_title_name)
    TextView common_title_name;
    @BindView(R.id.text_content)
    TextView text_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_term);
        ButterKnife.bind(this);
        // Without the extra the default 10 applies, which takes the user-terms branch below.
        int type = getIntent().getIntExtra("user_term_activity_type", 10);

        // 11 shows the privacy policy, any other type the user terms
        if (type == 11) {
            text_content.setText(Html.fromHtml(getString(R.string.privacy_policy)));
            common_title_name.setText(R.string.menu_check_personal);
        } else {
            text_content.setText(Html.fromHtml(getString(R.string.user_term)));
            common_title_name.setText(R.string.menu_check_userprotocol);
        }
    }

    @OnClick
    public void backOnclick() {
        this.finish();
    }
}
