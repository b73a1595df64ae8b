/*
 * Shows a full-screen popup holding a masked input field and an on-screen numeric keypad, all
 * built in code rather than from a layout file. showKeyboard assembles the view tree and gives the
 * field and each key a resource id as its view id. It then finds those views again by id to fill
 * the fields and attaches one listener object per key, each built with this instance. The ten
 * digit keys are relabelled in a random order from generateDigitOrder every time the keypad is
 * shown. The constructor supplies the activity, the hint and the length cap that showKeyboard
 * reads.
 */
package com.lanmevia.sdk.activity.keyboard;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevia.sdk.activity.utils.DensityUtil;
import com.think2.game.lenovo.R;

import java.lang.reflect.Method;
import java.util.Random;

/**
 * Holds the views and text around which the per-key listener objects are built; the fields without
 * an access modifier are visible to other classes in this package.
 */
public final class SecureKeyboard {
    private Activity	activity;
    private View		rootView;
    PopupWindow 		popupWindow;
    KeyboardListener	listener;
    EditText			passwordInput;
    Editable			inputText;
    String              tip;
    /**
     * Text placed in the field when the keypad opens. showKeyboard replaces it with its argument,
     * which must not be null because its length is read.
     */
    private String		password = new String();
    /**
     * The constructor lowers this to 3, and showKeyboard turns it into a length filter on the
     * field, so typed input stops at three characters.
     */
    private int			maxLength = 50;
    /**
     * Set from the constructor's tip; an empty value keeps the field's built-in prompt.
     */
    private String		hint = new String();

    /**
     * The tip argument is stored as the hint and must not be null, since showKeyboard reads its
     * length.
     */
    public SecureKeyboard(Activity activity, String tip) {

        this.activity = activity;
        this.hint = tip;
        maxLength = 3;

    }

    public final void setListener(KeyboardListener listener) {

        this.listener = listener;

    }

