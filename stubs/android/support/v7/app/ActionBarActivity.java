// Stand-in for the support library's ActionBarActivity (android.support.v7.app.ActionBarActivity), gone from appcompat 28.0.0: an AppCompatActivity that adds nothing.
package android.support.v7.app;

public class ActionBarActivity extends AppCompatActivity {
}
