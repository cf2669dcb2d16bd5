/*
 * Static helpers for building strings with + or a caller-supplied StringBuilder, for prefixing
 * text with an XML parser's position description, and for writing a key and an int to a
 * PacketBuffer as two strings.
 */
package app.text;

import android.support.v4.app.Fragment;

import app.save.PacketBuffer;

import org.xmlpull.v1.XmlPullParser;

public class StringUtils {
    public static String concatWithFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * Appends to the builder passed in, so the result also holds what sb already held, and sb
     * keeps the new text.
     */
    public static String concat(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder sb, String text) {
        sb.append(parser.getPositionDescription());
        sb.append(text);
        return sb.toString();
    }

    public static StringBuilder builder(String text) {
        return new StringBuilder().append(text);
    }

    public static void writeNumbered(PacketBuffer buffer, String key, int value) {
        buffer.writeString(key);
        buffer.writeString(String.valueOf(value));
    }

    public static boolean regionMatches(int length, int start, String text, int offset, String target) {
        // Compares text from offset up to start + length with target; substring throws if that
        // range lies outside text.
        return text.substring(offset, start + length).equals(target);
    }
}
