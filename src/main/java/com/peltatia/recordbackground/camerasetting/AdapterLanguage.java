/*
 * Feeds a spinner with language names. The closed view and each drop-down row both come from one
 * helper, which inflates item_spinner and writes the Language name into its name TextView. The row
 * count comes from the list given to the constructor, not from ArrayAdapter's own storage.
 */
package com.peltatia.recordbackground.camerasetting;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.peltatia.recordbackground.R;
import com.peltatia.recordbackground.module.language.Language;

import java.util.ArrayList;

public class AdapterLanguage extends ArrayAdapter {
    private ArrayList<Language> mLanguages;
    private Activity mActivity;

    public AdapterLanguage(Activity activity, ArrayList<Language> languages) {
        // Resource id 0 is passed because rows are built by hand in getCustomView. ArrayAdapter's
        // internal list stays empty, which is why getCount is overridden.
        super(activity, 0);
        this.mActivity = activity;
        this.mLanguages = languages;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return mLanguages.size();
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        View view = layoutInflater.inflate(R.layout.item_spinner, parent, false);
        Language language = mLanguages.get(position);
        // A null entry still yields a row, showing whatever text the layout itself defines.
        if (language != null) {
            String name = language.getName();
            TextView tvName = view.findViewById(R.id.name);
            tvName.setText(name);
        }
        return view;
    }
}
