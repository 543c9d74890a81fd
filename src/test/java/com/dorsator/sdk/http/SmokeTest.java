package com.dorsator.sdk.http;

import static org.junit.Assert.assertTrue;

import com.dorsator.sdk.SdkTestBase;
import com.dorsator.sdk.model.GameModel;

import org.junit.Test;

public class SmokeTest extends SdkTestBase {
    @Test
    public void init() {
        initSdk();
        assertTrue(GameModel.getInstance().configModel.loginTypeList.size() == 6);
    }
}
