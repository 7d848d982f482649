/*
 * Returns localized messages from the message/message resource bundle, which getMessage loads
 * lazily for English, US unless setResourceBundle chose another locale first.
 */
package com.talrifen.build.generate.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class I18n {
    public static final String  EN_LANGUAGE = "en";
    public static final String  KO_LANGUAGE = "ko";
    public static final String  CHN_LANGUAGE = "zh";

    public static final String  US_COUNTRY = "US";
    public static final String  KOR_COUNTRY = "KR";
    public static final String  CHN_COUNTRY = "CN";

    String  language = EN_LANGUAGE;
    String  country = US_COUNTRY;

    Locale  locale;
    ResourceBundle  resourceBundle;

    public void setResourceBundle(String language, String country) {
        this.locale = new Locale(language, country);
        this.resourceBundle = ResourceBundle.getBundle("message/message", this.locale);
    }

    /**
     * ResourceBundle.getString throws MissingResourceException when the key is absent from the
     * bundle and its fallbacks.
     */
    public String getMessage(String key) {
        if (resourceBundle == null) {
            setResourceBundle(this.language, this.country);
        }

        return resourceBundle.getString(key);
    }


    
}
