/*
 * Callbacks that ControlView raises for taps, long presses, badge taps and drags, plus queries
 * from ControlView and ControlAdapter for the control state, items, last item and badge hit tests.
 */
package com.zendanor.Consolette.home;

import com.zendanor.Consolette.Home;

public interface ControlListener {
    public void onTouch(int position);
    public void onLongTouch();
    public void onInvalid();
    public void onDrag(int position);
    public void onDrop(int from, int to);
    public void onAdd(int position, ControlItem item);
    public void onRemove(int position);

    public Home.ControlState getControlState();
    public ControlItem getItem(int position);
    public boolean isLastItem(ControlItem item);
    public boolean isPlusMinusArea(int pos, int x, int y);
}
