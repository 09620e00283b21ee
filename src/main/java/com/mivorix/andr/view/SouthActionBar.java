/*
 * Two-button action bar for the human player. Callers give each button a label, an action code and
 * an argument; a click hides the whole bar, dismisses the game view's message and sends the stored
 * action and argument to the game view. The game view is taken from the hosting PresidentActivity
 * at construction and held weakly. The buttons are looked up only when the bar is attached to a
 * window, so button setup made before then is ignored.
 */
package com.mivorix.andr.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;

import java.lang.ref.WeakReference;

public class SouthActionBar extends LinearLayout implements View.OnClickListener {
    public SouthActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachListener(context);
    }
    
    public SouthActionBar(Context context) {
        super(context);
        attachListener(context);
    }

    @TargetApi(11)
    public SouthActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attachListener(context);
    }
    
    @SuppressLint("NewApi")
    public SouthActionBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        attachListener(context);
    }
    
    /**
     * Only a PresidentActivity context sets a listener. In any other context listener stays null
     * and every click is ignored. The game view returned at construction time is the one used for
     * all later clicks.
     */
    private void attachListener(Context context) {
        if (context instanceof PresidentActivity)
            listener = new WeakReference<PresidentGameView>(((PresidentActivity)context).getGameView());
    }
    
    /**
     * Every time params are set, the bottom margin is recomputed as the south zone's share of the
     * screen height minus the button offset. For example, a 1000px tall display, weight 3 of 10
     * and a 20px offset give 300 - 20 = 280. The margin is written into the params object after
     * super has stored it.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float southWeight = (float) getContext().getResources().getInteger(R.integer.south_zone_weight);
        float totalWeight = (float) getContext().getResources().getInteger(R.integer.carpet_view_weightsum);
        float deviceHeight = (float) getContext().getResources().getDisplayMetrics().heightPixels;
        int topGap = getContext().getResources().getDimensionPixelSize(R.dimen.action_button_top_offset);
        ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin = (int) (deviceHeight * (southWeight/totalWeight)) - topGap;
    }

    /**
     * The buttons are fetched on attach. Until then button1 and button2 are null, and setButton,
     * hideButton and enableButton do nothing.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        button1 = (Button) findViewById(R.id.actionButton1);
        button1.setOnClickListener(this);
        button2 = (Button) findViewById(R.id.actionButton2);
        button2.setOnClickListener(this);
    }
    
    public final void hideButton(int buttonIndex) {
        Button b = getButton(buttonIndex);
        if (b != null)
            b.setVisibility(View.GONE);
    }
    
       
    /**
     * Stores -1 as the argument sent on click.
     */
    public final void showButton(int buttonIndex, CharSequence text, int action) {
        setButton(buttonIndex, text, action, -1);
    }

    /**
     * Index 0 addresses the first button and index 1 the second. Any other index, or a bar that is
     * not yet attached, changes nothing. Setting a button also makes it visible.
     */
    public final void setButton(int buttonIndex, CharSequence text, int action, int arg) {
        if (buttonIndex == 0 && button1 != null) {
            button1.setText(text);
            button1Action = action;
            button1.setVisibility(View.VISIBLE);
            button1Arg = arg;
        } else if (buttonIndex == 1 && button2 != null) {
            button2.setText(text);
            button2Action = action;
            button2.setVisibility(View.VISIBLE);
            button2Arg = arg;
        }
    }
    
    public final void enableButton(int buttonIndex, boolean enabled) {
        Button b = getButton(buttonIndex);
        if (b != null) {
            b.setEnabled(enabled);
        }
    }
    
    /**
     * Ignored when the game view is gone or cannot play. Otherwise the whole bar is hidden, not
     * just the tapped button, before the message is dismissed and the stored action and argument
     * are sent.
     */
    @Override
    public void onClick(View v) {
        PresidentGameView gameView = listener == null ? null : listener.get();
        if (gameView == null || !gameView.canPlay())
            return;
        int id = v.getId();
        if (id == R.id.actionButton1) {            
            this.setVisibility(View.GONE);
            gameView.dismissMessage();
            gameView.sendGameMessage(button1Action, button1Arg);
        } else if (id == R.id.actionButton2) {
            this.setVisibility(View.GONE);
            gameView.dismissMessage(); 
            gameView.sendGameMessage(button2Action, button2Arg);
        }
    }
    
    private Button getButton(int buttonIndex) {
        switch (buttonIndex) {
            case 0: return button1;
            case 1: return button2;
        }
        return null;
    }
    
    /**
     * Acts like a tap on the first button, including the canPlay check, but only while that button
     * is visible.
     */
    public final void clickFirstButton() {
        Button b = getButton(0);
        if (b != null && b.getVisibility() == VISIBLE) {
            onClick(b);
        }
    }
    
    private Button button1;
    private Button button2;
    private int button1Action;
    private int button2Action;
    private int button1Arg;
    private int button2Arg;
    
    private WeakReference<PresidentGameView> listener;
}
