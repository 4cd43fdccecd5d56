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

    public void setTarget_text(String target_text) {
        this.target_text = target_text;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
