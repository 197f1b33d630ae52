/*
 * Callback that receives a network change as an integer type code.
 */
package com.zalrerex.cloudliveapp.interfaces;

public interface NetworkChangeObserver {
    void onNetworkChange(int type);
}
