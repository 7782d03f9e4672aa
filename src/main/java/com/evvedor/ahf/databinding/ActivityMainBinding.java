/*
 * Looks up the main screen's views once, by id, from the inflated activity_main root and exposes
 * them as final fields. There are five numbered groups of up and down buttons, lock icon, button
 * layout and chair-back image. The other fields are the night, light, chair, connect and setting
 * buttons, two lock icons and the device name text.
 */
package com.evvedor.ahf.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvedor.ahf.R;

/**
 * Views of activity_main.
 */
public final class ActivityMainBinding {
    public final LinearLayout root;
    public final Button ibCtrl1Up;
    public final Button ibCtrl1Down;
    public final ImageView ivCtrl1Lock;
    public final LinearLayout layoutCtrlBtn1;
    public final ImageView ivChairback1;
    public final Button ibCtrl2Up;
    public final Button ibCtrl2Down;
    public final ImageView ivCtrl2Lock;
    public final LinearLayout layoutCtrlBtn2;
    public final ImageView ivChairback2;
    public final Button ibCtrl3Up;
    public final Button ibCtrl3Down;
    public final ImageView ivCtrl3Lock;
    public final LinearLayout layoutCtrlBtn3;
    public final ImageView ivChairback3;
    public final Button ibCtrl4Up;
    public final Button ibCtrl4Down;
    public final ImageView ivCtrl4Lock;
    public final LinearLayout layoutCtrlBtn4;
    public final ImageView ivChairback4;
    public final Button ibCtrl5Up;
    public final Button ibCtrl5Down;
    public final ImageView ivCtrl5Lock;
    public final LinearLayout layoutCtrlBtn5;
    public final ImageView ivChairback5;
    public final Button ibNight;
    public final Button ibLight;
    public final Button ibChair;
    public final Button ibConnect;
    /**
     * ivSetting is typed as Button. findViewById casts to the field's type, so a layout whose view
     * of that id is some other kind fails with ClassCastException.
     */
    public final Button ivSetting;
    public final ImageView ivNightLock;
    public final ImageView ivChairLock;
    public final TextView tvDeviceName;

    /**
     * Each lookup searches the whole tree under root, root included. An id that is absent from the
     * layout leaves its field null instead of failing here.
     */
    private ActivityMainBinding(LinearLayout root) {
        this.root = root;
        ibCtrl1Up = root.findViewById(R.id.ib_ctrl1_up);
        ibCtrl1Down = root.findViewById(R.id.ib_ctrl1_down);
        ivCtrl1Lock = root.findViewById(R.id.iv_ctrl1_lock);
        layoutCtrlBtn1 = root.findViewById(R.id.layout_ctrl_btn1);
        ivChairback1 = root.findViewById(R.id.iv_chairback1);
        ibCtrl2Up = root.findViewById(R.id.ib_ctrl2_up);
        ibCtrl2Down = root.findViewById(R.id.ib_ctrl2_down);
        ivCtrl2Lock = root.findViewById(R.id.iv_ctrl2_lock);
        layoutCtrlBtn2 = root.findViewById(R.id.layout_ctrl_btn2);
        ivChairback2 = root.findViewById(R.id.iv_chairback2);
        ibCtrl3Up = root.findViewById(R.id.ib_ctrl3_up);
        ibCtrl3Down = root.findViewById(R.id.ib_ctrl3_down);
        ivCtrl3Lock = root.findViewById(R.id.iv_ctrl3_lock);
        layoutCtrlBtn3 = root.findViewById(R.id.layout_ctrl_btn3);
        ivChairback3 = root.findViewById(R.id.iv_chairback3);
        ibCtrl4Up = root.findViewById(R.id.ib_ctrl4_up);
        ibCtrl4Down = root.findViewById(R.id.ib_ctrl4_down);
        ivCtrl4Lock = root.findViewById(R.id.iv_ctrl4_lock);
        layoutCtrlBtn4 = root.findViewById(R.id.layout_ctrl_btn4);
        ivChairback4 = root.findViewById(R.id.iv_chairback4);
        ibCtrl5Up = root.findViewById(R.id.ib_ctrl5_up);
        ibCtrl5Down = root.findViewById(R.id.ib_ctrl5_down);
        ivCtrl5Lock = root.findViewById(R.id.iv_ctrl5_lock);
        layoutCtrlBtn5 = root.findViewById(R.id.layout_ctrl_btn5);
        ivChairback5 = root.findViewById(R.id.iv_chairback5);
        ibNight = root.findViewById(R.id.ib_night);
        ibLight = root.findViewById(R.id.ib_light);
        ibChair = root.findViewById(R.id.ib_chair);
        ibConnect = root.findViewById(R.id.ib_connect);
        ivSetting = root.findViewById(R.id.iv_setting);
        ivNightLock = root.findViewById(R.id.iv_night_lock);
        ivChairLock = root.findViewById(R.id.iv_chair_lock);
        tvDeviceName = root.findViewById(R.id.tv_device_name);
    }

    /**
     * Inflates with a null parent and attachToRoot false, so no parent layout params are applied.
     * The caller must still pass root to setContentView or add it to a container. The cast
     * requires the top element of activity_main to be a LinearLayout.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return new ActivityMainBinding((LinearLayout) inflater.inflate(R.layout.activity_main, null, false));
    }
}
