/*
 * Download state that HttpConnector reports through getStatus.
 */
package com.privotec.publishingsdk.core;

public enum ConnectorStatus {
    Ready, Downloading, Error
}
