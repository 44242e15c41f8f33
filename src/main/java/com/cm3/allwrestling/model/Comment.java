/*
 * Holds one comment that PostComments builds from the comments feed and the comment list adapter
 * reads. Every field is text as it came from the server.
 */
package com.cm3.allwrestling.model;

/**
 * A comment on a post. timeStamp is epoch milliseconds written as digits.
 */
public class Comment {
    private String author;
    private String content;
    private String timeStamp;
    private String profilePic;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Holds null when the feed entry's profilePic is JSON null, as set in
     * PostComments.showComments.
     */
    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }
}
