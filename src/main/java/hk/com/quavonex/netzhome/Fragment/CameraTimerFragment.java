/*
 * Lets the user pick a start hour and an end hour on a circular CameraTimePicker, shown over a
 * blurred snapshot of whatever the container was drawing. onCreate splits the 0–23 hour arguments
 * into dial hours and AM/PM flags. After the first layout, onViewCreated sizes the views to the
 * screen width and seeds the picker. Dial drags, the AM/PM buttons and the two time labels then
 * update the flags and call setTimeString, which rebuilds start_time and end_time. The isFROM flag
 * chooses which end those inputs edit. OK hands the two values to
 * AlarmSettingsActivity.setAlarmTime, and Cancel pops the back stack.
 */
package hk.com.quavonex.netzhome.Fragment;

import UI.Layout_Tools.CameraTimePicker;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quavonex.netzhome.Activity.AlarmSettingsActivity;
import hk.com.quavonex.netzhome.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.blurry.Blurry;

/**
 * Full-screen picker for an hour range, drawn over a blurred snapshot of the container. While
 * editing, each end is kept as a 0–11 dial hour plus an AM/PM flag (isAM for start, isEndAM for
 * end). setTimeString rebuilds the 0–23 values.
 */
public class CameraTimerFragment extends Fragment
{
    /**
     * Built by init during onCreateView; onViewCreated and every listener rely on it already being
     * set, which holds because onViewCreated runs after onCreateView.
     */
    ViewsHolder holder;

    String sid;
    /**
     * After onCreate these hold 0–11 dial hours; after setTimeString they hold 0–23 hours, and the
     * OK button sends whatever they hold at that moment.
     */
    int start_time,end_time;
    boolean isAM = true, isEndAM = true;
    /**
     * True while the start end is being edited; it decides which AM/PM flag ampmClick changes,
     * which label blinks and which flag ButtonAnim highlights.
     */
    boolean isFROM = true;

