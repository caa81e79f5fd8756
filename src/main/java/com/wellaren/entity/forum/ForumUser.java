package com.wellaren.entity.forum;

/** The signed-in member, or a member's profile with the threads they started and posts they wrote. */
public final class ForumUser {
    public long userId;
    public String userName;
    public String avatarUrl;
    public long threads;
    public long posts;
}
