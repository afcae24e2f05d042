/*
 * Generic response envelope with an error number and text, a status flag, a typed data payload and
 * a firstNum string, all public.
 */
package com.lannotro.wydsf.sdk.model;

import java.io.Serializable;

/**
 * @description: 通用结果实体
 */
public class BaseResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;
    public int errorno;
    /**
     * 状态
     */
    public boolean status;
    /**
     * 返回数据
     */
    public T data;

    public String firstNum;

    /**
     * 返回消息
     */
    public String errortext;
}
