/*
 * Holds one forum module's fixed address and the mutable config, user and session token that
 * ForumApiManager fills in. Each feature flag is on only when a config is loaded and its switch is
 * exactly "1".
 */
package com.wellaren.entity.forum;

/** A forum module's account: the server's address, its config and the signed-in user. */
public final class ForumAccount {
    public final long moduleId;
    public final String url;
    public ForumConfig config;
    public ForumUser user;
    public String sessionToken;

    public ForumAccount(long moduleId, String url) {
        this.moduleId = moduleId;
        this.url = url;
    }

    /**
     * Depends on the user alone; the session token is kept separately.
     */
    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversationEnabled);
    }

    public boolean isPeopleHidden() {
        return config != null && "1".equals(config.peopleHidden);
    }
}
