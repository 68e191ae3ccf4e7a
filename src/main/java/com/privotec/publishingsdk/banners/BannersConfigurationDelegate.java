/*
 * Told after each banner configuration fetch; isFirstTime is true only the first time.
 */
package com.privotec.publishingsdk.banners;

public interface BannersConfigurationDelegate {
    public abstract void onConfigurationUpdate(boolean isFirstTime);
}
