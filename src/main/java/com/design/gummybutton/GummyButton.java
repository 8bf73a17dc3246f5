/*
 * A button that calls a MotionEvent listener when a touch ends inside its bounds, on top of its
 * normal touch handling. setAction stores the listener. onTouchEvent lets the superclass handle
 * every event first and returns the superclass's result, so pressed state and ordinary click
 * listeners keep working.
 */
package com.design.gummybutton;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A button whose action runs when a touch is released on it.
 */
public class GummyButton extends AppCompatButton {
    private OnClickListener action;

    public GummyButton(Context context) {
        super(context);
    }

    public GummyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAction(OnClickListener action) {
        this.action = action;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Runs first so the standard press feedback and click handling happen whatever the action
        // does.
        boolean handled = super.onTouchEvent(motionEvent);
        // Only a release inside the button counts; a touch dragged off it does nothing.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && action != null
                && motionEvent.getX() >= 0 && motionEvent.getX() < getWidth()
                && motionEvent.getY() >= 0 && motionEvent.getY() < getHeight())
            action.onClick(motionEvent);
        return handled;
    }

    public interface OnClickListener {
        void onClick(MotionEvent motionEvent);
    }
}
