package com.wellaren.entity.forum;

/** The forum's switches, each "1" when on. */
public final class ForumConfig {
    public String signUpEnabled;
    public String peopleEnabled;
    public String guestSearchEnabled;
    public String messageEnabled;
    public String conversationEnabled;
    public String peopleHidden;
}
