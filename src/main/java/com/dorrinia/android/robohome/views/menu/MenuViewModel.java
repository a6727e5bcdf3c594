/*
 * Menu-screen view model that fetches or updates the signed-in user through CloudClient and saves
 * each result into AccountSession, decodes the session's stored icon bytes into a Bitmap, reads a
 * name from the first stored ModelDetailsRealm row, parses date strings and builds a birthday
 * TimePicker. getCachedUserId and createDatePickerDialog both use the context field, so setContext
 * must be called before either of them. onCleared unsubscribes the shared CompositeSubscription
 * when the view model is discarded.
 */
package com.dorrinia.android.robohome.views.menu;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.cloud.CloudClient;
import app.subscriptions.CompositeSubscription;

import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;
import com.dorrinia.android.robohome.database.RealmManager;
import com.dorrinia.android.robohome.data.model.ModelDetailsRealm;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.ui.picker.PickerType;
import com.dorrinia.android.robohome.ui.picker.TimePicker;

import io.realm.Realm;
import io.realm.exceptions.RealmFileException;
import io.realm.exceptions.RealmMigrationNeededException;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import rx.Observable;
import rx.functions.Func1;

public class MenuViewModel extends AndroidViewModel {

    /**
     * Null until setContext runs; getCachedUserId opens Realm with it and createDatePickerDialog
     * builds the dialog with it.
     */
    private Context context;

    private CompositeSubscription subscription = new CompositeSubscription();
    // 年份
    private int yearLimit = 117;
    public MenuViewModel(Application application) {
        super(application);
    }

    public void setContext(Context context){
        this.context = context;
    }
    public Observable<UserMoshi> fetchUser(String phone){
        // The map step saves each user into AccountSession before emitting it, so subscribers run
        // after the session already holds the new data.
        return CloudClient.getInstance().getUserInfo(phone)
                .map(new Func1<UserMoshi, UserMoshi>() {
                    @Override
                    public UserMoshi call(UserMoshi userMoshi) {
                        AccountSession.getInstance().saveUser(userMoshi);
                        return userMoshi;
                    }
                });
    }

    public Observable<WeakReference<Bitmap>> loadAvatar(){
        // Observable.just reads the icon bytes when loadAvatar is called, not when it is
        // subscribed, so a later icon change needs a new call.
        return Observable.just(AccountSession.getInstance().getIcon())
                .map(new Func1<byte[], WeakReference<Bitmap>>() {
                    @Override
                    public WeakReference<Bitmap> call(byte[] bytes) {
                        // Null or empty bytes emit null instead of a reference; undecodable bytes
                        // make decodeByteArray return null, so the reference can hold null too.
                        if(bytes != null && bytes.length > 0){
                            return new WeakReference<Bitmap>(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                        }
                        return null;
                    }
                });
    }

    public Observable<UserMoshi> updateUser(String phone,UserMoshi bean){
       return CloudClient.getInstance().updateUser(phone,bean)
               .map(new Func1<UserMoshi, UserMoshi>() {
                   @Override
                   public UserMoshi call(UserMoshi bean) {
                       // Unlike fetchUser, a null response is passed on without touching the
                       // session.
                       if(bean != null){
                           AccountSession.getInstance().saveUser(bean);
                       }
                       return bean;
                   }
               });
    }


    /**
     * Returns the name field of the first ModelDetailsRealm row, or null when there is no row or
     * when opening or querying Realm throws one of the three caught exceptions, which are
     * swallowed.
     */
    public String getCachedUserId(){
        String modelId = null;
        try {
            Realm realm = RealmManager.getInstance().getRealm(context);

            // Query the first stored model details:
            ModelDetailsRealm result = realm.where(ModelDetailsRealm.class).findFirst();
            if(result != null) {
                modelId = result.getName();
            }

            // Be sure to close the realm when done.
            realm.close();


        }catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException e ){

        }

        return modelId;

    }

    public Date parseDate(String strDate){
        // The format uses the default time zone and is lenient, so an out-of-range value rolls
        // over, e.g. "2020-13-01" becomes 2021-01-01.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date birthDate = sdf.parse(strDate);
            return birthDate;
        } catch (ParseException e) {
            // An unparseable string gives null, which callers such as createDatePickerDialog pass
            // on as is.
            return null;
        }
    }

    public DateTime parseDateTime(String time,String pattern){
        DateTimeFormatter dtf =null;
        // A null or empty time falls back to "1990-01-01", so pattern must be able to parse that
        // string, e.g. "yyyy-MM-dd"; a mismatch makes Joda throw IllegalArgumentException.
        if(time==null || time.equals("")){
            //默认日期
            time="1990-01-01";
        }
        dtf = DateTimeFormat.forPattern(pattern);
        // Parsed in UTC, so "1990-01-01" becomes midnight UTC whatever the device zone is.
        DateTime datetime = dtf.withZoneUTC().parseDateTime(time);
        return datetime;
    }

    public  TimePicker createDatePickerDialog(PickerType picker) {
        // The start date is now and the selected date is the session birthday, which is null when
        // it is missing or unparseable; prepare is called only after every setting is applied.
        TimePicker dialog = new TimePicker(context,picker);
        String date = AccountSession.getInstance().getBirthday();
        Date dateBirth = parseDate(date);
        dialog.setStartDate(new Date());
        dialog.setSelectedDate(dateBirth);
        dialog.setYearLimt(yearLimit);
        dialog.prepare();
        return dialog;
    }
    @Override
    protected void onCleared() {
        super.onCleared();
        // The checks skip a null or already-unsubscribed container so it is not unsubscribed
        // twice.
        if(subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
    }
}
