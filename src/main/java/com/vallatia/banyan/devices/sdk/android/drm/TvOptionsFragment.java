/*
 * Shows a title-less dialog with two panels: the left panel lists option categories (Language,
 * Subtitles), and the right panel lists the choices of the focused category. newInstance packs the
 * arrays and selected indexes into the arguments. onCreateView rebuilds the categories from those
 * arguments, fills the left panel and then fills the right panel with the first category. Focusing
 * a left row rebuilds the right panel. Clicking a right row dismisses the dialog and reports the
 * row's index to the host activity, which onAttach requires to implement
 * OnOptionItemSelectedListener. Focus moves between the panels through view ids numbered from two
 * base values.
 */
package com.vallatia.banyan.devices.sdk.android.drm;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TvOptionsFragment extends DialogFragment {

    private static final String BUNDLE_LANGUAGES = "LANGUAGES";
    private static final String BUNDLE_LANGUAGE_SELECTED = "LANGUAGE_SELECTED";
    private static final String BUNDLE_SUBTITLES = "SUBTITLES";
    private static final String BUNDLE_SUBTITLE_SELECTED = "SUBTITLE_SELECTED";
    private static final String TAG_LANGUAGE = "Language";
    private static final String TAG_SUBTITLES = "Subtitles";
    private static final String TAG = TvOptionsFragment.class.getName();

    /**
     * Right rows get ids 1000+i and left rows get ids 100+i. The click handler recovers i as id %
     * 1000, so for example id 1002 gives position 2.
     */
    private static int rightBaseId = 1000;
    private static int leftBaseId = 100;

    private OnOptionItemSelectedListener onOptionItemSelectedListener;
    /**
     * Holds the id of the left row focused most recently. Right rows built afterwards use it as
     * their next-focus-left target, so pressing left returns to that category. It starts at the
     * first row's id.
     */
    private int leftIdToNavigate = leftBaseId;
    /**
     * Holds the id of the first right row, which every left row uses as its next-focus-right
     * target.
     */
    private int rightIdToNavigate = rightBaseId;


    /**
     * Returns null unless at least one array has more than one entry. For example, languages
     * {"en"} with null subtitles gives null, so callers must check the result. The selected
     * indexes are stored without a range check.
     */
    public static TvOptionsFragment newInstance(String[] languages, int languageSelected,
                                                String[] subtitles, int subtitleSelected) {
        TvOptionsFragment tvOptionsFragment = null;
        if ((languages != null && languages.length > 1) || (subtitles != null && subtitles.length > 1)) {
            tvOptionsFragment = new TvOptionsFragment();

            Bundle arguments = new Bundle();
            arguments.putStringArray(BUNDLE_LANGUAGES, languages);
            arguments.putStringArray(BUNDLE_SUBTITLES, subtitles);
            arguments.putInt(BUNDLE_LANGUAGE_SELECTED, languageSelected);
            arguments.putInt(BUNDLE_SUBTITLE_SELECTED, subtitleSelected);

            tvOptionsFragment.setArguments(arguments);

        }
        return tvOptionsFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Keep the host as listener so option selections can be sent to it
            onOptionItemSelectedListener = (OnOptionItemSelectedListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement OnOptionItemSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // Relies on the arguments bundle that newInstance sets.
        String[] languages = getArguments().getStringArray(BUNDLE_LANGUAGES);
        String[] subtitles = getArguments().getStringArray(BUNDLE_SUBTITLES);
        int languageSelected = getArguments().getInt(BUNDLE_LANGUAGE_SELECTED, 0);
        int subtitleSelected = getArguments().getInt(BUNDLE_SUBTITLE_SELECTED, 0);

        // Applies the same more-than-one filter as newInstance, so an instance made there gets at
        // least one category and get(0) below has an element.
        final List<TvOption> tvOptions = createTvOptions(languages, languageSelected, subtitles, subtitleSelected);

        // Resources are found by name at runtime. getIdentifier returns 0 when the name doesn't
        // exist.
        int layoutId = getResources().getIdentifier("piks_tv_options", "layout", getContext().getPackageName());
        View v = inflater.inflate(layoutId, container, false);


        createLeftPanel(v, tvOptions, rightIdToNavigate);
        // createRightPanel clears the panel before filling it, so filling it here and again from
        // the first row's focus change doesn't duplicate rows.
        createRightPanel(v, tvOptions.get(0));
        return v;
    }

    /**
     * Adds Language before Subtitles and skips any array with fewer than two entries. For example,
     * languages {"en","es"} with subtitles {"off"} yields only the Language category.
     */
    private List<TvOption> createTvOptions(String[] languages, int languageSelected,
                                           String[] subtitles, int subtitleSelected) {
        List<TvOption> tvOptions = new ArrayList<>();
        if (languages != null && languages.length > 1) {
            TvOption tvOptionLanguage = new TvOption();
            tvOptionLanguage.setRootOptionName(TAG_LANGUAGE);
            tvOptionLanguage.setOptions(languages);
            tvOptionLanguage.setOptionSelected(languageSelected);
            tvOptions.add(tvOptionLanguage);
        }

        if (subtitles != null && subtitles.length > 1) {
            TvOption tvOptionSubtitles = new TvOption();
            tvOptionSubtitles.setRootOptionName(TAG_SUBTITLES);
            tvOptionSubtitles.setOptions(subtitles);
            tvOptionSubtitles.setOptionSelected(subtitleSelected);
            tvOptions.add(tvOptionSubtitles);
        }
        return tvOptions;
    }


    private void createLeftPanel(final View parentView, final List<TvOption> options, int rightId) {

        final int laLeftId = getResources().getIdentifier("options_left", "id", getContext().getPackageName());

        final LinearLayout laLeft = (LinearLayout) parentView.findViewById(laLeftId);
        for (int i = 0; i < options.size(); i++) {
            final int index = i;
            final int newId = leftBaseId + index;
            int textViewId = getResources().getIdentifier("piks_option_tv_item", "layout", getContext().getPackageName());
            final TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(textViewId, null);
            textView.setText(options.get(i).getRootOptionName());
            textView.setNextFocusRightId(rightId);
            textView.setId(newId);
            // On focus the listener clears the selection on every left row and marks this one. It
            // records this row's id before rebuilding the right panel, so the new right rows point
            // back to it.
            textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Log.d(TAG, "onFocusChange " + hasFocus);
                    if (hasFocus) {
                        setDeselected(laLeft);
                        textView.setSelected(true);
                        leftIdToNavigate = newId;
                        createRightPanel(parentView, options.get(index));
                    }
                }
            });
            // Only the first category asks for focus. The log records whether the request
            // succeeded, since the row is not yet added to the panel.
            if (index == 0) {
                boolean focusRequestResult = textView.requestFocus();
                Log.d(TAG, "focusRequestResult " + focusRequestResult);
            }
            laLeft.addView(textView);
        }
    }

    private void setDeselected(LinearLayout linearLayout) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View item = linearLayout.getChildAt(i);
            item.setSelected(false);
        }
    }


    private void createRightPanel(View v, final TvOption option) {
        int laRightId = getResources().getIdentifier("options_right", "id", getContext().getPackageName());

        final LinearLayout laRight = (LinearLayout) v.findViewById(laRightId);
        laRight.removeAllViews();

        // Each choice gets id 1000+i and a tag holding the category name. The row whose index
        // equals getOptionSelected is marked selected, and an out-of-range index marks none.
        for (int i = 0; i < option.getOptions().length; i++) {
            int textViewId = getResources().getIdentifier("piks_option_tv_item", "layout", getContext().getPackageName());
            final TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(textViewId, null);
            textView.setText(option.getOptions()[i]);
            textView.setNextFocusLeftId(leftIdToNavigate);
            textView.setId(rightBaseId + i);
            textView.setTag(option.getRootOptionName());
            if (i == option.getOptionSelected()) {
                textView.setSelected(true);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the dialog first and then decodes the position from the view id.
                    // For example, id 1001 gives 1.
                    dismiss();
                    int itemPosition = textView.getId() % rightBaseId;
                    // Any tag other than "Language" is reported as a subtitle choice.
                    if (((String) textView.getTag()).equals(TAG_LANGUAGE)) {
                        onOptionItemSelectedListener.onLanguageItemSelected(itemPosition);
                    }
                    else {
                        onOptionItemSelectedListener.onSubtitleItemSelected(itemPosition);
                    }
                }
            });
            laRight.addView(textView);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is requested here, before DialogFragment installs the view as the
        // window content, because window features can't be requested after content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    /**
     * Positions are indexes into the language or subtitle array passed to newInstance.
     */
    public interface OnOptionItemSelectedListener {
        void onLanguageItemSelected(int position);

        void onSubtitleItemSelected(int position);
    }
}
