/*
 * Drives LeYiRadioAgreement.measureLeScan with built advertisement records and checks the messages
 * it posts to a main-looper Handler. A live reading yields Status_Normal with a Temporary weight,
 * a lock yields Status_Locked with a JSON map of body values, and status 0x81 yields an empty
 * Status_Over message. The handler records each message's what and a copy of its data. The looper
 * is idled after every send, so the lists are filled before any assertion runs.
 */
package com.bc.conmo.weigh.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bc.conmo.weigh.data.FatUserData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The LeYi W62 radio scale, measured from advertisements only.
 */
@RunWith(RobolectricTestRunner.class)
public class LeYiRadioAgreementTest {

    private final List<Integer> whats = new ArrayList<>();
    private final List<Bundle> bundles = new ArrayList<>();
    private Handler handler;
    private FatUserData user;

    @Before
    public void setUp() {
        // Records each message's what and a copy of its data bundle, and returns true to mark the
        // message handled.
        handler = new Handler(Looper.getMainLooper(), msg -> {
            whats.add(msg.what);
            bundles.add(new Bundle(msg.getData()));
            return true;
        });
        // A birth date 30 years before the current year keeps the user's age, and so the expected
        // body values, independent of the year the test runs.
        String birth = (Calendar.getInstance().get(Calendar.YEAR) - 30) + "/01/01";
        user = new FatUserData(-1, 1, "Tom", "", 1, birth, 175f, 0f);
        // The lock state is static: a live reading releases it.
        send(0x02BC, 500, 0x80);
        whats.clear();
        bundles.clear();
    }

    /** 0F FF, r[4..5] weight, r[6..7] resistance, r[8] status, r[11] = 01 (x0.1). */
    private void send(int weight, int resistance, int status) {
        // Weight 0x02BC is 700, which with the x0.1 factor reads 70.0 kg; three bytes come before
        // the 0x0F block here.
        byte[] record = {0x02, 0x01, 0x06, 0x0F, (byte) 0xFF, 0, 0, 0, 0,
                (byte) (weight >> 8), (byte) weight, (byte) (resistance >> 8), (byte) resistance,
                (byte) status, 0, 0, 0x01, 0, 0};
        LeYiRadioAgreement.measureLeScan(handler, record, user);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Map<String, Double> locked(int i) {
        return new Gson().fromJson(bundles.get(i).getString(LeYiRadioAgreement.Locked),
                new TypeToken<Map<String, Double>>() {}.getType());
    }

    @Test
    public void liveThenLockedAdvertisement() {
        // This record starts directly with the 0x0F block, showing that the block is also found at
        // offset 0.
        LeYiRadioAgreement.measureLeScan(handler,
                new byte[]{0x0F, (byte) 0xFF, 0, 0, 0, 0, 0x02, (byte) 0xBC, 0x01, (byte) 0xF4,
                        (byte) 0x80, 0, 0, 0x01, 0, 0}, user);
        send(0x02BC, 500, 0x82);
        send(0x02BC, 500, 0x82);
        shadowOf(Looper.getMainLooper()).idle();

        // Only two messages arrive, because the second identical 0x82 record adds nothing once the
        // lock has been reported.
        assertEquals(2, whats.size());
        assertEquals(LeYiRadioAgreement.Status_Normal, (int) whats.get(0));
        assertEquals(70.0f, bundles.get(0).getFloat(LeYiRadioAgreement.Temporary), 1e-4);
        assertEquals(LeYiRadioAgreement.Status_Locked, (int) whats.get(1));
        Map<String, Double> r = locked(1);
        assertEquals(70.0, r.get("weight"), 1e-4);
        // BMI is cut, not rounded, to one decimal: 70 / 1.75² = 22.857 is expected as 22.8.
        assertEquals(22.8, r.get("bmi"), 1e-4);
        assertEquals(17.6518, r.get("fat"), 1e-2);
        assertEquals(60.1142, r.get("moisture"), 1e-2);
        assertEquals(44.4214, r.get("muscle"), 1e-2);
        assertEquals(1696.0, r.get("bmr"), 1e-1);
        assertEquals(2.9711, r.get("bone"), 1e-3);
        // The remaining keys come from the local formulas.
        assertEquals(17, r.size());
        assertEquals(7.0, r.get("visceral_fat"), 0);
    }

    @Test
    public void lockWithoutUsableResistanceKeepsWeightAndBmi() {
        // 0x86 without resistance (-1); then, after a live reading, a resistance that makes fat
        // negative.
        send(0x02BC, 0xFFFF, 0x86);
        // This live reading between the two locks releases the static lock, so the second lock is
        // reported too.
        send(0x02BC, 500, 0x80);
        send(0x02BC, 0x8000, 0x82);
        assertEquals(3, whats.size());
        for (int i : new int[]{0, 2}) {
            Map<String, Double> r = locked(i);
            assertEquals(2, r.size());
            assertEquals(70.0, r.get("weight"), 1e-4);
            assertEquals(22.8, r.get("bmi"), 1e-4);
        }
        // Other statuses post an empty message; a record without the 0x0F block posts nothing.
        send(0x02BC, 500, 0x81);
        LeYiRadioAgreement.measureLeScan(handler, new byte[]{0x02, 0x01, 0x06}, user);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, whats.size());
        assertEquals(LeYiRadioAgreement.Status_Over, (int) whats.get(3));
        assertTrue(bundles.get(3).isEmpty());
        assertFalse(bundles.get(0).containsKey(LeYiRadioAgreement.Temporary));
    }
}
