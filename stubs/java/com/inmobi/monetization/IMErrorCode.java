package com.inmobi.monetization;

/** Stand-in for InMobi's ad error codes. */
public enum IMErrorCode {
    INVALID_REQUEST
}
