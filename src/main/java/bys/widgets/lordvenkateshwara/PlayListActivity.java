/*
 * Shows the audio files of a PlayListManager built on the app's storage folder as a grid of
 * checkboxes and writes each tick back to the manager. A single tick updates one flag, while the
 * select-all box sets every flag and then refreshes the grid so the visible boxes match. Each
 * change is followed by a call to notifyAudioSelectionChange.
 */
package bys.widgets.lordvenkateshwara;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;

import bys.apps.tools.lyricserializer.PlayListManager;
import bys.libs.utils.storage.StorageUtil;

import java.io.File;

// Chooses which of the downloaded audios the temple plays
public class PlayListActivity extends Activity {
	private PlayListManager mplstManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_list_maker_layout);
		mplstManager = new PlayListManager(this, StorageUtil.makeFolderInSDCard(getString(R.string.app_name)));

		final BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				return mplstManager.getAudioListSize();
			}

			public Object getItem(int position) {
				return mplstManager.getAudioFilePath(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(final int position, View convertView, ViewGroup parent) {
				// A recycled checkbox is reused, so its text, checked state and click listener are
				// all reset here for the new position, and the listener captures that position.
				final CheckBox chkSelect = (CheckBox) (convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.play_list_item, parent, false));
				chkSelect.setText(new File(mplstManager.getAudioFilePath(position)).getName());
				chkSelect.setChecked(mplstManager.getSelectedFlag(position));
				chkSelect.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mplstManager.setSelectedFlag(position, chkSelect.isChecked());
						mplstManager.notifyAudioSelectionChange();
					}
				});
				return chkSelect;
			}
		};
		((GridView) findViewById(R.id.gridPlayList)).setAdapter(adapter);

		final CheckBox chkSelectAll = (CheckBox) findViewById(R.id.chkSelectAll);
		chkSelectAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mplstManager.SelectAll(chkSelectAll.isChecked());
				mplstManager.notifyAudioSelectionChange();
				// Needed because the manager changed every flag at once while the visible
				// checkboxes still show their old state.
				adapter.notifyDataSetChanged();
			}
		});
	}
}
