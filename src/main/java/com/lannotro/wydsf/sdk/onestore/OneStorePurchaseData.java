package com.lannotro.wydsf.sdk.onestore;

import java.io.Serializable;

/**
 * The OneStore purchase kept with a pending notification; it lives in this package because the
 * queue file reads back only classes of this package.
 */
public class OneStorePurchaseData implements Serializable {

    /**
     * Kept fixed so stored objects of this class keep reading back after the class changes.
     */
    private static final long serialVersionUID = 2018110403L;
}
