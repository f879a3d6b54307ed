package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.R;

import java.util.List;
import java.util.Locale;

/**
 * Language picker. The row whose locale equals the current one is shown in accent.
 */
public class LanguageAdapter extends ArrayAdapter<String> {
    private Locale locale;
    private List<Locale> locales;

    public LanguageAdapter(Context context, int resourceId, List<Locale> _locales, Locale _locale) {
        // The locales are not handed to ArrayAdapter. The row count comes from getCount, one row
        // per locale.
        super(context, resourceId);
        this.locale = _locale;
        this.locales = _locales;
    }

    @Override
    public int getCount() {
        return this.locales.size();
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        // Text and color are set only when a new row is inflated. A convertView passed back in is
        // returned unchanged.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.bubble_language_listitem_cell, parent, false);


            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) v.findViewById(R.id.language_listitem_text);

            if (position == this.getCount() - 1){
                v.findViewById(R.id.bubble_listitem_cell_bottomLine).setVisibility(View.GONE);
            }

            viewHolder.textView.setText(Common.getDisplayNameForLocale(this.locales.get(position)));


            if (position < this.locales.size()){
                // Locale.equals compares language, country and variant, so "en" does not match
                // "en_US".
                if (this.locales.get(position).equals(locale)){
                    viewHolder.textView.setTextColor(getContext().getResources().getColor(R.color.accent));
                }

            }

        }
        return v;
    }

    private class ViewHolder{
        TextView textView;
    }


}
