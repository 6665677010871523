/*
 * Holder of a language count and a fixed 25-slot short code array.
 */
package bellevio.com.atecsubsystem;

class VtLanInfoTag {

    int numOfLang;
    short code[];

    VtLanInfoTag() {
        code = new short[25];
    }
}
