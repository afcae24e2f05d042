package com.lannotro.wydsf.sdk;

/**
 * The game's receiver of ad results, held by CallBackManager.
 */
public interface ADCallBack {
}
