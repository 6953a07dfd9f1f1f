/*
 * Robolectric tests that run TempleMainActivity and check what it plays, shows and opens. setUp
 * mounts a fake external storage and creates the app's folder there, named by the app_name string.
 * It also makes every shadow media player report a fixed length and records each new player in
 * mPlayers, in the order they are made. Tests write mp3 and lyric files into that folder before
 * startTemple, step the main looper's clock with idle, and then compare the players' data sources
 * and the views' contents. Several tests clear mPlayers first so that index 0 and soundsPlayed see
 * only the players made after that point.
 */
package bys.widgets.lordvenkateshwara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bys.apps.tools.lyricserializer.SerializerClass;
import bys.customviews.flowershowerview.FlowerShowerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TempleMainActivityTest {
	/**
	 * The Robolectric application, used for strings, shared preferences and system services.
	 */
	private Application app;
	/**
	 * Folder on the fake external storage where tests put audio and lyric files; audio() builds
	 * expected data sources from the same folder.
	 */
	private File mdirAppFolder;
	/**
	 * Every ShadowMediaPlayer created during a test, in creation order, filled by the create
	 * listener set in setUp.
	 */
	private List<ShadowMediaPlayer> mPlayers = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Makes Environment.getExternalStorageState report MEDIA_MOUNTED for the code under test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mdirAppFolder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
		// Without this folder, FileOutputStream in writeFile would throw FileNotFoundException.
		mdirAppFolder.mkdirs();
		// every sound lasts six seconds
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(6000, 0));
		// This also fires for the throwaway players made by rawSound, which is why those tests
		// clear mPlayers afterwards.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
	}

	/**
	 * Writes the parts back to back into one file, creating it or replacing what was there.
	 */
	static void writeFile(File file, byte[]... parts) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		for (byte[] part : parts)
			out.write(part);
		out.close();
	}

	// a lyric file as the app's serializer writes it: the header, then the lines
	static void writeLyric(File file, String... strLines) throws IOException {
		// Each lyric line becomes one item, with the same text passed for both of the
		// constructor's text arguments.
		ArrayList<SerializerClass.PartOneItem> items = new ArrayList<SerializerClass.PartOneItem>();
		for (String strLine : strLines)
			items.add(new SerializerClass.PartOneItem(2000, strLine, strLine));
		byte[] bytList = SerializerClass.serializeObject(items);
		// The header is serialized on its own and records bytList.length; the list's bytes follow
		// it in the same file.
		writeFile(file, SerializerClass.serializeObject(new SerializerClass.FileHeader("bys.lyr", bytList.length)), bytList);
	}

	private ActivityController<TempleMainActivity> startTemple() {
		// setup() runs create, start and resume, and idle(0) then drains the tasks the activity
		// posted, so startup work is done before any assertion.
		ActivityController<TempleMainActivity> controller = Robolectric.buildActivity(TempleMainActivity.class).setup();
		idle(0);
		return controller;
	}

	static void idle(int intMillis) {
		// The main looper is paused under Robolectric, so advancing its clock by exactly intMillis
		// lets timed behaviour, such as lyric changes and the end of a track, be checked at chosen
		// moments.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(intMillis));
	}

	private List<DataSource> soundsPlayed() {
		List<DataSource> sounds = new ArrayList<DataSource>();
		for (ShadowMediaPlayer player : mPlayers) {
			// Players that were made but never given a data source are left out.
			if (player.getDataSource() != null)
				sounds.add(player.getDataSource());
		}
		return sounds;
	}

	private DataSource rawSound(int intRawId) {
		// Builds a throwaway player to learn which DataSource MediaPlayer.create gives a raw
		// resource, so played sounds can be compared by equality.
		return shadowOf(android.media.MediaPlayer.create(app, intRawId)).getDataSource();
	}

	// the temple's player is made with its view, before any other sound
	private ShadowMediaPlayer audioPlayer() {
		// Index 0 is right only when mPlayers was empty before the activity started.
		return mPlayers.get(0);
	}

	private DataSource audio(String strName) {
		return DataSource.toDataSource(new File(mdirAppFolder, strName).getAbsolutePath());
	}

	private String lyricLine(Activity activity) {
		return ((TextView) activity.findViewById(R.id.txtTitleEnglish)).getText().toString();
	}

	private int shownImage(Activity activity) {
		// Compares the resource id the drawable was created from, not the image itself.
		return shadowOf(((ImageView) activity.findViewById(R.id.imsGodImage)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void godImageShowsTheNextOnTapAndWraps() {
		Activity activity = startTemple().get();
		assertEquals(R.drawable.god_image_01, shownImage(activity));
		activity.findViewById(R.id.imsGodImage).performClick();
		assertEquals(R.drawable.god_image_02, shownImage(activity));
		// One tap already showed image 02, so intImageCount - 1 more taps make intImageCount in
		// all; with five images, four more taps return to 01.
		for (int i = 1; i < TempleInfo.intImageCount; i++)
			activity.findViewById(R.id.imsGodImage).performClick();
		assertEquals(R.drawable.god_image_01, shownImage(activity));
	}

	@Test
	public void bellsAndShankhSoundAndTheBellVibrates() {
		DataSource bell = rawSound(R.raw.bell);
		DataSource shankh = rawSound(R.raw.shankh);
		// Drops the two players rawSound just made, so only the startup sounds are counted.
		mPlayers.clear();
		Activity activity = startTemple().get();
		assertTrue(soundsPlayed().contains(bell));
		assertTrue(soundsPlayed().contains(shankh));

		// Cleared again so the list holds only the tap sounds, in the order they were made.
		mPlayers.clear();
		activity.findViewById(R.id.imgBellLeft).performClick();
		assertEquals(List.of(bell), soundsPlayed());
		ShadowVibrator vibrator = shadowOf(app.getSystemService(android.os.Vibrator.class));
		assertTrue(vibrator.isVibrating());
		activity.findViewById(R.id.btnSankh).performClick();
		assertEquals(List.of(bell, shankh), soundsPlayed());
	}

	@Test
	public void switchedOffTheStartupSoundsAndVibrationStaySilent() {
		DataSource bell = rawSound(R.raw.bell);
		mPlayers.clear();
		// Sets all three switches, in the preferences file named by AppIdentifier, before the
		// activity starts; commit writes them at once.
		app.getSharedPreferences(app.getString(R.string.AppIdentifier), 0).edit()
				.putBoolean("Key_DisableStartupBell", true).putBoolean("Key_DisableShankhnad", true)
				.putBoolean("Key_DisableBellVibration", true).commit();
		Activity activity = startTemple().get();
		assertTrue(soundsPlayed().isEmpty());
		activity.findViewById(R.id.imgBellRight).performClick();
		// A tapped bell still sounds with every switch on; only the startup sounds and the
		// vibration are expected to stay off.
		assertEquals(List.of(bell), soundsPlayed());
		assertFalse(shadowOf(app.getSystemService(android.os.Vibrator.class)).isVibrating());
	}

	private int leftMargin(View view) {
		return ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin;
	}

	@Test
	public void aartiAndFlowersAnimateOnTheirOwnTaps() {
		Activity activity = startTemple().get();
		// Child 1 of the aarti view is taken as the diya; the check only needs its left margin to
		// change.
		View viewDiya = ((ViewGroup) activity.findViewById(R.id.viewAarti)).getChildAt(1);
		int intRestingMargin = leftMargin(viewDiya);
		viewDiya.performClick();
		// 300 ms of looper time lets the animation move the margin away from its resting value.
		idle(300);
		assertNotEquals(intRestingMargin, leftMargin(viewDiya));

		ViewGroup viewFlowers = (ViewGroup) activity.findViewById(R.id.viewFlowerShower);
		View viewFlower = viewFlowers.getChildAt(1);
		int intFlowerMargin = ((RelativeLayout.LayoutParams) viewFlower.getLayoutParams()).bottomMargin;
		viewFlowers.getChildAt(0).performClick();
		idle(300);
		assertNotEquals(intFlowerMargin, ((RelativeLayout.LayoutParams) viewFlower.getLayoutParams()).bottomMargin);

		// tapped again while they fall, the shower starts again and lands once
		int[] intLandings = {0};
		((FlowerShowerView) viewFlowers).setOnFlowerShowerActionListener(() -> intLandings[0]++);
		viewFlowers.getChildAt(0).performClick();
		idle(5000);
		assertEquals(1, intLandings[0]);
	}

	@Test
	public void folderAudioPlaysWithItsLyricWhichPausesWithIt() throws IOException {
		// The bytes are 100 zeros because the shadow player takes its length from the provider in
		// setUp, not from the file; only a_suprabhatam gets a lyric.
		writeFile(new File(mdirAppFolder, "a_suprabhatam.mp3"), new byte[100]);
		writeFile(new File(mdirAppFolder, "b_stotram.mp3"), new byte[100]);
		writeLyric(new File(mdirAppFolder, "a_suprabhatam.lyr"), "Kausalya supraja", "Rama purva", "Sandhya pravartate");
		Activity activity = startTemple().get();
		ShadowMediaPlayer player = audioPlayer();
		assertEquals(audio("a_suprabhatam.mp3"), player.getDataSource());
		assertEquals("Kausalya supraja", lyricLine(activity));

		// Trace: 2500 ms of play shows line two. A 3000 ms pause leaves it unchanged, so the lyric
		// clock stops with the audio. 2000 ms more, making 4500 ms played, shows line three.
		idle(2500);
		assertEquals("Rama purva", lyricLine(activity));
		activity.findViewById(R.id.imgPause).performClick();
		idle(3000);
		assertEquals("Rama purva", lyricLine(activity));
		activity.findViewById(R.id.imgPlay).performClick();
		idle(2000);
		assertEquals("Sandhya pravartate", lyricLine(activity));

		// This brings play to 7500 ms, past the 6000 ms track, so the same player is expected to
		// have moved on to b_stotram and be playing.
		idle(3000);
		assertEquals(audio("b_stotram.mp3"), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
	}

	@Test
	public void touchingTheTitleAwayFromTheStylusLeavesTheTimeRunning() throws IOException {
		writeFile(new File(mdirAppFolder, "a.mp3"), new byte[100]);
		Activity activity = startTemple().get();
		View title = activity.findViewById(R.id.txtTitle);
		// A touch-down at x = width - 1, y = 1 with no move or up; after 2500 ms the elapsed time
		// is expected to read 00:02, so the half second is dropped.
		title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, title.getWidth() - 1, 1, 0));
		idle(2500);
		assertEquals("00:02", ((TextView) activity.findViewById(R.id.txtElapseTime)).getText().toString());
	}

	@Test
	public void withNoAudioTheLyricPointsToMoreAudio() {
		Activity activity = startTemple().get();
		// With no files in the folder, the lyric line shows the NoAudio string.
		assertEquals(app.getString(R.string.NoAudio), lyricLine(activity));
	}

	@Test
	public void repeatFromTheSettingsIsTakenUpWhenTheScreenComesBack() throws IOException {
		writeFile(new File(mdirAppFolder, "a.mp3"), new byte[100]);
		ActivityController<TempleMainActivity> controller = startTemple();
		ShadowMediaPlayer player = audioPlayer();
		// 6500 ms passes the 6000 ms track, and without repeat the player stays completed.
		idle(6500);
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());

		app.getSharedPreferences(app.getString(R.string.AppIdentifier), 0).edit()
				.putBoolean("Key_EnableAudioRepeat", true).putBoolean("Key_RepeatContinous", true).commit();
		// The full pause-to-resume cycle lets the activity take up the preferences just written;
		// after Play, the player is still STARTED past the track's end because it repeats.
		controller.pause().stop().restart().start().resume();
		controller.get().findViewById(R.id.imgPlay).performClick();
		idle(6500);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
	}

	private String opened(Activity activity, int intMenuId) {
		// clickMenuItem sends the item to the activity's menu handling, and getNextStartedActivity
		// takes the intent it started; if none was started, getComponent fails on null.
		shadowOf(activity).clickMenuItem(intMenuId);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent.getComponent().getClassName();
	}

	@Test
	public void menuOpensEachScreenAndMoreAudioGoesThroughTheAgreement() {
		Activity activity = startTemple().get();
		assertEquals(SettingsActivity.class.getName(), opened(activity, R.id.mnuSetAsAlarm));
		assertEquals(AboutActivity.class.getName(), opened(activity, R.id.mnuHowTo));
		assertEquals(LicenseAgreementActivity.class.getName(), opened(activity, R.id.mnuMoreAudio));

		// Accepting on a separate agreement screen is expected to change where the same menu item
		// leads afterwards.
		Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get().findViewById(R.id.btnAccept).performClick();
		assertEquals(AudioListActivity.class.getName(), opened(activity, R.id.mnuMoreAudio));
	}

	// what the temple's player plays from its current audio on, through its Next button
	private Set<DataSource> played(Activity activity) {
		Set<DataSource> played = new HashSet<DataSource>();
		// Four rounds, more than the three files, so each selected file shows up if Next cycles
		// through them; a set ignores order and repeats, and idle(0) lets each switch finish
		// before reading.
		for (int i = 0; i < 4; i++) {
			idle(0);
			played.add(audioPlayer().getDataSource());
			activity.findViewById(R.id.imgPlayNext).performClick();
		}
		return played;
	}

	private CheckBox playListRow(Activity playList, int intPosition) {
		GridView grid = (GridView) playList.findViewById(R.id.gridPlayList);
		// Builds the row straight from the adapter without laying out the grid; each row is a
		// CheckBox whose text is a file name.
		return (CheckBox) grid.getAdapter().getView(intPosition, null, grid);
	}

	@Test
	public void playListChoosesWhatTheTemplePlaysAndSelectAllBringsItBack() throws Exception {
		for (String strName : new String[] {"a.mp3", "b.mp3", "c.mp3"})
			writeFile(new File(mdirAppFolder, strName), new byte[100]);
		ActivityController<TempleMainActivity> temple = startTemple();
		Activity playList = Robolectric.buildActivity(PlayListActivity.class,
				new Intent(app, Class.forName(opened(temple.get(), R.id.mnuPlayList)))).setup().get();
		assertEquals("b.mp3", playListRow(playList, 1).getText().toString());
		// Clicking row 1 unchecks b.mp3, which is expected to take it out of what the temple
		// plays.
		playListRow(playList, 1).performClick();
		// The restart cycle lets the temple take up the changed selection.
		temple.pause().stop().restart().start().resume();
		assertEquals(Set.of(audio("a.mp3"), audio("c.mp3")), played(temple.get()));

		// the app starts again: the choice was saved
		temple.pause().stop().destroy();
		// Cleared so audioPlayer returns the new activity's player, not the destroyed one's.
		mPlayers.clear();
		temple = startTemple();
		assertEquals(Set.of(audio("a.mp3"), audio("c.mp3")), played(temple.get()));

		// Built without an intent; the row's unchecked state is expected to come from the saved
		// choice.
		playList = Robolectric.buildActivity(PlayListActivity.class).setup().get();
		assertFalse(playListRow(playList, 1).isChecked());
		playList.findViewById(R.id.chkSelectAll).performClick();
		assertTrue(playListRow(playList, 1).isChecked());
		temple.pause().stop().restart().start().resume();
		assertEquals(Set.of(audio("a.mp3"), audio("b.mp3"), audio("c.mp3")), played(temple.get()));
	}

	@Test
	public void leavingReleasesThePlayer() throws IOException {
		writeFile(new File(mdirAppFolder, "a.mp3"), new byte[100]);
		ActivityController<TempleMainActivity> controller = startTemple();
		ShadowMediaPlayer player = audioPlayer();
		controller.pause().stop().destroy();
		// END is the state a shadow player reaches after release(), so destroying the activity is
		// expected to release it.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}
}
