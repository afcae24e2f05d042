package com.lannotro.wydsf.sdk;

import com.lannotro.wydsf.sdk.manager.CallBackManager;

/**
 * Hands the SDK's results to the game.
 */
public class UserControl {

    /**
     * what and msg pass through unchanged; CallBackManager decides who receives them.
     */
    public static void sendMsg(int what, String msg) {
        CallBackManager.makeCallBack(what, msg);
    }
}
