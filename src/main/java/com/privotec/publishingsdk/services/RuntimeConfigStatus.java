/*
 * Lists eight states in declaration order, from NotInitialized to Aborted.
 */
package com.privotec.publishingsdk.services;

public enum RuntimeConfigStatus {
	NotInitialized, Initialized, Detecting, Downloading, Installing, Done, Error, Aborted
}
