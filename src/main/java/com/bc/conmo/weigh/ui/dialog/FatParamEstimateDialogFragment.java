/*
 * Shows the estimate view for a single body-composition value inside a dialog. newInstance stores
 * the key, value, body weight and company code in the argument bundle, and onCreateView reads all
 * four back. It then clears the window background and places the view built by
 * ParamEstimateBuilder for AppManager's fat user into the layout's container. The company code
 * reaches the builder only as the boolean from ValueRange.isOtherRange.
 */
package com.bc.conmo.weigh.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.custom.ParamEstimateBuilder;
import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.standard.ValueRange;

public class FatParamEstimateDialogFragment extends DialogFragment {

    /**
     * Bundle keys shared by newInstance (writes) and onCreateView (reads); both sides must use the
     * same constant, or the read falls back to the Bundle default (null, 0 or 0f).
     */
    private static final String ArgKey = "ArgKey";
    private static final String ArgValue = "ArgValue";
    private static final String ArgWeight = "ArgWeight";
    private static final String ArgCompany = "ArgCompany";

    /**
     * The factory is the intended way to create this dialog: onCreateView calls getArguments()
     * with no null check, so a fragment built with the bare constructor has no bundle to read.
     */
    public static FatParamEstimateDialogFragment newInstance(String key,
                                                             float value,
                                                             float weight,
                                                             int company) {
        FatParamEstimateDialogFragment fragment = new FatParamEstimateDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ArgKey, key);
        bundle.putFloat(ArgValue, value);
        bundle.putFloat(ArgWeight, weight);
        bundle.putInt(ArgCompany, company);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Makes the dialog window transparent so only the inflated layout is drawn, not the
        // default window background around it.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        View view = inflater.inflate(R.layout.view_fat_param_estimate, container, false);
        FrameLayout frame = view.findViewById(R.id.view_container);

        String key = getArguments().getString(ArgKey);
        float value = getArguments().getFloat(ArgValue);
        float weight = getArguments().getFloat(ArgWeight);
        int company = getArguments().getInt(ArgCompany);

        // The cornered style (hasCorners(true)) is used here but not by the report screen's
        // builder; the company code is passed only as the isOtherRange result.
        ParamEstimateBuilder builder = new ParamEstimateBuilder(getContext(),
                AppManager.getInstance().getFatUser(),
                key,
                value,
                weight,
                ValueRange.isOtherRange(company))
                .hasCorners(true);
        frame.addView(builder.create());

        // view_container is the layout's root, so the frame returned is the inflated view itself.
        return frame;
    }
}
