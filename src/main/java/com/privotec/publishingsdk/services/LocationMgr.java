/*
 * Declares showing a location, which returns a status and may throw.
 */
package com.privotec.publishingsdk.services;

import com.privotec.publishingsdk.core.LocationMgrStatus;

public interface LocationMgr {
	public abstract LocationMgrStatus show(String location) throws Exception;
}
