/*
 * Holds the version, time and content text of a single version entry.
 */
package com.unicom.zing.qrgo.adapter;

class VersionItem {
    String version;
    String time;
    String content;
}
