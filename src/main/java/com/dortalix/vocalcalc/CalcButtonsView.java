/*
 * Builds the calculator keypad in code as a ViewGroup of 45 keys placed on a 5-column, 9-row grid.
 * setup creates each key, puts it in the buttons array, and gives it a label and a tag; the tag is
 * the text sent to MainActivity.appActivity.onKeyPressed on a click. The shift key does not send
 * text. Instead it swaps the labels and tags of the scientific keys, so later clicks insert the
 * inverse functions. The angle toggle has its own listener that switches calc.AngleMode between
 * degrees and radians. onLayout derives each key's cell from its index in buttons, so the array
 * order is the screen layout.
 */
package com.dortalix.vocalcalc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import app.speech.AlignedButton;

import calc.AngleMode;

public class CalcButtonsView extends ViewGroup {

    /**
     * The order matters: onLayout turns index i into column i % 5 and row i / 5, with row 0 at the
     * bottom.
     */
    Button[] buttons;
    AlignedButton addKey, subtractKey, multiplyKey, divideKey;
    AlignedButton equalsKey, openParenKey, closeParenKey;
    AlignedButton clearKey, clearEntryKey, backspaceKey, sqrtKey, squareKey, powerKey, cubeKey, percentKey;
    AlignedButton sineKey, cosineKey, tangentKey, naturalLogKey, log10Key, piKey, expKey, shiftKey, radiansKey, factorialKey;
    ToggleButton angleToggle;
    Button decimalButton;
    AlignedButton cursorLeftKey, cursorRightKey;
    AlignedButton negateKey, ansKey, solveKey, semicolonKey, variableXKey, deleteKey;
    AlignedButton digit0Key, digit1Key, digit2Key, digit3Key, digit4Key, digit5Key, digit6Key, digit7Key, digit8Key, digit9Key;
    /**
     * Flipped by each shift press; it decides which label and tag set the scientific keys carry.
     */
    private boolean shiftOn;
    Context context;
    /**
     * Holds the last key whose click was handled, so a second "=" right after "=" can be ignored.
     * Any other handled key, shift included, resets this.
     */
    Button lastPressed = null;
    /**
     * Passed to TextView.setTextSize(float), so it is read as scaled pixels.
     */
    int textSize = 16;
    /**
     * Mirrors angleToggle.isChecked(); both start in degree mode, because setup checks the toggle.
     */
    boolean degreeMode = true;

