/*
 * Supplies the current platform target, which this build always reports as the fixed string
 * "fabric".
 */
package architectury_inject_CatchIndicatorMDKMulti_common_ada4c4c8c88b4622bd91379790740411_42b6a7002d136ba9ea58ac26b54129b86c8169eabbf08a376462205a6dfad4eacommon311devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {

        return "fabric";

    }
}
