/*
 * Lets the user pick a light color and brightness for the devices passed in as a string argument,
 * and sends each choice to the server through RetrofitAPI.multiControl_Light_Color. A hue arc,
 * four preset circles and a white-light button each set the shared r, g, b and w fields and the
 * isEditingColor flag. setRGBValue then encodes those fields plus the brightness bar into the
 * value string, and updateToServer sends it. That order matters because updateToServer reads
 * value, not the channel fields. Views are looked up in onCreateView and wired in onViewCreated,
 * so the init methods rely on viewHolder already being filled.
 */
package hk.com.quavonex.netzhome.Fragment;

import UI.Layout_Tools.SeekArc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.R;
import hk.com.quavonex.netzhome.common.API_Resources;

import org.json.JSONObject;

public class RoomColorSetting extends Fragment implements View.OnClickListener {
    private final static String ARG_DEVICES = "devices";
    private ViewHolder viewHolder;
    private String devices;
    /**
     * Color channels 0 to 255 from the arc or a preset; w is set to 0 everywhere in this class, so
     * its field in value is always 0000.
     */
    int r,g,b,w;
    Bitmap bitmap;
    ShapeDrawable shape;
    Context mContext;
    /**
     * Last command built by setRGBValue; updateToServer sends whatever it holds, so it must be
     * rebuilt after any channel or brightness change.
     */
    String value;
    /**
     * True after the arc is touched or a preset is picked, false after the white-light button;
     * when true, setRGBValue halves the brightness it encodes.
     */
    boolean isEditingColor = false;

    // preset colors
    String color1 = "#FF0CA8";
    String color2 = "#26BEC2";
    String color3 = "#FFB300";
    String color4 = "#00FF00";

    /**
     * Stores the device string in the arguments bundle so onCreate can read it back, including
     * after the fragment is recreated.
     */
    public static RoomColorSetting newInstance(String devices) {
        RoomColorSetting fragment = new RoomColorSetting();
        Bundle args = new Bundle();
        args.putString(ARG_DEVICES, devices);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, devices stays null.
        if (getArguments() != null) {
            devices = getArguments().getString(ARG_DEVICES);
        }
        mContext = getActivity();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Start from zeroed channels each time the view is created, so nothing from an earlier
        // view carries into value.
        r = 0;
        g = 0;
        b = 0;
        w = 0;
        getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
        // The init steps run in this order inside one try; if one throws, the later ones are
        // skipped and the error is only printed.
        try {
            initMode();
            initSeekbars();
            initImage();
            initColor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Buttons and presets route to onClick below; the white-light view gets its own listener
        // in initImage.
        View v = inflater.inflate(R.layout.fragment_room_color_setting, container, false);
        viewHolder = null;
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.okBtn = (Button) v.findViewById(R.id.room_color_setting_okBtn);
            viewHolder.cancelBtn = (Button) v.findViewById(R.id.room_color_setting_cancelBtn);
            viewHolder.color1 = (ImageView) v.findViewById(R.id.room_color_setting_color1);
            viewHolder.color2 = (ImageView) v.findViewById(R.id.room_color_setting_color2);
            viewHolder.color3 = (ImageView) v.findViewById(R.id.room_color_setting_color3);
            viewHolder.color4 = (ImageView) v.findViewById(R.id.room_color_setting_color4);
            viewHolder.whiteLight = (ImageView) v.findViewById(R.id.room_color_setting_whiteLight);
            viewHolder.seekBar = (SeekBar) v.findViewById(R.id.room_color_setting_seekBar);
            viewHolder.seekArc = (SeekArc) v.findViewById(R.id.room_color_setting_seekArc);
            viewHolder.backgroundImageView = (ImageView) v.findViewById(R.id.bubble_background_behind);

            viewHolder.backgroundImageView.setBackgroundColor(Color.parseColor("#66666666"));
            viewHolder.backgroundImageView.setOnClickListener(null);

            viewHolder.color1.setOnClickListener(this);
            viewHolder.color2.setOnClickListener(this);
            viewHolder.color3.setOnClickListener(this);
            viewHolder.color4.setOnClickListener(this);
            viewHolder.okBtn.setOnClickListener(this);
            viewHolder.cancelBtn.setOnClickListener(this);
        }
        return v;

    }

