/*
 * Lets the user crop a picture into a chosen shape and returns the result through shared state.
 * onCreate reads the shape from the launch intent and the source bitmap from the BitmapCache
 * singleton, which the caller fills beforehand. okOnClick takes the clipped area and lets
 * ClipViewModel resize it off the main thread. It then stores the result back in BitmapCache and
 * announces it with a local broadcast before closing.
 */
package com.dorrinia.android.robohome.views.menu;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import com.dorrinia.android.robohome.cache.BitmapCache;
import com.dorrinia.android.robohome.views.BaseActivity;
import com.dorrinia.android.robohome.views.devices.set.PersonalizedMapActivity;
import com.dorrinia.android.robohome.widgets.clipavatar.ClipImageLayout;
import com.dorrinia.android.robohome.R;

import timber.log.Timber;

public class ClipActivity extends BaseActivity {

    @BindView(R.id.clipavatar_imagelayout)
    ClipImageLayout mClipImageLayout;

    @BindView(R.id.toolbar_back)
    ImageView toolbar_back;

    @BindView(R.id.toolbar_ok)
    TextView toolbar_ok;

    /**
     * Stays null when the intent lacks the extra or holds a value other than the three checked in
     * onCreate.
     */
    private ClipImageLayout.ClipShape clipShape;
    private ClipViewModel viewModel;
    private Bitmap pendingBitmap = null;

    @OnClick
    public void backOnclick() {
        finish();
    }

    @OnClick
    public void okOnClick(){
        Bitmap bitmap = mClipImageLayout.getClippedBitmap();
        // Resizing runs on an io thread. Results come back on the main thread because they touch
        // views and finish the activity.
        viewModel.clipBitmap(bitmap, clipShape)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>(){

                    @Override
                    public void onNext(Bitmap bitmap) {
                        Timber.d("transfer bytes success");
                        // A null result leaves the screen open, and so does an error, which is
                        // only logged.
                        if(bitmap != null){
                            // The intent has no extras, so receivers of the clip_bitmap action
                            // must get the image from BitmapCache. That is why it is stored before
                            // the broadcast is sent.
                            Intent intent = new Intent("clip_bitmap");
                            BitmapCache.getInstance().setBitmap(bitmap);
                            LocalBroadcastManager.getInstance(ClipActivity.this).sendBroadcast(intent);
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        Timber.d("transfer bytes failed");
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_avatar);
        ButterKnife.bind(this);

        if(getIntent() != null && getIntent().hasExtra(PersonalizedMapActivity.CLIP_TYPE_KEY)){
            // The extra is matched against each enum constant's toString, so the sender must pass
            // exactly that toString value for the shape it wants.
            if(getIntent().getStringExtra(PersonalizedMapActivity.CLIP_TYPE_KEY).equals(ClipImageLayout.ClipShape.CIRCLE.toString())){
                clipShape = ClipImageLayout.ClipShape.CIRCLE;
            }
            else if(getIntent().getStringExtra(PersonalizedMapActivity.CLIP_TYPE_KEY).equals(ClipImageLayout.ClipShape.TUMBLER.toString())){
                clipShape = ClipImageLayout.ClipShape.TUMBLER;
            }
            else if(getIntent().getStringExtra(PersonalizedMapActivity.CLIP_TYPE_KEY).equals(ClipImageLayout.ClipShape.RECTANGLE.toString())){
                clipShape = ClipImageLayout.ClipShape.RECTANGLE;
            }
        }

        // ViewModelProviders keeps the same ClipViewModel across configuration changes of this
        // activity.
        viewModel = ViewModelProviders.of(this).get(ClipViewModel.class);
        mClipImageLayout.setClipType(clipShape);
        pendingBitmap = BitmapCache.getInstance().getBitmap();
        if(pendingBitmap != null){
            mClipImageLayout.imageView.setImageBitmap(pendingBitmap);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the cached bitmap through BitmapCache.recycle whenever the screen is destroyed,
        // whether it closed after a clip or through back.
        BitmapCache.getInstance().recycle();

    }
}
