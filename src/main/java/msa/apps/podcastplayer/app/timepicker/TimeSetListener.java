/*
 * Receives the 0 to 99 value chosen in TimeDurationPickerDialog when OK is pressed.
 */
package msa.apps.podcastplayer.app.timepicker;

public interface TimeSetListener {
    public abstract void onTimeSet(int time);
}
