/*
 * Keeps an integer between start and end, shown in an EditText between two buttons. Every change
 * goes through setCurrent, which clamps the value, and then updateView, which rewrites the text
 * only when it differs. Typed text is committed by validateInput, which runs on button clicks, on
 * focus loss and in getCurrent. Text that cannot be parsed is replaced by the last valid value.
 */
package com.valrivio.library.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Number input with decrement and increment buttons; the value stays within the set range.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {

    private final View incrementButton;
    private final View decrementButton;
    private final EditText text;

    /**
     * Range and value are all 0 until setRange is called.
     */
    private int start = 0;
    private int end = 0;
    private int current = 0;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.ld_number_picker, this, true);
        incrementButton = findViewById(R.id.numberpickerbutton_increment);
        decrementButton = findViewById(R.id.numberpickerbutton_decrement);
        text = (EditText) findViewById(R.id.timepicker_input);
        incrementButton.setOnClickListener(this);
        decrementButton.setOnClickListener(this);
        text.setOnFocusChangeListener(this);
        updateView();
    }

    public void setRange(int start, int end) {
        this.start = start;
        this.end = end;
        // Re-clamps the current value into the new range; for example, current 5 with setRange(1,
        // 3) becomes 3.
        setCurrent(current);
    }

    public void setCurrent(int current) {
        // Applies end first, then start, so when start exceeds end the result is start; range (1,
        // 0) gives 1.
        this.current = Math.max(start, Math.min(end, current));
        updateView();
    }

    /**
     * Includes a value typed but not yet committed.
     */
    public int getCurrent() {
        validateInput();
        return current;
    }

    @Override
    public void onClick(View v) {
        // Commits typed text first, so a button steps from what the user sees: typing 7 and
        // pressing increment gives 8, clamped to end.
        validateInput();
        if (v == incrementButton) {
            setCurrent(current + 1);
        } else if (v == decrementButton) {
            setCurrent(current - 1);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs only on focus loss, so text is not rewritten while the user is still typing.
        if (!hasFocus) {
            validateInput();
        }
    }

    private void validateInput() {
        try {
            // The text is trimmed before parsing, so " 4 " counts as 4; an out-of-range value is
            // clamped by setCurrent.
            setCurrent(Integer.parseInt(text.getText().toString().trim()));
        } catch (NumberFormatException e) {
            // Empty or non-numeric text, or a number too large for int, is overwritten with the
            // last valid value.
            updateView();
        }
    }

    private void updateView() {
        String value = String.valueOf(current);
        // Equal text is left alone, so the cursor is not moved while the text already matches.
        if (!value.equals(text.getText().toString())) {
            text.setText(value);
            // Moves the cursor to the end of the new text.
            text.setSelection(value.length());
        }
    }
}
