/*
 * Keeps a fixed list of twelve selectable languages and applies the chosen one to a context's
 * resources. The saved preference holds an index into that list, so updateResource rebuilds the
 * list, reads the index and sets the matching locale. When no valid index is saved, it keeps the
 * system language and saves that language's index if the list contains it.
 */
package com.peltatia.recordbackground.module.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.peltatia.recordbackground.common.AppLog;
import com.peltatia.recordbackground.common.Pref;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageCommon {

    /**
     * Preference key whose int value is a position in createALanguageList, or -1 when nothing is
     * saved.
     */
    public static String LANGUAGE_KEY = "LANGUAGE_KEY"; // Ex: 0, Id of Selected Language
    /**
     * Builds a new list on every call, and its order defines the saved ids: index 0 is English and
     * 2 is French, so inserting or reordering entries changes which language an already saved id
     * selects. Each code appears only once.
     */
    public static ArrayList<Language> createALanguageList() {
        ArrayList<Language> languages = new ArrayList<>();
        Language english = new Language();
        english.setName("English");
        english.setCode("en");
        english.setLocale("en");
        languages.add(english);

        Language arabic = new Language();
        arabic.setName("\u0639\u0631\u0628\u0649 - Arabic");
        arabic.setCode("ar");
        arabic.setLocale("ar");
        languages.add(arabic);

        Language french = new Language();
        french.setName("Le fran\u00e7ais - French");
        french.setCode("fr");
        french.setLocale("fr");
        languages.add(french);

        Language german = new Language();
        german.setName("Deutsche - German");
        german.setCode("de");
        german.setLocale("de");
        languages.add(german);

        Language italian = new Language();
        italian.setName("Italiano - Italian");
        italian.setCode("it");
        italian.setLocale("it");
        languages.add(italian);

        Language japanese = new Language();
        japanese.setName("\u65e5\u672c\u8a9e - Japanese");
        japanese.setCode("ja");
        japanese.setLocale("ja");
        languages.add(japanese);

        Language korean = new Language();
        korean.setName("\ud55c\uad6d\uc5b4 - Korean");
        korean.setCode("ko");
        korean.setLocale("ko");
        languages.add(korean);

        Language portuguese = new Language();
        portuguese.setName("Portugu\u00eas - Portuguese");
        portuguese.setCode("pt");
        portuguese.setLocale("pt");
        languages.add(portuguese);

        Language russian = new Language();
        russian.setName("P\u0443\u0441\u0441\u043a\u0438\u0439 - Russian");
        russian.setCode("ru");
        russian.setLocale("ru");
        languages.add(russian);

        Language spanish = new Language();
        spanish.setName("Espa\u00f1ol - Spanis");
        spanish.setCode("es");
        spanish.setLocale("es");
        languages.add(spanish);

        Language vietnamese = new Language();
        vietnamese.setName("Ti\u1ebfng Vi\u1ec7t - Vietnamese");
        vietnamese.setCode("vi");
        vietnamese.setLocale("vi");
        languages.add(vietnamese);

        Language chinese = new Language();
        chinese.setName("\u4e2d\u56fd\u4eba - Chinese");
        chinese.setCode("zh");
        chinese.setLocale("zh");
        languages.add(chinese);

        return languages;
    }

    /**
     * Applies the saved or system language to the given context's resources and returns that same
     * context object.
     */
    public static Context updateResource(Context context) {
        Locale locale = Locale.getDefault(); // default is system
        ArrayList<Language> languages = LanguageCommon.createALanguageList();
        // An absent key yields -1, which fails the range check below, as does any index past the
        // last entry.
        int languageId = Pref.Companion.getInt(context, LANGUAGE_KEY, -1);
        if (languageId >= 0 && languageId < languages.size()) {
            Language language = LanguageCommon.createALanguageList().get(languageId);
            // Only the language code is used, so the new locale carries no country or variant.
            locale = new Locale(language.getCode());
        } else {
            // Falls back to the system locale. If it is "fr", index 2 is saved, so later calls
            // take the branch above. An unlisted language saves nothing and stays in effect.
            for (int i = 0; i < languages.size(); i++) {
                if (languages.get(i).getCode().equals(locale.getLanguage())) {
                    Pref.Companion.putInt(context, LANGUAGE_KEY, i, false);
                }
            }
        }

        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        // Sets the process-wide default locale as well as the configuration, then pushes the
        // configuration into these resources.
        Locale.setDefault(locale);
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context;
    }

    /**
     * Logs the language of the current configuration, but the returned value is the constant "vi"
     * whatever that configuration holds.
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        AppLog.e("Language", "getLanguage: " + locale.getLanguage());
        return "vi";
    }
}
