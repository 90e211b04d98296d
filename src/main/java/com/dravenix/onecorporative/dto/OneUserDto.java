package com.dravenix.onecorporative.dto;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Signed-in user kept in the session under SESSION_USER: the Graph profile (name, mail), the ids of
 * the groups the user belongs to and the profile photo.
 */
public class OneUserDto implements Serializable {

    private String name;
    private String mail;
    private List<String> group = new ArrayList<>();
    /** A Drawable is not serializable, so the photo is not part of the serialized form. */
    private transient Drawable image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public List<String> getGroup() {
        return group;
    }

    public void setGroup(List<String> group) {
        this.group = group;
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }
}
