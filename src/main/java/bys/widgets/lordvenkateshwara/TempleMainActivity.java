package bys.widgets.lordvenkateshwara;

import android.app.Activity;

public class TempleMainActivity extends Activity {
}
