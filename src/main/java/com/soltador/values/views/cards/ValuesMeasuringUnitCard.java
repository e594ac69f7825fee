/*
 * Extends the shared measuring-unit card with a choice of three precision values, each shown as a
 * clickable row holding a label and a check box. A row click goes through selectedPrecision, which
 * stores the value, checks and highlights only that row, and reports it through
 * onResolutionChanged. setPrecision does the same from outside without notifying anyone. setUnit
 * lets the base class apply the unit and then relabels the three options for metric or imperial
 * units. The view fields are bound in onViewCreated, so every setter here must be called after it.
 */
package com.soltador.values.views.cards;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

import com.soltador.common.helper.FontHelper;
import com.soltador.common.view.cards.MeasuringUnitCard;
import com.soltador.utilities.Log;
import com.soltador.utilities.ValueFormatter;
import com.soltador.values.R;

public class ValuesMeasuringUnitCard extends MeasuringUnitCard {

    public static final String TAG = "ValuesMeasuringUnitCard";

    // Indices into PRECISION_ARRAY
    private static final int PRECISION_0001 = 0;
    private static final int PRECISION_001 = 1;
    private static final int PRECISION_01 = 2;

    /**
     * Indexed by the PRECISION_ constants above; the row click handlers and the external setter
     * both resolve values through this table.
     */
    public static final float PRECISION_ARRAY[] = {.000001f, .00001f, .0001f};

    /**
     * Starts at 0f, which matches no table entry, so the first real selection always counts as a
     * change.
     */
    private float mPrecision;

    private AppCompatTextView mUnitText;

    private TextView m01Text;
    private TextView m001Text;
    private TextView m0001Text;

    private CheckBox m01CheckBox;
    private CheckBox m001CheckBox;
    private CheckBox m0001CheckBox;

    private OnValuesMeasuringUnitCardChangedListener mOnValuesMeasuringUnitCardChangedListener;

    /**
     * Hands the same object to the base class so its own callbacks reach it as well; the subtype
     * is kept for onResolutionChanged.
     */
    public void setListener(OnValuesMeasuringUnitCardChangedListener listener) {
        super.setListener(listener);
        mOnValuesMeasuringUnitCardChangedListener = listener;
    }

    public ValuesMeasuringUnitCard() {
    }

    public static ValuesMeasuringUnitCard newInstance() {
        Bundle args = new Bundle();

        ValuesMeasuringUnitCard fragment = new ValuesMeasuringUnitCard();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.values_measuring_unit_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        m01Text = (TextView) setFont(view.findViewById(R.id.precision_option_01), FontHelper.FontStyle.BOLD);
        m001Text = (TextView) setFont(view.findViewById(R.id.precision_option_001), FontHelper.FontStyle.BOLD);
        m0001Text = (TextView) setFont(view.findViewById(R.id.precision_option_0001), FontHelper.FontStyle.BOLD);

        mUnitText = view.findViewById(R.id.unit_text);

        Drawable chevron = AppCompatResources.getDrawable(getContext(),
                com.soltador.common.R.drawable.ic_chevron_right_lightgrey_24px);
        mUnitText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, chevron, null);

