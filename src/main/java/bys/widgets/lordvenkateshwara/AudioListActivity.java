package bys.widgets.lordvenkateshwara;

import android.app.Activity;

public class AudioListActivity extends Activity {
}
