/*
 * Adds a checked flag to an image button and merges it into the button's drawable state, so a
 * selector drawable can switch images when the flag changes. setChecked and toggle both go through
 * one change test, which triggers a drawable-state rebuild.
 */
package konstantin.sulimov.konsulplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * An ImageButton with a checked state that shows in its drawable state (android:state_checked).
 * The play/pause button is checked while playback is paused.
 */
public class CheckableImageButton extends ImageButton implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;

    public CheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean aChecked) {
        // A refresh happens only on a real change; refreshDrawableState makes the framework call
        // onCreateDrawableState again, which is where the flag takes effect.
        if (checked != aChecked) {
            checked = aChecked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is asked for so the array the superclass returns has room to merge the
        // checked state into.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
