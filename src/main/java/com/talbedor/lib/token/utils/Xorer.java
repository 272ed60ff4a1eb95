package com.talbedor.lib.token.utils;

/**
 * Xorer ( Xor Encode )
 *
 * XORs a string with a fixed key, so the client secret is not
 * kept in clear in memory. Applying it twice restores the original string.
 *
 */
public class Xorer {

    /**
     * Built once when the class loads, from packageName at that moment. If that happens before
     * initialize(), the text "null" stands in its place. Encode and decode still match within the
     * process.
     */
    final static String key = "%Mlk634*FDb ez" + Defines.packageName + "5";

    public static String xorEncode(String str){
        final int len = str.length();
        final int keyLen = key.length();
        int j = 0;

        StringBuffer stringBuffer = new StringBuffer(str);

        for (int i = 0; i < len; ++i)
        {
            // The key repeats: with keyLen 20, the character at i=23 is XORed with key index 3.
            // The output has the same length as the input and may contain control characters.
            if (j >= keyLen)
                j = 0;
            stringBuffer.setCharAt(i, (char)((str.charAt(i))^(key.charAt(j))));
            ++j;
        }
        return stringBuffer.toString();
    }
}
