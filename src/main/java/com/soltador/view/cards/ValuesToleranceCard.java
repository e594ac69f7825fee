/*
 * Provides a card fragment where the user switches a tolerance on or off and enters its value in a
 * prefixed field that takes no system keyboard input. Focusing the field opens a popup numeric
 * keypad whose keys build a string. Enter copies that string into the field and converts it with
 * ValueFormatter.toOffsetValue. updateTolerance then clamps it to limits read in onCreate for the
 * display unit, stores it and reports it to the listener. onCreate must run before the view
 * callbacks because they use the formatter and the limits. toggleTolerance and setTolerance need
 * the view to exist, since they write to the switch and the field.
 */
package com.soltador.view.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.soltador.common.fragment.FontHandlingFragment;
import com.soltador.common.helper.FontHelper;
import com.soltador.common.helper.UnitTextHelper;
import com.soltador.common.util.DecimalFilter;
import com.soltador.common.view.PrefixedEditText;
import com.soltador.utilities.Log;
import com.soltador.utilities.SafeConverter;
import com.soltador.utilities.ValueFormatter;
import com.soltador.values.R;

public class ValuesToleranceCard extends FontHandlingFragment {

    public static final String TAG = "ValuesToleranceCard";

    /**
     * Callbacks to the host: card taps, the switch turning on or off, a new stored value (in the
     * offset form that toOffsetValue returns) and focus changes of the value field, each focus
     * state reported once until it flips.
     */
    public interface OnValuesToleranceCardChangedListener {
        void onCardClicked(ValuesToleranceCard card);

        void onToleranceEnabled(ValuesToleranceCard card);

        void onToleranceDisabled(ValuesToleranceCard card);

        void onToleranceChanged(double value);

        void onFocusChanged(boolean hasFocus);
    }

    private Switch mToleranceSwitch;
    private PrefixedEditText mToleranceValueInput;
    /**
     * Flipped on each switch click rather than copied from the switch, and set directly by
     * toggleTolerance together with the switch state.
     */
    private boolean mToleranceEnabled;
    /**
     * Kept in offset form; fromOffsetValue turns it back into display text, and toOffsetValue
     * turns display numbers into this form.
     */
    private double mToleranceValue;
    private ValueFormatter mValueFormatter;
    /**
     * Last focus state passed to the listener, so FocusListener reports only real changes and not
     * repeats.
     */
    private boolean mHasFocus;
    /**
     * Limits in display units, taken from dimension resources in onCreate and compared with the
     * parsed result of fromOffsetValue in updateTolerance.
     */
    private float mToleranceMinValue;
    private float mToleranceMaxValue;

    private OnValuesToleranceCardChangedListener mListener;

    public void setListener(OnValuesToleranceCardChangedListener listener) {
        mListener = listener;
    }

