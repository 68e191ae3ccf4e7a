/*
 * Three states in declaration order, which ordinal() follows: Ready, NotReady, NotConfigured.
 */
package com.privotec.publishingsdk.core;

public enum LocationMgrStatus {
    Ready, NotReady, NotConfigured
}
