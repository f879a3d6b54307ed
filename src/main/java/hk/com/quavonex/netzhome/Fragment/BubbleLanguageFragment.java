/*
 * Shows a language-picker bubble over the screen. After the first layout pass it snapshots the
 * view as a translucent backdrop, finds the drag-sort list and calls ModeBubble. ModeBubble fills
 * the list with Common's locales, marks the host's current language, and wires the row and Cancel
 * clicks. Choosing a locale sets it on the host LocalizationActivity and as the JVM default, then
 * removes this fragment.
 */
package hk.com.quavonex.netzhome.Fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.mobeta.android.dslv.DragSortListView;

import hk.com.quavonex.netzhome.Adapter.LanguageAdapter;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class BubbleLanguageFragment extends Fragment {

    DragSortListView dragSortListView;
    LanguageAdapter languageAdapter;


    /**
     * Both parameters are ignored; the fragment gets an empty argument Bundle.
     */
    public static BubbleLanguageFragment newInstance(String param1, String param2) {

        BubbleLanguageFragment fragment = new BubbleLanguageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_bubble, container, false);

        // Runs once. After the first layout it copies the drawing cache into
        // bubble_background_behind, removes itself, and only then builds the list, so ModeBubble
        // runs against a laid-out view.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getView().setDrawingCacheEnabled(true);
                        Bitmap bitmap = Bitmap.createBitmap(view
                                .getDrawingCache());
                        ImageView imgV = (ImageView) view
                                .findViewById(R.id.bubble_background_behind);
                        imgV.setImageBitmap(bitmap);
                        imgV.setBackgroundColor(Color.parseColor("#66666666"));
                        imgV.setOnClickListener(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            view.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                        dragSortListView = (DragSortListView) view.findViewById(R.id.bubble_bottom);

                        ModeBubble();

                    }
                });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {

        super.onDetach();
    }



    /**
     * The current-language lookup casts the host to LocalizationActivity. A failed cast or any
     * other exception here is printed and leaves the list unbuilt.
     */
    private void ModeBubble() {

        try {
            ArrayList<Locale> arrayList = new ArrayList<>();

            Collections.addAll(arrayList, Common.getLocaleList());

            languageAdapter = new LanguageAdapter(getActivity(), R.layout.bubble_language_listitem_cell, arrayList, ((LocalizationActivity)getActivity()).getCurrentLanguage());
            dragSortListView.setAdapter(languageAdapter);


            dragSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Guards against a position past the end of the locale array and against null
                    // entries, which Collections.addAll keeps in the list as rows; such clicks do
                    // nothing.
                    if (position < Common.getLocaleList().length && Common.getLocaleList()[position] != null) {

                        ((LocalizationActivity) getActivity()).setLanguage(Common.getLocaleList()[position]);

                        // Setting the JVM default as well keeps Locale.getDefault callers in step
                        // with the activity's language.
                        Locale.setDefault(Common.getLocaleList()[position]);

                        // The fragment removes itself with a direct transaction instead of popping
                        // the back stack as Cancel does.
                        getFragmentManager().beginTransaction().remove(BubbleLanguageFragment.this).commit();


                    }

                }
            });

            // Cancel is found in the activity's view rather than the fragment's, and it pops the
            // framework back stack.
            TextView Cancel = (TextView) getActivity().findViewById(R.id.bubble_cacnel);

            Cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getFragmentManager().popBackStack();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
