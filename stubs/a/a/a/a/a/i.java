// Stand-in for an in-activity notice library's Style (obfuscated name a.a.a.a.a.i): background colour, text colour and gravity of a notice, with alert, confirm and info presets.
package a.a.a.a.a;

import android.view.Gravity;

public final class i {
    /** Alert: white on red. */
    public static final i a_3 = new i(0xffcc0000, 0xffffffff, Gravity.CENTER);
    /** Confirm: white on green. */
    public static final i b = new i(0xff669900, 0xffffffff, Gravity.CENTER);
    /** Info: white on blue. */
    public static final i c = new i(0xff33709a, 0xffffffff, Gravity.CENTER);

    final int backgroundColor;
    final int textColor;
    final int gravity;

    i(int backgroundColor, int textColor, int gravity) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.gravity = gravity;
    }
}
