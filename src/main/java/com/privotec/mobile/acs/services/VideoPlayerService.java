/*
 * An empty singleton with no state or behaviour of its own.
 */
package com.privotec.mobile.acs.services;

import com.google.inject.Singleton;

@Singleton
public class VideoPlayerService {
}
