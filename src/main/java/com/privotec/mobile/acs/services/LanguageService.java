/*
 * Reports the language of the default locale, for example "en" for English.
 */
package com.privotec.mobile.acs.services;

import com.google.inject.Singleton;

import java.util.Locale;

@Singleton
public class LanguageService {

    /** The device's language (ISO 639 code). */
    public String getPreferredLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
