/*
 * Calls TrendCalculator.buildWarnings directly on count maps and checks which warnings come back,
 * at which level and in which order.
 */
package com.brarono.pooplog;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.TrendCalculator;

@RunWith(RobolectricTestRunner.class)
public class ReportTrendRulesTest {

    /**
     * Takes alternating key and count arguments, so ("items", 9, "Type 2", 3) becomes {items=9,
     * Type 2=3}. Each warning is reduced to its level and its underlined text, such as "1
     * constipation".
     */
    private static List<String> warnings(Object... counts) {
        HashMap<String, Integer> map = new HashMap<>();
        for (int i = 0; i < counts.length; i += 2) {
            map.put((String) counts[i], (Integer) counts[i + 1]);
        }
        List<String> result = new ArrayList<>();
        for (Object warning : TrendCalculator.getInstance().buildWarnings(map)) {
            // Warnings come back untyped, so each one is read as a raw HashMap through its
            // "warning" and "level" keys.
            String text = (String) ((HashMap) warning).get("warning");
            result.add(((HashMap) warning).get("level") + " " + text.substring(text.indexOf("<u>") + 3, text.indexOf("</u>")));
        }
        return result;
    }

    @Test
    public void warningsNeedMoreThanAThirdAndBloodAndBlackAreErrors() {
        // 3 of 9 is more than a third (Type 5 counts as loose), 2 of 9 is not
        assertEquals(List.of("1 constipation", "1 loose or watery stools"), warnings("items", 9, "Type 2", 3, "Type 5", 3));
        assertEquals(List.of(), warnings("items", 9, "Type 1", 2, "Type 6", 2));
        // a false urge counts as no bowel movement; blood and black stool are level 2
        assertEquals(List.of("2 blood in your stool", "1 urgent", "1 no bowel movement", "2 black stool"),
                warnings("items", 4, "Type 4", 4, "blood", 1, "urgent", 1, "false-urge", 1, "Black", 1));
    }
}