    public CalcButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    /**
     * Bolds and centres the text and doubles the top padding, for example 8 to 16. The loop in
     * setup later sets every key's text colour again, this one included.
     */
    private void styleButton(Button b, String text) {
        b.setPaddingRelative(0, b.getPaddingTop() * 2, 0, 0);
        b.setTypeface(Typeface.DEFAULT_BOLD);
        b.setTextColor(Color.WHITE);
        b.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        b.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 13));
        b.setText(text);
    }

    public void setup(Context context) {

        this.context = context;
        setBackgroundResource(R.drawable.keypad_bg);
        setPadding(15, 15, 15, 15);

        // Every one of the 45 slots must be filled before the loop below, since the loop and
        // onLayout dereference each entry.
        buttons = new Button[45];

        digit0Key = new AlignedButton(context);
        digit1Key = new AlignedButton(context);
        digit2Key = new AlignedButton(context);
        digit3Key = new AlignedButton(context);
        digit4Key = new AlignedButton(context);
        digit5Key = new AlignedButton(context);
        digit6Key = new AlignedButton(context);
        digit7Key = new AlignedButton(context);
        digit8Key = new AlignedButton(context);
        digit9Key = new AlignedButton(context);
        divideKey = new AlignedButton(context);
        multiplyKey = new AlignedButton(context);
        subtractKey = new AlignedButton(context);
        addKey = new AlignedButton(context);
        factorialKey = new AlignedButton(context);
        percentKey = new AlignedButton(context);
        openParenKey = new AlignedButton(context);
        closeParenKey = new AlignedButton(context);
        decimalButton = new Button(context);
        equalsKey = new AlignedButton(context);
        clearKey = new AlignedButton(context);
        clearEntryKey = new AlignedButton(context);
        backspaceKey = new AlignedButton(context);
        sqrtKey = new AlignedButton(context);
        squareKey = new AlignedButton(context);
        powerKey = new AlignedButton(context);
        cubeKey = new AlignedButton(context);
        piKey = new AlignedButton(context);
        sineKey = new AlignedButton(context);
        cosineKey = new AlignedButton(context);
        tangentKey = new AlignedButton(context);
        naturalLogKey = new AlignedButton(context);
        log10Key = new AlignedButton(context);
        radiansKey = new AlignedButton(context);
        shiftKey = new AlignedButton(context);
        angleToggle = new ToggleButton(this.context);
        angleToggle.setChecked(true);
        solveKey = new AlignedButton(context);
        variableXKey = new AlignedButton(context);
        semicolonKey = new AlignedButton(context);
        expKey = new AlignedButton(context);
        ansKey = new AlignedButton(context);
        cursorLeftKey = new AlignedButton(context);
        cursorRightKey = new AlignedButton(context);
        deleteKey = new AlignedButton(context);
        negateKey = new AlignedButton(context);


        // The angle toggle is styled here, and its layout params are replaced right after with
        // wrap-content params centred in a RelativeLayout.
        styleButton(angleToggle, "Deg");

        angleToggle.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) angleToggle.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        angleToggle.setGravity(Gravity.CENTER);

        // Indices 0–4 form the bottom row (√x, decimal point, 0, =, +). Each further group of five
        // is one row higher, up to 40–44 (←, →, Del, ⌫, CE) at the top.
        buttons[0] = sqrtKey;
        buttons[1] = decimalButton;
        buttons[2] = digit0Key;
        buttons[3] = equalsKey;
        buttons[4] = addKey;
        buttons[5] = squareKey;

        buttons[6] = digit1Key;
        buttons[7] = digit2Key;
        buttons[8] = digit3Key;
        buttons[9] = subtractKey;
        buttons[10] = cubeKey;
        buttons[11] = digit4Key;
        buttons[12] = digit5Key;
        buttons[13] = digit6Key;
        buttons[14] = multiplyKey;
        buttons[15] = powerKey;

        buttons[16] = digit7Key;
        buttons[17] = digit8Key;
        buttons[18] = digit9Key;
        buttons[19] = divideKey;
        buttons[20] = percentKey;
        buttons[21] = factorialKey;

        buttons[22] = openParenKey;
        buttons[23] = closeParenKey;

        buttons[24] = piKey;
        buttons[25] = sineKey;
        buttons[26] = cosineKey;
        buttons[27] = tangentKey;
        buttons[28] = naturalLogKey;
        buttons[29] = log10Key;
        buttons[30] = angleToggle;
        buttons[31] = ansKey;
        buttons[32] = negateKey;
        buttons[33] = radiansKey;
        buttons[34] = shiftKey;

        buttons[35] = solveKey;
        buttons[36] = variableXKey;
        buttons[37] = semicolonKey;
        buttons[38] = expKey;
        buttons[39] = clearKey;

        buttons[40] = cursorLeftKey;
        buttons[41] = cursorRightKey;
        buttons[42] = deleteKey;
        buttons[43] = backspaceKey;
        buttons[44] = clearEntryKey;


        equalsKey.setText("=");
        decimalButton.setText("•");
        clearKey.setText("C");
        clearEntryKey.setText("CE");
        backspaceKey.setText("⌫");

        // The top padding is scaled by 13/8 in integer arithmetic, so a padding of 16 becomes 26.
        backspaceKey.setPadding(0, backspaceKey.getPaddingTop() * 13 / 8, 0, 0);
        backspaceKey.setTextSize(textSize);
        backspaceKey.setTypeface(Typeface.DEFAULT_BOLD);

        cursorLeftKey.setTextSize(textSize);
        cursorLeftKey.setTypeface(Typeface.DEFAULT_BOLD);
        backspaceKey.setTextSize(textSize);
        cursorRightKey.setTextSize(textSize);
        cursorRightKey.setTypeface(Typeface.DEFAULT_BOLD);
        decimalButton.setTextSize(textSize);
        decimalButton.setTypeface(Typeface.DEFAULT_BOLD);

        digit0Key.setText("0");
        digit1Key.setText("1");
        digit2Key.setText("2");
        digit3Key.setText("3");
        digit4Key.setText("4");
        digit5Key.setText("5");
        digit6Key.setText("6");
        digit7Key.setText("7");
        digit8Key.setText("8");
        digit9Key.setText("9");
        addKey.setText("+");
        subtractKey.setText("-");
        multiplyKey.setText("*");
        divideKey.setText("/");
        factorialKey.setText("N!");
        percentKey.setText("%");
        openParenKey.setText("(");
        closeParenKey.setText(")");

        squareKey.setText("x²");
        sqrtKey.setText("√x");
        cubeKey.setText("x³");
        powerKey.setText("xⁿ");

        sineKey.setText("sin");
        cosineKey.setText("cos");
        tangentKey.setText("tan");
        naturalLogKey.setText("ln");
        log10Key.setText("log");
        piKey.setText("π");

        shiftKey.setText("⇧");
        radiansKey.setText("rad");
        angleToggle.setTextOn("Deg");
        angleToggle.setTextOff("Rad");

        solveKey.setText("solve");
        semicolonKey.setText(";");
        variableXKey.setText("x");
        expKey.setText("exp");

        ansKey.setText("Ans");
        cursorLeftKey.setText("←");
        cursorRightKey.setText("→");
        deleteKey.setText("Del");
        negateKey.setText("+/-");

        // Each key's tag starts as its label. The tags set after this loop replace that for keys
        // whose input text differs from what they show, such as "√x" sending "√(".
        for (int i = 0; i < buttons.length; ++i) {
            addView(buttons[i]);
            buttons[i].setTextColor(Color.argb(222, 0, 0, 0));
            buttons[i].setTypeface(Typeface.DEFAULT_BOLD);
            buttons[i].setTag(buttons[i].getText());
            buttons[i].setGravity(Gravity.CENTER);

            // The index is copied to a final local so that each anonymous listener reads its own
            // key.
            final int keyIndex = i;

            buttons[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag, not the label, is the text handed on, so changing a label alone
                    // does not change what a key enters.
                    String text = buttons[keyIndex].getTag().toString();
                    // This runs for every click, before the repeated-equals check, so even an
                    // ignored "=" still calls setupTextInput.
                    MainActivity.appActivity.setupTextInput();

                    // The check compares references. Pressing "=" twice in a row sends it only
                    // once, and the early return also leaves lastPressed unchanged.
                    if (lastPressed == equalsKey && buttons[keyIndex] == equalsKey)
                        return;
                    else if (text.contentEquals("⇧")) {
                        // Shift only rewrites the seven scientific keys and never reaches
                        // onKeyPressed. For example, with shift on, the log key shows "10ⁿ" and
                        // sends "10^" instead of "log10(".
                        shiftOn = !shiftOn;
                        if (shiftOn) {
                            sineKey.setText("asin");
                            cosineKey.setText("acos");
                            tangentKey.setText("atan");
                            naturalLogKey.setText("eⁿ");
                            log10Key.setText("10ⁿ");
                            piKey.setText("e");
                            radiansKey.setText("deg");

                            sineKey.setTag(("asin("));
                            cosineKey.setTag(("acos("));
                            tangentKey.setTag(("atan("));
                            naturalLogKey.setTag(("e^"));
                            log10Key.setTag(("10^"));
                            piKey.setTag(("e"));
                            radiansKey.setTag(("deg("));

                        } else {
                            // These labels and tags must match the defaults set at the end of
                            // setup, so that switching shift off returns each key to its starting
                            // input.
                            sineKey.setText("sin");
                            cosineKey.setText("cos");
                            tangentKey.setText("tan");
                            naturalLogKey.setText("ln");
                            log10Key.setText("log");
                            piKey.setText("π");
                            radiansKey.setText("rad");

                            sineKey.setTag("sin(");
                            cosineKey.setTag("cos(");
                            tangentKey.setTag("tan(");
                            naturalLogKey.setTag("ln(");
                            log10Key.setTag("log10(");
                            piKey.setTag("π");
                            radiansKey.setTag("rad(");
                        }
                    } else {
                        MainActivity.appActivity.onKeyPressed(text);
                    }

                    lastPressed = buttons[keyIndex];
                }
            });

        buttons[i].setBackgroundResource(R.drawable.key_bg);
    }



    // A view holds a single click listener, so this one replaces the one the loop gave
    // angleToggle. Toggle clicks therefore only switch the angle mode and send nothing to
    // onKeyPressed.
    angleToggle.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
            degreeMode = angleToggle.isChecked();
            if (degreeMode)
                AngleMode.useDegrees();
            else
                AngleMode.useRadians();
        }
    });
    // These backgrounds run after the loop, so they override the key_bg it gave every key and
    // group the keys by kind: digit, operator, edit or mode.
    angleToggle.setBackgroundResource(R.drawable.angle_toggle);
    solveKey.setBackgroundResource(R.drawable.key_digit);
    variableXKey.setBackgroundResource(R.drawable.key_digit);
    semicolonKey.setBackgroundResource(R.drawable.key_digit);
    expKey.setBackgroundResource(R.drawable.key_edit);
    ansKey.setBackgroundResource(R.drawable.key_mode);
    negateKey.setBackgroundResource(R.drawable.key_mode);
    radiansKey.setBackgroundResource(R.drawable.key_mode);
    shiftKey.setBackgroundResource(R.drawable.key_mode);
    addKey.setBackgroundResource(R.drawable.key_operator);
    subtractKey.setBackgroundResource(R.drawable.key_operator);
    divideKey.setBackgroundResource(R.drawable.key_operator);
    multiplyKey.setBackgroundResource(R.drawable.key_operator);
    digit0Key.setBackgroundResource(R.drawable.key_digit);
    digit1Key.setBackgroundResource(R.drawable.key_digit);
    digit2Key.setBackgroundResource(R.drawable.key_digit);
    digit3Key.setBackgroundResource(R.drawable.key_digit);
    digit4Key.setBackgroundResource(R.drawable.key_digit);
    digit5Key.setBackgroundResource(R.drawable.key_digit);
    digit6Key.setBackgroundResource(R.drawable.key_digit);
    digit7Key.setBackgroundResource(R.drawable.key_digit);
    digit8Key.setBackgroundResource(R.drawable.key_digit);
    digit9Key.setBackgroundResource(R.drawable.key_digit);
    decimalButton.setBackgroundResource(R.drawable.key_operator);
    equalsKey.setBackgroundResource(R.drawable.key_operator);
    cursorLeftKey.setBackgroundResource(R.drawable.key_edit);
    cursorRightKey.setBackgroundResource(R.drawable.key_edit);
    clearEntryKey.setBackgroundResource(R.drawable.key_edit);
    clearKey.setBackgroundResource(R.drawable.key_edit);
    deleteKey.setBackgroundResource(R.drawable.key_edit);
    backspaceKey.setBackgroundResource(R.drawable.key_edit);
    sqrtKey.setBackgroundResource(R.drawable.key_operator);
    powerKey.setBackgroundResource(R.drawable.key_operator);
    squareKey.setBackgroundResource(R.drawable.key_operator);
    cubeKey.setBackgroundResource(R.drawable.key_operator);

    // Each setTag here runs after the loop and overrides the label-derived tag. Keys not listed,
    // such as the digits and "+", keep their label as input.
    decimalButton.setTag(".");
    sqrtKey.setTag("√(");
    powerKey.setTag("^");
    squareKey.setTag("^2");
    cubeKey.setTag("^3");
    percentKey.setTag("%");
    sineKey.setTag("sin(");
    cosineKey.setTag("cos(");
    tangentKey.setTag("tan(");
    naturalLogKey.setTag("ln(");
    log10Key.setTag("log10(");
    radiansKey.setTag("rad(");
        // Unlike the function keys, this one enters a complete sample call rather than an opening
        // function name.
        solveKey.setTag("solve(x^2-4;x;-100;100)");

    variableXKey.setTag("x");
    semicolonKey.setTag(";");
    expKey.setTag("E");
    equalsKey.setTag("=");

    ansKey.setTag("Ans");
    cursorLeftKey.setTag("←");
    cursorRightKey.setTag("→");
    deleteKey.setTag("Del");
    negateKey.setTag("+/-");

}

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each cell is one fifth of the width and one ninth of the height, using integer division,
        // so any leftover pixels stay empty at the right and bottom.
        int width = right - left;
        int height = bottom - top;
        int bw = width / 5;
        int bh = height / 9;
        ansKey.layout(0, 0, bw, bh);
        cursorLeftKey.layout(bw, 0, bw * 2, bh);
        cursorRightKey.layout(bw * 2, 0, bw * 3, bh);
        deleteKey.layout(bw * 3, 0, bw * 4, bh);

        solveKey.layout(0, bh, bw, bh * 2);
        variableXKey.layout(bw, bh, bw * 2, bh * 2);
        semicolonKey.layout(bw * 2, bh, bw * 3, bh * 2);
        expKey.layout(bw * 3, bh, bw * 4, bh * 2);
        angleToggle.layout(right - bw, bh, right, bh * 2);

        // For a 500×900 view, bw and bh are 100. buttons[7], the 2 key, has x = 2 and y = 1, so it
        // gets left 200, top 700, right 300, bottom 800.
        for (int i = buttons.length - 1; i >= 0 ; --i) {
            int x = i % 5;
            int y = i / 5;
            buttons[i].setWidth(bw);
            buttons[i].setHeight(bh);
            buttons[i].layout((x * bw), (bh * (8 - y)), ((x + 1) * bw),
                    (bh * (9 - y)));
        }
    }
}
