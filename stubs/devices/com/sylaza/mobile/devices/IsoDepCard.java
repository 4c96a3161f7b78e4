package com.sylaza.mobile.devices;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implements;

import evdezo.cc.util.HexUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * A contact-less card at the other end of the phone's NFC reader (ISO 14443-4 / IsoDep): it answers
 * each APDU the reader code sends with the response the caller gave for that command (hex, with the
 * status word), and "6D00" (instruction not supported) to any other command. Tests name the two
 * shadows below in {@code @Config(shadows = ...)} so that Android's own IsoDep code talks to the
 * card's tag service (Robolectric's default IsoDep shadow replays canned answers, whatever is sent).
 */
public final class IsoDepCard {

    /** Lets the platform's IsoDep run (transceive through the tag service). */
    @Implements(IsoDep.class)
    public static class PlatformIsoDep {
    }

    /** Lets the platform's connect/close run (they mark the tag connected). */
    @Implements(className = "android.nfc.tech.BasicTagTechnology")
    public static class PlatformTagTechnology {
    }

    private static final int TECH_ISO_DEP = 3;

    private IsoDepCard() {
    }

    /** A Tag, as Android hands it to the app, for a card with this UID and these answers. */
    public static Tag tag(byte[] uid, final Map<String, String> answers) {
        InvocationHandler service = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method m, Object[] args) {
                switch (m.getName()) {
                    case "transceive":
                        String answer = answers.get(HexUtil.bytesToHex((byte[]) args[1]));
                        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, HexUtil.hexToBytes(answer == null ? "6D00" : answer));
                    case "isPresent":
                    case "isTagUpToDate":
                        // Always true: this card never leaves the field, unlike a real tag
                        // service.
                        return true;
                    case "getMaxTransceiveLength":
                        // Fixed at 261; a real tag service gives the NFC controller's own limit.
                        return 261;
                    case "connect":
                    case "reconnect":
                    case "setTimeout":
                    case "getTimeout":
                        return 0;
                    default:
                        return m.getReturnType() == boolean.class ? false : null;
                }
            }
        };
        INfcTag tagService = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class}, service);
        return new Tag(uid, new int[]{TECH_ISO_DEP}, new android.os.Bundle[]{new android.os.Bundle()}, 1, 1L, tagService);
    }
}
