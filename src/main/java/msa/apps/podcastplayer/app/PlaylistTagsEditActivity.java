/*
 * Lets the user view, add and delete playlist tags in a draggable list. onCreate builds the list
 * around an empty adapter and starts a cursor loader, whose cursor onLoadFinished swaps into the
 * adapter and onLoaderReset removes again. Listener objects route user actions to
 * showCreatePlaylistDialog, addTag or handleDeleteClick, while TagAddTask and TagDeleteTask do the
 * actual work. On back press the activity tells its caller, through the tagAction field, whether
 * tags were deleted.
 */
package msa.apps.podcastplayer.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sydevex.app.R;

import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.util.OrientationUtils;
import com.mobeta.android.dslv.DragSortListView;

public class PlaylistTagsEditActivity extends BaseThemeActivity implements
		LoaderCallbacks<Cursor> {

	/**
	 * Holds no rows until the loader delivers a cursor and is emptied when the loader resets.
	 */
	private PlaylistTagListAdapter tagAdapter;

	/**
	 * Read by onBackPressed to build the result; it starts as NONE and nothing in this class
	 * changes it.
	 */
	TagChangeType tagAction = TagChangeType.NONE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_tag_list);
		Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
		if (toolbar != null)
			setSupportActionBar(toolbar);
		setTitle(R.string.edit_playlist);

		// With the rotation lock preference on, the screen is pinned to its current orientation;
		// otherwise any orientation is allowed.
		if (AppPreferences.getLockScreenRotation()) {
			if (OrientationUtils.isLandscape(getApplicationContext()))
				OrientationUtils.setLandscape(this);
			else
				OrientationUtils.setPortrait(this);
		} else {
			OrientationUtils.unlockOrientation(this);
		}

		final Button addButton = (Button) findViewById(R.id.button_add_tag);
		addButton.setOnClickListener(new TagsEditButtonListener(this));
		final Button backButton = (Button) findViewById(R.id.button_close);
		backButton.setOnClickListener(new TagsEditDoneListener(this));

		// initialize an empty adapter. It will be populated after the
		// loader.onLoadFinished() event fires
		tagAdapter = new PlaylistTagListAdapter(this, this, null);

		tagAdapter
				.setDeleteClickListener(new TagsEditActionListener(this));
		DragSortListView tagListView = (DragSortListView) findViewById(R.id.list_tags);
		tagListView.setAdapter(tagAdapter);
		tagListView.setDragEnabled(true);
		// 9062245 is the id of the tag list loader
		this.getSupportLoaderManager().initLoader(9062245, null, this);
	}

	@Override
	public void onBackPressed() {
		final Intent returnIntent = new Intent();
		returnIntent.putExtra("tag_data_changed",
				tagAction == TagChangeType.DELETE);
		// The result must be set before super.onBackPressed, which finishes the activity and
		// passes the result back.
		setResult(RESULT_OK, returnIntent);
		super.onBackPressed();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only the tag list loader id gets a loader; any other id gets null.
		if (id != 9062245)
			return null;
		return new PlaylistTagsCursorLoader(getApplicationContext());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		tagAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		tagAdapter.swapCursor(null);
	}

	final void showCreatePlaylistDialog() {
		final EditText input = new EditText(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(input);

		builder.setMessage(R.string.create_new_playlist).setCancelable(false)
				.setPositiveButton(R.string.yes,
						new TagAddDialogListener(this, input))
				.setNegativeButton(R.string.no,
						new DialogCancelListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void deleteTag(long feedId) {
		new TagDeleteTask(this, feedId).execute(new Void[0]);
	}

	void addTag(String tagName) {
		new TagAddTask(this, tagName).execute(new Void[0]);
	}

	/**
	 * Only clicks on the delete button act, and that view's tag must hold the row id as a Long; a
	 * missing or non-Long tag fails the cast or unboxing, which is caught and printed, so nothing
	 * is deleted.
	 */
	void handleDeleteClick(final View view) {
		if (view.getId() == R.id.button_delete) {
			try {
				long id = (Long) view.getTag();
				deleteTag(id);
			} catch (Exception x) {
				x.printStackTrace();
			}
		}

	}

}
