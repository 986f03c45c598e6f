/*
 * The states of a pen's connection, from connecting to disconnected.
 */
package com.zenvavia.lib.pen.constants

public enum class PenConnectState {
    CONNECTING, CONNECTED, CONNECT_FAILED, DISCONNECTED
}
