/*
 * Ends the tag editing screen. It returns an intent whose tag_data_changed extra is true only if a
 * tag was deleted.
 */
package msa.apps.podcastplayer.app;

import android.content.Intent;
import android.view.View;

class TagsEditDoneListener
  implements View.OnClickListener
{
  final PlaylistTagsEditActivity activity;
  
  TagsEditDoneListener(PlaylistTagsEditActivity parent)
  {
    this.activity = parent;
  }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent();
        // Adding tags alone leaves the flag false, because only DELETE counts as changed data.
        if(this.activity.tagAction == TagChangeType.DELETE) {
            intent.putExtra("tag_data_changed", true);
        } else  {
            intent.putExtra("tag_data_changed", false);
        }
        // The value -1 is Android's RESULT_OK, so the result is always reported as OK.
        this.activity.setResult(-1, intent);
        this.activity.finish();
    }
}
