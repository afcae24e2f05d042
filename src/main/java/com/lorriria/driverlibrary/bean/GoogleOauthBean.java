package com.lorriria.driverlibrary.bean;

/**
 * Part of InitBean; nothing reads its members yet.
 */
public class GoogleOauthBean {
}
