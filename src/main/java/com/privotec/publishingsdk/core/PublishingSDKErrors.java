/*
 * Error codes with readable descriptions; most describe the runtime-config download, parse and
 * install steps, and the others are no error and a generic SDK failure that the app shelf uses.
 */
package com.privotec.publishingsdk.core;

public enum PublishingSDKErrors {
    PSDK_NO_ERROR("no error"),
    PSDK_CORE_BASE_ERROR("publishing SDK error"),
    PSDK_RUNTIME_CONFIG_NOT_INITIALIZED_ERROR("runtime config is not initialized"),
    PSDK_RUNTIME_CONFIG_DETECTING_ERROR("runtime config is detecting a new version"),
    PSDK_RUNTIME_CONFIG_DOWNLOADING_ERROR("runtime config is downloading"),
    PSDK_RUNTIME_CONFIG_INSTALLING_ERROR("runtime config is installing"),
    PSDK_RUNTIME_CONFIG_FAILED_TO_READ_LOCAL_VERSION_ERROR("failed to read the local gld version"),
    PSDK_RUNTIME_CONFIG_FAILED_TO_DOWNLOAD_GLD_CONFIG_FILE_ERROR("failed to download gld.json"),
    PSDK_RUNTIME_CONFIG_FAILED_TO_PARSE_GLD_CONFIG_FILE_ERROR("failed to parse gld.json"),
    PSDK_RUNTIME_CONFIG_GLD_CONFIG_FILE_MISSING_KEY_ERROR("gld.json is missing a key"),
    PSDK_RUNTIME_CONFIG_FAILED_TO_UNZIP_BUNDLE_ERROR("failed to unzip the gld bundle"),
    PSDK_RUNTIME_CONFIG_FAILED_TO_DOWNLOAD_BUNDLE_ERROR("failed to download the gld bundle"),
    PSDK_RUNTIME_CONFIG_UKNOWN_ERROR("runtime config unknown error");

    private final String mDescription;

    PublishingSDKErrors(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
