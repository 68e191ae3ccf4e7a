package com.privotec.publishingsdk.runtimeconfig;

/**
 * The runtime config's own bundle server. No such server is named in this project's settings, so it
 * never has bundle info and RuntimeConfigImpl falls back to the gld.json on the configured domain.
 */
class RuntimeConfigServer {
    boolean getLatestBundleInfo(String appId, String appVer, String store) {
        return false;
    }

    String getServerVersion() {
        return null;
    }

    String getBundleLocation() {
        return null;
    }
}
