/*
 * Holds the language screen's state: the language names for the current brand edition, fixed at
 * construction, the pending choice, and the locale in which names are displayed. Each name is
 * written in its own language, and the list's order defines the row positions that
 * SetLanguageActivity maps to Language values, so reordering here means changing both switches
 * there.
 */
package com.dorrinia.android.robohome.views.menu;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;

import java.util.ArrayList;
import java.util.Locale;

public class SetLanguageViewModel extends AndroidViewModel {

    /**
     * Null until the activity first sets it; the activity checks it for null to tell a fresh view
     * model from one kept across rotation.
     */
    private Locale locale;

    /**
     * English until the activity seeds it from the saved preference or the device locale.
     */
    private AppHelper.Language language = AppHelper.Language.ENGLISH;
    private ArrayList<String> languages = new ArrayList<>();
    public SetLanguageViewModel(Application application) {
        super(application);
        languages.clear();
        // The first matching edition wins, so an edition flagged for several of them gets the
        // earlier list.
        if(BrandConfig.getInstance().isCzechPolishEdition()){
            //只有 捷克语 英语和波兰语
            languages.add("Čeština");
            languages.add("English");
            languages.add("Polski");
        }else if(BrandConfig.getInstance().isKoreanEdition()){
            //没有中文
            languages.add("English");
            languages.add("한국어");
        }else if(BrandConfig.getInstance().isChineseCzechEdition()){
            languages.add("简体中文");
            languages.add("Čeština");
            languages.add("English");
        }else if(BrandConfig.getInstance().isEnglishOnlyEdition()){
            languages.add("English");
        }else{
            languages.add("简体中文");
            languages.add("Čeština");
            languages.add("English");
            languages.add("Français");
            languages.add("Deutsche");
            languages.add("Italiano");
            languages.add("日本語");
            languages.add("한국어");
            languages.add("Español");
            languages.add("Polski");
            languages.add("ไทย");
        }
    }

    public void setLanguage(AppHelper.Language _language) {
        language = _language;
    }

    public Locale getLocale() {
        return locale;
    }

    public ArrayList<String> getLanguages() {
        return languages;
    }

    public AppHelper.Language getLanguage() {
        return language;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * The first character is uppercased with the default locale, e.g. "français" becomes
     * "Français"; an empty string throws StringIndexOutOfBoundsException.
     */
    public String capitalize(String text) {
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
