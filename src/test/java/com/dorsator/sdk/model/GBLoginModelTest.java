/*
 * Feeds a login reply JSON to GBLoginModel.setUserModel and reads back the resulting user model.
 * It checks that isBindEmail depends on the pipe-separated cookie.
 */
package com.dorsator.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GBLoginModelTest {
    /**
     * Builds a model from a fixed uid, username and token plus the given cookie, with the login
     * type passed alongside.
     */
    private GBSDKUserModel user(String cookie) throws Exception {
        GBLoginModel model = new GBLoginModel();
        model.setUserModel(new JSONObject().put("uid", "7").put("username", "a@b.co").put("token", "t")
                .put("cookie", cookie), "Line");
        return model.userModel;
    }

    @Test
    public void cookieThirdFieldMarksTheBoundEmail() throws Exception {
        // Only a cookie whose third field is "1" marks the email as bound. A "0", a missing fourth
        // field, or an empty cookie all leave it false.
        GBSDKUserModel bound = user("7|a@b.co|1|t");
        assertTrue(bound.isBindEmail);
        assertEquals("7 a@b.co t Line", bound.uid + " " + bound.userName + " " + bound.token + " " + bound.logintype);
        assertFalse(user("7|a@b.co|0|t").isBindEmail);
        assertFalse(user("7|a@b.co|1").isBindEmail);
        assertFalse(user("").isBindEmail);
    }
}
