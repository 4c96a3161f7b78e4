/*
 * A package-private holder that groups three TextView fields, named for version, time and content
 * text.
 */
package com.unicom.zing.qrgo.adapter;

import android.widget.TextView;

class Holder {
    TextView versionView;
    TextView timeView;
    TextView contentView;

}
