/* Stand-in for the desugaring helper (shrunk name a_2): a(Throwable) prints the stack trace. */
package com.google.c.a.a.a.a;

public final class a_2 {
    private a_2() {
    }

    public static void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}
