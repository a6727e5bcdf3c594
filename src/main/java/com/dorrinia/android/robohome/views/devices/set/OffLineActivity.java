/*
 * Shows a fixed screen for a device that is offline. It inflates the layout, binds the views and
 * sets the device-center title, then picks one of two images depending on whether BrandConfig
 * reports a branded edition. Both the title-bar back button and the system back key finish the
 * activity.
 */
package com.dorrinia.android.robohome.views.devices.set;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.R;

public class OffLineActivity extends BaseActivity {

    @BindView(R.id.common_title_name)
    TextView common_title_name;
    @BindView(R.id.image)
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout; the fields stay null until this call.
        ButterKnife.bind(this);
        common_title_name.setText(R.string.title_activity_device_center);

        if(BrandConfig.getInstance().isBrandedEdition()) {
            imageView.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.tesla_device_default));
        }else{
            imageView.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_offline));
        }
    }
    @OnClick(R.id.common_title_back)
    public void backOnclick() {
        finish();
    }
    /**
     * Replaces the default back handling with a direct finish of this activity.
     */
    @Override
    public void onBackPressed(){
      finish();
    }

}
