package apex.jorje.services;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class I18nSupportTest {

    /** Arguments go in by index and numbers are written as they are, without digit grouping. */
    @Test
    public void argumentsArePutInPlaceAsPlainText() {
        assertEquals("Line: 1234, Column: 7", I18nSupport.getLabel("real.loc", 5000, 5010, 1234, 7));
    }
}
