package com.global.sdk.model;

import java.io.Serializable;

/** What ShareActivity shares: a link (link_type "dynamiclink" / "permalink"), a message, a photo and a title. */
public class ShareBean implements Serializable {
    private String link_type;
    private String link;
    private String message;
    private String photo_url;
    private String title;

    public String getLink_type() {
        return link_type;
    }

    public void setLink_type(String link_type) {
        this.link_type = link_type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
