package com.wellaren.entity.forum;

/** The signed-in member. */
public final class ForumUser {
    public long userId;
    public String userName;
    public String avatarUrl;
}
