/*
 * Binds ControlItem entries to grid cells inflated from home_control_item. Each cell gets its
 * icon, plus/minus badge and label through a cached ViewHolder. What a cell shows depends on the
 * item's Display value and on the control state the ControlListener reports. In Edit state every
 * bound cell gets a badge and a small endless wobble; in other states the badge is hidden.
 * setListener must be called before the grid asks for views, because getView queries the listener
 * for every bound item.
 */
package com.zendanor.Consolette.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;

import com.zendanor.Consolette.Home;
import com.zendanor.Consolette.R;
import com.zendanor.Consolette.util.FontUtil;
import com.zendanor.Consolette.widget.ImageViewEx;
import com.zendanor.Consolette.widget.TextViewEx;

import java.util.ArrayList;

public class ControlAdapter extends ArrayAdapter<ControlItem> {
    /**
     * This is the same list object handed to ArrayAdapter, so positions read in getView line up
     * with the adapter's own clear and add calls.
     */
    private ArrayList<ControlItem> mItems;
    private ControlListener mListener;
    private LayoutInflater mInflater;

    public ControlAdapter(Context context, ArrayList<ControlItem> Items) {
        super(context, R.layout.home_control_item, Items);
        this.mInflater = LayoutInflater.from(context);
        this.mItems = Items;
    }

    public void setListener(ControlListener listener) {
        this.mListener = listener;
    }

    /**
     * Replaces the contents through ArrayAdapter's clear and add, which work on the list also held
     * in mItems, then asks for one redraw.
     */
    public void setItems(ArrayList<ControlItem> items) {
        this.clear();
        for (ControlItem item : items) {
            this.add(item);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.home_control_item, null);
            holder = new ViewHolder();
            holder.ivPlusMinus = (ImageViewEx) convertView.findViewById(R.id.control_plus_minus_icon);
            holder.ivIcon = (ImageViewEx) convertView.findViewById(R.id.control_icon);
            holder.tvName = (TextViewEx) convertView.findViewById(R.id.control_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled cell may still carry the Edit-state wobble, so clearing it first keeps cells
        // bound in other states still.
        convertView.clearAnimation();

        ControlItem item = mItems.get(position);
        // Only items whose visible field is 0 are bound; any other item gets back the inflated or
        // recycled cell unchanged.
        if (item.visible == 0) {
            ControlItem.Type type = item.type;
            ControlItem.Display display = item.display;
            Home.ControlState state = mListener.getControlState();

            if (state == Home.ControlState.Edit) {
                // The default icon is set first so VISIBLE and INVISIBLE cells show it; ACTIVE
                // replaces it just below.
                holder.ivIcon.setImageResource(type.getIcon());
                holder.ivPlusMinus.setVisibility(View.VISIBLE);

                // Stores the holder on the item, so code holding the item can reach this cell's
                // views while editing.
                item.holder = holder;

                if (display == ControlItem.Display.ACTIVE) {
                    holder.ivIcon.setImageResource(type.getActiveIcon());
                    holder.tvName.setTextColorSkin("home_icon_text");

                } else if (display == ControlItem.Display.VISIBLE) {
                    // A VISIBLE item gets a removal badge, except the item the listener reports as
                    // last, whose badge is hidden.
                    if (!mListener.isLastItem(item)) {
                        holder.ivPlusMinus.setImageResourceSkin(R.drawable.icon_xk);
                    } else {
                        holder.ivPlusMinus.setVisibility(View.GONE);
                    }
                    holder.tvName.setTextColorSkin("home_icon_text");

                } else if (display == ControlItem.Display.INVISIBLE) {
                    // An INVISIBLE item gets an add badge and a grey label.
                    holder.ivPlusMinus.setImageResourceSkin(R.drawable.icon_plusgreen);
                    holder.tvName.setTextColorSkin("light_grey");
                }

                startAnimation(convertView);
            } else {
                holder.tvName.setTextColorSkin("home_icon_text");
                if (display == ControlItem.Display.ACTIVE) {
                    holder.ivIcon.setImageResource(type.getActiveIcon());
                    holder.tvName.setText(type.getName());

                } else if (display == ControlItem.Display.VISIBLE) {
                    holder.ivIcon.setImageResource(type.getIcon());
                    holder.tvName.setText(type.getName());
                }
                holder.ivPlusMinus.setVisibility(View.GONE);
            }

            FontUtil.setTypefaceBd(holder.tvName);
            // This always overwrites the label set above: the item's own display name wins when it
            // is not null, otherwise the type's string resource is used.
            if (item.getName() != null) {
                holder.tvName.setText(item.getName());
            } else {
                holder.tvName.setText(type.getName());
            }

        }
        return convertView;
    }

    protected void startAnimation(View v) {
        // Rotates the cell between 0 and 1.5 degrees around its centre, 250 ms per cycle,
        // repeating until a later getView calls clearAnimation.
        final RotateAnimation ra
                = new RotateAnimation(
                0.0f,
                +1.5f,
                v.getWidth() / 2,
                v.getHeight() / 2);

        ra.setDuration(250);
        ra.setRepeatCount(RotateAnimation.INFINITE);
        ra.setRepeatMode(RotateAnimation.INFINITE);

        v.startAnimation(ra);
    }

    /**
     * Caches the child views of one cell and is stored as the cell's tag, so findViewById runs
     * only when a cell is inflated.
     */
    public class ViewHolder {
        public ImageViewEx ivIcon;
        public ImageViewEx ivPlusMinus;
        public TextViewEx tvName;
    }
}
