/*
 * Drives the static JiaYuSx decoder with hex byte strings. Scan records go through measureLeScan,
 * live and result notifications through measureDataChanged, and history records through
 * transmitHistory. Command replies go through respondCommand, and obtainCommand is checked against
 * expected wire bytes. Results depend on earlier calls: the scale identity from the last
 * advertisement, a 0x02 packet waiting for its 0x03 partner, the unit of the last reading and the
 * announced history count. For this reason setUp calls initConfig before each test, and each test
 * feeds packets in the order a scale sends them. Callbacks append to the shared lists, which are
 * compared whole, so both the count and the order of callbacks are checked.
 */
package com.norrilor.scale;

import static com.bc.conmo.weigh.Host.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrilor.scale.builder.AskUserStatusBuilder;
import com.norrilor.scale.builder.DeleltAllBuilder;
import com.norrilor.scale.builder.DeleteRecordBuilder;
import com.norrilor.scale.builder.DeleteUserBuilder;
import com.norrilor.scale.builder.GetCurrUserBuilder;
import com.norrilor.scale.builder.HistoryBuilder;
import com.norrilor.scale.builder.MinStorageWeightBuilder;
import com.norrilor.scale.builder.ScaleUnitModeBuilder;
import com.norrilor.scale.builder.SetCurrentUserBuilder;
import com.norrilor.scale.builder.TimeInquiryBuilder;
import com.norrilor.scale.builder.TimeSyncBuilder;
import com.norrilor.scale.builder.UserProfileBuilder;
import com.norrilor.scale.callback.SimpleMeasure;
import com.norrilor.scale.callback.SimpleResponse;
import com.norrilor.scale.callback.TransmissionCallback;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Advertisements, GATT notifications and commands of the JiaYu protocol.
 */
public class JiaYuSxTest {

    /** ConMo S1, stable 70.0 kg, category 1, type 1, valid check bytes. */
    static final String ADVERT = "02 01 06 0D FF 00 00 00 03 03 02 BC 00 01 01 04 78";
    /**
     * RESULT_02 and RESULT_03 form one measurement. The 0x02 packet alone produces no callback;
     * only the 0x03 packet that follows yields a single measureGotten with the keys of both.
     */
    static final String RESULT_02 = "02 BC 12 00 D2 00 26 02 EE 02 40 06 1E B4 00 F4 01 93 00 00";
    static final String RESULT_03 = "03 08 00 1E 00 37 02 00 00 76 02 FA 00 1E 00 00 00 E1 F5 65";

    /**
     * Recorder callbacks in arrival order, as text.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * One "where error" text per reported error; later tests look for a "code=NNNN" part in it.
     */
    private final List<String> errors = new ArrayList<>();
    /**
     * Parsed JSON of every measureGotten, in order.
     */
    private final List<Map<String, Double>> results = new ArrayList<>();

    /**
     * Gson reads every JSON number as a Double through this TypeToken, so integer fields such as
     * u_id and measure_timestamp are compared as doubles.
     */
    static Map<String, Double> json(String s) {
        return new Gson().fromJson(s, new TypeToken<Map<String, Double>>() {}.getType());
    }

    /**
     * The value of shouldCancel changes what JiaYuSx reports. With true, the tests expect "start"
     * before the first reading, repeated readings to be dropped and "cancel" at zero weight. With
     * false, every reading is passed to measuring, zero included.
     */
    private class Recorder extends SimpleMeasure {
        private final boolean cancelable;

        Recorder(boolean cancelable) {
            this.cancelable = cancelable;
        }

        @Override
        public void measuring(float value, int precision, int unit) {
            events.add("measuring " + value + " " + precision + " " + unit);
        }

        @Override
        public void measureStart() {
            events.add("start");
        }

        @Override
        public void measureCancel() {
            events.add("cancel");
        }

        @Override
        public void measureGotten(String response) {
            events.add("gotten");
            results.add(json(response));
        }

        @Override
        public boolean shouldCancel() {
            return cancelable;
        }
    }

