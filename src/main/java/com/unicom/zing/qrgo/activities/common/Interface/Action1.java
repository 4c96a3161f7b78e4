/*
 * Declares a single no-argument callback method, func, that returns nothing.
 */
package com.unicom.zing.qrgo.activities.common.Interface;

public interface Action1 {
    void func();
}
