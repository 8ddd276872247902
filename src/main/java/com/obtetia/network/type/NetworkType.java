/*
 * Lists the connection kinds a caller can be told about.
 */
package com.obtetia.network.type;

public enum NetworkType {

    NONE,
    WIFI,
    MOBILE,
}
