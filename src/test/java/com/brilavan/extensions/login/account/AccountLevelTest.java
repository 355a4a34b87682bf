/*
 * Checks that AccountLevel's toString wraps both the account and the level in single quotes inside
 * braces.
 */
package com.brilavan.extensions.login.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AccountLevelTest {

    @Test
    public void toStringQuotesAccountAndLevel() {
        AccountLevel accountLevel = new AccountLevel();
        accountLevel.setAccount("player1");
        accountLevel.setLevel("12");
        assertEquals("AccountLevel{account='player1', level='12'}", accountLevel.toString());
    }
}
