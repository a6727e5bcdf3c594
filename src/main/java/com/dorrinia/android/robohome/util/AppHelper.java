package com.dorrinia.android.robohome.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorrinia.android.robohome.BaseApplication;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * App-wide helpers: the area unit setting, this installation's id, network state, the app's
 * language, the soft keyboard and account-name checks.
 */
public class AppHelper {

    /**
     * Unit the cleaned areas are shown in. The choice is kept in preferences under "area_unit".
     */
    public enum AreaUnit {
        SquareMeter,
        SquareFeet
    }

    /**
     * The languages the app can be switched to. Each has the index stored under
     * "CURRENT_LANGUAGE"; index 3 is not a language but "follow the system" (BaseActivity,
     * SetLanguageActivity), and index 1 (English) is where a Chinese choice falls back in
     * editions without Chinese.
     */
    public enum Language {
        CHINESE(0, Locale.SIMPLIFIED_CHINESE),
        ENGLISH(1, Locale.ENGLISH),
        FRENCH(2, Locale.FRENCH),
        GERMAN(4, Locale.GERMAN),
        ITALIAN(5, Locale.ITALIAN),
        JAPANESE(6, Locale.JAPANESE),
        KOREAN(7, Locale.KOREAN),
        SPANISH(8, new Locale("es")),
        POLISH(9, new Locale("pl")),
        CZECH(10, new Locale("cs")),
        THAI(11, new Locale("th"));

        private final int index;
        private final Locale locale;

        Language(int index, Locale locale) {
            this.index = index;
            this.locale = locale;
        }

        /**
         * The language stored under index, or null for an index that names none (such as 3).
         */
        public static Language fromIndex(int index) {
            for (Language language : values()) {
                if (language.index == index) {
                    return language;
                }
            }
            return null;
        }

        public static int toIndex(Language language) {
            return language.index;
        }

        /**
         * The language of locale, by its language code alone; ENGLISH for a language the app
         * does not offer or a null locale.
         */
        public static Language fromLocale(Locale locale) {
            if (locale != null) {
                String code = locale.getLanguage();
                for (Language language : values()) {
                    if (language.locale.getLanguage().equals(code)) {
                        return language;
                    }
                }
            }
            return ENGLISH;
        }

        /**
         * The locale the app's resources are switched to; for null, the system's default.
         */
        public static Locale toLocale(Language language) {
            return language == null ? Locale.getDefault() : language.locale;
        }
    }

    private static final String KEY_AREA_UNIT = "area_unit";
    private static final String KEY_UNIQUE_USER_ID = "unique_user_id";

    private static final Pattern EMAIL =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /**
     * Mainland mobile numbers: 11 digits starting 13 to 19. MenuActivity masks such a number as
     * "123****8901", which needs the 11 digits.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9][0-9]{9}$");

    private static volatile AreaUnit areaUnit = AreaUnit.SquareMeter;
    private static String uniqueUserId;

    /**
     * Reads the stored area unit (square metres when none is stored); BaseApplication calls this
     * at start, before any screen asks getAreaUnit.
     */
    public static void loadAreaUnit(Context context) {
        String name = PreferenceHelper.getString(context, KEY_AREA_UNIT, AreaUnit.SquareMeter.name());
        try {
            areaUnit = AreaUnit.valueOf(name);
        } catch (IllegalArgumentException e) {
            areaUnit = AreaUnit.SquareMeter;
        }
    }

    public static AreaUnit getAreaUnit() {
        return areaUnit;
    }

    /**
     * Uses unit from now on and keeps it for the next start.
     */
    public static void setAreaUnit(Context context, AreaUnit unit) {
        areaUnit = unit;
        PreferenceHelper.putString(context, KEY_AREA_UNIT, unit.name());
    }

    /**
     * An id for this installation of the app, made once and kept in preferences. It names the
     * local user records and the login announced on the account's MQTT topic, so a login from
     * another phone shows up under another id.
     */
    public static synchronized String getUniqueUserId() {
        if (uniqueUserId == null) {
            Context context = BaseApplication.getAppContext();
            String id = PreferenceHelper.getString(context, KEY_UNIQUE_USER_ID, "");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                PreferenceHelper.putString(context, KEY_UNIQUE_USER_ID, id);
            }
            uniqueUserId = id;
        }
        return uniqueUserId;
    }

    /**
     * True when a network is up and connected.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the connected network is a mobile (cellular) one.
     */
    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * The two-letter code of the language the app's resources are in now, e.g. "zh", "en", "cs",
     * "pl"; it follows the language chosen in the app, which BaseActivity applies.
     */
    public static String getLanguageCode(Context context) {
        return currentLocale(context).getLanguage();
    }

    public static boolean isChineseLocale(Context context) {
        return "zh".equals(getLanguageCode(context));
    }

    /**
     * The app language the resources are in now; ENGLISH for one the app does not offer.
     */
    public static Language getLanguage(Context context) {
        return Language.fromLocale(currentLocale(context));
    }

    private static Locale currentLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? Locale.getDefault() : locale;
    }

    /**
     * Focuses editText and opens the soft keyboard for it.
     */
    public static void showKeyboard(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager manager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Closes the soft keyboard of the window view belongs to.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Makes a ListView inside a scrolling parent as tall as all its rows and dividers, so it shows
     * every row instead of scrolling by itself.
     */
    public static void setListViewHeightToContent(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }
}
