/*
 * Holds four integer image resource ids as public constants for use elsewhere.
 */
package app.res;

public final class ResourceIds {
    public static final int imageIdFour = 2131231243;
    public static final int imageIdOne = 2131231136;
    public static final int imageIdThree = 2131231242;
    public static final int imageIdTwo = 2131231137;
}