    /**
     * Builds a fresh view tree and popup on every call and overwrites the references held in the
     * fields, so a second call replaces the references to the first popup's views.
     */
    public final void showKeyboard(String password) {

        this.password = password;

        // Initialised before the dipToPx conversions used below for the corner radius and border
        // width.
        DensityUtil.init(activity);

        LinearLayout linearLayout = new LinearLayout(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Takes effect because the panel is later added to a RelativeLayout without new params,
        // which puts it at the bottom of the screen-sized popup.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // These margins and the paddings below are raw pixels; only the corner radius and border
        // width are converted from dp.
        params.setMargins(24, 0, 24, 24);

        ViewGroup.LayoutParams linearLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        linearLayout.setPadding(10, 10, 10, 10);
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Three gradient stops, lightest at the top, painted behind the whole keypad panel.
        int colors[] = new int[] { Color.parseColor("#91979c"), Color.parseColor("#697076"), Color.parseColor("#2d343c") };

        float r = DensityUtil.dipToPx(activity, 6);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke(DensityUtil.dipToPx(activity, 1), Color.parseColor("#212a37"));
        gradientDrawable.setCornerRadius(r);
        linearLayout.setBackgroundDrawable(gradientDrawable);

        TextView keyboardTitle = new TextView(activity);
        keyboardTitle.setText("一键支付安全键盘");
        keyboardTitle.setTextSize(20);
        keyboardTitle.setTextColor(Color.parseColor("#d4dce3"));
        keyboardTitle.setPadding(5,5,3,3);
        linearLayout.addView(keyboardTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // A local that shadows the passwordInput field; the field is assigned later by looking
        // this view up by id.
        EditText passwordInput = new EditText(activity);
        passwordInput.setHint("请输入密码");
        // A resource id reused as a view id so findViewById can return this view once the tree is
        // assembled; the field and each key get a different one.
        passwordInput.setId(R.dimen.com_lenovo_lsf_findpwd_margin_top_of_reget_captcha);
        passwordInput.setSingleLine(true);
        passwordInput.setTextSize(16);
        // The password variation masks the characters shown in the field.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        linearLayout.addView(passwordInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));


        LinearLayout line1 = new LinearLayout(activity);
        ViewGroup.LayoutParams line1Params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        line1.setLayoutParams(linearLayoutParams);
        line1.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout line2 = new LinearLayout(activity);
        line2.setLayoutParams(linearLayoutParams);
        line2.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout line3 = new LinearLayout(activity);
        line3.setLayoutParams(linearLayoutParams);
        line3.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout line4 = new LinearLayout(activity);
        line4.setLayoutParams(linearLayoutParams);
        line4.setOrientation(LinearLayout.HORIZONTAL);

        // Zero width with weight 1 splits each row's width equally among its keys.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

        buttonParams.weight = 1;
        buttonParams.setMargins(3, 3, 3, 3);



        // The starting labels 0 to 9 are overwritten with a shuffled order before the popup is
        // shown.
        Button key1 = new Button(activity);
        key1.setId(R.dimen.com_lenovo_lsf_content_text_font_size);
        key1.setText("0");
        key1.setTextSize(20);

        key1.setBackgroundDrawable(ButtonBackgrounds.digitKeyBackground(activity));
        line1.addView(key1, buttonParams);

        Button key2 = new Button(activity);
        key2.setId(R.dimen.middle_text_size);
        key2.setText("1");
        key2.setTextSize(20);
        key2.setBackgroundDrawable(ButtonBackgrounds.digitKeyBackground(activity));
        line1.addView(key2, buttonParams);

        Button key3 = new Button(activity);
        key3.setId(R.dimen.com_lenovo_lsf_title_font_size);
        key3.setText("2");
        key3.setTextSize(20);
        key3.setBackgroundDrawable(ButtonBackgrounds.digitKeyBackground(activity));
        line1.addView(key3, buttonParams);

        Button key4 = new Button(activity);
        key4.setId(R.dimen.com_lenovo_lsf_title_margin_left);
        key4.setText("3");
        key4.setTextSize(20);
        key4.setBackgroundDrawable(ButtonBackgrounds.digitKeyBackground(activity));
        line1.addView(key4, buttonParams);

        Button key5 = new Button(activity);
        key5.setId(R.dimen.com_lenovo_lsf_content_padding_left_right);
        key5.setText("4");
        key5.setTextSize(20);
        // Keys 5 to 8 are created first and then added to the second row together.
        key5.setBackgroundDrawable(ButtonBackgrounds.digitKeyBackground(activity));

        Button key6 = new Button(activity);
        key6.setId(R.dimen.com_lenovo_lsf_divider_height);
        key6.setText("5");
        key6.setTextSize(20);
        key6.setBackgroundDrawable(ButtonBackgrounds.digitKeyBackground(activity));

        Button key7 = new Button(activity);
        key7.setId(R.dimen.com_lenovo_lsf_content_margin_top);
        key7.setText("6");
        key7.setTextSize(20);
        key7.setBackgroundDrawable(ButtonBackgrounds.digitKeyBackground(activity));

        Button key8 = new Button(activity);
        key8.setId(R.dimen.com_lenovo_lsf_content_margin_between_text_and_edittext);
        key8.setText("7");
        key8.setTextSize(20);
        key8.setBackgroundDrawable(ButtonBackgrounds.digitKeyBackground(activity));

        line2.addView(key5, buttonParams);
        line2.addView(key6, buttonParams);
        line2.addView(key7, buttonParams);
        line2.addView(key8, buttonParams);

        Button key9 = new Button(activity);
        key9.setId(R.dimen.com_lenovo_lsf_content_margin_between_edittext_and_button);
        key9.setText("8");
        key9.setTextSize(20);
        key9.setBackgroundDrawable(ButtonBackgrounds.digitKeyBackground(activity));

        Button key10 = new Button(activity);
        key10.setId(R.dimen.com_lenovo_lsf_content_edittext_width);
        key10.setText("9");
        key10.setTextSize(20);
        key10.setBackgroundDrawable(ButtonBackgrounds.digitKeyBackground(activity));

        Button deleteKey = new Button(activity);
        deleteKey.setId(R.dimen.com_lenovo_lsf_content_edittext_height);
        deleteKey.setText("删除");
        deleteKey.setTextSize(20);
        deleteKey.setBackgroundDrawable(ButtonBackgrounds.functionKeyBackground(activity));

        line3.addView(key9, buttonParams);
        line3.addView(key10, buttonParams);

        // Weight 2 makes a key as wide as two digit keys, so row three holds two digits plus a
        // double-width delete key and still spans four columns.
        LinearLayout.LayoutParams buttonParamsTwo = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

        buttonParamsTwo.weight = 2;
        buttonParamsTwo.setMargins(3, 3, 3, 3);
        line3.addView(deleteKey, buttonParamsTwo);

        Button clearKey = new Button(activity);
        clearKey.setId(R.dimen.com_lenovo_lsf_content_password_icon_width_or_height);
        clearKey.setText("清空");
        clearKey.setTextSize(20);
        clearKey.setBackgroundDrawable(ButtonBackgrounds.functionKeyBackground(activity));

        Button confirmKey = new Button(activity);
        confirmKey.setId(R.dimen.com_lenovo_lsf_password_icon_margin_left);
        confirmKey.setText("确定");
        confirmKey.setTextSize(20);
        confirmKey.setBackgroundDrawable(ButtonBackgrounds.functionKeyBackground(activity));

        // Two double-width keys fill the fourth row's four columns.
        line4.addView(clearKey, buttonParamsTwo);
        line4.addView(confirmKey, buttonParamsTwo);

        linearLayout.addView(line1, line1Params);
        linearLayout.addView(line2, line1Params);
        linearLayout.addView(line3, line1Params);
        linearLayout.addView(line4, line1Params);

        // A full-size container whose bottom rule positions the panel; the panel keeps the params
        // set on it earlier because it is added without new ones.
        RelativeLayout layout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        layout.setBackgroundDrawable(ButtonBackgrounds.windowBackground());
        layout.addView(linearLayout);
        rootView = layout;

        // Found by the id set on the local view, which binds the field to the view in the
        // assembled tree.
        this.passwordInput = rootView.findViewById(R.dimen.com_lenovo_lsf_findpwd_margin_top_of_reget_captcha);
        // Not focusable, so touching the field neither focuses it nor starts typing into it.
        this.passwordInput.setFocusable(false);

        // An empty preset leaves the field blank; otherwise the text is shown with the cursor at
        // its end.
        if (this.password.length() > 0) {
            this.passwordInput.setText(this.password);
            this.passwordInput.setSelection(this.password.length());
        }

        // Installed after the preset text, so the cap of maxLength characters limits later edits
        // and does not trim a longer preset.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        this.passwordInput.setFilters(FilterArray);

        // Keep the system soft keyboard from showing when the field gets focus
        try {
            // Any failure, such as the method being absent on the running platform, is swallowed
            // and setup continues.
            Method method = this.passwordInput.getClass().getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(this.passwordInput, false);
        } catch (Exception e) {

        }

        // The field's live text; changes made through this object show in the field.
        this.inputText = this.passwordInput.getEditableText();

        // A non-empty hint from the constructor replaces the default prompt.
        if (hint.length() != 0) {
            this.passwordInput.setHint(hint);
        }

        //init keys
        this.button0 = rootView.findViewById(R.dimen.com_lenovo_lsf_content_text_font_size);
        // Each button field is bound to the key created at the same position, so button0 is the
        // first key of row one, button4 the first key of row two, and so on.
        this.button1 = rootView.findViewById(R.dimen.middle_text_size);
        this.button2 = rootView.findViewById(R.dimen.com_lenovo_lsf_title_font_size);
        this.button3 = rootView.findViewById(R.dimen.com_lenovo_lsf_title_margin_left);
        this.button4 = rootView.findViewById(R.dimen.com_lenovo_lsf_content_padding_left_right);
        this.button5 = rootView.findViewById(R.dimen.com_lenovo_lsf_divider_height);
        this.button6 = rootView.findViewById(R.dimen.com_lenovo_lsf_content_margin_top);
        this.button7 = rootView.findViewById(R.dimen.com_lenovo_lsf_content_margin_between_text_and_edittext);
        this.button8 = rootView.findViewById(R.dimen.com_lenovo_lsf_content_margin_between_edittext_and_button);
        this.button9 = rootView.findViewById(R.dimen.com_lenovo_lsf_content_edittext_width);
        this.deleteButton = rootView.findViewById(R.dimen.com_lenovo_lsf_content_edittext_height);
        this.clearButton = rootView.findViewById(R.dimen.com_lenovo_lsf_content_password_icon_width_or_height);
        this.confirmButton = rootView.findViewById(R.dimen.com_lenovo_lsf_password_icon_margin_left);

        // Each key gets its own listener object, and every one receives this instance.
        button0.setOnClickListener(new ZeroKeyListener(this));
        button1.setOnClickListener(new OneKeyListener(this));
        button2.setOnClickListener(new TwoKeyListener(this));
        button3.setOnClickListener(new ThreeKeyListener(this));
        button4.setOnClickListener(new FourKeyListener(this));
        button5.setOnClickListener(new FiveKeyListener(this));
        button6.setOnClickListener(new SixKeyListener(this));
        button7.setOnClickListener(new SevenKeyListener(this));
        button8.setOnClickListener(new EightKeyListener(this));
        button9.setOnClickListener(new NineKeyListener(this));
        deleteButton.setOnClickListener(new DeleteKeyListener(this));
        clearButton.setOnClickListener(new ClearKeyListener(this));
        confirmButton.setOnClickListener(new ConfirmKeyListener(this));

        // The shuffle changes only the labels. With an order starting 4, 9, 0, button0 shows 4 and
        // button2 shows 0, while each button keeps its own listener.
        int [] keys = generateDigitOrder();
        this.button0.setText("" + keys[0]);
        this.button1.setText("" + keys[1]);
        this.button2.setText("" + keys[2]);
        this.button3.setText("" + keys[3]);
        this.button4.setText("" + keys[4]);
        this.button5.setText("" + keys[5]);
        this.button6.setText("" + keys[6]);
        this.button7.setText("" + keys[7]);
        this.button8.setText("" + keys[8]);
        this.button9.setText("" + keys[9]);
        Display display = activity.getWindowManager().getDefaultDisplay();


        // The popup is as large as the default display and focusable, so it covers the activity
        // and takes key input.
        this.popupWindow = new PopupWindow(rootView, display.getWidth(), display.getHeight(), true);
        this.popupWindow.setBackgroundDrawable(ButtonBackgrounds.windowBackground());
        // Anchored to the first child of the activity's content view, so that view must already be
        // set. The anchor supplies the window token, and bottom-left gravity with zero offsets
        // places the popup.
        this.popupWindow.showAtLocation(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        this.popupWindow.update();

    }

    /**
     * Returns the digits 0-9 in random order. The array starts filled with zeros,
     * so the first draw of 0 ends the search for that slot and leaves it at 0.
     */
    private static int[] generateDigitOrder() {

        Random rand = new Random();
        // True until the first 0 is drawn; that draw ends the search for the current slot and
        // leaves the slot at its initial 0.
        boolean zero = true;

        // Unfilled slots hold 0, so 0 can never pass the uniqueness scan below and is placed only
        // through the zero flag.
        int [] previous = new int [10];

        for (int i = 0; i < 10; i++) {

            boolean flag = true, unique = false;

            while (flag) {

                int r = rand.nextInt(10);

                if (r == 0 && zero) {

                    zero = false;
                    flag = false;

                }

                // Scans the whole array, unfilled slots included. Any match means r is already
                // placed or is 0, and a full scan with no match ends with unique true.
                for (int j: previous) {

                    if (r == j) {

                        unique = false;
                        break;

                    } else {

                        unique = true;

                    }

                }

                // Example: slot 0 draws 7, finds no 7 and stores it. Slot 1 draws 0, clears zero
                // and stops with the slot left at 0. In slot 2, drawing 0 or 7 again retries
                // because both now match. After ten slots each digit 0 to 9 appears once.
                if (unique) {

                    previous[i] = r;
                    break;

                }

            }

        }

        return previous;

    }

    /**
     * Filled by showKeyboard from the built tree; because the labels are shuffled, buttonN does
     * not necessarily show N.
     */
    Button button1;
    Button button2;
    Button button3;
    Button button4;
    Button button5;
    Button button6;
    Button button7;
    Button button8;
    Button button9;
    Button button0;

    private Button deleteButton;
    private Button clearButton;
    private Button confirmButton;
}
