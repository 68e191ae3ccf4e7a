/*
 * Declares an empty interface that places no method requirements on implementers.
 */
package com.privotec.publishingsdk.services;

public interface Splash {
}
