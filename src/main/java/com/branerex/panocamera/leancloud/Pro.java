/*
 * Typed LeanCloud "Pro" object with count and user_id field names. Only count has an accessor,
 * which reads it as an int.
 */
package com.branerex.panocamera.leancloud;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

@AVClassName("Pro")
public class Pro extends AVObject {
    public static final String COUNT = "count";
    public static final String USER_ID = "user_id";

    public Pro() {
    }

    public int getCount(){
        return getInt(COUNT);
    }
}
