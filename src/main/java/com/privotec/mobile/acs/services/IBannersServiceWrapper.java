/*
 * Lets the activity show or hide ad banners without depending on the bound banner implementation.
 */
package com.privotec.mobile.acs.services;

public interface IBannersServiceWrapper {
    void show();
    void hide();
}
