/*
 * Holds one community post together with its pictures and latest comments as plain getters and
 * setters. The class and its nested CommentBean are both Serializable, so a post and its comment
 * list can travel whole in an Intent or Bundle.
 */
package com.soldetia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A community post (/found/list): the poster's name and head image, the text (desc), its
 * pictures, like and comment counts, whether I liked it (is_like "1") and its latest comments.
 * Values are kept as the strings the server sends.
 */
public class FoundBean implements Serializable {
    /**
     * Post id, a string like every other field here.
     */
    private String id;
    private String name;
    private String headimage;
    /**
     * The time is kept as sent; nothing here parses or formats it.
     */
    private String create_time;
    private String desc;
    /**
     * Counts are strings, so they must be parsed before any arithmetic, such as raising like_count
     * after a like.
     */
    private String like_count;
    private String comment_count;
    /**
     * Compared as a string; nothing here converts it to a boolean.
     */
    private String is_like;
    /**
     * Each entry is one picture string of the post.
     */
    private List<String> image;
    /**
     * Java serialization writes each element, so CommentBean must stay Serializable or serializing
     * a post that has comments fails.
     */
    private List<CommentBean> comment_list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadimage() {
        return headimage;
    }

    public void setHeadimage(String headimage) {
        this.headimage = headimage;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLike_count() {
        return like_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getIs_like() {
        return is_like;
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }

    public List<CommentBean> getComment_list() {
        return comment_list;
    }

    public void setComment_list(List<CommentBean> comment_list) {
        this.comment_list = comment_list;
    }

    /**
     * A comment on a post: who wrote it, what and when.
     */
    public static class CommentBean implements Serializable {
        /**
         * Commenter, text and time, all kept as plain strings.
         */
        private String name;
        private String content;
        private String create_time;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }
    }
}
