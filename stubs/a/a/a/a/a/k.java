// Stand-in for an in-activity notice library's Style.Builder (obfuscated name a.a.a.a.a.k): sets colours and gravity, builds an i.
package a.a.a.a.a;

import android.view.Gravity;

public class k {
    private int backgroundColor = 0xff33709a;
    private int textColor = 0xffffffff;
    private int gravity = Gravity.CENTER;

    public k() {
    }

    /** Background colour, ARGB. */
    public k a(int argb) { backgroundColor = argb; return this; }

    /** Text colour, ARGB. */
    public k b(int argb) { textColor = argb; return this; }

    /** Text gravity (android.view.Gravity constants; 3 is LEFT). */
    public k c(int gravity) { this.gravity = gravity; return this; }

    public i a() { return new i(backgroundColor, textColor, gravity); }
}
