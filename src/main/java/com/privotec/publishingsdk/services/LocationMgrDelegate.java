/*
 * Declares callbacks fired when the configuration loads and, for a given location, when it loads,
 * fails with an error, is shown or closes.
 */
package com.privotec.publishingsdk.services;

import com.privotec.publishingsdk.core.PublishingSDKErrors;

public interface LocationMgrDelegate {
		public abstract void onConfigurationLoaded();
		public abstract void onLocationLoaded(String location);
		public abstract void onLocationFailed(String location, PublishingSDKErrors error);
		public abstract void onShown(String location);
		public abstract void onClosed(String location);
}
