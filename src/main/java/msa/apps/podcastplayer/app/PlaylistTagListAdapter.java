/*
 * Binds playlist tags to drag-sortable rows and stores a new order when a row is dropped. bindView
 * shows each tag's name and stores the tag's id as the delete button's view tag, where the shared
 * delete listener can read it. On a drop, getMovedItems works out new show-order values for every
 * tag between the two positions, and refreshCursor writes them and swaps in a fresh cursor.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydevex.app.R;

import java.util.Collection;
import java.util.LinkedList;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.playlist.PlaylistTag;
import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;

public class PlaylistTagListAdapter
  extends SimpleDragSortCursorAdapter
{
  final PlaylistTagsEditActivity activity;
  private View.OnClickListener deleteClickListener;
  
  public void setDeleteClickListener(View.OnClickListener paramOnClickListener)
  {
    this.deleteClickListener = paramOnClickListener;
  }
  
  public PlaylistTagListAdapter(PlaylistTagsEditActivity paramPlaylistTagsEditActivity, Context paramContext, Cursor paramCursor)
  {
    // The title column is mapped to the name view by the base class, and bindView sets that same
    // view again from the parsed tag.
    super(paramContext, R.layout.playlist_tag_list_item, paramCursor, new String[] { "title" }, new int[] { R.id.playlist_tag_name });
    this.activity = paramPlaylistTagsEditActivity;
  }
  
  @Override
  public void bindView(View paramView, Context paramContext, Cursor paramCursor)
  {
    TextView localTextView = (TextView)paramView.findViewById(R.id.playlist_tag_name);
    ImageButton localImageButton = (ImageButton)paramView.findViewById(R.id.button_delete);
    // The listener is set before the row is parsed, so the button keeps a click listener even when
    // reading fails.
    localImageButton.setOnClickListener(this.deleteClickListener);
    PlaylistTag localPlaylistTag;
    try
    {
      localPlaylistTag = DbManager.INSTANCE.playlistTagTable.readTag(paramCursor);
    }
    catch (Exception localException)
    {
      // On a read failure the row's text and button tag are left unchanged.
      Log.i("PlaylistTagListAdapter", "getView Exception:" + localException.toString());
      return;
    }
    localImageButton.setTag(Long.valueOf(localPlaylistTag.getId()));
    localTextView.setText(localPlaylistTag.getName());
  }
  
  @Override
  public void drag(int paramInt1, int paramInt2) {}
  
  @Override
  public void remove(int paramInt) {}
  
  @Override
  public void drop(int paramInt1, int paramInt2)
  {
    // Dropping a row on its own position writes nothing.
    if (paramInt1 != paramInt2)
    {
      // The moved tags are read before super.drop remaps the list positions.
      Collection localCollection = getMovedItems(paramInt1, paramInt2);
      super.drop(paramInt1, paramInt2);
      // A null result means reading the tags failed, and then only the base class's list remapping
      // takes effect.
      if ((localCollection != null) && (localCollection.size() != 0))
      {
        Cursor localCursor = refreshCursor(paramInt1, paramInt2, localCollection);
        if (localCursor != null) {
          swapCursor(localCursor);
        }
      }
    }
  }
  
  // The moved tag takes the position of the target; every tag in between takes its neighbour's position
  private Collection getMovedItems(int from, int to)
  {
    // Worked example, moving down: show orders 10, 20, 30 and 40 sit at positions 0 to 3, with
    // from=1 and to=3. The tag at 1 gets 40, the tag at 2 gets 20 and the tag at 3 gets 30, so
    // each row in between takes the order of the row above it.
    try
    {
      LinkedList localLinkedList = new LinkedList();
      PlaylistTag localPlaylistTag1 = DbManager.INSTANCE.playlistTagTable.readTag((Cursor)getItem(from));
      int i = localPlaylistTag1.getShowOrder();
      PlaylistTag localPlaylistTag2 = DbManager.INSTANCE.playlistTagTable.readTag((Cursor)getItem(to));
      int j = localPlaylistTag2.getShowOrder();
      localPlaylistTag1.setShowOrder(j);
      localLinkedList.add(localPlaylistTag1);
      // Moving up with from=3 and to=1 on the same orders: the tag at 3 gets 20, the tag at 2 gets
      // 40 and the tag at 1 gets 30.
      if (from > to)
      {
        for (int k = from - 1; k >= to; k--)
        {
          PlaylistTag localPlaylistTag3;
          if (k != to) {
            localPlaylistTag3 = DbManager.INSTANCE.playlistTagTable.readTag((Cursor)getItem(k));
          } else {
            // The target tag was already read before the loop, so its object is reused rather than
            // read from its row again.
            localPlaylistTag3 = localPlaylistTag2;
          }
          int m = localPlaylistTag3.getShowOrder();
          localPlaylistTag3.setShowOrder(i);
          localLinkedList.add(localPlaylistTag3);
          // The variable i carries the old order of the row just reassigned, which is the value
          // the next row receives.
          i = m;
        }
      }
      else
      {
        for (int i1 = from + 1; i1 <= to; i1++)
        {
          PlaylistTag localPlaylistTag4;
          if (i1 != to) {
            localPlaylistTag4 = DbManager.INSTANCE.playlistTagTable.readTag((Cursor)getItem(i1));
          } else {
            localPlaylistTag4 = localPlaylistTag2;
          }
          int i2 = localPlaylistTag4.getShowOrder();
          localPlaylistTag4.setShowOrder(i);
          localLinkedList.add(localPlaylistTag4);
          i = i2;
        }
      }
      return  localLinkedList;
    }
    catch (Exception localException) {
        localException.printStackTrace();
    }

        // Null tells drop to skip writing and the cursor swap.
        return null;
    }
  
  private synchronized Cursor refreshCursor(int from, int to, Collection items)
  {
    // Every changed tag is written first, and only then is the table queried again, so the new
    // cursor reflects the new order.
    DbManager.INSTANCE.playlistTagTable.updateTagOrders(items);
    return DbManager.INSTANCE.playlistTagTable.queryTags();
  }
}
