package uk.co.valretix.android.livestock2;

import android.content.Context;

import com.a.a.b.b_2;
import com.a.a.b.d;
import com.a.a.b.h;
import com.a.a.b.j;
import com.a.a.b.b.b;

public class ImageLoaderFactory {
    /**
     * Configures the library's image loader with the launcher icon as placeholder and connect and
     * read timeouts of 10000 and 30000 ms.
     */
    public static h createImageLoader(Context context) {
        b_2 options=new d()
            .a(R.drawable.livestock_icon_launcher)
            .a()
            .b()
            .c();
        h config = 
            new j(context)
                .a(380, 380).a(5).b(4).c(2097152).a(options).a(new b(10000, 30000))
                .a();
        return config;
    }
}
