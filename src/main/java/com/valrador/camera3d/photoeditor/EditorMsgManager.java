/*
 * Routes editor events to one shared Android Handler through static helpers, so any editor
 * component can post a message without holding a reference to it. Constructing an instance
 * installs the handler and DestroyEidtorMsgManager clears it. Between those calls, each send
 * helper builds a Message from a what code plus int arguments or a string; outside them, sends are
 * dropped. The constants give the what codes and the arg1 values they carry.
 */
package com.valrador.camera3d.photoeditor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class EditorMsgManager
{
    /**
     * Static, so the latest constructor call decides which Handler receives messages from every
     * caller; null means all sends are discarded.
     */
    private static Handler mHandler = null;

    //=== SeekBar Msg ===
    public static final int MSG_SEEKBAR_PROGRESS_CHANGED = 13;


    //=== SeekBar Msg arg1 ===
    public static final int BUTTON_PRESS = 0;
    public static final int BUTTON_RELEASE = 1;

    //=== Edit Msg ===
    public static final int MSG_BACK                                 = 0X000E;
    public static final int MSG_CLOSE                                = 0X000F;
    public static final int MSG_PRESS_EFFECT_ITEM                    = 0X0011;
    public static final int MSG_PRESS_PHOTO_BEAUTY_ITEM              = 0X000A;
    public static final int MSG_PRESS_PHOTO_BEAUTY_3D_ITEM           = 0X000B;
    public static final int MSG_PRESS_SAVE_BUTTON                    = 0X0003;
    public static final int MSG_PROCESS_IMAGE_DONE                   = 0X000C;

    public static final int MSG_PHOTOVIEW_SET_PHOTO_DONE             = 0X0013;

    public static final int MSG_PRESS_FACE_IMPROVE_ITEM              = 0X0001;


    //=== Msg For photo_beauty PagerAdapter ===
    public static final int MSG_APPLY_FILTER_DONE                    = 0X0005;


    //=== Msg For EffectModeMenu ====
    public static final int EFFECT_TYPE_2D                           = 0X0000;
    public static final int EFFECT_TYPE_3D                           = 0X0001;
    public static final int EFFECT_TYPE_NO                           = 0X0003;

    public static final int MSG_PRESS_CMP_BUTTON                     = 0x0004;


    //=== arg1 ===
    /* edit_mode_items */
    public static final int PHOTO_BEAUTY_ITEM_ONEKEY                 = 0X0000;
    public static final int PHOTO_BEAUTY_ITEM_FILTER                 = 0X0001;
    public static final int PHOTO_BEAUTY_ITEM_SKINWHITE              = 0X0002;
    public static final int PHOTO_BEAUTY_ITEM_BUFFING                = 0X0003;
    public static final int PHOTO_BEAUTY_ITEM_PASTER                 = 0X0004;
    public static final int PHOTO_BEAUTY_ITEM_SCENE                  = 0X0005;
    public static final int PHOTO_BEAUTY_ITEM_FRAME                  = 0X0006;
    public static final int PHOTO_BEAUTY_ITEM_TEXT                   = 0X0007;

    //=== for 3d photo ===
    public static final int PHOTO_BEAUTY_3D_ITEM_ONEKEY              = 0X0000;
    public static final int PHOTO_BEAUTY_3D_ITEM_FILTER              = 0X0001;
    public static final int PHOTO_BEAUTY_3D_ITEM_SKINWHITE           = 0X0002;
    public static final int PHOTO_BEAUTY_3D_ITEM_BUFFING             = 0X0003;
    public static final int PHOTO_BEAUTY_3D_ITEM_SCENE               = 0X0004;
    public static final int PHOTO_BEAUTY_3D_ITEM_EFFECT              = 0X0005;


    public static final int FACE_IMPROVE_ITEM_ONEKEY                 = 0X0000;
    public static final int FACE_IMPROVE_ITEM_FILTER                 = 0X0001;

    public static final int SCENE_ITEM_1                             = 0X0000;
    public static final int SCENE_ITEM_2                             = 0X0001;
    public static final int SCENE_ITEM_3                             = 0X0002;

    public static final int FILTER_ITEM_1                            = 0X0000;
    public static final int FILTER_ITEM_2                            = 0X0001;
    public static final int FILTER_ITEM_3                            = 0X0002;
    public static final int FILTER_ITEM_4                            = 0X0003;
    public static final int FILTER_ITEM_5                            = 0X0004;
    public static final int FILTER_ITEM_6                            = 0X0005;
    public static final int FILTER_ITEM_7                            = 0X0006;
    public static final int FILTER_ITEM_8                            = 0X0007;
    public static final int FILTER_ITEM_9                            = 0X0008;
    public static final int FILTER_ITEM_10                           = 0X0009;
    public static final int FILTER_ITEM_11                           = 0X000a;
    public static final int FILTER_ITEM_12                           = 0X000b;
    public static final int FILTER_ITEM_13                           = 0X000c;
    public static final int FILTER_ITEM_14                           = 0X000d;
    public static final int FILTER_ITEM_15                           = 0X000e;
    public static final int FILTER_ITEM_16                           = 0X000f;
    public static final int FILTER_ITEM_17                           = 0X0010;

    public static final int MSG_APPLY_CURRENT_PASTER                 = 0X0007;
    public static final int PASTER_ITEM_1                            = 0X0000;
    public static final int PASTER_ITEM_2                            = 0X0001;
    public static final int PASTER_ITEM_3                            = 0X0002;

    public static final int MSG_PRESS_FILTER_ITEM                    = 0X0002;
    public static final int MSG_PRESS_PASTER_ITEM                    = 0X0006;
    public static final int MSG_PRESS_SCENE_ITEM                     = 0X0008;

    public static final int EDIT_RESULT_COMMIT                       = 0X0000;

    public static final int EDIT_RESULT_CANCEL                       = 0X0001;

    public static final int MSG_RETURN_EDIT_RESULT                   = 0X0014;


    public static final int PREVIOUS_IMAGE    = 0;
    public static final int NEXT_IMAGE    = 1;

    public static final int MSG_NAV_IMAGE    = 0X0015;//navigate image

    public static final int MSG_CLOSE_DIALOG    = 0X0010;

    public static final int MSG_SELECT_EFFECT_TYPE                   = 0x0012;

    public static final int MSG_CLOSE_PASTER    = 0X0016;
    public static final int MSG_CLOSE_TEXT    = 0X0017;
    public static final int MSG_SET_PHOTO_TIMER_OFF    = 0X0018;

    public static final int MSG_INPUT_DONE    = 0X0019;

    /**
     * Stores the handler in the shared static field, replacing any earlier one; the instance
     * itself holds no state, so only this side effect matters.
     */
    public EditorMsgManager(Handler handler)
    {
        mHandler = handler;
    }

    /**
     * After this, every send helper still builds its Message but discards it until a new instance
     * is constructed.
     */
    public static void DestroyEidtorMsgManager()
    {
        mHandler = null;
    }

    /**
     * Posts at once to the end of the handler's queue; with no handler set, the call does nothing
     * and reports nothing to the caller.
     */
    public static void sendMsgWithArg1(int what, int arg1)
    {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        if(null != mHandler)
        {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Like sendMsgWithArg1, but delivery waits; for example, delMillis 500 reaches the handler no
     * sooner than half a second later. The handler is checked now, so clearing it afterwards does
     * not remove a message already queued.
     */
    public static void sendMsgWithArg1Delay(int what, int arg1, long delMillis)
    {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        if(null != mHandler)
        {
            mHandler.sendMessageDelayed(msg, delMillis);
        }
    }

    /**
     * Only this helper sets arg2; the others leave it 0.
     */
    public static void sendMsgWithArg2(int what, int arg1, int arg2)
    {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        if(null != mHandler)
        {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The text goes in a Bundle under the key "content", and the receiver must read it from
     * msg.getData() with that key; arg1 and arg2 stay 0.
     */
    public static void sendMsgWithStr(int what, String content)
    {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        msg.what = what;
        msg.setData(bundle);
        if(null != mHandler)
        {
            mHandler.sendMessage(msg);
        }
    }
}
