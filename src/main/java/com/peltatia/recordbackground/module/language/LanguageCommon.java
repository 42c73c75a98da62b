package com.peltatia.recordbackground.module.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.peltatia.recordbackground.common.AppLog;
import com.peltatia.recordbackground.common.Pref;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageCommon {

    public static String LANGUAGE_KEY = "LANGUAGE_KEY"; // Ex: 0, Id of Selected Language
    /**
     * Order matters: LANGUAGE_KEY stores an index into this list, so inserting or reordering
     * entries changes which language an already saved index selects.
     */
    public static ArrayList<Language> createALanguageList() {
        ArrayList<Language> languages = new ArrayList<>();
        Language language = new Language();
        language.setName("English");
        language.setCode("en");
        language.setLocale("en");
        languages.add(language);

        Language language2 = new Language();
        language2.setName("\u0639\u0631\u0628\u0649 - Arabic");
        language2.setCode("ar");
        language2.setLocale("ar");
        languages.add(language2);

        Language language3 = new Language();
        language3.setName("Le fran\u00e7ais - French");
        language3.setCode("fr");
        language3.setLocale("fr");
        languages.add(language3);

        Language language4 = new Language();
        language4.setName("Deutsche - German");
        language4.setCode("de");
        language4.setLocale("de");
        languages.add(language4);

        Language language5 = new Language();
        language5.setName("Italiano - Italian");
        language5.setCode("it");
        language5.setLocale("it");
        languages.add(language5);

        Language language6 = new Language();
        language6.setName("\u65e5\u672c\u8a9e - Japanese");
        language6.setCode("ja");
        language6.setLocale("ja");
        languages.add(language6);

        Language language7 = new Language();
        language7.setName("\ud55c\uad6d\uc5b4 - Korean");
        language7.setCode("ko");
        language7.setLocale("ko");
        languages.add(language7);

        Language language8 = new Language();
        language8.setName("Portugu\u00eas - Portuguese");
        language8.setCode("pt");
        language8.setLocale("pt");
        languages.add(language8);

        Language language9 = new Language();
        language9.setName("P\u0443\u0441\u0441\u043a\u0438\u0439 - Russian");
        language9.setCode("ru");
        language9.setLocale("ru");
        languages.add(language9);

        Language language10 = new Language();
        language10.setName("Espa\u00f1ol - Spanis");
        language10.setCode("es");
        language10.setLocale("es");
        languages.add(language10);

        Language language11 = new Language();
        language11.setName("Ti\u1ebfng Vi\u1ec7t - Vietnamese");
        language11.setCode("vi");
        language11.setLocale("vi");
        languages.add(language11);

        Language language12 = new Language();
        language12.setName("\u4e2d\u56fd\u4eba - Chinese");
        language12.setCode("zh");
        language12.setLocale("zh");
        languages.add(language12);

        return languages;
    }

    /**
     * Applies the saved language, or falls back to the system language. The resources of the
     * passed context are changed in place, and that same context is returned.
     */
    public static Context updateResource(Context context) {
        Locale mLocale = Locale.getDefault(); // default is system
        ArrayList<Language> languages = LanguageCommon.createALanguageList();
        // -1 means nothing has been chosen yet. Any index outside the list is treated the same
        // way.
        int languageId = Pref.Companion.getInt(context, LANGUAGE_KEY, -1);
        if (languageId >= 0 && languageId < languages.size()) {
            Language language = LanguageCommon.createALanguageList().get(languageId);
            // Only the language code is used, so any region in the system locale is dropped.
            mLocale = new Locale(language.getCode());
        } else {
            // If the system language matches a listed code, its index is saved so later calls take
            // the first branch. With no match, nothing is saved and the system locale stays in
            // use.
            for (int i = 0; i < languages.size(); i++) {
                if (languages.get(i).getCode().equals(mLocale.getLanguage())) {
                    Pref.Companion.putInt(context, LANGUAGE_KEY, i, false);
                }
            }
        }

        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // Both the process default locale and the resource configuration are set. Code that reads
        // Locale.getDefault() then agrees with the loaded resources.
        Locale.setDefault(mLocale);
        config.setLocale(mLocale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context;
    }

    public static String getLanguage(Context context) {
        Locale mLocale = context.getResources().getConfiguration().locale;
        AppLog.e("Language", "getLanguage: " + mLocale.getLanguage());
        return "vi";
    }
}