    Context context = getActivity();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);


        // Any exception here is swallowed, leaving the hours at 0 and both flags at AM.
        try {
            if (getArguments() != null)
            {

                sid = getArguments().getString("sid");
                start_time = getArguments().getInt("start_time");
                end_time = getArguments().getInt("end_time");

                // Example: start_time 15 sets isAM false, and the modulo below then leaves 3 for
                // the dial.
                if(start_time >= 12)
                    isAM = false;

                if(end_time >= 12)
                    isEndAM = false;

                start_time = start_time%12;
                end_time = end_time%12;




                Log.v("arguments",sid+start_time+end_time);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sizes depend on the display metrics and on the views existing, so they are applied on
        // the first global layout, and the listener then removes itself.
        holder.timePicker.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                int height = dm.heightPixels;

                // Example for a 1080 px wide screen: arc 108, padding 154, label text 86.4 px,
                // AM/PM buttons 145 px square with 48.6 px text.
                holder.timePicker.setArcWidth(width/10);
                int padding = width / 7;
                holder.timePicker.setPadding(padding,padding,padding,padding);

                holder.startTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)width*0.08f);
                holder.endTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)width*0.08f);

                holder.buttonAM.getLayoutParams().height = (int) (width * 0.135f);
                holder.buttonAM.getLayoutParams().width = (int) (width * 0.135f);
                holder.buttonPM.getLayoutParams().height = (int) (width * 0.135f);
                holder.buttonPM.getLayoutParams().width = (int) (width * 0.135f);

                holder.buttonAM.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) width *0.045f);
                holder.buttonPM.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) width *0.045f);

                holder.timePicker.setScaledSize(height/40);
                // Both ends are seeded with dial hours, and the progress starts at the start hour
                // because isFROM begins true.
                holder.timePicker.setStartHour(start_time);
                holder.timePicker.setEndHour(end_time);
                holder.timePicker.setProgress(start_time);



                // removeOnGlobalLayoutListener exists only from API 16; older versions use the
                // deprecated removeGlobalOnLayoutListener. The labels are filled only on the API
                // 16+ path.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    setTimeString(holder.timePicker, holder.startTime, holder.endTime);
                    holder.timePicker.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    holder.timePicker.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View TimerView;
        // Stays null if inflation throws, and in that case null is returned.
        View view = null;
        try{
            view = inflater.inflate(R.layout.fragment_camera_timer, container, false);

            init(view);

            TimerView = view;

            // The container's current drawing cache becomes the backdrop; a null container throws
            // here, which is caught, so the blur listener and the first blink are skipped.
            container.setDrawingCacheEnabled(true);
            Bitmap bm = container.getDrawingCache();
            BitmapDrawable bd = new BitmapDrawable(bm);

            ImageView imageView = (ImageView) view.findViewById(R.id.Time_ImageView_bg);
            imageView.setBackgroundDrawable(bd);
            // Blurring waits for layout because Blurry captures the image view's rendered content,
            // which needs a measured size.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {

                    ImageView imageView = (ImageView) getView().findViewById(R.id.Time_ImageView_bg);

                    BlurBackground(imageView);

                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        TimerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        TimerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });

            // The start label blinks first, matching isFROM starting true.
            BlinkHourAndMin(0);

        }catch (Exception e){
            e.printStackTrace();
        }
        return view;
    }

    private void init(View view){
        this.holder = new ViewsHolder();
        this.holder.FROM_layout = (LinearLayout) view.findViewById(R.id.FROM_Layout);
        this.holder.TO_layout = (LinearLayout) view.findViewById(R.id.TO_Layout);
        this.holder.startTime = (TextView) view.findViewById(R.id.start_time);
        this.holder.endTime = (TextView) view.findViewById(R.id.end_time);
        this.holder.buttonOK = (Button) view.findViewById(R.id.button_ok);
        this.holder.background = (FrameLayout) view.findViewById(R.id.background);
        // Setting even a null click listener makes the view clickable, so the overlay consumes
        // touches that would otherwise reach views beneath it.
        this.holder.background.setOnClickListener(null);
        this.holder.Timer_button_layout = (RelativeLayout) view.findViewById(R.id.timer_button_layout);
        this.holder.imageView = (ImageView) view.findViewById(R.id.Time_ImageView_bg);
        this.holder.timePicker = (CameraTimePicker) view.findViewById(R.id.time_picker);
        this.holder.buttonCancel = (Button) view.findViewById(R.id.button_cancel);
        this.holder.buttonAM = (Button) view.findViewById(R.id.button_AM);
        this.holder.buttonPM = (Button) view.findViewById(R.id.button_PM);

        // Used only for the initial 40-unit button size; onViewCreated later replaces it with
        // width × 0.135.
        float density = holder.timePicker.getDensity();

        // Tapping a label makes that end the one being edited: its label blinks, the picker
        // switches state, and the AM/PM buttons show that end's flag.
        holder.startTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BlinkHourAndMin(0);
                isFROM = true;
                holder.timePicker.setState(true);
                ButtonAnim(holder.buttonAM,holder.buttonPM);
            }
        });

        holder.endTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BlinkHourAndMin(1);
                isFROM = false;
                holder.timePicker.setState(false);
                ButtonAnim(holder.buttonAM,holder.buttonPM);
            }
        });

        // updateInformation runs on every progress change, but only user drags rebuild the label
        // text, so programmatic setProgress calls leave the labels alone.
        holder.timePicker.setOnSeekArcChangeListener(new CameraTimePicker.OnSeekArcChangeListener()
        {
            @Override
            public void onProgressChanged(CameraTimePicker seekArc, int progress, boolean fromUser)
            {

                holder.timePicker.updateInformation();

                if (fromUser)
                {
                    setTimeString(holder.timePicker,holder.startTime, holder.endTime);
                }
            }

            @Override
            public void onStartTrackingTouch(CameraTimePicker seekArc)
            {

            }

            // On release, Next moves editing from start to end (only when editing start),
            // timeClick clears the other layout's animation, and the AM/PM highlight is refreshed.
            @Override
            public void onStopTrackingTouch(CameraTimePicker seekArc)
            {
                Next();
                timeClick();
                holder.timePicker.updateInformation();

            }

        });

        holder.buttonAM.getLayoutParams().width = (int)density*40;
        holder.buttonAM.getLayoutParams().height = (int)density*40;
        holder.buttonAM.setBackgroundResource(R.drawable.button_background_stroke);
        holder.buttonAM.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                ampmClick(true);
            }
        });

        holder.buttonPM.getLayoutParams().width = (int)density*40;
        holder.buttonPM.getLayoutParams().height = (int)density*40;
        holder.buttonPM.setBackgroundResource(R.drawable.button_background_stroke);
        holder.buttonPM.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ampmClick(false);
            }
        });

        // Casts the host activity; a host that is not an AlarmSettingsActivity throws
        // ClassCastException here.
        holder.buttonOK.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                ((AlarmSettingsActivity)getActivity()).setAlarmTime(start_time,end_time);
            }
        });

        holder.buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStackImmediate();
            }
        });



        // Shows the flags set in onCreate, which runs before onCreateView and so before init.
        ButtonAnim(holder.buttonAM, holder.buttonPM);
    }

    /**
     * Only the flag for the end being edited changes. Example: editing the end with dial end hour
     * 5, tapping PM sets isEndAM false, and setTimeString gives end_time 17 with the label "05:00
     * PM".
     */
    private void ampmClick(boolean _isAM){
        if(isFROM)
            isAM = _isAM;
        if(!isFROM)
            isEndAM= _isAM;

        ButtonAnim(holder.buttonAM, holder.buttonPM);
        setTimeString(holder.timePicker, holder.startTime, holder.endTime);


    }

    /**
     * Clears the blink-free layout of the opposite end, then refreshes the AM/PM highlight.
     */
    private void timeClick(){
        if(isFROM)holder.TO_layout.clearAnimation();
        else holder.FROM_layout.clearAnimation();
        ButtonAnim(holder.buttonAM, holder.buttonPM);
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
     * The button matching the current end's flag (first is AM, second is PM) gets a
     * TransitionDrawable that fades from stroke to white over 1000 ms, plus accent text; the other
     * gets a plain stroke and white text. The two conditions are complementary, so exactly one
     * branch runs.
     */
    private void ButtonAnim(Button firstButton, Button secondButton) {

        int ColorAccent = getResources().getColor(R.color.accent);
        int ColorWhite = getResources().getColor(R.color.white);

        Drawable[] color = {getResources().getDrawable(R.drawable.button_background_stroke), getResources().getDrawable(R.drawable.button_background_white)};

        TransitionDrawable trans = new TransitionDrawable(color);

        if((isAM&&isFROM)||(isEndAM&&!isFROM)){

            Drawable drawable = getResources().getDrawable(R.drawable.button_background_stroke);
            firstButton.setBackgroundDrawable(trans);
            secondButton.setBackgroundDrawable(drawable);
            firstButton.setTextColor(ColorAccent);
            secondButton.setTextColor(ColorWhite);
        }

        if((!isAM&&isFROM)||(!isEndAM&&!isFROM)){
            Drawable drawable = getResources().getDrawable(R.drawable.button_background_stroke);
            firstButton.setBackgroundDrawable(drawable);
            secondButton.setBackgroundDrawable(trans);
            firstButton.setTextColor(ColorWhite);
            secondButton.setTextColor(ColorAccent);
        }

        trans.startTransition(1000);
    }

    /**
     * Reached only through setFocus. Off fades bg_button to its stroke over 500 ms; on fades the
     * stroke to bg_button over 1000 ms, each with its own text colour.
     */
    private void SingleButtonAnim(Button button,Boolean isSet){

        if(!isSet){
            Drawable[] color = {getResources().getDrawable(R.drawable.bg_button), getResources().getDrawable(R.drawable.bg_button_stroke)};
            TransitionDrawable trans = new TransitionDrawable(color);

            button.setBackgroundDrawable(trans);
            button.setTextColor(getResources().getColor(R.color.timer_btn_off));
            trans.startTransition(500);
        }else{

            Drawable[] color = {getResources().getDrawable(R.drawable.bg_button_stroke), getResources().getDrawable(R.drawable.bg_button)};
            TransitionDrawable trans = new TransitionDrawable(color);

            button.setBackgroundDrawable(trans);
            button.setTextColor(getResources().getColor(R.color.timer_btn_on));
            trans.startTransition(1000);
        }
    }

    /**
     * Alpha pulses between 0.4 and 0.8 in 200 ms steps, reversing forever until clearAnimation is
     * called.
     */
    private void Blink(View view){

        Animation anim = new AlphaAnimation(0.4f,0.8f);

        anim.setDuration(200);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);

        view.startAnimation(anim);

    }

    private void setTimeString(CameraTimePicker timePicker,TextView startHour,TextView endHour)
    {
        Log.v("isFrom",""+isFROM);
        Log.v("starthour",""+timePicker.startHour);
        Log.v("end",""+timePicker.endHour);
        // Dial hours 0 and 12 both map to 0 for AM and 12 for PM; any other dial hour gets 12
        // added for PM. Example: startHour 3 with isAM false gives start_time 15.
        switch (timePicker.startHour){
            case 0:
                if(isAM)start_time = 0;
                else start_time = 12;
                break;
            case 12:
                if(isAM)start_time =0;
                else start_time =12;
                break;
            default:
                if(isAM)start_time =timePicker.startHour;
                else start_time =timePicker.startHour+12;
        }

        // Today's date with the chosen hour is formatted with "hh:00 a" in English, so 15 becomes
        // "03:00 PM" and 0 becomes "12:00 AM".
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, start_time);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);

        Date d = c.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("hh:00 a", Locale.ENGLISH);
        String time = sdf.format(d);
        startHour.setText(time);
        Log.v("starthour",""+start_time);

        // Same mapping as the start, but driven by isEndAM.
        switch (timePicker.endHour){
            case 0:
                if(isEndAM) end_time = 0;
                else end_time = 12;
                break;
            case 12:
                if(isEndAM)end_time =0;
                else end_time =12;
                break;
            default:
                if(isEndAM)end_time =timePicker.endHour;
                else end_time =timePicker.endHour+12;
        }

        Calendar c2 = Calendar.getInstance();
        c2.set(Calendar.HOUR_OF_DAY, end_time);
        c2.set(Calendar.MINUTE, 0);
        c2.set(Calendar.SECOND, 0);

        Date d2 = c2.getTime();

        SimpleDateFormat sdf2 = new SimpleDateFormat("hh:00 a", Locale.ENGLISH);
        String time2 = sdf2.format(d2);
        endHour.setText(time2);

        Log.v("end",""+end_time);

    }

    /**
     * Blurs the image view's own captured content at radius 10 after halving its resolution, tints
     * it with translucent grey, works asynchronously, and fades the result in over 1000 ms into
     * the same view.
     */
    public void BlurBackground(ImageView imageView) {
        Blurry.with(getActivity())
                .radius(10)
                .sampling(2)
                .color(Color.argb(66, 200, 200, 200))
                .async()
                .animate(1000)
                .capture(imageView)
                .into(imageView);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Just forwards to SingleButtonAnim.
     */
    private void setFocus(Button button,boolean focus){

        SingleButtonAnim(button,focus);

    }

    /**
     * Mode 0 blinks the start label and mode 1 the end label; any other mode only stops both.
     */
    private void BlinkHourAndMin(int mode){
        if(holder.startTime != null && holder.endTime != null){
            holder.startTime.clearAnimation();
            holder.endTime.clearAnimation();

            switch(mode){
                case 0:
                    Blink(holder.startTime);
                    break;
                case 1:
                    Blink(holder.endTime);
                    break;
            }

        }
    }

    /**
     * Has no effect once the end is being edited, so later drags keep editing the end until the
     * start label is tapped.
     */
    private void Next() {
        if (isFROM){
            BlinkHourAndMin(1);
            isFROM = false;
            holder.timePicker.setState(false);
            Log.v("next","hi");
        }
    }

    /**
     * Caches the views that init looks up once per inflation.
     */
    private class ViewsHolder
    {
        LinearLayout FROM_layout, TO_layout;
        RelativeLayout Timer_button_layout;
        TextView startTime, endTime;
        CameraTimePicker timePicker;
        FrameLayout background;
        Button buttonOK,buttonCancel,buttonAM,buttonPM;
        ImageView imageView;

    }

}
