// Stand-in for an obfuscated outside class that MediaRelay hands serialized definitions to; no
// file says what it is, so it only keeps the last text it was given.
package android.support.v4.media;

public class a_2 {
    public static String last;

    public static void a(String json) {
        last = json;
    }
}
