/*
 * Dialog button handler for adding a tag. It trims the entered text and passes it to the
 * activity's addTag, ignoring text that is empty or contains only spaces.
 */
package msa.apps.podcastplayer.app;

import android.content.DialogInterface;
import android.widget.EditText;

class TagAddDialogListener
  implements DialogInterface.OnClickListener
{
  final PlaylistTagsEditActivity activity;
  final EditText editText;
  
  TagAddDialogListener(PlaylistTagsEditActivity parent, EditText taskIn)
  {
    this.activity = parent;
    this.editText = taskIn;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    try
    {
      // Trimming first means that a name of only spaces becomes empty and is rejected below.
      String str = this.editText.getText().toString().trim();
      if ((str != null) && (str.length() > 0)) {
        this.activity.addTag(str);
      }
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
