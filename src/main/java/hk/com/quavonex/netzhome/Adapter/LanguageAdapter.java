/*
 * Lists the available locales by display name and marks the chosen one in the accent color. Unlike
 * the other list adapters here, the holder is created once per inflated row and kept in the view's
 * tag, together with the text view's original colors, so a recycled row can be reset before the
 * chosen locale is highlighted. Both the count and the names come from the locale list held by the
 * adapter, not from ArrayAdapter's own items.
 */
package hk.com.quavonex.netzhome.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.content.res.ColorStateList;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.R;

import java.util.List;
import java.util.Locale;

public class LanguageAdapter extends ArrayAdapter<String> {
    /**
     * Compared with equals, so language, country and variant must all match; a locale with a
     * country differs from the bare language.
     */
    private Locale locale;
    private List<Locale> locales;

    public LanguageAdapter(Context context, int resourceId, List<Locale> _locales, Locale _locale) {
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
        // A new row is inflated only when no convertView is passed back in. Text, color and
        // divider are set on every call.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.bubble_language_listitem_cell, parent, false);


            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) v.findViewById(R.id.language_listitem_text);
            // Saved at inflation so later binds can restore the layout's own color after a row was
            // highlighted.
            viewHolder.defaultColors = viewHolder.textView.getTextColors();
            v.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) v.getTag();

        v.findViewById(R.id.bubble_listitem_cell_bottomLine).setVisibility(position == this.getCount() - 1 ? View.GONE : View.VISIBLE);

        viewHolder.textView.setText(Common.getDisplayNameForLocale(this.locales.get(position)));
        // Clears any accent left from an earlier binding of this recycled row before the check
        // below.
        viewHolder.textView.setTextColor(viewHolder.defaultColors);

        if (position < this.locales.size()){
            if (this.locales.get(position).equals(locale)){
                viewHolder.textView.setTextColor(getContext().getResources().getColor(R.color.accent));
            }

        }
        return v;
    }

    private class ViewHolder{
        TextView textView;
        ColorStateList defaultColors;
    }


}
