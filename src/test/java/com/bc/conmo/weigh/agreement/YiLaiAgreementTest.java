/*
 * Feeds hex frames to YiLaiAgreement.passThroughDataChanged and records each callback it makes as
 * a short string, in order, parsing locked results from JSON into maps. The protocol keeps static
 * state between calls, so setUp first returns it to idle. Frames longer than 20 bytes are
 * delivered in two parts, and the tests check that nothing is reported until the second part
 * completes the frame. The tests also pin the bytes that the three command builders return.
 */
package com.bc.conmo.weigh.agreement;

import static com.bc.conmo.weigh.Host.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The YiLai pass-through protocol.
 */
public class YiLaiAgreementTest {

    private static final String ZERO_KG = "FA 01 03 01 00 00 03";
    private static final String LIVE_70_KG = "FA 01 03 01 BC 02 BD";
    /**
     * This frame is 21 bytes, so the tests deliver it as a 20-byte head and a one-byte tail.
     */
    private static final String LOCKED = "FA 02 11 BC 02 00 D2 00 26 02 EE 02 40 06 1E FA 00 64 00 19 68";

    private final List<String> events = new ArrayList<>();
    private final List<Map<String, Double>> results = new ArrayList<>();

    private final YiLaiAgreement.SimpleCallback callback = new YiLaiAgreement.SimpleCallback() {
        @Override
        public void idle() {
            events.add("idle");
        }

        @Override
        public void start() {
            events.add("start");
        }

        @Override
        public void temporary(float weight, int precision, int unit) {
            events.add("temporary " + weight + " " + precision + " " + unit);
        }

        @Override
        public void locked(String result, boolean checked) {
            events.add("locked " + checked);
            results.add(new Gson().<Map<String, Double>>fromJson(result,
                    new TypeToken<Map<String, Double>>() {}.getType()));
        }

        @Override
        public void config(boolean checked) {
            events.add("config " + checked);
        }
    };

    private void receive(String... packets) {
        for (String p : packets) {
            // hex splits on single spaces, so the frame strings must put exactly one space between
            // bytes.
            YiLaiAgreement.passThroughDataChanged(hex(p), callback);
        }
    }

    /** Sends a frame split after its first 20 bytes, as the scale does. */
    private void receiveSplit(String frame) {
        byte[] bytes = hex(frame);
        YiLaiAgreement.passThroughDataChanged(Arrays.copyOf(bytes, 20), callback);
        YiLaiAgreement.passThroughDataChanged(Arrays.copyOfRange(bytes, 20, bytes.length), callback);
    }

    @Before
    public void setUp() {
        // The protocol state is static: bring it back to idle.
        receive(ZERO_KG);
        events.clear();
    }

    @Test
    public void measureThroughThePassThroughService() {
        // These compare the exact byte arrays the three command builders return for fixed
        // arguments.
        assertArrayEquals(hex("FA 85 04 01 01 1E AF 30"), YiLaiAgreement.getUserConfigCommand(1, 1, 30, 175));
        assertArrayEquals(hex("FA 83 02 01 00 80"), YiLaiAgreement.getConfigReqCommand(1, 0));
        assertArrayEquals(hex("FA 82 01 00 83"), YiLaiAgreement.getRespondCommand(true));

        // Two identical live frames give one start and one temporary event, and the config frame
        // before them gives config true.
        receive("FA 03 01 00 02", LIVE_70_KG, LIVE_70_KG);
        byte[] locked = hex(LOCKED);
        YiLaiAgreement.passThroughDataChanged(Arrays.copyOf(locked, 20), callback);
        // The 20-byte head alone reports nothing; the lock is reported only when the tail arrives.
        assertEquals(Arrays.asList("config true", "start", "temporary 70.0 100 1"), events);
        YiLaiAgreement.passThroughDataChanged(Arrays.copyOfRange(locked, 20, 21), callback);
        assertEquals("locked true", events.get(3));

        Map<String, Double> r = results.get(0);
        String[] keys = {"weight", "fat", "moisture", "muscle", "bmr", "bone", "bmi", "visceral_fat", "body_age"};
        double[] values = {70.0, 21.0, 55.0, 75.0, 1600, 3.0, 25.0, 10.0, 25};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], values[i], r.get(keys[i]), 1e-3);
        }
        // The locked map holds exactly these nine keys and no others.
        assertEquals(keys.length, r.size());
    }

    @Test
    public void poundReadingIsStoredInKilograms() {
        // 154.2 lb live, then locked at the same reading: 154.2 / 2.2046 = 69.94 kg.
        receive("FA 01 03 02 06 06 00", "FA 01 03 02 06 06 00");
        receiveSplit("FA 02 11 06 06 00 D2 00 26 02 EE 02 40 06 1E FA 00 64 00 19 D6");
        assertEquals(Arrays.asList("start", "temporary 154.2 100 2", "locked true"), events);
        // Only the stored weight is converted; the temporary event still reports 154.2 in the
        // frame's own unit.
        assertEquals(69.945, results.get(0).get("weight"), 1e-2);
    }

    @Test
    public void frameAndStateRules() {
        // Control bit 7 selects 10 g precision; zero readings report idle once.
        receive("FA 01 03 82 BC 02 3E", "FA 01 03 82 BC 02 3E", ZERO_KG, ZERO_KG);
        // A continuation with no pending head is ignored.
        receive("00 D2 00");
        // A repeated lock is ignored until a live frame; a bad checksum is passed on as unchecked.
        receive(LIVE_70_KG);
        receiveSplit(LOCKED);
        receiveSplit(LOCKED);
        receive(LIVE_70_KG);
        // Dropping the last two hex characters and appending 69 changes only the final byte of the
        // frame.
        receiveSplit(LOCKED.substring(0, LOCKED.length() - 2) + "69");
        receive("FA 03 01 01 03");
        // Each run of live frames reports start once, and a single live frame after idle or after
        // a lock gives start without temporary; the second LOCKED and the bare continuation add
        // nothing.
        assertEquals(Arrays.asList("start", "temporary 7.0 10 2", "idle", "start", "locked true",
                "start", "locked false", "config false"), events);
    }
}
