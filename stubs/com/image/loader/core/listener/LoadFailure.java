// Stand-in for an image loader library's failure reason under its readable name (com.image.loader.core.listener.LoadFailure): a com.a.a.b.a.a_2 (holds the error).
package com.image.loader.core.listener;

import com.a.a.b.a.a_2;

public class LoadFailure extends a_2 {
    public LoadFailure(Throwable cause) {
        super(cause);
    }
}
