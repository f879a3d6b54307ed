/*
 * Sets the colour and brightness of one light device and sends each change to the server as a
 * single hex command string. Views are found in onCreateView; onViewCreated then looks up the
 * device by the deviceID argument and wires the hue arc, brightness bar, white-light button and
 * four preset circles. Each control updates the shared red, green, blue, white and isEditingColor
 * fields and rebuilds value through setRGBValue before updateToServer sends it. The hue arc
 * rebuilds value on each move but sends only when the drag ends.
 */
package hk.com.quavonex.netzhome.Fragment;

import UI.Layout_Tools.SeekArc;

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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Model.DeviceManager;
import hk.com.quavonex.netzhome.Model.NexusDevice;
import hk.com.quavonex.netzhome.R;

import org.json.JSONObject;

public class LightColorSetting extends DeviceSubScreenFragment implements View.OnClickListener {
    NexusDevice device;
    int red, green, blue;
    int white;
    private ViewHolder holder;
    ShapeDrawable ovalshape;
    ShapeDrawable shape;
    String value;
    /**
     * Set to true when the hue arc is touched or a preset is picked, and back to false by the
     * white-light button; while true, setRGBValue sends half the brightness bar's value.
     */
    boolean isEditingColor = false;
    /**
     * Preset colours as #RRGGBB strings, used both to tint the preset circles and, through
     * setHexStringToRGB, as the channel values sent on a tap.
     */
    String color1 = "#FF0CA8";
    String color2 = "#26BEC2";
    String color3 = "#FFB300";
    String color4 = "#00FF00";

    private void initView(View view) {
        holder = new ViewHolder();
        holder.mSeekBar = (SeekBar) view.findViewById(R.id.fragment_light_color_seekBar);
        holder.mSeekArc = (SeekArc) view.findViewById(R.id.fragment_light_color_seekArc);
        holder.whiteLight = (ImageView) view.findViewById(R.id.fragment_light_color_white_light);
        holder.color_edit = (ImageView) view.findViewById(R.id.color_setting_edit);
        holder.color_edit.setOnClickListener(this);
        holder.mSeekArc.setThumbVisible(false);
        holder.presetColorLayout = (LinearLayout) view.findViewById(R.id.preset_color_layout);
        holder.preset1 = (ImageView) view.findViewById(R.id.preset_color_button1);
        holder.preset2 = (ImageView) view.findViewById(R.id.preset_color_button2);
        holder.preset3 = (ImageView) view.findViewById(R.id.preset_color_button3);
        holder.preset4 = (ImageView) view.findViewById(R.id.preset_color_button4);
    }

    private void initColor(){
        holder.preset1.setImageResource(R.drawable.circle_preset_color);
        holder.preset1.setColorFilter(Color.parseColor(color1), PorterDuff.Mode.SRC_ATOP);
        holder.preset2.setImageResource(R.drawable.circle_preset_color);
        holder.preset2.setColorFilter(Color.parseColor(color2), PorterDuff.Mode.SRC_ATOP);
        holder.preset3.setImageResource(R.drawable.circle_preset_color);
        holder.preset3.setColorFilter(Color.parseColor(color3), PorterDuff.Mode.SRC_ATOP);
        holder.preset4.setImageResource(R.drawable.circle_preset_color);
        holder.preset4.setColorFilter(Color.parseColor(color4), PorterDuff.Mode.SRC_ATOP);
        holder.preset1.setOnClickListener(this);
        holder.preset2.setOnClickListener(this);
        holder.preset3.setOnClickListener(this);
        holder.preset4.setOnClickListener(this);
        clearSelection();
    }

    private void clearSelection(){
        holder.preset1.setSelected(false);
        holder.preset2.setSelected(false);
        holder.preset3.setSelected(false);
        holder.preset4.setSelected(false);
    }