    @Before
    public void setUp() {
        JiaYuSx.initConfig();
        JiaYuSx.setErrorCallback((error, where) -> errors.add(where + " " + error));
        // The local-params test expects protein 11.4133. That matches what ScaleFormulaTest gets
        // for 70 kg, 1.75 m, age 30 and sex 1.
        JiaYuSx.setUserInfo(1, 1, 30, 175f);
    }

    // ---- advertisements ----

    @Test
    public void advertisementGivesScaleIdentityAndOneLocalResult() {
        // Without a callback the call only records the scale identity. The combined code is 257 =
        // category 1 × 256 + type 1.
        assertTrue(JiaYuSx.measureLeScan(hex(ADVERT)));
        assertEquals(3, JiaYuSx.getCompanyCode());
        assertEquals(1, JiaYuSx.getCategory());
        assertEquals(1, JiaYuSx.getType());
        assertEquals(257, JiaYuSx.getCategoryType());

        Recorder recorder = new Recorder(true);
        // The same advertisement twice gives one "gotten" and no start or measuring events, so a
        // repeated stable reading is reported once. Its 17 keys are as many as ScaleFormulaTest's
        // local result has.
        assertTrue(JiaYuSx.measureLeScan(hex(ADVERT), recorder));
        assertTrue(JiaYuSx.measureLeScan(hex(ADVERT), recorder));
        assertEquals(Arrays.asList("gotten"), events);
        Map<String, Double> r = results.get(0);
        assertEquals(17, r.size());
        assertEquals(70.0, r.get("weight"), 1e-4);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void advertisementsOutsideTheAgreementAreRefused() {
        // Check byte 11 should be 0x78 (2 * 0xBC).
        assertFalse(JiaYuSx.measureLeScan(hex("02 01 06 0D FF 00 00 00 03 03 02 BC 00 01 01 04 79")));
        // No AD structure of length 13; and one whose length runs past the end.
        assertFalse(JiaYuSx.measureLeScan(hex("02 01 06 03 03 CC FF")));
        // The length byte 0x0D claims 13 bytes, but only three follow.
        assertFalse(JiaYuSx.measureLeScan(hex("02 01 06 0D FF 00 00")));
        // Company code stays 0 because none of the three advertisements after initConfig was
        // accepted.
        assertEquals(0, JiaYuSx.getCompanyCode());
        // One error per refused advertisement: 1001 for the wrong check byte, and 1000 for each of
        // the two malformed layouts.
        assertEquals(3, errors.size());
        assertTrue(errors.get(0), errors.get(0).contains("code=1001"));
        assertTrue(errors.get(1), errors.get(1).contains("code=1000"));
        assertTrue(errors.get(2), errors.get(2).contains("code=1000"));
    }

    // ---- notifications ----

    @Test
    public void resultPacketsGiveTheBodyComposition() {
        // The advertisement comes first so that JiaYuSx knows the scale before the result packets;
        // the baby-scale test shows that the category changes which keys are kept.
        JiaYuSx.measureLeScan(hex(ADVERT));
        Recorder recorder = new Recorder(true);
        JiaYuSx.measureDataChanged(hex(RESULT_02), recorder);
        // Nothing yet: the 0x02 packet is held until its 0x03 partner arrives.
        assertTrue(events.isEmpty());
        JiaYuSx.measureDataChanged(hex(RESULT_03), recorder);

        assertEquals(Arrays.asList("gotten"), events);
        Map<String, Double> r = results.get(0);
        // expected[i][0] pairs with keys[i]. The 20 keys here are more than the 17 an
        // advertisement yields.
        double[][] expected = {
                {70.0}, {1}, {0}, {21.0}, {55.0}, {75.0}, {1600}, {3.0}, {18.0}, {50.0}, {14.7}, {8},
                {3.0}, {56.7}, {0.0}, {63.0}, {25.0}, {30}, {1710612736}, {22.8}};
        String[] keys = {"weight", "u_id", "status", "fat", "moisture", "muscle", "bmr", "bone",
                "protein", "skeletal_muscle", "fat_mass", "visceral_fat", "muscle_control",
                "fat_free_mass", "weight_control", "standard_weight", "obesity_level", "body_age",
                "measure_timestamp", "bmi"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], expected[i][0], r.get(keys[i]), 1e-3);
        }
        // The size check makes any key beyond these 20 fail the test.
        assertEquals(keys.length, r.size());
    }

    @Test
    public void resultPacketRules() {
        JiaYuSx.measureLeScan(hex(ADVERT));
        Recorder recorder = new Recorder(true);
        // Bit 7 of byte 5: moisture 38.5 kg and muscle 52.5 kg of 70 kg become 55 % and 75 %;
        // a visceral fat below 1 (here -1) is raised to 1.
        JiaYuSx.measureDataChanged(hex("02 BC 02 00 D2 80 81 01 0D 02 40 06 1E B4 00 F4 01 93 00 00"), recorder);
        JiaYuSx.measureDataChanged(hex("03 FF FF 1E 00 37 02 00 00 76 02 FA 00 1E 00 00 00 E1 F5 65"), recorder);
        Map<String, Double> r = results.get(0);
        assertEquals(21.0, r.get("fat"), 1e-3);
        assertEquals(55.0, r.get("moisture"), 1e-3);
        assertEquals(75.0, r.get("muscle"), 1e-3);
        assertEquals(1.0, r.get("visceral_fat"), 0);

        // Without a fat value the 0x03 packet only marks weight_control and carries no timestamp.
        JiaYuSx.measureDataChanged(hex("02 BC 02 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00"), recorder);
        JiaYuSx.measureDataChanged(hex(RESULT_03), recorder);
        r = results.get(1);
        // Integer.MIN_VALUE is exactly representable as a double, so a zero delta is enough for
        // this marker.
        assertEquals(Integer.MIN_VALUE, r.get("weight_control"), 0);
        assertNull(r.get("measure_timestamp"));
        assertNull(r.get("fat"));
        assertEquals(70.0, r.get("weight"), 1e-3);
    }

    @Test
    public void localParamsFillWhatTheScaleLeavesZero() {
        // LeYi W20: protein and obesity level are zero in the packets.
        JiaYuSx.setNeedLocalParams(true);
        JiaYuSx.measureLeScan(hex(ADVERT));
        Recorder recorder = new Recorder(false);
        JiaYuSx.measureDataChanged(hex("02 BC 12 00 D2 00 26 02 EE 02 40 06 1E 00 00 F4 01 93 00 00"), recorder);
        JiaYuSx.measureDataChanged(hex("03 08 00 1E 00 37 02 00 00 76 02 00 00 1E 00 00 00 E1 F5 65"), recorder);
        Map<String, Double> r = results.get(0);
        assertEquals(21.0, r.get("fat"), 1e-3);
        assertEquals(11.4133, r.get("protein"), 1e-3);
        // 8 comes from the scale rather than from the local formula, which gives 7 in
        // ScaleFormulaTest, so only the fields the scale leaves zero are replaced.
        assertEquals(8.0, r.get("visceral_fat"), 0);
    }

    @Test
    public void liveWeightNotifications() {
        Recorder recorder = new Recorder(true);
        JiaYuSx.measureDataChanged(hex("01 BC 02"), recorder);
        JiaYuSx.measureDataChanged(hex("01 BC F2"), recorder);   // high nibble ignored at 100 g
        JiaYuSx.measureDataChanged(hex("01 02 BC 02"), recorder); // 4-byte form carries the unit
        JiaYuSx.measureDataChanged(hex("01 00 00"), recorder);
        JiaYuSx.measureDataChanged(hex("01 00 00"), recorder);
        // The repeat with the high nibble set adds no event. The 4-byte form changes only the
        // unit, to 2, and the second zero reading adds nothing after "cancel".
        assertEquals(Arrays.asList("start", "measuring 70.0 100 1", "measuring 70.0 100 2", "cancel"), events);

        // A scale that is not cancelled (W20) reports every reading, the unit being kept.
        events.clear();
        // JiaYuSx keeps the unit 2 from the 4-byte packet above even with a new Recorder, since
        // the 3-byte form carries no unit.
        recorder = new Recorder(false);
        JiaYuSx.measureDataChanged(hex("01 BC 02"), recorder);
        JiaYuSx.measureDataChanged(hex("01 00 00"), recorder);
        assertEquals(Arrays.asList("measuring 70.0 100 2", "measuring 0.0 100 2"), events);
    }

    @Test
    public void babyScaleWeighsInGramsAndKeepsOnlyWeightAndTime() {
        // LeYi B36: company 1, category 0, 3.000 kg.
        JiaYuSx.setPrecision(1);
        assertTrue(JiaYuSx.measureLeScan(hex("02 01 06 0D FF 00 00 00 01 01 0B B8 00 00 01 16 70")));
        assertEquals(0, JiaYuSx.getCategory());
        Recorder recorder = new Recorder(true);
        JiaYuSx.measureDataChanged(hex("01 B8 0B"), recorder);
        // The repeated reading is dropped, as for the adult scale.
        JiaYuSx.measureDataChanged(hex("01 B8 0B"), recorder);
        JiaYuSx.measureDataChanged(hex("02 B8 0B 00 D2 00 26 02 EE 02 40 06 1E B4 00 F4 01 93 00 00"), recorder);
        JiaYuSx.measureDataChanged(hex(RESULT_03), recorder);
        assertEquals(Arrays.asList("start", "measuring 3.0 1 1", "gotten"), events);
        Map<String, Double> r = results.get(0);
        // For category 0 only weight and measure_timestamp survive, although the 0x02 packet
        // carries the same composition bytes as RESULT_02.
        assertEquals(2, r.size());
        assertEquals(3.0, r.get("weight"), 1e-4);
        assertEquals(1710612736, r.get("measure_timestamp"), 0);
    }

    @Test
    public void commandRepliesReachTheirCallbacks() {
        final List<String> replies = new ArrayList<>();
        SimpleResponse response = new SimpleResponse() {
            @Override
            public void respond(byte head, boolean success) {
                // Masking with 0xff prints a head such as 0x83 as "83", not as a sign-extended
                // negative value.
                replies.add(String.format("%02X %s", head & 0xff, success));
            }

            @Override
            public void respondUserProfile(boolean isProfileCorrect, int id) {
                replies.add("profile " + isProfileCorrect + " " + id);
            }

            @Override
            public void respondTimeInquiry(int timestamp) {
                replies.add("time " + timestamp);
            }

            @Override
            public void respondHistory(int status, long count) {
                replies.add("history " + status + " " + count);
            }

            @Override
            public void respondDelete(int status) {
                replies.add("delete " + status);
            }

            @Override
            public void respondCurrUserId(int id) {
                replies.add("current " + id);
            }
        };
        // Status byte 00 maps to success and 01 to failure. Commands 73, 76, 78, 83 and the 2-byte
        // 85 give a specific reply first and then respond. The 5-byte 85 gives only respond, and
        // the 3-byte 72 gives nothing, so 16 packets give 21 replies.
        String[] packets = {"72 00", "72 01", "73 00 01 00 00 00", "76 00 E1 F5 65", "78 00",
                "83 00 05", "83 01 FF", "82 00", "84 00", "86 00", "87 01", "88 00", "89 00",
                "85 03", "85 00 00 00 00", "72 00 00"};
        for (String p : packets) {
            JiaYuSx.respondCommand(hex(p), response);
        }
        assertEquals(Arrays.asList("72 true", "72 false", "history 0 1", "73 true",
                "time 1710612736", "76 true", "delete 0", "78 true",
                "profile true 5", "83 true", "profile false 255", "83 false",
                "82 true", "84 true", "86 true", "87 false", "88 true", "89 true",
                "current 3", "85 true", "85 true"), replies);
    }

    @Test
    public void historyTransferEndsAfterTheAnnouncedCount() {
        JiaYuSx.measureLeScan(hex(ADVERT));
        final List<String> transfer = new ArrayList<>();
        TransmissionCallback callback = new TransmissionCallback() {
            @Override
            public void transmitted(String response) {
                Map<String, Double> r = json(response);
                transfer.add(r.get("u_id").intValue() + "@" + r.get("measure_timestamp").longValue());
            }

            @Override
            public void finished() {
                transfer.add("finished");
            }
        };
        // As "73 00 01 00 00 00" gave "history 0 1" above, the bytes after the status carry the
        // count, here 2.
        JiaYuSx.respondCommand(hex("73 00 02 00 00 00"), new SimpleResponse());
        JiaYuSx.transmitHistory(hex(RESULT_02), callback);
        JiaYuSx.transmitHistory(hex(RESULT_03), callback);
        // After the first record the transfer is not finished, because two records were announced.
        assertEquals(Arrays.asList("1@1710612736"), transfer);
        JiaYuSx.transmitHistory(hex("02 BC 22 00 D2 00 26 02 EE 02 40 06 1E B4 00 F4 01 93 00 00"), callback);
        JiaYuSx.transmitHistory(hex("03 08 00 1E 00 37 02 00 00 76 02 FA 00 1E 00 00 00 00 F6 65"), callback);
        // "finished" comes right after the second record, once the announced count is reached.
        assertEquals(Arrays.asList("1@1710612736", "2@1710620672", "finished"), transfer);
    }

    @Test
    public void missingCallbacksAreReportedAsErrors() {
        JiaYuSx.measureDataChanged(hex("01 BC 02"), null);
        JiaYuSx.transmitHistory(hex(RESULT_02), null);
        JiaYuSx.respondCommand(hex("72 00"), null);
        // Each null callback is reported as one error, code 1002, and none of the three calls
        // throws.
        assertEquals(3, errors.size());
        for (String e : errors) {
            assertTrue(e, e.contains("code=1002"));
        }
    }

    // ---- commands ----

    @Test
    public void commandsHaveTheirWireBytes() {
        // Age 30 is 0x1E and height 175 is 0xAF. A second argument of 1 is sent as 02, while 2
        // becomes 01 in the next case.
        assertArrayEquals(hex("83 03 02 1E AF"), JiaYuSx.obtainCommand(new UserProfileBuilder(3, 1, 30, 175)));
        // Height 160.9 is truncated to 160, that is 0xA0, and id 255 goes out as FF.
        assertArrayEquals(hex("83 FF 01 1E A0"), JiaYuSx.obtainCommand(new UserProfileBuilder(255, 2, 30, 160.9f)));
        // 1700000000000 ms becomes 1700000000 s = 0x6553F100, sent little-endian as 00 F1 53 65
        // after the head 0x72.
        assertArrayEquals(hex("72 00 F1 53 65"), JiaYuSx.obtainCommand(new TimeSyncBuilder(1700000000000L)));
        assertArrayEquals(hex("82 01 00"), JiaYuSx.obtainCommand(new ScaleUnitModeBuilder(1, 0)));
        assertArrayEquals(hex("73 03"), JiaYuSx.obtainCommand(new HistoryBuilder(3)));
        assertArrayEquals(hex("78 03"), JiaYuSx.obtainCommand(new DeleteRecordBuilder(3)));
        assertArrayEquals(hex("87 03"), JiaYuSx.obtainCommand(new DeleteUserBuilder(3)));
        assertArrayEquals(hex("84 03"), JiaYuSx.obtainCommand(new SetCurrentUserBuilder(3)));
        assertArrayEquals(hex("85 03"), JiaYuSx.obtainCommand(new GetCurrUserBuilder(3)));
        assertArrayEquals(hex("86"), JiaYuSx.obtainCommand(new DeleltAllBuilder()));
        // true is sent as 01.
        assertArrayEquals(hex("88 01"), JiaYuSx.obtainCommand(new MinStorageWeightBuilder(true)));
        // Commands without arguments are just their head byte.
        assertArrayEquals(hex("89"), JiaYuSx.obtainCommand(new AskUserStatusBuilder()));
        assertArrayEquals(hex("76"), JiaYuSx.obtainCommand(new TimeInquiryBuilder()));
    }
}
