/*
 * Turns taps on ten digit slots into an entry of PASSCODE_LENGTH digits, kept in input. Each tap
 * reports the slot, appends the digit and reports the new text and length; the last digit submits
 * the entry. Submission compares the entry against the inherited passcode only when one is set.
 * The delete key removes the last digit. After every change the dot row is rebuilt so that its
 * solid dots match the digit count, and slot backgrounds come from loadPicture or getShape, which
 * subclasses override.
 */
package com.jaltator.lockscreenhd.wallpapers.controller.compact;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltator.lockscreenhd.wallpapers.R;
import com.jaltator.lockscreenhd.wallpapers.controller.AppPrefs;
import com.jaltator.lockscreenhd.wallpapers.controller.PasscodeController;
import com.jaltator.lockscreenhd.wallpapers.custom.shapes.ShapeIcons;

import java.io.File;

/**
 * The Modern style: a keypad of ten slots, 0 to 9 (the views tagged "0" to "9"), each showing its
 * picture files/pN.jpg or else the stored shape, with indicator dots (R.id.idicator) and a delete
 * key (R.id.del_btn). A full entry is submitted and, when a passcode is set, unlocks or is wrong.
 */
public class CompactPasscodeController extends PasscodeController implements View.OnClickListener {

    /**
     * Entry length: input never grows past it, and reaching it triggers submit.
     */
    public static final int PASSCODE_LENGTH = 4;

    private final TextView[] slots = new TextView[10];
    private final ViewGroup indicator;
    /**
     * Holds 0 to PASSCODE_LENGTH digits; it is cleared by reset, which also runs after a wrong
     * code.
     */
    private final StringBuilder input = new StringBuilder();
    private boolean showIndicators = true;

    public CompactPasscodeController(Activity activity, View view) {
        super(activity, view);
        indicator = view.findViewById(R.id.idicator);
        for (int i = 0; i < slots.length; i++) {
            // Slots are found by the tag strings "0" to "9"; a layout missing one leaves a null
            // slot, and the next line then throws.
            slots[i] = view.findViewWithTag(String.valueOf(i));
            slots[i].setOnClickListener(this);
        }
        view.findViewById(R.id.del_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete on empty input is ignored and sends no event.
                if (input.length() == 0) return;
                input.setLength(input.length() - 1);
                listener.onTextCleared(input.toString());
                refreshIndicators();
            }
        });
        // This runs inside the base constructor, so subclass overrides of getShape and loadPicture
        // are called before the subclass constructor body runs and must not rely on subclass
        // fields.
        refreshDisplay();
    }

    public CompactPasscodeController(Activity activity, View view, boolean bindOwnViews) {
        this(activity, view);
        init(bindOwnViews);
    }

    public void setPasscodeListener(PasscodeListener listener) {
        setListener(listener);
    }

    /**
     * Whether the dots show how many digits are entered.
     */
    public void setShowIndicators(boolean showIndicators) {
        this.showIndicators = showIndicators;
        refreshIndicators();
    }

    /**
     * The words read out for the indicator.
     */
    public void setPrompt(String prompt) {
        indicator.setContentDescription(prompt);
    }

    @Override
    public void onClick(View slot) {
        // The tag is the digit itself, as set in the layout.
        int digit = Integer.parseInt((String) slot.getTag());
        // Reported before the length check, so taps on a full entry still reach the listener.
        listener.onSlotSelected(digit);
        // A full entry ignores further digits; after a correct code, input stays full until reset
        // is called.
        if (input.length() == PASSCODE_LENGTH) return;
        input.append(digit);
        listener.onTextChanged(input.toString());
        listener.onInputLengthChanged(input.length());
        refreshIndicators();
        if (input.length() == PASSCODE_LENGTH) submit(input.toString());
    }

    private void submit(String code) {
        listener.onTextSubmitted(code);
        // With no passcode the entry is only submitted, and input stays full, so the caller must
        // call reset before the next entry.
        if (passcode == null) return;
        listener.onCodeEntered(code);
        if (code.equals(passcode)) {
            listener.onUnlock(code);
        } else {
            listener.onWrongPasscode(code);
            // Clears after the listener is told, so the dots empty only once the wrong code has
            // been reported.
            reset();
        }
    }

    /**
     * Clears the entered digits.
     */
    public void reset() {
        input.setLength(0);
        refreshIndicators();
    }

    /**
     * Redraws every slot and the dots, for a new shape or new pictures.
     */
    public void refreshDisplay() {
        for (int i = 0; i < slots.length; i++) refreshSlot(i);
        refreshIndicators();
    }

    public void refreshSlot(int slot) {
        // A picture takes precedence over the shape; for example, with files/p3.jpg present, slot
        // 3 shows that picture and the other slots show the shape.
        Bitmap picture = loadPicture(slot);
        if (picture != null) {
            slots[slot].setBackground(new BitmapDrawable(activity.getResources(), picture));
        } else {
            slots[slot].setBackgroundResource(getShape());
        }
    }

    /**
     * @return the drawable of the slots and dots
     */
    protected int getShape() {
        return ShapeIcons.ICONS[AppPrefs.getShape(activity)];
    }

    /**
     * @return the slot's picture, or null when it has none
     */
    protected Bitmap loadPicture(int slot) {
        File file = new File(activity.getFilesDir(), "p" + slot + ".jpg");
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    private void refreshIndicators() {
        indicator.removeAllViews();
        if (!showIndicators) return;
        // Dots are square at the indicator's layout height, so that height must be a fixed size;
        // the MATCH_PARENT and WRAP_CONTENT constants are negative.
        int size = indicator.getLayoutParams().height;
        for (int i = 0; i < PASSCODE_LENGTH; i++) {
            ImageView dot = new ImageView(activity);
            dot.setImageResource(getShape());
            // Padding of a sixth of the size goes on each side; for example, a height of 60 gives
            // 10 px on either side, leaving 40 px for the shape.
            dot.setPadding(size / 6, 0, size / 6, 0);
            // Entered positions are opaque and the rest are at 30%; for example, two entered
            // digits show two solid dots and two faint ones.
            dot.setAlpha(i < input.length() ? 1f : 0.3f);
            indicator.addView(dot, new LinearLayout.LayoutParams(size, size));
        }
    }
}
