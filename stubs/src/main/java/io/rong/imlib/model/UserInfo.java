// Stand-in for the RongCloud IM SDK (not served by Maven Central; its server can't be had here): a user's id and name.
package io.rong.imlib.model;

public class UserInfo {
    private String userId;
    private String name;

    public UserInfo(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
