/*
 * Declares one static method, praise, whose body is empty.
 */
package com.cyravel.fysdk_api.social.facebook;

/**
 * Facebook分享、粉丝功能
 */
public class FacebookHelper {

    public static void praise(){
    }

}
