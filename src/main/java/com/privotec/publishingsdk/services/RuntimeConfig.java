/*
 * Declares a download progress percentage, a status, the last error, and conversion of relative
 * paths to absolute ones.
 */
package com.privotec.publishingsdk.services;

import com.privotec.publishingsdk.core.PublishingSDKErrors;

public interface RuntimeConfig {
    public abstract int getDownloadPercentage();
    public abstract RuntimeConfigStatus getStatus();
    public abstract PublishingSDKErrors getPSDKLastError();
    public abstract String relativeToAbsolute(String aRelativePath);
}
