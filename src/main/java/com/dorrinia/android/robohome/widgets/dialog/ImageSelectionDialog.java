/*
 * Offers album, camera and cancel choices in a dialog and reports the tap to the
 * ImageSourceListener given to the constructor. onCreate sets the layout and binds the three
 * TextViews with ButterKnife, which routes their clicks to onViewClicked. No choice dismisses the
 * dialog here, but touching outside it does.
 */
package com.dorrinia.android.robohome.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrinia.android.robohome.R;

public class ImageSelectionDialog extends Dialog {

    private ImageSourceListener listener;

    @BindView(R.id.image_choose_album)
    TextView image_choose_album;
    @BindView(R.id.image_choose_camera)
    TextView image_choose_camera;
    @BindView(R.id.cancel)
    TextView cancel;

    /**
     * The listener is needed from the start, since onViewClicked calls it without a null check.
     */
    public ImageSelectionDialog(Context context, ImageSourceListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_image_selection_dialog);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
    }

    public interface ImageSourceListener {
        public void onAlbumSelected();
        public void onCameraSelected();
        public void onCancelSelected();
    }
    /**
     * Each of the three ids picks one callback; any other id falls through the switch and is
     * ignored.
     */
    @OnClick({R.id.image_choose_album, R.id.image_choose_camera, R.id.cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.image_choose_album:
                listener.onAlbumSelected();
                break;
            case R.id.image_choose_camera:
                listener.onCameraSelected();
                break;
            case R.id.cancel:
                listener.onCancelSelected();
                break;
        }

    }
}
