package nls.apps.ui.discreteseekbar;

/**
 * Progress listener of a DiscreteSeekBar: a(bar, value, fromUser) on each change, b(bar) when the
 * user starts dragging the thumb, a(bar) when the user lets go.
 */
public interface h {
	void a(DiscreteSeekBar seekBar, int value, boolean fromUser);

	void b(DiscreteSeekBar seekBar);

	void a(DiscreteSeekBar seekBar);
}
