package com.obdedex.com.util;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The weighted text cap that titles, names and comments rest on: ASCII counts half, others one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)   // a plain app: these rules need none of its set-up
public class LengthInputFilterTest {

    @Test
    public void asciiCountsHalfAndOtherCharactersOne() {
        assertEquals(3.5, LengthInputFilter.getWeightedLength("ab你好c"), 0.0001);
        assertEquals(0, LengthInputFilter.getWeightedLength(null), 0.0001);
    }

    @Test
    public void inputThatFitsIsKeptAndOverflowIsCut() {
        LengthInputFilter filter = new LengthInputFilter(3);
        SpannableStringBuilder dest = new SpannableStringBuilder("你好");   // weight 2, room 1
        assertNull(filter.filter("ab", 0, 2, dest, 2, 2));                // 1: fits, kept as typed
        assertEquals("ab", filter.filter("abc", 0, 3, dest, 2, 2).toString());   // 1.5: cut to 1
        assertEquals("", filter.filter("再来", 0, 2, new SpannableStringBuilder("你好吗"), 3, 3).toString());
    }
}
