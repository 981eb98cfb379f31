/*
 * Checks the model classes against the service's wire formats. Covered are LPStatistics parsing of
 * dates, times, numbers and nulls, the label lookups of the device type and environment enums, and
 * how LPFieldSet rejects empty names or values and handles repeated names.
 */
package com.jalvafen.rpc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.junit.Test;

public class ModelTest {

    @Test
    public void statisticsAreReadFromTheServiceJson() throws Exception {
        JSONObject json = new JSONObject("{\"date\": \"2026-03-04 05:06:07\", \"durationMaxToday\": \"01:02:03\", \"messagesSentTotal\": 42, \"activeDevicesToday\": null}");
        LPStatistics statistics = new LPStatistics(json);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-03-04 05:06:07"), statistics.getDate());
        assertEquals(Time.valueOf("01:02:03"), statistics.getDurationMaxToday());
        assertEquals(Integer.valueOf(42), statistics.getMessagesSentTotal());
        assertNull(statistics.getActiveDevicesToday());
        // A key absent from the JSON gives null, just as an explicit null does.
        assertNull(statistics.getTimestampRun());
        assertEquals("Date: 2026-03-04 05:06:07", statistics.toString());

        try {
            // A date not in the yyyy-MM-dd HH:mm:ss pattern makes the constructor throw
            // ParseException.
            new LPStatistics(new JSONObject("{\"timestampRun\": \"04.03.2026\"}"));
            fail();
        } catch (ParseException expected) {
        }
    }

    @Test
    public void wireLabelsMapBack() {
        assertEquals(LPDeviceType.Android, LPDeviceType.getDeviceType("ANDROID"));
        assertEquals(LPDeviceType.WindowsPhone, LPDeviceType.getDeviceType("WP"));
        // Lookup is case-sensitive and falls back to a default: an unknown label such as lowercase
        // android gives iOS, and lowercase prod gives Development.
        assertEquals(LPDeviceType.iOS, LPDeviceType.getDeviceType("android"));
        assertEquals(LPDeviceEnvironment.Production, LPDeviceEnvironment.getDeviceEnvironment("PROD"));
        assertEquals(LPDeviceEnvironment.Development, LPDeviceEnvironment.getDeviceEnvironment("DEV"));
        assertEquals(LPDeviceEnvironment.Development, LPDeviceEnvironment.getDeviceEnvironment("prod"));
    }

    @Test
    public void fieldSetRejectsEmptyPartsAndReplacesRepeatedNames() throws Exception {
        LPFieldSet fields = new LPFieldSet();
        for (String[] field : new String[][] {{"", "value"}, {"name", ""}}) {
            try {
                fields.addField(field[0], field[1]);
                fail();
            } catch (Exception expected) {
            }
        }
        fields.addField("plan", "silver");
        fields.addField("plan", "gold");
        fields.addField("name", "Ada");
        JSONObject json = fields.getJSONData();
        // The second plan replaces silver with gold, so only two names remain.
        assertEquals(2, json.length());
        assertEquals("gold", json.getString("plan"));
        assertEquals("Ada", json.getString("name"));
    }
}
