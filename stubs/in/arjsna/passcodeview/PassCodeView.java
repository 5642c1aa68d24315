// Small working replacement for the passcode keypad view, under the names the app calls it by:
// a row of dots for the entered digits over a 0-9 keypad with a delete key. After each key it
// reports the whole entered text; a() clears it.
package in.arjsna.passcodeview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PassCodeView extends LinearLayout {

    private static final String KEYS = "123456789 0<";

    public interface b_2 {
        void a(String text);
    }

    private final StringBuilder text = new StringBuilder();
    private final TextView dots;
    private b_2 listener;

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        dots = new TextView(context);
        dots.setTextSize(32);
        dots.setTextColor(Color.WHITE);
        addView(dots);
        for (int row = 0; row < 4; row++) {
            LinearLayout keys = new LinearLayout(context);
            for (int col = 0; col < 3; col++) {
                final char key = KEYS.charAt(row * 3 + col);
                Button button = new Button(context);
                button.setText(key == '<' ? "Delete" : String.valueOf(key));
                button.setTag(String.valueOf(key));
                button.setVisibility(key == ' ' ? INVISIBLE : VISIBLE);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        press(key);
                    }
                });
                keys.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(keys, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void press(char key) {
        // Keys append here with no limit, whereas the library's view stops taking digits once its
        // configured digit length is filled.
        if (key != '<') {
            text.append(key);
        } else if (text.length() > 0) {
            text.setLength(text.length() - 1);
        }
        showDots();
        if (listener != null) listener.a(text.toString());
    }

    private void showDots() {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < text.length(); i++) shown.append('\u25CF');
        dots.setText(shown);
    }

    public void setOnTextChangeListener(b_2 listener) {
        this.listener = listener;
    }

    public void a() {
        text.setLength(0);
        showDots();
    }
}
