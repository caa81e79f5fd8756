package com.facebook.drawee.a.a;

/** Stand-in for Fresco's pipeline controller builder (shrunk name d). */
public final class d extends com.facebook.drawee.c.b_2 {
}
