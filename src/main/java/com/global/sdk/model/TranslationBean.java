package com.global.sdk.model;

/** A translation answer: the translated text and the caller's extra. */
public class TranslationBean {
    public boolean status;
    public String errortext;
    private String target_text;
    private String extra;

    public String getTarget_text() {
        return target_text;
    }

    public String getExtra() {
        return extra;
    }
}
