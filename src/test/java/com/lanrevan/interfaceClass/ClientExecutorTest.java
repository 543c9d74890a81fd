/*
 * Feeds server answers to ClientExecutor.doLogic through a minimal executor and checks the status
 * returned, the billing's price and the messages sent to the billing's callback. Each answer runs
 * in a new NetExecutor, but the billing and the result list are shared within a test. JUnit makes
 * a new test instance for every test method, so nothing carries from one test into the next.
 */
package com.lanrevan.interfaceClass;

import static org.junit.Assert.assertEquals;

import com.lanrevan.common.exception.PayException;
import com.lanrevan.data.Billing;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.IPayCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientExecutorTest {

    /** A network executor as the LanreVan SDK writes one: the server's answer goes through doLogic. */
    private static class NetExecutor extends ClientExecutor {
        ResponseData answer;
        int status;

        @Override
        public void InitSDK(Billing bil) {
        }

        @Override
        public void onWifiActive(Billing bil) throws PayException {
            // The status is kept so that answer() can return it, since the callback only sees
            // final results.
            status = doLogic(answer, bil);
        }

        @Override
        public void onMobileActive(Billing bil) throws PayException {
            onWifiActive(bil);
        }
    }

    private final List<String> results = new ArrayList<>();
    private final Billing billing = new Billing();

    {
        // Each message is recorded as its toString(), as in "500 null".
        billing.callback = new IPayCallback() {
            @Override
            public void onFinished(BlueMessage msg) {
                results.add(msg.toString());
            }

            @Override
            public String onPrepared() {
                return null;
            }
        };
    }

    private int answer(ResponseData answer) throws PayException {
        NetExecutor executor = new NetExecutor();
        executor.answer = answer;
        executor.onMobileActive(billing);
        return executor.status;
    }

    @Test
    public void successAndPendingAreLeftToTheCallerOtherStatusesEndThePayment() throws Exception {
        // An accepted answer with price 600 sets the billing's price to 600; status 201 returns
        // 201 without calling back, and status 500 ends the payment with message "500 null".
        assertEquals(200, answer(new ResponseData(200, "{\"status\":200,\"price\":600}")));
        assertEquals(600, billing.getPrice());
        assertEquals(201, answer(new ResponseData(200, "{\"status\":201}")));
        assertEquals("an absent price keeps the billing's", 600, billing.getPrice());
        assertEquals(Collections.emptyList(), results);
        assertEquals(500, answer(new ResponseData(200, "{\"status\":500}")));
        assertEquals(Arrays.asList("500 null"), results);
    }

    @Test
    public void failedOrUnreadableAnswersReturnMinusOne() throws Exception {
        // A null answer returns -1 with no callback; the next three answers return -1 and call
        // back: HTTP 500 gives "601 null", a body with no status gives "602" plus the body, and
        // text that is not JSON gives "602" plus the billing's desc.
        assertEquals(-1, answer(null));
        assertEquals(Collections.emptyList(), results);
        assertEquals(-1, answer(new ResponseData(500, "{\"status\":200}")));
        assertEquals(-1, answer(new ResponseData(200, "{\"price\":600}")));
        assertEquals(-1, answer(new ResponseData(200, "not json")));
        assertEquals(3, results.size());
        assertEquals("601 null", results.get(0));
        assertEquals("602 {\"price\":600}", results.get(1));
        assertEquals("602 " + billing.desc, results.get(2));
        // No answer here carried a usable price, so the billing keeps its initial 0.
        assertEquals(0, billing.getPrice());
    }
}