    /**
     * Marks one preset circle for positions 0 to 3 and hides the arc thumb; any other position
     * leaves all four circles cleared.
     */
    private void selectColorCircle(int position){
        clearSelection();
        holder.mSeekArc.setThumbVisible(false);
        switch (position){
            case 0:
                holder.preset1.setSelected(true);
                break;
            case 1:
                holder.preset2.setSelected(true);
                break;
            case 2:
                holder.preset3.setSelected(true);
                break;
            case 3:
                holder.preset4.setSelected(true);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Channels start at zero each time the view is created; nothing here reads them back from
        // the device.
        red = 0;
        green = 0;
        blue = 0;
        white = 0;
        getActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
        try {
            // If there are arguments but no device matches the ID, setup stops here and no
            // listeners are attached; with no arguments at all, setup still runs and device stays
            // null.
            if (getArguments() != null) {
                device = DeviceManager.getSharedManager().getDeviceByID(getArguments().getString("deviceID"));
                if (device == null) return;
            }
            initMode();
            initSeekbars();
            initImage();
            initColor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initImage() {
        holder.whiteLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                red = 0;
                green = 0;
                blue = 0;
                white = 0;
                // The brightness bar goes back to its midpoint only when leaving colour editing,
                // so a bar at 20000 becomes 11111; if editing was already off, the bar stays where
                // it is.
                if(isEditingColor) holder.mSeekBar.setProgress(11111);
                isEditingColor = false;
                holder.mSeekArc.setThumbVisible(false);
                clearSelection();
                // All channels are zero, so the colour and white fields are 0000, and brightness
                // is sent un-halved because isEditingColor was cleared above.
                setRGBValue();
                updateToServer();
            }
        });
    }

    private void setThumbColor() {
        // A new 35-pixel oval filled with the current RGB is built on each call and set as the arc
        // thumb, so the thumb shows the colour being chosen.
        shape = new ShapeDrawable(new OvalShape());
        shape.setIntrinsicHeight(35);
        shape.setIntrinsicWidth(35);
        shape.setBounds(new Rect(-35, -35, 35, 35));
        shape.getPaint().setColor(Color.rgb(red, green, blue));
        holder.mSeekArc.setThumbImage(shape);
    }

