/*
 * Declares an ad strip's contract: its height, top alignment, active state, whether a blocking
 * view or scene scaling is needed, plus show and hide.
 */
package com.privotec.publishingsdk.services;

public interface Banners {
		
	public abstract float getAdHeight();
	public abstract boolean isAlignedToTop();
	public abstract boolean isActive();
	public abstract boolean isBlockingViewNeeded();
	public abstract boolean shouldScaleScene();
	public abstract boolean show();
	public abstract void hide();


}
