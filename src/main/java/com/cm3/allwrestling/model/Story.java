/*
 * Holds one post row, or a header row that only carries headerTitle. Lists check isHeader first to
 * choose which kind to draw. A protected post carries its password, which
 * AppUtils.openProtectedPost compares with what the user types before opening the post. Most
 * fields are text as the API returns them, and the booleans default to false, so a new Story is an
 * ordinary, unprotected post.
 */
package com.cm3.allwrestling.model;

/**
 * A post in a list, the featured pager or the bookmarks, or (header set) the "Page N" row that
 * starts each later page of a list. timeStamp is epoch milliseconds written as digits.
 */
public class Story {
    private Integer id;
    private String title;
    private String category;
    private String description;
    private String content;
    private String image;
    private String profilePic;
    private String timeStamp;
    private String author;
    private String url;
    private String password;
    /**
     * Java reserves the word protected, so the field is named protectedPost while its accessors
     * are isProtected and setProtected.
     */
    private boolean protectedPost;
    /**
     * When true, the row is a section header and the post fields are expected to be empty.
     */
    private boolean header;
    private String headerTitle;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public boolean isProtected() {
        return protectedPost;
    }

    public void setProtected(boolean isProtected) {
        this.protectedPost = isProtected;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