        m01CheckBox = view.findViewById(R.id.checkBox_01);
        view.findViewById(R.id.precision_row_01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPrecision(PRECISION_01);
            }
        });

        m001CheckBox = view.findViewById(R.id.checkBox_001);
        view.findViewById(R.id.precision_row_001).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPrecision(PRECISION_001);
            }
        });

        m0001CheckBox = view.findViewById(R.id.checkBox_0001);
        view.findViewById(R.id.precision_row_0001).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPrecision(PRECISION_0001);
            }
        });
    }

    /**
     * Takes an index into PRECISION_ARRAY, not a value. Tapping the row that is already selected
     * leaves the views alone and sends no callback.
     */
    private void selectedPrecision(int precision) {
        if (Float.compare(mPrecision, PRECISION_ARRAY[precision]) != 0) {
            mPrecision = PRECISION_ARRAY[precision];
            // Resets all three labels to black before the switch highlights one, so exactly one
            // label ends up in the highlight colour.
            m0001Text.setTextColor(getResources().getColor(com.soltador.utilities.R.color.black));
            m001Text.setTextColor(getResources().getColor(com.soltador.utilities.R.color.black));
            m01Text.setTextColor(getResources().getColor(com.soltador.utilities.R.color.black));

            switch (precision) {
                case PRECISION_0001:
                    m0001Text.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
                    m01CheckBox.setChecked(false);
                    m001CheckBox.setChecked(false);
                    m0001CheckBox.setChecked(true);
                    break;
                case PRECISION_001:
                    m001Text.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
                    m01CheckBox.setChecked(false);
                    m001CheckBox.setChecked(true);
                    m0001CheckBox.setChecked(false);
                    break;
                case PRECISION_01:
                    m01Text.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
                    m01CheckBox.setChecked(true);
                    m001CheckBox.setChecked(false);
                    m0001CheckBox.setChecked(false);
                    break;
            }

            if (mOnValuesMeasuringUnitCardChangedListener != null) {
                mOnValuesMeasuringUnitCardChangedListener.onResolutionChanged(PRECISION_ARRAY[precision]);
            }
        }
    }

    /**
     * Unlike selectedPrecision, this takes the value itself and never calls the listener, so it
     * suits restoring a stored setting.
     */
    public void setPrecision(float precision) {
        // Float.compare treats NaN as equal to NaN, which a plain == test would not, so this check
        // does catch NaN.
        if (Float.compare(precision, Float.NaN) == 0) {
            throw new RuntimeException("Can't set precision to NaN");
        }

        // A value that matches none of the three entries still passes this point, which leaves
        // every box unchecked and every label black.
        if (mPrecision != precision) {
            mPrecision = precision;
            m0001Text.setTextColor(getResources().getColor(com.soltador.utilities.R.color.black));
            m001Text.setTextColor(getResources().getColor(com.soltador.utilities.R.color.black));
            m01Text.setTextColor(getResources().getColor(com.soltador.utilities.R.color.black));
            m0001CheckBox.setChecked(false);
            m001CheckBox.setChecked(false);
            m01CheckBox.setChecked(false);

            // Compares exact float values; a value must be bit-identical to a table entry to
            // select its row.
            if (Float.compare(precision, PRECISION_ARRAY[PRECISION_0001]) == 0) {
                m0001CheckBox.setChecked(true);
                m0001Text.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
            } else if (Float.compare(precision, PRECISION_ARRAY[PRECISION_001]) == 0) {
                m001CheckBox.setChecked(true);
                m001Text.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
            } else if (Float.compare(precision, PRECISION_ARRAY[PRECISION_01]) == 0) {
                m01CheckBox.setChecked(true);
                m01Text.setTextColor(getResources().getColor(com.soltador.utilities.R.color.skf_blue));
            }
        }
    }

    @Override
    public void setUnit(ValueFormatter.DisplayUnit unit) {
        Log.d(TAG, "setUnit(" + unit + ")");
        super.setUnit(unit);
        updatePrecisionTexts();
    }

    /**
     * Uses the base class's current display unit, so it must run after super.setUnit has stored
     * the new one.
     */
    private void updatePrecisionTexts() {
        Log.d(TAG, "updatePrecisionTexts()");
        // The unit is resolved first, so a system-default setting is mapped to a concrete unit;
        // only a METRIC result picks the SI labels.
        if (ValueFormatter.getInstance(getActivity()).resolveSystemDefaultUnit(getDisplayUnit()) == ValueFormatter.DisplayUnit.METRIC) {
            m01Text.setText(getResources().getString(R.string.Precision01KeySI));
            m001Text.setText(getResources().getString(R.string.Precision001KeySI));
            m0001Text.setText(getResources().getString(R.string.Precision0001KeySI));
        } else {
            // Any non-metric unit other than IMPERIAL_THOU gets the mils string, which is then
            // passed as the format argument to each imperial label.
            int unitStringId = (getDisplayUnit() == ValueFormatter.DisplayUnit.IMPERIAL_THOU) ? com.soltador.common.R.string.ThouKey : com.soltador.common.R.string.MilsKey;
            String unit = getString(unitStringId);
            m01Text.setText(getResources().getString(R.string.Precision01KeyImp, unit));
            m001Text.setText(getResources().getString(R.string.Precision001KeyImp, unit));
            m0001Text.setText(getResources().getString(R.string.Precision0001KeyImp, unit));
        }
    }

    /**
     * Callers that register through setListener get the base card's callbacks plus the precision
     * change.
     */
    public interface OnValuesMeasuringUnitCardChangedListener extends OnMeasuringUnitCardChangedListener {
        void onResolutionChanged(float precision);
    }
}
