package com.unicom.zing.qrgo.util.workbench.menu;

/**
 * Rates a new login password by how many kinds of characters it mixes: digits, lower-case
 * letters, upper-case letters and other printable ASCII symbols.
 */
public class CheckPasswordStrong {
    private static final int MAX_LENGTH = 16;

    /**
     * "密码不能为空" when empty, "密码不匹配" when longer than 16 or holding a character outside
     * printable ASCII, else "low" (one kind), "mid" (two kinds) or "strong" (three or four).
     */
    public String passwordStrong(String pwd) {
        if (pwd == null || pwd.length() == 0) {
            return "密码不能为空";
        }
        // Length is checked first, so a password of 17 or more chars is refused whatever it holds.
        if (pwd.length() > MAX_LENGTH) {
            return "密码不匹配";
        }
        boolean digit = false, lower = false, upper = false, symbol = false;
        for (int i = 0; i < pwd.length(); i++) {
            char c = pwd.charAt(i);
            if (c >= '0' && c <= '9') {
                digit = true;
            } else if (c >= 'a' && c <= 'z') {
                lower = true;
            } else if (c >= 'A' && c <= 'Z') {
                upper = true;
            } else if (c > ' ' && c < 0x7f) {
                symbol = true;
            } else {
                return "密码不匹配";
            }
        }
        int kinds = (digit ? 1 : 0) + (lower ? 1 : 0) + (upper ? 1 : 0) + (symbol ? 1 : 0);
        // For example, "123456" is low, "abc123" is mid and "Abc123" is strong.
        return kinds >= 3 ? "strong" : kinds == 2 ? "mid" : "low";
    }
}
