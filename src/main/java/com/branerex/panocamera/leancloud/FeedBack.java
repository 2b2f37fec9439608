/*
 * Typed LeanCloud "FeedBack" object holding a contact string and a message. Its setters put values
 * locally and return this for chaining before a save.
 */
package com.branerex.panocamera.leancloud;

import cn.leancloud.AVObject;
import cn.leancloud.annotation.AVClassName;

@AVClassName("FeedBack")
public class FeedBack extends AVObject {
    public static final String CONTACT = "contact";
    public static final String MESSAGE = "message";

    public FeedBack() {
    }

    public FeedBack setContact(String contact) {
        put(CONTACT, contact);
        return this;
    }


    public FeedBack setMessage(String message) {
        put(MESSAGE, message);
        return this;
    }
}
