/*
 * Names five kinds of quick-return view arrangement as plain constants.
 */
package com.unicom.zing.qrgo.library.quickreturn.enums;

public enum QuickReturnViewType {
	HEADER,
	FOOTER,
	BOTH,
	GOOGLE_PLUS,
	TWITTER
}