    /**
     * The argument bundle is empty; the listener is not part of it and has to be attached with
     * setListener after creation.
     */
    public static ValuesToleranceCard newInstance() {

        Bundle args = new Bundle();

        ValuesToleranceCard fragment = new ValuesToleranceCard();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later steps use this formatter without null checks, so it must be set here before the
        // view is built.
        mValueFormatter = ValueFormatter.getInstance(getActivity());
        ValueFormatter.DisplayUnit unit = mValueFormatter.getDisplayUnit();
        // Resolves a system default unit into a concrete one, so the switches in getMinValue and
        // getMaxValue choose between the imperial and metric resources.
        unit = mValueFormatter.resolveSystemDefaultUnit(unit);
        mToleranceMinValue = getMinValue(unit);
        mToleranceMaxValue = getMaxValue(unit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.values_tolerance_card, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        CardView card = (CardView) view;
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCardClicked(ValuesToleranceCard.this);
                }
            }
        });
        // Closes any soft keyboard that is already open when the card's view is created.
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
        setFont(view.findViewById(R.id.title), FontHelper.FontStyle.MEDIUM);

        // setFont returns the view it styled, which is why the result can be cast to TextView and
        // used straight away.
        TextView unit = (TextView) setFont(view.findViewById(R.id.tolerance_value_unit), FontHelper.FontStyle.MEDIUM);
        unit.setText(UnitTextHelper.getToleranceUnitForValues(getActivity()));

        View enabledTitle = view.findViewById(R.id.enabled_title);
        setFont(enabledTitle, FontHelper.FontStyle.BOLD);

        mToleranceSwitch = view.findViewById(R.id.tolerance_checkbox);
        mToleranceSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is enabled only while the switch is checked, so the keypad can be
                // opened only for an enabled tolerance.
                if (mToleranceSwitch.isChecked()) {
                    mToleranceValueInput.setEnabled(true);
                    android.util.Log.d(TAG, "onClick: view checked " + v.getResources().getResourceName(v.getId()));
                } else {
                    mToleranceValueInput.setEnabled(false);
                    android.util.Log.d(TAG, "onClick: view not enabled " + v.getResources().getResourceName(v.getId()));
                }
                // Each click flips the flag once; setChecked in toggleTolerance causes no click,
                // so toggleTolerance keeps the two in step by setting both itself.
                mToleranceEnabled = (!mToleranceEnabled);
                if (mToleranceEnabled) {
                    // Turning the tolerance on selects the field text; turning it off drops focus
                    // so an open keypad has nothing to write to.
                    mToleranceValueInput.selectAll();
                } else {
                    mToleranceValueInput.clearFocus();
                }
                if (mListener != null) {
                    if (mToleranceEnabled) {
                        mListener.onToleranceEnabled(ValuesToleranceCard.this);
                    } else {
                        mListener.onToleranceDisabled(ValuesToleranceCard.this);
                    }
                }
            }
        });
        // Makes the whole row around the switch a tap target for it, with the switch's own click
        // handling.
        View tolParent = (View) mToleranceSwitch.getParent();
        tolParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToleranceSwitch.performClick();
            }
        });
        // Assigned after the switch listener is registered, which works because that listener only
        // reads this field on a later click.
        mToleranceValueInput = view.findViewById(R.id.tolerance_value);
        mToleranceValueInput.setPrefix("\u00B1");
        // TYPE_NULL keeps the system keyboard from editing the field; its text changes only
        // through setText calls from the keypad, updateTolerance and the public setters.
        mToleranceValueInput.setInputType(InputType.TYPE_NULL);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mToleranceValueInput.clearFocus();

        // Focus shows a custom numeric keyboard popup instead of the soft input
        mToleranceValueInput.setOnFocusChangeListener(new FocusListener() {

            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                // Tells the host of the change first.
                super.onFocusChange(v, hasFocus);

                // Focus is also cleared on the window's root view, so that no view keeps it after
                // the field loses it.
                if (!hasFocus) {
                    mToleranceValueInput.clearFocus();
                    getActivity().getWindow().getDecorView().clearFocus();

                } else {

                    // Each time focus is gained, a new popup, new key listeners and a new empty
                    // StringBuilder are built, so typing starts from nothing every time.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View popUpView = inflater.inflate(com.soltador.common.R.layout.custom_keyboard, null, false);
                    final PopupWindow popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                    // Measured before it is shown so that its width is known for the placement
                    // offset; both sizes are WRAP_CONTENT, so both specs become UNSPECIFIED.
                    popupWindow.getContentView().measure(makeDropDownMeasureSpec(popupWindow.getWidth()), makeDropDownMeasureSpec(popupWindow.getHeight()));

                    final int popUpwidth = popupWindow.getContentView().getMeasuredWidth();
                    final int editHeight = mToleranceValueInput.getHeight();

                    popupWindow.setTouchable(true);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setFocusable(false);

                    popupWindow.update();

                    popupWindow.setTouchInterceptor(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            Log.d(TAG, "event " + event.getAction());
                            // An ACTION_OUTSIDE touch closes the keypad and clears focus, and
                            // consumes the event; every other event returns false and is handled
                            // by the popup as usual.
                            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                Log.d(TAG, "event inside if");
                                popupWindow.dismiss();
                                mToleranceValueInput.clearFocus();
                                getActivity().getWindow().getDecorView().clearFocus();
                                return true;
                            } else {
                                Log.d(TAG, "event else " + event.getAction() + " " + popupWindow.isShowing());
                            }
                            return false;
                        }
                    });
                    // Clearing focus on every dismissal means the next tap on the field is again a
                    // focus gain, which is the only path that opens the keypad.
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            Log.d(TAG, "onDismiss " + popupWindow.isShowing());
                            mToleranceValueInput.clearFocus();
                            getActivity().getWindow().getDecorView().clearFocus();
                        }
                    });
                    // A drop-down sits below the anchor's left edge, so offsets of minus the popup
                    // width and minus the field height put it to the left of the field at the
                    // field's top; for example, with a 300 px wide popup and a 48 px field it
                    // starts 300 px left of the field and 48 px above the field's bottom edge,
                    // before the window adjusts it to fit the screen.
                    popupWindow.showAsDropDown(mToleranceValueInput, -popUpwidth, -editHeight);
                    Button seven = popUpView.findViewById(com.soltador.common.R.id.button_7);
                    Button eight = popUpView.findViewById(com.soltador.common.R.id.button_8);
                    Button nine = popUpView.findViewById(com.soltador.common.R.id.button_9);

                    Button four = popUpView.findViewById(com.soltador.common.R.id.button_4);
                    Button five = popUpView.findViewById(com.soltador.common.R.id.button_5);
                    Button six = popUpView.findViewById(com.soltador.common.R.id.button_6);

                    Button one = popUpView.findViewById(com.soltador.common.R.id.button_1);
                    Button two = popUpView.findViewById(com.soltador.common.R.id.button_2);
                    Button three = popUpView.findViewById(com.soltador.common.R.id.button_3);

                    Button zero = popUpView.findViewById(com.soltador.common.R.id.button_0);
                    Button enter = popUpView.findViewById(com.soltador.common.R.id.button_enter);
                    Button clear = popUpView.findViewById(com.soltador.common.R.id.button_clear);
                    Button deletebutton = popUpView.findViewById(com.soltador.common.R.id.button_delete);

                    Button decimalpoint = popUpView.findViewById(com.soltador.common.R.id.button_decimal_point);

                    final EditText mCustomKeyBoardeditText = popUpView.findViewById(com.soltador.common.R.id.keyboard_edittext);

                    final PopupWindow keyboardWindow = popupWindow;

                    // The sign keys are hidden, so only digits, the decimal point, delete, clear
                    // and enter can change the value.
                    Button minus = popUpView.findViewById(com.soltador.common.R.id.button_minus);
                    Button plus = popUpView.findViewById(com.soltador.common.R.id.button_plus);
                    minus.setVisibility(View.GONE);
                    plus.setVisibility(View.GONE);

                    // The same DecimalFilter class is attached in both cases; the only difference
                    // is its last argument, which is true when the resolved unit is METRIC.
                    if (!isMetric()) {
                        Log.d(TAG, "not metric ");
                        mCustomKeyBoardeditText.addTextChangedListener(new DecimalFilter(mCustomKeyBoardeditText, getActivity(), false));
                    } else {
                        Log.d(TAG, "metric ");
                        mCustomKeyBoardeditText.addTextChangedListener(new DecimalFilter(mCustomKeyBoardeditText, getActivity(), true));
                    }
                    // Holds the keys pressed so far; after each key the keypad text is replaced
                    // from it, and Enter reads the keypad text rather than this builder.
                    final StringBuilder stringBuilder = new StringBuilder();

                    deletebutton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Log.d(TAG, "stringbuilder length " + stringBuilder.length());
                            // Delete does nothing on an empty builder, so deleteCharAt never gets
                            // an index of minus one.
                            if (stringBuilder.length() > 0) {
                                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                                mCustomKeyBoardeditText.setText(stringBuilder);
                            }
                        }
                    });
                    eight.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // append(int) adds the decimal digit, so the builder grows by the
                            // single character 8; the other digit keys work the same way.
                            stringBuilder.append(8);
                            mCustomKeyBoardeditText.setText(stringBuilder);
                        }
                    });
                    nine.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            stringBuilder.append(9);
                            mCustomKeyBoardeditText.setText(stringBuilder);
                        }
                    });

                    four.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            stringBuilder.append(4);
                            mCustomKeyBoardeditText.setText(stringBuilder);
                        }
                    });

                    five.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            stringBuilder.append(5);
                            mCustomKeyBoardeditText.setText(stringBuilder);
                        }
                    });
                    six.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            stringBuilder.append(6);
                            mCustomKeyBoardeditText.setText(stringBuilder);
                        }
                    });
                    three.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            stringBuilder.append(3);
                            mCustomKeyBoardeditText.setText(stringBuilder);
                        }
                    });
                    two.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            stringBuilder.append(2);
                            mCustomKeyBoardeditText.setText(stringBuilder);
                        }
                    });
                    one.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            stringBuilder.append(1);
                            mCustomKeyBoardeditText.setText(stringBuilder);
                        }
                    });
                    zero.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            stringBuilder.append(0);
                            mCustomKeyBoardeditText.setText(stringBuilder);
                        }
                    });
                    decimalpoint.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            stringBuilder.append(".");
                            mCustomKeyBoardeditText.setText(stringBuilder);
                        }
                    });

                    clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clear empties both the builder and the keypad text, so the next key
                            // starts a new number.
                            stringBuilder.setLength(0);
                            mCustomKeyBoardeditText.setText(stringBuilder);
                        }
                    });
                    enter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            Log.d(TAG, "stringbuilder " + stringBuilder.toString() + " edittext " + mCustomKeyBoardeditText.getText().toString());


                            // Focus is cleared and the popup dismissed before the value is
                            // processed; onDismiss clears focus a second time, so the field is
                            // ready to reopen the keypad.
                            mToleranceValueInput.clearFocus();

                            keyboardWindow.dismiss();
                            mToleranceValueInput.setText(mCustomKeyBoardeditText.getText());
                            // For example, keypad text "2.5" is trimmed, converted to 2.5f and
                            // passed through toOffsetValue before updateTolerance clamps and
                            // stores it.
                            double tol = mValueFormatter.toOffsetValue(SafeConverter.safeStringToFloat(mToleranceValueInput.getText().toString().trim()));
                            updateTolerance(tol);
                            mToleranceValueInput.clearFocus();
                            getActivity().getWindow().getDecorView().clearFocus();
                            stringBuilder.setLength(0);
                        }
                    });
                    seven.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            stringBuilder.append(7);
                            mCustomKeyBoardeditText.setText(stringBuilder);
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the no-argument resolveSystemDefaultUnit and returns true only when it gives METRIC;
     * every other unit counts as not metric.
     */
    private boolean isMetric() {
        if (mValueFormatter.resolveSystemDefaultUnit() == ValueFormatter.DisplayUnit.METRIC) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes a layout size rather than a real measure spec: WRAP_CONTENT becomes an UNSPECIFIED
     * spec, and any other value becomes an EXACTLY spec of that size, so a width of 400 gives
     * EXACTLY 400.
     */
    private int makeDropDownMeasureSpec(int measureSpec) {
        int mode;
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }

    /**
     * MILS and THOU share the imperial resource, and every other unit, including METRIC, uses the
     * metric one; getFloat needs the dimension to be stored as a float resource.
     */
    private float getMinValue(ValueFormatter.DisplayUnit unit) {
        TypedValue value = new TypedValue();
        switch (unit) {
            case IMPERIAL_MILS:
                getResources().getValue(R.dimen.custom_tolerance_min_value_imp, value, true);
                break;
            case IMPERIAL_THOU:
                getResources().getValue(R.dimen.custom_tolerance_min_value_imp, value, true);
                break;
            default:
                getResources().getValue(R.dimen.custom_tolerance_min_value_metric, value, true);
                break;
        }
        return value.getFloat();
    }

    /**
     * Picks its resource the same way as getMinValue, so the minimum and maximum always come from
     * the same unit system.
     */
    private float getMaxValue(ValueFormatter.DisplayUnit unit) {
        TypedValue value = new TypedValue();
        switch (unit) {
            case IMPERIAL_MILS:
                this.getResources().getValue(R.dimen.custom_tolerance_max_value_imp, value, true);
                break;
            case IMPERIAL_THOU:
                this.getResources().getValue(R.dimen.custom_tolerance_max_value_imp, value, true);
                break;
            default:
                this.getResources().getValue(R.dimen.custom_tolerance_max_value_metric, value, true);
                break;
        }
        return value.getFloat();
    }

    /**
     * Clamps using the display form of the value: with a maximum of 10, an entry of 12 gives
     * fromOffsetValue "12", which is above the limit, so the field shows "10.0"; an entry of 5 is
     * in range and is shown with the two-argument fromOffsetValue.
     */
    private void updateTolerance(double value) {
        Log.v(TAG, "updateTolerance(" + value + ")" + mValueFormatter.fromOffsetValue(value) + " " + mToleranceMaxValue + " " + mToleranceMinValue);

        if (Double.parseDouble(mValueFormatter.fromOffsetValue(value)) > mToleranceMaxValue) {
            Log.v(TAG, "INIF");
            // String concatenation of a float always gives at least one decimal place, so a
            // maximum of 10 is written as "10.0", which Float.parseFloat below can read.
            mToleranceValueInput.setText("" + mToleranceMaxValue);
            mToleranceValueInput.clearFocus();
        } else if (Double.parseDouble(mValueFormatter.fromOffsetValue(value)) < mToleranceMinValue) {
            Log.v(TAG, "INELSEIF");
            mToleranceValueInput.setText("" + mToleranceMinValue);
            mToleranceValueInput.clearFocus();
        } else {
            Log.v(TAG, "INELSE");
            mToleranceValueInput.setText(mValueFormatter.fromOffsetValue(value, false));
            mToleranceValueInput.clearFocus();

        }

        // The value is re-read from the field, so after clamping the limit, not the raw input, is
        // stored and handed to the listener.
        value = mValueFormatter.toOffsetValue(Float.parseFloat(mToleranceValueInput.getText().toString()));
        // Both storing and notifying happen only when the value changes, so pressing Enter twice
        // with the same number notifies once; the value is stored even when there is no listener.
        if (value != mToleranceValue) {
            mToleranceValue = value;
            if (mListener != null) {
                mListener.onToleranceChanged(value);
                mToleranceValueInput.clearFocus();
            }
        }
    }

    /**
     * Enable or disable the tolerance value for this card
     */
    public void toggleTolerance(boolean enable) {
        Log.v(TAG, "toggleTolerance(" + enable + ")");
        if (enable != mToleranceEnabled) {
            mToleranceEnabled = enable;
            mToleranceSwitch.setChecked(enable);
            mToleranceValueInput.setEnabled(mToleranceEnabled);
        }
        mToleranceValueInput.setText(mValueFormatter.fromOffsetValue(mToleranceValue, false).toString());
        mToleranceValueInput.clearFocus();
    }

    /**
     * Set the tolerance value for this card
     */
    public void setTolerance(double value) {
        Log.v(TAG, "setTolerance(" + value + ")");
        if (mToleranceValue != value) {
            mToleranceValue = value;
        }
        Log.d(TAG, "INCHES OR MILS OR THOU " + mValueFormatter.fromOffsetValue(value, false));
        mToleranceValueInput.setText(mValueFormatter.fromOffsetValue(value, false).toString());
        mToleranceValueInput.clearFocus();
    }

    public boolean isToleranceEnabled() {
        return mToleranceEnabled;
    }

    public double getToleranceValue() {
        return mToleranceValue;
    }

    /**
     * Combines focus events into single listener calls: mTolerance follows only the tolerance
     * field's own events, and mHasFocus decides whether the state has really changed.
     */
    public class FocusListener implements View.OnFocusChangeListener {

        private boolean mTolerance = false;

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Events from other views leave mTolerance unchanged, so they repeat the last known
            // focus state, which the mHasFocus checks then ignore.
            if (v.getId() == R.id.tolerance_value) {
                mTolerance = hasFocus;
            }

            if (mTolerance) {
                // With no listener, mHasFocus stays as it was, so the first listener set later
                // will still receive the next real change.
                if (mListener != null && !mHasFocus) {
                    mHasFocus = true;
                    mListener.onFocusChanged(mHasFocus);
                }
            } else {
                if (mListener != null && mHasFocus) {
                    mHasFocus = false;
                    mListener.onFocusChanged(mHasFocus);
                }
            }
        }
    }
}
