/*
 * Names three translation-based animation styles for quick-return views.
 */
package com.unicom.zing.qrgo.library.quickreturn.enums;

public enum QuickReturnAnimationType {
	TRANSLATION_SIMPLE,
	TRANSLATION_SNAP,
	TRANSLATION_ANTICIPATE_OVERSHOOT
}
