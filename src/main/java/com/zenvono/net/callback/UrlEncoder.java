/*
 * Percent-encodes a string for a URL query or form body: letters, digits, '-', '_' and '.' pass
 * through, a space becomes '+', and each run of other characters is converted to bytes in the
 * given charset, each byte written as '%' and two uppercase hex digits. With UTF-8, "a é" becomes
 * "a+%C3%A9". When nothing changes, the input String itself is returned.
 */
package com.zenvono.net.callback;

import java.io.CharArrayWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.BitSet;

public class UrlEncoder
{
    /**
     * Indexed by char value; BitSet.get returns false past the highest set bit, so every char
     * above 'z', including all non-ASCII text, is encoded.
     */
    static BitSet SAFE_CHARS = new BitSet(256);
    static {
        for (int i = 'a'; i <= 'z'; i++) {
            SAFE_CHARS.set(i);
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            SAFE_CHARS.set(i);
        }
        for (int i = '0'; i <= '9'; i++) {
            SAFE_CHARS.set(i);
        }
        SAFE_CHARS.set(' ');
        //punct marks

        SAFE_CHARS.set('-');
        SAFE_CHARS.set('_');
        SAFE_CHARS.set('.');
    }

    public static String encode(String s, String charsetName) throws UnsupportedEncodingException
    {
        // s is used here, so a null s throws NullPointerException before charsetName is checked.
        StringBuffer out = new StringBuffer(s.length());
        CharArrayWriter charArrayWriter = new CharArrayWriter();
        boolean needToChange = false;


        int c;

        //convert the javaStr to charset

        Charset charset;

        if (charsetName == null) {
            throw new NullPointerException("charsetName");
        }

        // Both kinds of bad charset name are reported as UnsupportedEncodingException carrying the
        // name.
        try {
            charset = Charset.forName(charsetName);
        }
        catch (IllegalCharsetNameException e) {
            throw new UnsupportedEncodingException(charsetName);
        }
        catch (UnsupportedCharsetException e) {
            throw new UnsupportedEncodingException(charsetName);
        }

        for (int i = 0; i < s.length();)
        {
            c = s.charAt(i);
            //Keep safe characters, a space becomes '+'
            if (SAFE_CHARS.get(c))
            {
                if (c == ' ') {
                    c = '+';
                    needToChange = true;
                }
                out.append((char)c);
                i++;
            }
            else
            {
                // Collects the whole run of consecutive chars outside SAFE_CHARS before encoding,
                // so the run is converted in one getBytes call.
                do {
                    /*
                     * The current character will be encoded according to the passed charset
                     */
                    charArrayWriter.write(c);
                    /*
                     * If this character represents the start of a Unicode
                     * surrogate pair, then pass the next char and continue on *
                     */
                    if(c >= Character.MIN_HIGH_SURROGATE && c <= Character.MAX_HIGH_SURROGATE && (i+1) < s.length()) {
                        // A high surrogate followed by a low one is written as a pair, so a
                        // character outside the BMP is encoded from both halves together; an
                        // unpaired surrogate is written alone.
                        char d = s.charAt(i+1);
                        if (d >= Character.MIN_LOW_SURROGATE && d <= Character.MAX_LOW_SURROGATE) {
                            charArrayWriter.write(d);
                            i++;
                        }
                    }
                    i++;
                } while (i < s.length() && !SAFE_CHARS.get((c = s.charAt(i))));
                charArrayWriter.flush();
                String str = new String(charArrayWriter.toCharArray());
                byte[] bytes = str.getBytes(charset);
                for (int j = 0; j < bytes.length; j++) {
                    out.append('%');
                    // Masking after the shift yields the high nibble even for negative bytes: 0xC3
                    // is -61, the shift sign-extends to ...FFFC, and & 0xF leaves 12, giving 'c'.
                    char ch = Character.forDigit((bytes[j] >> 4) & 0xF, 16);
                    // converting to use uppercase letter as part of the hex value if ch is a letter.
                    if (Character.isLetter(ch)) {
                        // forDigit gives lowercase 'a' to 'f'; subtracting 0x20 turns them into
                        // 'A' to 'F', while digits are not letters and stay as they are.
                        ch -= 0x20;
                    }
                    out.append(ch);
                    ch = Character.forDigit(bytes[j] & 0xF, 16);
                    if (Character.isLetter(ch)) {
                        ch -= 0x20;
                    }
                    out.append(ch);
                }
                // Clears the buffer so the next run of encoded chars starts empty.
                charArrayWriter.reset();
                needToChange = true;
            }
        }

        // needToChange is set by a space or by any encoded run; otherwise the original reference
        // comes back unchanged.
        return (needToChange? out.toString() : s);
    }
}
