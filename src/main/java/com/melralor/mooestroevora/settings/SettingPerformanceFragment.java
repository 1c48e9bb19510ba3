/*
 * Lets the user set the maximum list size, which is kept as the string "numMaxList" in the app's
 * package-named shared preferences and shown with a default of "20". An input filter limits the
 * field to whole numbers from 1 to 99, or to an empty field. The key listener on both the field
 * and the root view swallows the back key while the field is empty or out of range. The text is
 * written back to preferences when the fragment is destroyed.
 */
package com.melralor.mooestroevora.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;

public class SettingPerformanceFragment extends FragmentMelralor implements View.OnKeyListener {

    private static final String SCREEN_NAME = "SETTINGS PERFORMANCE";
    private EditText settings_performance_edit_text;
    private SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_performance_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings_performance_title_text_view);

        sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String defaultSize = sp.getString("numMaxList", "20");

        settings_performance_edit_text = (EditText)rootView.findViewById(R.id.settings_performance_edit_text);
        settings_performance_edit_text.setText(defaultSize);
        // Every change that would leave the field outside 1..99, other than emptying it, is rejected.
        settings_performance_edit_text.setFilters(new InputFilter[]{new InputFilterMinMax("1", "99")});
        settings_performance_edit_text.setOnKeyListener(this);
        //have the root view take the focus so the back key reaches the key listener
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(this);
        rootView.requestFocus();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before calling up, so the value is already in place when the base class's onCreate
        // runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Saves the field as typed with a synchronous commit, so an empty field stores an empty
        // string.
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("numMaxList", settings_performance_edit_text.getText().toString());
        edit.commit();
    }

    /**
     * Returning true consumes the event. For the back key this happens when the field is empty or
     * its number is outside 1..99; for example "" blocks leaving, while "42" lets back go ahead.
     * All other keys pass through, and both the down and up events of a key arrive here.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean rtn = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (settings_performance_edit_text.getText().toString().length() > 0) {
                int size = Integer.parseInt(settings_performance_edit_text.getText().toString());
                if ((size > 0) && (size < 100)) {
                    rtn = false;
                } else {
                    rtn =  true;
                }
            }
            else rtn =  true;
        } else rtn = false;
        return rtn;
    }

    public class InputFilterMinMax implements InputFilter {

        private int min;
        private int max;

        /**
         * The bounds may be given in either order, because isInRange accepts both.
         */
        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        /**
         * Returning null accepts the edit unchanged. For example, deleting the 1 from "10" would
         * leave "0", which is out of range, so dest's "1" is returned and stays. Typing 5 after
         * "9" gives "95", which is accepted.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The text the field would hold: source in place of dest's dstart..dend.
            String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length());
            try {
                int input = Integer.parseInt(result);
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException nfe) { }
            // An emptied field is let through (the back key waits for a number); any other change
            // is refused by keeping dest's replaced text.
            return result.isEmpty() ? null : dest.subSequence(dstart, dend);
        }

        /**
         * Inclusive at both ends whichever bound is larger, so (1, 99, 99) and (99, 1, 1) are both
         * true.
         */
        private boolean isInRange(int a, int b, int c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