    private void initSeekbars(){
        // Initialize Seekarc for colors setting
        viewHolder.seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                Log.v("progress", progress + "");
                progressToRGB(progress);
                setRGBValue();
                setThumbColor();
                clearSelection();
                viewHolder.seekArc.setThumbVisible(true);
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
                // Marks that a hue is being chosen, which makes setRGBValue halve brightness from
                // now on.
                isEditingColor = true;
                seekArc.setThumbVisible(true);
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                updateToServer();
            }
        });

        // Initialize SeekBar for brightness setting
        Drawable drawable = getResources().getDrawable(R.drawable.wl_drag);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sizes scale with screen width: at 1080 pixels the thumb is 97 pixels, arcWidth is 86,
        // and the white-light view is 172 square with 172 padding around the arc.
        int thumbsize = (int) (dm.widthPixels* 0.09f);
        Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, thumbsize, thumbsize, true);
        Drawable drawable2 = new BitmapDrawable(getResources(), bitmap2);
        drawable2.setBounds(0, 0, drawable2.getIntrinsicWidth(), drawable2.getIntrinsicHeight());

        int arcWidth= (int) (dm.widthPixels * 0.08f);
        viewHolder.whiteLight.getLayoutParams().height = arcWidth*2;
        viewHolder.whiteLight.getLayoutParams().width = arcWidth*2;
        viewHolder.seekArc.setArcWidth(arcWidth);
        viewHolder.seekArc.setPadding((int) (arcWidth*2f),(int) (arcWidth*2f),(int) (arcWidth*2f),(int) (arcWidth*2f));

        viewHolder.seekBar.setThumb(drawable2);
        // The bar runs 0 to 22222 and starts at the midpoint 11111; setRGBValue raises anything
        // under 222 to 222.
        viewHolder.seekBar.setMax(22222);
        viewHolder.seekBar.setProgress(11111);
        viewHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Brightness is only sent on release, reusing the current r, g and b from the last
                // arc, preset or white-light choice.
                setRGBValue();
                updateToServer();
            }
        });
    }


    /**
     * Tints the same circle drawable with each preset via SRC_ATOP so only its drawn pixels take
     * the color, then clears any selection. The click listeners set again here were already
     * attached in onCreateView; setting one replaces the previous, so each circle keeps a single
     * listener.
     */
    private void initColor(){
        // preset colors
        viewHolder.color1.setImageResource(R.drawable.circle_preset_color);
        viewHolder.color1.setColorFilter(Color.parseColor(color1), PorterDuff.Mode.SRC_ATOP);

        viewHolder.color2.setImageResource(R.drawable.circle_preset_color);
        viewHolder.color2.setColorFilter(Color.parseColor(color2), PorterDuff.Mode.SRC_ATOP);

        viewHolder.color3.setImageResource(R.drawable.circle_preset_color);
        viewHolder.color3.setColorFilter(Color.parseColor(color3), PorterDuff.Mode.SRC_ATOP);

        viewHolder.color4.setImageResource(R.drawable.circle_preset_color);
        viewHolder.color4.setColorFilter(Color.parseColor(color4), PorterDuff.Mode.SRC_ATOP);

        viewHolder.color1.setOnClickListener(this);

        viewHolder.color2.setOnClickListener(this);

        viewHolder.color3.setOnClickListener(this);

        viewHolder.color4.setOnClickListener(this);
        clearSelection();
    }

    /**
     * Unhighlights all four presets; called when the arc moves, when white is chosen, and before a
     * new preset is highlighted.
     */
    private void clearSelection(){
        viewHolder.color1.setSelected(false);
        viewHolder.color2.setSelected(false);
        viewHolder.color3.setSelected(false);
        viewHolder.color4.setSelected(false);
    }

    /**
     * Highlights one preset by index 0 to 3 and hides the arc thumb, so the arc shows no position
     * for a preset color; any other index only clears.
     */
    private void selectColorCircle(int position){
        clearSelection();
        viewHolder.seekArc.setThumbVisible(false);
        switch (position){
            case 0:
                viewHolder.color1.setSelected(true);
                break;
            case 1:
                viewHolder.color2.setSelected(true);
                break;
            case 2:
                viewHolder.color3.setSelected(true);
                break;
            case 3:
                viewHolder.color4.setSelected(true);
                break;
        }
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        if (bitmap != null){
            bitmap.recycle();
        }
    }

    /**
     * Holds the views found in onCreateView so later steps need not look them up again.
     */
    private class ViewHolder {
        ImageView whiteLight;
        Button okBtn, cancelBtn;
        ImageView color1, color2, color3, color4;
        ImageView editBtn;
        SeekBar seekBar;
        SeekArc seekArc;
        ImageView backgroundImageView;
    }

    private void setCircle(String _color) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels / 10;
        int width = displaymetrics.widthPixels / 6;
        if (height <= width) {
            height = width;
        }
        shape = new ShapeDrawable(new OvalShape());
        int color = Color.parseColor(_color);
        shape.setIntrinsicHeight(height);
        shape.setIntrinsicWidth(height);
        shape.setBounds(new Rect(-height, -height, height, height));
        shape.getPaint().setColor(color);
    }

    /**
     * Builds a new oval with intrinsic size 40 and bounds from -40 to 40, filled with the current
     * r, g and b, and sets it as the arc thumb, replacing the shape field each time.
     */
    private void setThumbColor(){
        shape = new ShapeDrawable(new OvalShape());
        shape.setIntrinsicHeight(40);
        shape.setIntrinsicWidth(40);
        shape.setBounds(new Rect(-40, -40, 40, 40));
        shape.getPaint().setColor(Color.rgb(r,g,b));
        viewHolder.seekArc.setThumbImage(shape);
    }

    private void initImage() {
        viewHolder.whiteLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                r = 0;
                g = 0;
                b = 0;
                w = 0;
                if (isEditingColor){
                    viewHolder.seekBar.setProgress(11111);
                }
                isEditingColor = false;
                viewHolder.seekArc.setThumbVisible(false);
                clearSelection();
                setRGBValue();
                updateToServer();
            }
        });
    }

    /**
     * Builds value as "02" followed by five four-digit uppercase hex fields: r, g and b scaled by
     * getHexColorString, then brightness and w. Brightness is the bar progress, at least 222,
     * halved when isEditingColor. For example pure red at progress 11111 while editing gives 02,
     * 56CE, 0000, 0000, 15B3, 0000 joined without spaces.
     */
    public void setRGBValue() {
        int brightness;
        if (viewHolder.seekBar.getProgress() < 222){
            brightness = 222;
        }else{
            brightness = viewHolder.seekBar.getProgress();
        }
        if (isEditingColor){
            value = "02" + getHexColorString(r) + getHexColorString(g) + getHexColorString(b) + getHexString(brightness/2) + getHexString(w);
        }else {
            value = "02" + getHexColorString(r) + getHexColorString(g) + getHexColorString(b) + getHexString(brightness) + getHexString(w);
        }
    }

    /**
     * Reads a "#RRGGBB" preset into r, g and b; "#26BEC2" gives 38, 190 and 194. A string that is
     * not six characters after removing '#' leaves the channels unchanged, and non-hex characters
     * throw NumberFormatException.
     */
    private void setHexStringToRGB(String value){
        String s = value.replaceAll("#","");
        if (s.length() == 6){
            r = Integer.parseInt(s.substring(0,2),16);
            g = Integer.parseInt(s.substring(2,4),16);
            b = Integer.parseInt(s.substring(4,6),16);
        }

    }

    /**
     * Scales a 0 to 255 channel linearly onto 0 to 0x56CE (22222) and truncates: 0 gives 0000, 128
     * gives 11154 or 2B92, 255 gives 56CE.
     */
    public String getHexColorString(int colorValue) {
        float realvalue = (float) colorValue / (float) 255 * (float) 0x56ce;
        String string = String.format("%04X", (int) realvalue & 0xffff);
        return string;
    }

    /**
     * Masks to the low 16 bits and prints four uppercase hex digits, so 222 becomes 00DE and
     * values above 65535 wrap.
     */
    public String getHexString(int value) {
        String string = String.format("%04X", value & 0xffff);
        return string;
    }

    /**
     * Runs first in onViewCreated, so the arc is in RGB mode before its listener is set.
     */
    private void initMode() {
        // switch the arc to RGB mode
        viewHolder.seekArc.RGBMode(true);
        w = 0;
    }

    /**
     * Sends the current value for devices; the response is parsed as JSON and, when
     * API_Resources.checkSuccess accepts it, value and devices are logged. Neither callback
     * changes the fragment's state, and parse errors are only printed.
     */
    private void updateToServer() {
        RetrofitAPI.multiControl_Light_Color(devices, value, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (API_Resources.checkSuccess(object)) {
                        Log.v("value", value);
                        Log.v("devices", devices);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String code) {

            }
        });
    }

    /**
     * Maps the arc position onto six 256-step segments of the hue wheel, each ramping one channel
     * while the others stay at 0 or 255: red to yellow, yellow to green, green to cyan, cyan to
     * blue, blue to magenta, magenta toward red. For example 300 falls in the second segment,
     * giving r = 255 - 44 = 211, g = 255, b = 0. Positions of 1536 or more leave r, g and b as
     * they were; w is always reset to 0.
     */
    public void progressToRGB(int progress) {
        w = 0;
        if (progress < 256) {
            r = 255;
            g = progress % 256;
            b = 0;
        } else if (progress < 512) {
            r = 255 - progress % 256;
            g = 255;
            b = 0;
        } else if (progress < 768) {
            r = 0;
            g = 255;
            b = progress % 256;
        } else if (progress < 1024) {
            r = 0;
            g = 255 - progress % 256;
            b = 255;
        } else if (progress < 1280) {
            r = progress % 256;
            g = 0;
            b = 255;
        } else if (progress < 1536) {
            r = 255;
            g = 0;
            b = 255 - progress % 256;
        }
    }

    @Override
    public void onClick(View v) {
        // OK and Cancel both just pop this fragment off the back stack; choices were already sent
        // as they were made, so neither sends nor reverts anything.
        switch (v.getId()) {
            case R.id.room_color_setting_okBtn:
                getFragmentManager().popBackStackImmediate();
                break;
            case R.id.room_color_setting_cancelBtn:
                getFragmentManager().popBackStackImmediate();
                break;
            case R.id.room_color_setting_color1:
                // Each preset follows the same order: flag color editing so brightness is halved,
                // load its RGB, rebuild value, send it, then highlight its circle.
                isEditingColor = true;
                setHexStringToRGB(color1);
                setRGBValue();
                updateToServer();
                selectColorCircle(0);
                break;
            case R.id.room_color_setting_color2:
                isEditingColor = true;
                setHexStringToRGB(color2);
                setRGBValue();
                updateToServer();
                selectColorCircle(1);
                break;
            case R.id.room_color_setting_color3:
                isEditingColor = true;
                setHexStringToRGB(color3);
                setRGBValue();
                updateToServer();
                selectColorCircle(2);
                break;
            case R.id.room_color_setting_color4:
                isEditingColor = true;
                setHexStringToRGB(color4);
                setRGBValue();
                updateToServer();
                selectColorCircle(3);
                break;
        }
    }
}
