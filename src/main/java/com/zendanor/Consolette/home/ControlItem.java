/*
 * Models one entry of the home control grid. An entry has a source Type that supplies string and
 * drawable resource ids, a Display state, a visibility flag and an optional display name.
 * Type.getType turns an InputSource type into one of these types. ControlAdapter reads the
 * resource ids and display name, and ControlView reads display to choose between adding and
 * removing. ControlAdapter sets holder in Edit state, so other code can reach the cell an item is
 * bound to.
 */
package com.zendanor.Consolette.home;

import android.view.View;

import com.zendanor.Consolette.R;
import com.zendanor.Consolette.util.command.InputSource;

public class ControlItem {
    public View currentView;
    /**
     * Set by ControlAdapter.getView in Edit state; it stays null until the item has been bound
     * there.
     */
    public ControlAdapter.ViewHolder holder;
    /**
     * Optional label that replaces the type's string resource when it is not null.
     */
    public String dispName;

    /**
     * ACTIVE shows the active icon. VISIBLE shows the normal icon and, in Edit state, a removal
     * badge. INVISIBLE shows an add badge with a grey label in Edit state, and it is the only
     * value for which a badge tap calls onAdd.
     */
    public static enum Display {
        ACTIVE,
        VISIBLE,
        INVISIBLE
    }

    /**
     * Each constant overrides all four accessors to return its own R.string or R.drawable id, so a
     * new source needs all four.
     */
    public static enum Type {

        Dock {
            @Override
            public int getIcon() {
                return R.drawable.btn_device03;
            }

            @Override
            public int getName() {
                return R.string.H01_source_idevice;
            }

            @Override
            public int getPressIcon() {
                return R.drawable.btn_device03press;
            }

            @Override
            public int getActiveIcon() {
                return R.drawable.btn_device03active;
            }
        },
        Iradio {
            @Override
            public int getIcon() {
                return R.drawable.btn_device02;
            }

            @Override
            public int getName() {
                return R.string.H01_source_internetradio;
            }

            @Override
            public int getPressIcon() {
                return R.drawable.btn_device02press;
            }

            @Override
            public int getActiveIcon() {
                return R.drawable.btn_device02active;
            }
        },
        Usb {
            @Override
            public int getIcon() {
                return R.drawable.btn_device04;
            }

            @Override
            public int getName() {
                return R.string.H01_source_usb;
            }

            @Override
            public int getPressIcon() {
                return R.drawable.btn_device04press;
            }

            @Override
            public int getActiveIcon() {
                return R.drawable.btn_device04active;
            }
        },
        Aux {
            @Override
            public int getIcon() {
                return R.drawable.btn_device05;
            }

            @Override
            public int getName() {
                return R.string.H01_source_linein;
            }

            @Override
            public int getPressIcon() {
                return R.drawable.btn_device05press;
            }

            @Override
            public int getActiveIcon() {
                return R.drawable.btn_device05active;
            }
        },
        MediaLibrary {
            @Override
            public int getIcon() {
                return R.drawable.btn_device06;
            }

            @Override
            public int getName() {
                return R.string.H01_source_medialibrary;
            }

            @Override
            public int getPressIcon() {
                return R.drawable.btn_device06press;
            }

            @Override
            public int getActiveIcon() {
                return R.drawable.btn_device06active;
            }
        },
        NowPlaying {
            @Override
            public int getIcon() {
                return R.drawable.btn_device08;
            }

            @Override
            public int getName() {
                return R.string.I01_now_playing;
            }

            @Override
            public int getPressIcon() {
                return R.drawable.btn_device08press;
            }

            @Override
            public int getActiveIcon() {
                return R.drawable.btn_device08active;
            }
        },
        /**
         * Placeholder for sources with no mapping; every accessor throws, so code must check for
         * None before asking for resources.
         */
        None {
            @Override
            public int getIcon() {
                throw new RuntimeException("No Type...");
            }

            @Override
            public int getName() {
                throw new RuntimeException("No Type...");
            }

            @Override
            public int getPressIcon() {
                throw new RuntimeException("No Type...");
            }

            @Override
            public int getActiveIcon() {
                throw new RuntimeException("No Type...");
            }
        };

        public abstract int getName();

        public abstract int getIcon();

        public abstract int getActiveIcon();

        public abstract int getPressIcon();

        /**
         * Maps a source type onto a grid type. IRADIO and IRADIO1 through IRADIO6 all become
         * Iradio, IDEVICE becomes Dock, SERVER becomes MediaLibrary, and anything not listed falls
         * to None. NowPlaying is never produced here.
         */
        public static Type getType(InputSource.Type type) {
            Type result;

            switch (type) {
                case IDEVICE:
                    result = Dock;
                    break;
                case IRADIO:
                case IRADIO1:
                case IRADIO2:
                case IRADIO3:
                case IRADIO4:
                case IRADIO5:
                case IRADIO6:
                    result = Iradio;
                    break;
                case SERVER:
                    result = MediaLibrary;
                    break;
                case USB:
                    result = Usb;
                    break;
                case AUX:
                    result = Aux;
                    break;
                default:
                    result = None;
                    break;
            }

            return result;
        }
    }

    /**
     * These initialisers run before the constructor body, which always overwrites type and
     * display; visible keeps 0, the only value ControlAdapter binds.
     */
    public Type type = Type.None;
    public Display display = Display.INVISIBLE;
    public int visible = 0;

    public ControlItem(Type type, Display display, String dispName) {
        this.type = type;
        this.display = display;
        this.dispName = dispName;
    }

    /**
     * Returns dispName, which may be null; ControlAdapter then falls back to the type's name.
     */
    public String getName() {
        if (dispName != null) {
            return dispName;
        }
        return null;
    }
}
