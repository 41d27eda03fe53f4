// Stand-in for an image loader library's no-op loading listener (obfuscated name com.a.a.b.a.h): subclasses override only the callbacks they need.
package com.a.a.b.a;

import android.graphics.Bitmap;

public class h implements c {
    public h() {
    }

    @Override public void a() { }

    @Override public void a(a_2 reason) { }

    @Override public void a(Bitmap bitmap) { }

    @Override public void b() { }
}
