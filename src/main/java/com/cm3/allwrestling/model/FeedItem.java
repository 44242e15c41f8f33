/*
 * Holds one blog author, filled through setters and read through getters. id is a boxed Integer,
 * so it stays null until set. postCount and registerSince are kept as the text given, not as a
 * number and a date.
 */
package com.cm3.allwrestling.model;

/**
 * An author of the blog, as listed by the authors endpoint.
 */
public class FeedItem {
    private Integer id;
    private String name;
    private String postCount;
    private String description;
    private String registerSince;
    private String avatar;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPostCount() {
        return postCount;
    }

    public void setPostCount(String postCount) {
        this.postCount = postCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRegisterSince() {
        return registerSince;
    }

    public void setRegisterSince(String registerSince) {
        this.registerSince = registerSince;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
