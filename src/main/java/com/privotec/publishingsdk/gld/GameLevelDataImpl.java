/*
 * Keeps the language and local base directory passed to init; setLanguage replaces only the
 * language.
 */
package com.privotec.publishingsdk.gld;

import android.content.Context;

import com.privotec.publishingsdk.core.Language;
import com.privotec.publishingsdk.services.GameLevelData;

public class GameLevelDataImpl implements GameLevelData, Language {
    private String mLanguage;
    private String mLocalBaseDir;

    GameLevelDataImpl(Context context) {
    }

    public void init(String language, String localBaseDir) {
        mLanguage = language;
        mLocalBaseDir = localBaseDir;
    }

    @Override
    public void setLanguage(String language) {
        mLanguage = language;
    }
}
