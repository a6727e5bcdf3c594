/*
 * Turns a clipped bitmap into its final size as a single-item Observable. It first compresses the
 * image with ImageUtils, then resizes it by shape. Both steps run on an io thread, because
 * subscribeOn applies to the whole chain no matter where it is placed.
 */
package com.dorrinia.android.robohome.views.menu;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.graphics.Bitmap;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.dorrinia.android.robohome.util.ImageUtils;
import com.dorrinia.android.robohome.widgets.clipavatar.ClipImageLayout;

public class ClipViewModel extends AndroidViewModel{

    public ClipViewModel(Application application) {
        super(application);
    }

    public Observable<Bitmap> clipBitmap(Bitmap bitmap, final ClipImageLayout.ClipShape shape){
        return  Observable.just(bitmap).map(new Func1<Bitmap, Bitmap>() {
            @Override
            public Bitmap call(Bitmap bitmap) {
                return ImageUtils.compressBitmap(bitmap);
            }
        }).subscribeOn(Schedulers.io()).map(new Func1<Bitmap, Bitmap>() {
            @Override
            public Bitmap call(Bitmap bitmap) {
                // Rectangles are scaled to fill 200 by 200 and circles go through cropCenterSquare
                // with 58. Every other shape, such as TUMBLER, is scaled to fill 96 by 96.
                if(shape.equals(ClipImageLayout.ClipShape.RECTANGLE)){
                    bitmap = ImageUtils.scaleBitmapToFill(bitmap, 200.0, 200.0);
                }
                else if(shape.equals(ClipImageLayout.ClipShape.CIRCLE)){
                    bitmap = ImageUtils.cropCenterSquare(bitmap, 58);
                }
                else{
                    bitmap = ImageUtils.scaleBitmapToFill(bitmap, 96.0, 96.0);
                }
                return bitmap;
            }
        });

    }
}