    private void initSeekbars() {
        holder.mSeekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                Log.v("progress", ("" + progress));
                progressToRGB(progress);
                setRGBValue();
                setThumbColor();
                clearSelection();
                holder.mSeekArc.setThumbVisible(true);
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
                isEditingColor = true;
                seekArc.setThumbVisible(true);
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                // Sends the value last built in onProgressChanged.
                updateToServer();
            }
        });

        Drawable d = getResources().getDrawable(R.drawable.wl_drag);
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sizes follow the screen width: on a 1080-pixel screen the thumb is 97 px square, the arc
        // 54 px wide and its padding 108 px.
        final int thumbsize = (int) (dm.widthPixels * 0.09f);
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, thumbsize, thumbsize, true);
        Drawable thumb = new BitmapDrawable(getResources(), bitmapResized);
        thumb.setBounds(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
        int arcWidth = (int) (dm.widthPixels * 0.05f);
        holder.mSeekArc.setArcWidth(arcWidth);
        holder.mSeekArc.setPadding((int) (arcWidth * 2.0f), (int) (arcWidth * 2.0f), (int) (arcWidth * 2.0f), (int) (arcWidth * 2.0f));
        holder.mSeekBar.setThumb(thumb);
        // The bar spans 0 to 22222 and starts at its midpoint, 11111; getHexColorString scales the
        // colour channels to the same 22222 full scale.
        holder.mSeekBar.setMax(11111 * 2);
        holder.mSeekBar.setProgress(11111);
        holder.mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setRGBValue();
                updateToServer();
            }
        });
    }

    private void initMode() {
        holder.mSeekArc.RGBMode(true);
        white = 0;
    }

    /**
     * Maps an arc position from 0 to 1535 onto a hue wheel in six 256-step segments, each ramping
     * one channel up or down while the others stay at 0 or 255. For example, progress 300 is in
     * the second segment and gives red 255 - 44 = 211, green 255, blue 0. Progress of 1536 or more
     * matches no branch, so red, green and blue keep their old values while white is still reset.
     */
    public void progressToRGB(int progress) {
        white = 0;
        if (progress < 256) {
            red = 255;
            green = progress % 256;
            blue = 0;
        } else if (progress < 256 * 2) {
            green = 255;
            red = 255 - progress % 256;
            blue = 0;
        } else if (progress < 256 * 3) {
            green = 255;
            blue = progress % 256;
            red = 0;
        } else if (progress < 256 * 4) {
            blue = 255;
            red = 0;
            green = 255 - progress % 256;
        } else if (progress < 256 * 5) {
            red = progress % 256;
            green = 0;
            blue = 255;
        } else if (progress < 256 * 6) {
            red = 255;
            green = 0;
            blue = 255 - progress % 256;
        }
    }

    public String getHexColorString(int colorValue) {
        // Scales a 0 to 255 channel onto 0 to 22222: 255 becomes 22222 (hex 56CE) and 128 becomes
        // 11154 (hex 2B92) after the cast truncates.
        float realvalue = ((float) colorValue / 255) * (11111 * 2);
        return String.format("%04X", (int) realvalue & 0xffff);
    }

    public String getHexString(int value) {
        // Four uppercase hex digits of the low 16 bits, e.g. 11111 gives 2B67 and 222 gives 00DE.
        return String.format("%04X", value & 0xffff);
    }

    // Builds the "02" command: red, green, blue, brightness and white as four-digit hex values
    public void setRGBValue() {
        int brightness;
        // Brightness is never sent below 222, about one hundredth of the bar's range, so a bar at
        // 0 still sends 222.
        if(holder.mSeekBar.getProgress() < 222) brightness = 222;
        else brightness = holder.mSeekBar.getProgress();
        // While editing colour the brightness is halved, so a bar at 11111 sends 5555 (hex 15B3).
        // Either way the string is 22 characters: the two-character prefix plus five four-digit
        // fields.
        if(isEditingColor) value = "02" + getHexColorString(red) + getHexColorString(green) + getHexColorString(blue) + getHexString(brightness/2) + getHexString(white);
        else value = "02" + getHexColorString(red) + getHexColorString(green) + getHexColorString(blue) + getHexString(brightness) + getHexString(white);
    }

    public void updateToServer() {
        Log.v("value", value);
        // Sends whatever value holds, so setRGBValue must have run first, and it reads device.id
        // from the device found in onViewCreated.
        RetrofitAPI.setWLValue(device.id, value, new RetrofitAPI.RetrofitCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resCode = jsonObject.getString("resCode");
                    // Any resCode other than "200" shows the failure toast. A body that is not
                    // JSON or has no resCode is only printed, and onFail does nothing, so the user
                    // sees no message in those cases.
                    if (!resCode.equalsIgnoreCase("200")) {
                        Toast.makeText(getActivity(), R.string.setFail, Toast.LENGTH_LONG).show();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_light_color_setting, container, false);
        initView(view);
        return view;
    }

    @Override
    public String getTitle() {
        return LightColorSetting.class.toString();
    }

    @Override
    public SubScreenType getType() {
        return SubScreenType.SubScreenLightColor;
    }

    private class ViewHolder {
        SeekBar mSeekBar;
        SeekArc mSeekArc;
        ImageView whiteLight;
        ImageView color_edit;
        ImageView preset1, preset2, preset3, preset4;
        LinearLayout presetColorLayout;
    }

    @Override
    public void onClick(View v) {
        // Each preset turns on editing mode, loads its colour into the channels, builds and sends
        // the command, then marks its circle, so the brightness sent is half the bar's value.
        switch(v.getId()){
            case R.id.preset_color_button1:
                isEditingColor = true;
                setHexStringToRGB(color1);
                setRGBValue();
                updateToServer();
                selectColorCircle(0);
                break;
            case R.id.preset_color_button2:
                isEditingColor = true;
                setHexStringToRGB(color2);
                setRGBValue();
                updateToServer();
                selectColorCircle(1);
                break;
            case R.id.preset_color_button3:
                isEditingColor = true;
                setHexStringToRGB(color3);
                setRGBValue();
                updateToServer();
                selectColorCircle(2);
                break;
            case R.id.preset_color_button4:
                isEditingColor = true;
                setHexStringToRGB(color4);
                setRGBValue();
                updateToServer();
                selectColorCircle(3);
                break;
        }
    }

    private void setHexStringToRGB(String value){
        // After every '#' is removed, only a six-character string is parsed, as red, green and
        // blue pairs; e.g. #26BEC2 gives 38, 190, 194. A string of any other length leaves the
        // channels unchanged, and non-hex characters throw NumberFormatException.
        String hexColor = value.replaceAll("#","");
        if(hexColor.length() == 6){
            red = Integer.parseInt(hexColor.substring(0,2),16);
            green = Integer.parseInt(hexColor.substring(2,4),16);
            blue = Integer.parseInt(hexColor.substring(4,6),16);
        }
    }

}
