package com.dorrinia.android.robohome.views.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.R;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.common_title_back)
    ImageView mcommon_title_back;
    @BindView(R.id.common_title_name)
    TextView common_title_name;
    @BindView(R.id.about_version)
    TextView about_version;
    @BindView(R.id.about_copyright)
    TextView aboutCopyRight;
    @BindView(R.id.about_support)
    TextView supportAbout;
    @BindView(R.id.about_app_logo)
    ImageView aboutAppLogo;

    @OnClick
    public void backOnclick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Binding must come before any field use, because the TextView fields stay null until
        // ButterKnife.bind fills them.
        ButterKnife.bind(this);

        common_title_name.setText(getResources().getString(R.string.menu_about));

        // version
        String version = "2.1.3(151)";
        // Shows the localized version label, a space, then the fixed version string, giving label
        // + " 2.1.3(151)".
        about_version.setText(getResources().getString(R.string.appversion) + " " + version);

        // support
        if (BrandConfig.getInstance().isOemBrand() || BrandConfig.getInstance().isOemSubBrand() || BrandConfig.getInstance().isLicensedBrand()) {
            // The support text appears only for the three brand kinds tested above. Every other
            // brand hides the view with GONE, so it takes no layout space.
            supportAbout.setVisibility(View.VISIBLE);
            // The licensed-brand check wins over the others, so a brand flagged both OEM and
            // licensed gets the licensed support text.
            if (BrandConfig.getInstance().isLicensedBrand()) {
                supportAbout.setText(getResources().getString(R.string.text_support_tesla));
            } else {
                // For OEM and OEM-sub brands, isFeatureEnabled picks the foreign text before the
                // partner check is reached.
                if (BrandConfig.getInstance().isFeatureEnabled()) {
                    supportAbout.setText(getResources().getString(R.string.text_support_in_foreign));
                } else {
                    if (BrandConfig.getInstance().isPartnerBrand()) {
                        supportAbout.setText(getResources().getString(R.string.text_support_bebot));
                    } else {
                        supportAbout.setText(getResources().getString(R.string.text_support_in_china));
                    }
                }
            }
        } else {
            supportAbout.setVisibility(View.GONE);
        }

        // copyright
        if (BrandConfig.getInstance().isOemBrand()) {
            aboutCopyRight.setText(getResources().getString(R.string.lambot_launch_copyright));
        } else if (BrandConfig.getInstance().isOemSubBrand()) {
            aboutCopyRight.setText(getResources().getString(R.string.jxlambot_launch_copyright));
        }
        else if(BrandConfig.getInstance().isLicensedBrand()){
            aboutCopyRight.setText(getResources().getString(R.string.tesla_launch_copyright));
        }
        else if(BrandConfig.getInstance().isResellerBrand()){
            aboutCopyRight.setText(getResources().getString(R.string.opove_launch_copyright));

        }else{
            aboutCopyRight.setText(getResources().getString(R.string.launch_copyright));
        }
    }
}
