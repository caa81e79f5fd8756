/* Stand-in for Fresco's pipeline controller builder (shrunk name d). */
package com.facebook.drawee.a.a;

public final class d extends com.facebook.drawee.c.b_2 {
}
