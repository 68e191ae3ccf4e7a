/*
 * Lets a service receive the current language when it changes.
 */
package com.privotec.publishingsdk.core;

public interface Language {
    public abstract void setLanguage(String language);
}
