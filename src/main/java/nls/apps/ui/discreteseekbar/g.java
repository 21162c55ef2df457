package nls.apps.ui.discreteseekbar;

/**
 * Number transformer of a DiscreteSeekBar: how a progress value reads in the thumb's indicator.
 * a(int) gives the number shown; when a() is true, b(int) gives the text shown instead.
 */
public abstract class g {
	public abstract int a(int value);

	public String b(int value) {
		return String.valueOf(a(value));
	}

	public boolean a() {
		return false;
	}
}
