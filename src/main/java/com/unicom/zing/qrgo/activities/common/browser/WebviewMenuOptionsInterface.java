/*
 * Declares a single no-argument method, refreshPage, that returns nothing.
 */
package com.unicom.zing.qrgo.activities.common.browser;

public interface WebviewMenuOptionsInterface {


    void refreshPage();


}
