// Stand-in for an in-activity notice library's notice (obfuscated name a.a.a.a.a.d): a styled banner shown at the top of an activity's content, hidden after a time, on tap or when cleared.
package a.a.a.a.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Notices of one activity stack in a vertical strip laid over the top of its content frame, so a
 * short notice does not push away one that stays until dismissed. All view work runs on the UI
 * thread.
 */
public class d {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Notices now on screen; used on the UI thread only. */
    private static final List<d> SHOWN = new ArrayList<d>();
    private static final Object STRIP_TAG = new Object();

    private final Activity activity;
    private final CharSequence text;
    private final i style;
    private c configuration = new c();
    private View.OnClickListener clickListener;
    private TextView view;
    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private d(Activity activity, CharSequence text, i style) {
        this.activity = activity;
        this.text = text;
        this.style = style != null ? style : i.c;
    }

    public static d a(Activity activity, CharSequence text, i style) {
        return new d(activity, text, style);
    }

    public d a(c configuration) {
        if (configuration != null) {
            this.configuration = configuration;
        }
        return this;
    }

    /** Listener for taps on the notice. */
    public void a(View.OnClickListener listener) {
        clickListener = listener;
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /** Shows the notice. */
    public void b() {
        onMain(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    /** Hides every notice of the activity. */
    public static void a(Activity activity) {
        hideAll(activity);
    }

    /** Hides every notice. */
    public static void a() {
        hideAll(null);
    }

    /** Hides this notice. */
    public static void a(d notice) {
        if (notice != null) {
            onMain(notice.hider);
        }
    }

    private void show() {
        if (view != null || activity.isFinishing()) {
            return;
        }
        View content = activity.findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) {
            return;
        }
        view = new TextView(activity);
        view.setText(text);
        view.setTextColor(style.textColor);
        view.setBackgroundColor(style.backgroundColor);
        view.setGravity(style.gravity);
        int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        if (clickListener != null) {
            view.setOnClickListener(clickListener);
        }
        strip((ViewGroup) content).addView(view,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        SHOWN.add(this);
        if (configuration.duration >= 0) {
            MAIN.postDelayed(hider, configuration.duration);
        }
    }

    private void hide() {
        MAIN.removeCallbacks(hider);
        SHOWN.remove(this);
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            view = null;
        }
    }

    /** The activity's notice strip: the last (topmost) child of the content frame, pinned to its top. */
    private static LinearLayout strip(ViewGroup content) {
        for (int n = 0; n < content.getChildCount(); n++) {
            if (content.getChildAt(n).getTag() == STRIP_TAG) {
                return (LinearLayout) content.getChildAt(n);
            }
        }
        LinearLayout strip = new LinearLayout(content.getContext());
        strip.setOrientation(LinearLayout.VERTICAL);
        strip.setTag(STRIP_TAG);
        content.addView(strip, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return strip;
    }

    private static void hideAll(final Activity activity) {
        onMain(new Runnable() {
            @Override
            public void run() {
                for (d notice : new ArrayList<d>(SHOWN)) {
                    if (activity == null || notice.activity == activity) {
                        notice.hide();
                    }
                }
            }
        });
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
