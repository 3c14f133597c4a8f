// Stand-in for the outline helper that the R8 shrinker generates into an app: the joined text of its two parts.
package com.android.tools.r8;

public final class GeneratedOutlineSupport {
    private GeneratedOutlineSupport() {
    }

    public static String outline0(String first, String second) {
        return first + second;
    }
}
