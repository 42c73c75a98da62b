/*
 * A plain mutable holder for one language entry: a display name, a code and a locale string. All
 * three are null until set.
 */
package com.peltatia.recordbackground.module.language;

public class Language {
    private String name;
    private String code;
    private String locale;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
