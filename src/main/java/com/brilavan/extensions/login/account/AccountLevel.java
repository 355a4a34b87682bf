/*
 * Mutable holder pairing an account string with a level string. Both are set through setters, only
 * the level has a getter, and toString prints both values quoted.
 */
package com.brilavan.extensions.login.account;

public class AccountLevel {
    private String account;
    private String level;

    public String getLevel() {
        return level;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "AccountLevel{" +
                "account='" + account + '\'' +
                ", level='" + level + '\'' +
                '}';
    }
}
